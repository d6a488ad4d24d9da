/*
 * Lets the user pick or view a location on a Baidu map and passes the result back through static
 * fields. onCreate reads the static tag and address: with an address the map centres on it,
 * otherwise a location request builds one in setMap. When tag is not 2, dragging the map shows a
 * placeholder name. When the drag ends, startCode copies the new centre into address and a reverse
 * geocode fills in its name. The confirm button hands address to the screen chosen by tag and
 * calls goBack; the map view follows the activity's lifecycle.
 */
package com.selnezo.gcs;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selnezo.gcs.entity.Address;
import com.selnezo.gcs.manage.LocationManage;

public class MapActivity extends BaseActivity {

	private MapActivity context;
	private ImageView iv_back_my;
	private ImageView back, mark_ioc;
	private TextView name;
	private TextView tv_ok;

	/**
	 * 2 means view-only. 1, 3, 4 and 5 choose which screen receives the address on confirm, and
	 * any other value confirms without handing it over.
	 */
	public static int tag = 0;
	/**
	 * Both input and result: startCode changes it in place, and setMap replaces it with a new
	 * object.
	 */
	public static Address address;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	public Vibrator mVibrator;
	private LocationClient mLocationClient;
	private GeoCoder mSearch = null;
	/** 定位到的或进入时给的位置，回到我的位置按钮回到这里 */
	private LatLng myLatLng;
	/**
	 * Location mode and coordinate type string that InitLocation applies to the location client.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		mark_ioc = (ImageView) findViewById(R.id.mark_ioc);
		name = (TextView) findViewById(R.id.name);
		tv_ok = (TextView) findViewById(R.id.tv_ok);

		mMapView = (MapView) findViewById(R.id.bmapView);
		iv_back_my = (ImageView) findViewById(R.id.iv_back_my);

		mBaiduMap = mMapView.getMap();

		// initMap runs first: it sets up the geocoder and either centres on the given address or
		// starts locating. init only attaches the click listeners.
		initMap();
		init();
	}

	private void initMap() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// Reverse-geocode results write a readable name into address and the label;
		// forward-geocode results are ignored.
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				ReverseGeoCodeResult.AddressComponent location = result
						.getAddressDetail();
				// 检索失败时没有地址详情，名称保持"正在定位"，确定按钮不可用
				if (location == null) {
					return;
				}
				// Parts are joined with spaces except street and number: province P, city C,
				// district D, street S and number 9 give "P C D S9".
				address.setName(location.province + " " + location.city + " "
						+ location.district + " "
						+ location.street + location.streetNumber);
				 name.setText(address.getName());
			}
		});
		// A given address is shown straight away. Its lat and lon strings go through
		// Double.parseDouble, which throws NumberFormatException on non-numeric text.
		if (address != null) {
			LatLng p1 = new LatLng(27.787734, 120.631788);
			mark_ioc.setVisibility(View.VISIBLE);
			name.setText(address.getName());
			LatLng p = new LatLng(Double.parseDouble(address.getLat()),
					Double.parseDouble(address.getLon()));
			myLatLng = p;
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			 // For tag 2 a marker is drawn, the centre pin is hidden and the confirm button is
			 // made invisible; the drag listener also skips lookups for this tag.
			 if (tag == 2) {
				
				 mark(p.latitude,p.longitude,address.getName());

				mark_ioc.setVisibility(View.GONE);
				tv_ok.setVisibility(View.INVISIBLE);
			}

			// Centres on the point at zoom level 18.
			MapStatus mMapStatus = new MapStatus.Builder().target(p)
					.zoom(18.0f).build();

			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);

			mBaiduMap.setMapStatus(mMapStatusUpdate);

		} else {
			// 没有已知地址时先定位当前位置
			mLocationClient = new LocationClient(getApplicationContext());
			// The listener is registered before start so that the first fix reaches it.
			mLocationClient.registerLocationListener(new MyLocationListener());
			InitLocation();
			mLocationClient.start();

		}

		// Acts only when tag is not 2 and an address exists. If no address was given, it stays
		// inactive until setMap creates one.
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					/**
					 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
					 * 
					 * @param status
					 *            地图状态改变开始时的地图状态
					 */
					public void onMapStatusChangeStart(MapStatus status) {

						if (tag != 2) {
							if (address != null) {
								name.setText("正在定位");
							}
						}
					}

