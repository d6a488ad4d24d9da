/*
 * Shows one product's details from the static goods field, which the caller must set before
 * starting this screen. onCreate binds the views and calls init, which fills a looping image
 * carousel and the text fields, then wires taps to the full-size image dialog, the call dialog and
 * MapActivity. When the static tag is 1 the bottom menu is hidden and a close button appears. That
 * button posts a closeSell request through the shared listener, which adds the token, user id and
 * product id, and on status 0 sets SellFragment.tag to 1 and leaves the screen.
 */
package com.selnezo.gcs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvenix.cycleviewpager.lib.CycleViewPager;
import cn.alvenix.cycleviewpager.lib.ViewFactory;

import com.selnezo.gcs.dialog.BigImageDialog;
import com.selnezo.gcs.dialog.CallDialog;
import com.selnezo.gcs.entity.ADInfo;
import com.selnezo.gcs.entity.Address;
import com.selnezo.gcs.entity.Goods;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.fragment.SellFragment;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GoodsDetailsActivity extends BaseActivity{
	private ImageView back;
	private TextView close;
	/**
	 * Read only when the screen is set up. If it is null, every field keeps its layout text and no
	 * image or map handler is wired.
	 */
	public static Goods goods;
	private TextView tv_name;      // 名称
	private TextView tv_price;     // 价格
	private TextView tv_unit;      // 单位
	private TextView tv_datetime;  // 时间
	private TextView tv_outCode;      // 出厂编号
	private TextView tv_outDate;      // 出厂时间
	private TextView tv_model;     // 型号
	private TextView tv_address;   // 位置
	private TextView tv_describe;  // 说明
	private TextView tv_contactName;       // 联系人
	private TextView tv_contactTelphone;   // 电话
	private ImageView iv_cel;
	private ImageView iv_userType;
	private ImageView iv_big_image;
	private LinearLayout ll_appraisal;  // 参考价格（面议）
	private LinearLayout ll_address;    // 位置
	private LinearLayout bottom_menu;    // 底部按钮
	private CycleViewPager cycleViewPager;
	/**
	 * Static and never reset here, so a value set for one launch stays for the next. Only the
	 * value 1 hides the bottom menu and allows the close button.
	 */
	public static int tag = 0;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Holds relative image paths. Each use prefixes HttpTool.ImagePath. It starts empty so its
	 * length can always be read.
	 */
	private String[] imageUrls={};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_details);
		back = (ImageView) findViewById(R.id.back);
		close = (TextView) findViewById(R.id.close);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_datetime = (TextView) findViewById(R.id.tv_datetime);
		
		tv_outCode = (TextView) findViewById(R.id.tv_outCode);
		tv_outDate = (TextView) findViewById(R.id.tv_outDate);
		
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		tv_contactName = (TextView) findViewById(R.id.tv_contactName);
		tv_contactTelphone = (TextView) findViewById(R.id.tv_contactTelphone);
		iv_cel = (ImageView) findViewById(R.id.iv_cel);
		iv_userType = (ImageView) findViewById(R.id.iv_userType);
		iv_big_image = (ImageView) findViewById(R.id.iv_big_image);
		ll_appraisal = (LinearLayout) findViewById(R.id.ll_appraisal);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		bottom_menu = (LinearLayout) findViewById(R.id.bottom_menu);
		// The carousel is a fragment declared in the layout, so it comes from the fragment manager
		// rather than findViewById, and must exist before init runs.
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		init();
	}
	private void init(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// 关闭我的出售按钮
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 tells the shared listener to add the close parameters and handle
				// the reply in its case 0.
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/product/closeSell",0);
			}
		});
		
		// Hidden by default. It becomes visible only when tag is 1 and a product is present.
		close.setVisibility(View.INVISIBLE);
		if(tag==1){
			bottom_menu.setVisibility(View.GONE);
			if(goods!=null){
				close.setVisibility(View.VISIBLE);
			}
		} 
		if(goods!=null){
			List<String> list = goods.getImages();
			// Copies the image list into an array sized to it, so initADInfo and the big-image
			// click can index it.
			imageUrls = new String[list.size()];
			for(int i=0;i<list.size();i++){
				imageUrls[i]=list.get(i);
			}
			initADInfo();
			initData();
			iv_big_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(imageUrls!=null){
						// Builds full URLs for the dialog, e.g. path "a.jpg" becomes
						// HttpTool.ImagePath + "a.jpg". A product with no images passes an empty
						// array.
						String[] urls = new String[imageUrls.length];
						for(int i=0;i<urls.length;i++){
							urls[i]=HttpTool.ImagePath+imageUrls[i];
						}
						
						BigImageDialog dialog = new BigImageDialog(GoodsDetailsActivity.this, urls);
						dialog.show();
					}
				}
			});
		}
		
	}
	private void initData(){
		tv_name.setText(goods.getName());
		// A positive price is shown as a number. Zero or a negative price shows 面议 and blanks the
		// unit label.
		if(goods.getPrice()>0){
			tv_price.setText(""+goods.getPrice());
		}else{
			tv_price.setText("面议");
			tv_unit.setText("");
		}
		// 0 个人  1 商家
		switch(goods.getUserType()){
		// Any user type other than 0 or 1 leaves the icon from the layout.
		case 0:
			iv_userType.setImageResource(R.drawable.goods_sell_one);
			break;
		case 1:
			iv_userType.setImageResource(R.drawable.goods_sell_shop);
			break;
		}
		tv_datetime.setText(goods.getAddTime());
		tv_model.setText(goods.getModel());
		tv_address.setText(goods.getAddress());
		tv_describe.setText(goods.getInfo());
		tv_outCode.setText(goods.getOutCode());
		tv_outDate.setText(goods.getOutDate());
		tv_contactName.setText(goods.getContactName());
		tv_contactTelphone.setText(goods.getContactTelphone());
		// 拨打电话
		iv_cel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallDialog dialog = new CallDialog(GoodsDetailsActivity.this,goods.getContactTelphone());
			}
		});
		//参考价格
		ll_appraisal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 位置
		ll_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MapActivity reads its static tag and address when it starts, so both are set
				// before startActivity.
				MapActivity.tag = 2;
				Address address = new Address();
				address.setLat(goods.getLat());
				address.setLon(goods.getLon());
				address.setName(goods.getAddress());
				MapActivity.address = address;
				Intent intent = new Intent(GoodsDetailsActivity.this,MapActivity.class);
				startActivity(intent);
			}
		});
	}
	private void initADInfo(){
		// Empties the list so a repeated call does not add entries twice.
		infos.removeAll(infos);
		// With no images, one placeholder entry with a null URL is added. The carousel then always
		// has at least one entry, and infos.get(0) below cannot fail.
		if(imageUrls.length<1){
			ADInfo info = new ADInfo();
			info.setUrl(null);
			info.setContent("图片-->" + 0);
			infos.add(info);
		}else{
			for(int i=0; i < imageUrls.length; i++){  
				ADInfo info = new ADInfo();  
				info.setUrl(HttpTool.ImagePath+imageUrls[i]);
				info.setContent("图片-->" + i);  
				infos.add(info);  
			}  		
		}
		// 将最后一个ImageView添加进来  
		views.removeAll(views);
		// The views are padded with a copy of the last item in front and of the first item at the
		// end so the pager can wrap. For images A, B, C the views are C, A, B, C, A: five views
		// for three entries. A single placeholder gives three views.
		views.add(ViewFactory.getImageViewToCenter(this, infos.get(infos.size() - 1)));  
		for (int i = 0; i < infos.size(); i++) {  
			views.add(ViewFactory.getImageViewToCenter(this, infos.get(i)));  
		}  
		// 将第一个ImageView添加进来  
		views.add(ViewFactory.getImageViewToCenter(this, infos.get(0)));  

		// 设置循环，在调用setData方法前调用  
		cycleViewPager.setCycle(true);  
		cycleViewPager.setData(views, infos, null);  
		// 设置轮播  
		cycleViewPager.setWheel(true);  
		// 设置轮播时间  
		cycleViewPager.setTime(5000);  
	}
	/**
	 * Shared by every request from this screen. Only request code 0, closing the sale, is handled.
	 */
	HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int what) {
			
		}

		@Override
		public void onPostExecute(String result, int what) {
			switch (what) {
			case 0:
				try {
					JSONObject object = new JSONObject(result);
					// A status of 0 means the sale was closed. SellFragment.tag is set to 1 as a
					// flag for that fragment, and this screen is left.
					if (object.getInt("status") == 0) {
						SellFragment.tag = 1;
						showToast("已关闭");
						goBack();
					} else {
						// A non-zero status shows the server's message. Malformed JSON or a
						// missing status falls into the catch and shows 操作失败.
						showToast(""+ object.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter par, int what,
				Object... object) {
			switch (what) {
			case 0:
				// Relies on User.token and User.user being set by login. goods must still be
				// non-null when the button is pressed.
				par.add("token",User.token);
				par.add("userId",User.user.getUserId());
				par.add("productId",goods.getProductId());
				break;
			}
			return par;
		}

		@Override
		public boolean isPost(int what) {
			// The only request uses POST, and the default is also POST.
			boolean isPost = true;
			switch (what) {
			case 0:
				isPost = true;
				break;
			}
			return isPost;
		}
		// A failed request does nothing here, so the user gets no message.
		@Override
		public void fail(int what) {
			
		}
	};
	
}