					/**
					 * 地图状态变化中
					 * 
					 * @param status
					 *            当前地图状态
					 */
					public void onMapStatusChange(MapStatus status) {

					}

					/**
					 * 地图状态改变结束
					 * 
					 * @param status
					 *            地图状态改变结束后的地图状态
					 */
					public void onMapStatusChangeFinish(MapStatus status) {
						if (tag != 2) {
							if (address != null) {
								// The lookup starts only when movement ends, not for each
								// intermediate status.
								startCode(status.target);
							}
						}

					}
				});

	}

	/**
	 * Writes the map centre into address's lat and lon before the asynchronous lookup; the name
	 * changes later in the callback. Needs a non-null address, which both callers check.
	 */
	public void startCode(LatLng latLng) {
		if (mSearch != null) {
			address.setLat(latLng.latitude+"");

			address.setLon(latLng.longitude+"");
	        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(latLng));
		}
	}

	/**
	 * Adds a marker with the map_user_ioc icon at the given point, titled with name.
	 */
	public void mark(double lat, double lon, String name) {
		// add marker overlay
		LatLng llA = new LatLng(lat, lon);
		BitmapDescriptor bdA = BitmapDescriptorFactory
				.fromResource(R.drawable.map_user_ioc);
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA);
		Marker mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));

		mMarkerA.setTitle(name);
		Bundle b = new Bundle();
		b.putSerializable("recore", "ddd");
		mMarkerA.setExtraInfo(b);
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);

		option.setCoorType(tempcoor);

		// The listener stops the client after its first callback, so only one result is used.
		int span = 0;

		option.setScanSpan(span); // 设置发起定位请求的间隔时间

		// Address detail is requested because setMap builds the name from province, city,
		// district, street and number.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			System.out.println(location.getAddrStr());
			// Stopped on the first callback whether or not the fix succeeded, so there is no
			// retry.
			mLocationClient.stop();
			// 定位失败（无权限、无网络等）时不改地址，仍显示"正在定位"
			if (LocationManage.located(location)) {
				setMap(location);
			}
		}

	}

	/**
	 * Builds a new address from the fix, which also turns on the drag listener's lookups from then
	 * on, and centres the map on it at zoom 18.
	 */
	public void setMap(BDLocation location) {

		address = new Address();
		address.setLat(location.getLatitude()+"");

		address.setLon(location.getLongitude()+"");
		address.setName(location.getProvince() + " " + location.getCity() + " "
				+ location.getDistrict() + " "
				+ location.getStreet() + location.getStreetNumber());
		name.setText(address.getName());
		
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		mark_ioc.setVisibility(View.VISIBLE);
		System.out.println(  location.getLatitude()+","+location.getLongitude());

		LatLng p = new LatLng(location.getLatitude(),
				location.getLongitude());
		myLatLng = p;
		MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(18.0f)
				.build();

		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);

		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	private void init() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// Returns to myLatLng. Does nothing if neither an address was given nor a fix arrived.
		iv_back_my.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// address 随拖动地图改成地图中心，所以回到记下的位置
				if (myLatLng != null) {

					MapStatus mMapStatus = new MapStatus.Builder().target(myLatLng)

					.build();

					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);

					mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the label shows the placeholder text a lookup is still pending, so
				// confirming is refused.
				if(name.getText().toString().equals("正在定位")){
					showToast("定位未结束");
				}else{
					
				
				// Assigns this same address object to the calling screen's static field: 1 goes to
				// add-sell and 3 to corporation, both also setting their tag to 1; 4 goes to user
				// apply and 5 to user info.
				switch (tag) {
				case 1:
					AddSellActivity.tag = 1;
					AddSellActivity.address = address;
					break;
				case 3:
					CorporationActivity.tag = 1;
					CorporationActivity.address = address;
					break;

				case 4:
					UserApplyActivity.address = address;
					break;
				case 5:
					UserInfoActivity.address = address;
					break;
				}

				goBack();
			}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// 还没定位到就离开时停止定位；释放检索
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// initMap always creates mSearch, so it is non-null here.
		mSearch.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}
}
