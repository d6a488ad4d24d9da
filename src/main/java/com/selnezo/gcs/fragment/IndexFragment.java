/*
 * Runs the home screen inside MainActivity: a menu grid, a headline list that scrolls on its own
 * and a looping ad carousel. onCreateView binds the views and calls init. init starts location
 * updates and sends the prefetch and public-message requests. Every response returns through the
 * one shared HttpAsyncTask listener, which branches on the integer request type to prefetch,
 * setADInfo or initHeadlines. Menu state lives in the static MenuManage and setMenu copies it into
 * listItems; removing a tile saves the new order through DbManage and sends it to the server. The
 * position and sort-update requests read User.user.getUserId(), so they depend on User.user having
 * been set, which prefetch does.
 */
package com.selnezo.gcs.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvenix.cycleviewpager.lib.CycleViewPager;
import cn.alvenix.cycleviewpager.lib.ViewFactory;

import com.selnezo.gcs.CertificationActivity;
import com.selnezo.gcs.LoginActivity;
import com.selnezo.gcs.MainActivity;
import com.selnezo.gcs.MessageActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.SysApplication;
import com.selnezo.gcs.adapter.HeadlinesAdapter;
import com.selnezo.gcs.adapter.IndexMenuAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.ADInfo;
import com.selnezo.gcs.entity.Address;
import com.selnezo.gcs.entity.Headlines;
import com.selnezo.gcs.entity.Messages;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.manage.LocationManage;
import com.selnezo.gcs.menu.IndexMenu;
import com.selnezo.gcs.menu.MenuManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IndexFragment extends BaseFragment{
	
	/**
	 * The hosting activity, cast in onCreateView. Every toast, navigation call and DbManage
	 * instance goes through it, so the fragment works only when attached to a MainActivity.
	 */
	private MainActivity context;
	
	private GridView grid_view_menu;
	private IndexMenuAdapter adapter;
	/**
	 * The grid adapter is built on this same list. For that reason setMenu empties and refills it
	 * in place rather than assigning a new list.
	 */
	private List<IndexMenu> listItems = new ArrayList<IndexMenu>();
	private ListView lv_headlines;
	private HeadlinesAdapter h_adapter;
	/**
	 * Assigned a new list on each initHeadlines call. The click handler reads this field, so it
	 * always indexes the newest list.
	 */
	private List<Headlines> h_listItems;
	
	private ImageView menu_but;
	
	private TextView tv_nearbyr;
	
	private CycleViewPager cycleViewPager;
	
	/**
	 * Holds infos.size() + 2 image views: a copy of the last ad in front and a copy of the first
	 * ad behind, which the looping pager needs.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	
	/**
	 * Stays empty until setADInfo fills it from a response. While it is empty, initADInfo shows a
	 * single placeholder with a null URL.
	 */
	private String[] imageUrls = {};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_index, null);
		 
		context = (MainActivity)getActivity();
		
		grid_view_menu = (GridView)v.findViewById(R.id.grid_view_menu);
		lv_headlines = (ListView)v.findViewById(R.id.lv_headlines);
		
		menu_but = (ImageView)v.findViewById(R.id.menu_but);
		tv_nearbyr = (TextView)v.findViewById(R.id.tv_nearbyr);
		
		// The carousel is looked up in the activity's fragment manager, not the child manager. It
		// must already be attached when onCreateView runs, because init calls setCycle on it at
		// once.
		cycleViewPager =(CycleViewPager) 
				context.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		
		init();
		return v;
	}

	
	/**
	 * The order gives a usable screen before any response arrives: a placeholder carousel, then a
	 * grid built from the locally cached menu string, then network requests that refresh both.
	 */
	public void init(){
		menu_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.toggleMenu();
			} 
		});
		initADInfo();
		
		initMenu();
		
		// On each location fix, the address is stored in the field before the type 2 request
		// starts, because doInBackground reads its lat and lon while building that request.
		LocationManage.startLocation(context, new LocationManage.Listener() {
			@Override
			public void getAdderss(Address address) {
				IndexFragment.this.address = address;
				tv_nearbyr.setText(address.getAreaCity());
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/maintainer/position/update", 2);
			}});
		
		// Request types are 0 = prefetch, 2 = position update, 3 = public messages, 4 = sort update.
		// Type 1 loads the ad images.
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/home/prefetch", 0);
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/message/listForPublic", 3);
	}
	
	/**
	 * One listener serves every request. The requestType passed to execute chooses the parameters,
	 * the HTTP method and how the response is handled.
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		
		@Override
		public void onPreExecute(int requestType) {
			
		}
		
		@Override
		public void onPostExecute(String result, int requestType) {
			// Each branch expects JSON with an integer status where 0 means success. Any other
			// status shows the server's message. A JSON parse error shows a fixed failure toast.
			switch (requestType) {
			case 0:
				try {
					JSONObject json = new JSONObject(result);
					// For example, {"status":0,"data":{...}} goes to prefetch, while
					// {"status":1,"message":"x"} shows the toast "x".
					if(json.getInt("status") == 0){
						JSONObject data = json.getJSONObject("data");
						prefetch(data);
					}else{
						context.showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject json = new JSONObject(result);
					if(json.getInt("status") == 0){
						JSONArray data = json.getJSONArray("data");
						setADInfo(data);
					}else{
						context.showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			case 2:
			case 4:
				try {
					JSONObject json = new JSONObject(result);
					// For types 2 and 4, only a failure is shown. A success needs no UI change.
					if(json.getInt("status") != 0){
						context.showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			case 3:
				try {
					JSONObject json = new JSONObject(result);
					if(json.getInt("status") == 0){
						JSONObject data = json.getJSONObject("data");
						initHeadlines(data);
					}else{
						context.showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			}
		} 
		
		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int requestType, Object... param) {
			// Type 3 has no branch here, so the public-message request adds no parameters. Type 0
			// reads userId from the local database instead of User.user, because the prefetch
			// response is what sets User.user.
			switch (requestType) {
			case 0:
				parameter.add("token", User.token);
				parameter.add("userId", new DbManage(context, null).get("userId"));
				break;
			case 1:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				break;
			case 2:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("lat", address.getLat());
				parameter.add("lon", address.getLon());
				break;
			case 4:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("value", MenuManage.getMenuStr());
				break;
			}
			return parameter;
		}
		
		@Override
		public boolean isPost(int requestType) {
			// flag starts as true, so type 2 and type 4 (sortSet) are sent as POST. Types 0, 1 and
			// 3 are sent as GET.
			boolean flag = true;
			switch (requestType) {
			case 0:
				flag = false;
				break;
			case 1:
				flag = false;
				break;
			case 2:
				flag = true;
				break;
			case 3:
				flag = false;
				break;
			}
			return flag;
		}
		
		@Override
		public void fail(int requestType) {
			
		}
	};
	
	/**
	 * Written by the location callback and read only when building the type 2 parameters.
	 */
	Address address;
	
	/**
	 * If a JSONException occurs partway through, the loop stops. The headlines parsed before it
	 * are still shown.
	 */
	private void initHeadlines(JSONObject data){
		h_listItems = new ArrayList<Headlines>();
		try {
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject object = list.getJSONObject(i);
				Headlines headline = Headlines.getHeadlines(object);
				h_listItems.add(headline);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		h_adapter = new HeadlinesAdapter(context, h_listItems);
		lv_headlines.setAdapter(h_adapter);
		
		lv_headlines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes h_listItems, the list the adapter was built from.
				Headlines headlines = h_listItems.get(position);
				Messages messages = new Messages();
				messages.setTitle(headlines.getTitle());
				messages.setContent(headlines.getContent());
				messages.setMessageTime(headlines.getPublicTime());
				messages.setImages(headlines.getImages());
				 
				// The message goes through a static field on MessageActivity rather than intent
				// extras, so it has to be set before startActivity.
				MessageActivity.messages = messages;
				Intent intent = new Intent(context, MessageActivity.class);
				startActivity(intent);
			}
		});
		
		// Only one timer runs while the view lives. Later reloads reuse it instead of adding more
		// tickers.
		if(autoUpdate == null){
			autoUpdate = new Timer();
			// Runs on a timer thread with no first delay and then every 3000 ms. The list changes
			// are posted to the UI thread with runOnUiThread.
			autoUpdate.schedule(new TimerTask() {
				
				@Override
				public void run() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// With 3 headlines, index goes 0→1→2 and then wraps to 0 when it
							// reaches 3. With an empty list, each tick resets it to 0.
							index++;
							
							if(index >= lv_headlines.getCount()){
								index = 0;
							}
							
							// The layout animation is set again before every selection, so the
							// rows animate in again on each step.
							lv_headlines.setLayoutAnimation(getAnimationController());
							lv_headlines.setSelection(index);
						}
					});
				}
			}, 0, 3000);
		}
	}
	
	/**
	 * A null value means no ticker is running. onDestroyView cancels the timer and sets it back to
	 * null.
	 */
	Timer autoUpdate;
	/**
	 * Not reset when the view is destroyed. After the view is rebuilt, rotation carries on from
	 * the old position and is checked against the new count.
	 */
	int index;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图销毁时停止头条轮播，再建视图时 initHeadlines 重新创建
		if(autoUpdate != null){
			autoUpdate.cancel();
			autoUpdate = null;
		}
	}
	
	/**
	 * Each row fades in over 300 ms while sliding down from one row-height above. A delay of 0.5
	 * starts each row 150 ms (0.5 × 300) after the row before it.
	 */
	protected LayoutAnimationController getAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
			Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
        		set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	/**
	 * 初始化轮播广告
	 */
	private void initADInfo() {
		
		// Empties the list in place; the same is done for views below.
		infos.removeAll(infos);
		
		// With no URLs, one placeholder keeps infos from being empty, so the calls to get(0) and
		// get(size - 1) below stay valid.
		if(imageUrls.length < 1){
			ADInfo info = new ADInfo();
			info.setUrl(null);
			info.setContent("图片-->" + 0); 
			infos.add(info);
		}else{
			for (int i = 0; i < imageUrls.length; i++) {
				ADInfo info = new ADInfo();
				info.setUrl(imageUrls[i]);
				info.setContent("图片-->" + i); 
				infos.add(info);
			}
		}

		// For ads A, B and C, views becomes [C, A, B, C, A]: five views for three entries.
		views.removeAll(views);
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageViewToAdInfo(context, infos.get(infos.size() - 1)));

		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageViewToAdInfo(context, infos.get(i)));
		}

		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageViewToAdInfo(context, infos.get(0)));

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);

		cycleViewPager.setData(views, infos, null);

		// 设置轮播
		cycleViewPager.setWheel(true);

		// 设置轮播时间为5000ms
		cycleViewPager.setTime(5000);
	}
	
	/**
	 * Expects the keys maintainer, unReadCount, sort and sliderImgs. A missing key throws and
	 * skips everything after it. For example, if sort is missing, the user and unread count are
	 * already applied but the menu and ads stay unchanged.
	 */
	private void prefetch(JSONObject object) {
		try {
			JSONObject maintainer = object.getJSONObject("maintainer");
			User.user = User.getUser(maintainer);
			// If no user can be built from the response, the app opens the login screen with
			// CLEAR_TOP, finishes this activity and exits the application.
			if(User.user == null){
				context.showToast("网络异常");
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				context.finish();
				SysApplication.getInstance().exit();
			}else{
				// An isAu value of 0 blanks the stored value under the key userId + "token" and
				// opens the certification screen.
				if(User.user.getIsAu() == 0){
					new DbManage(context, null).update(User.user.getUserId()+"token", "");
					Intent intent = new Intent(context, CertificationActivity.class);
					startActivity(intent);
					SysApplication.getInstance().exit();
				}
				// The unread count is stored on the message menu item as a string before
				// context.initData is called.
				int unReadCount = object.getInt("unReadCount");
				MenuManage.message.setCount(unReadCount+"");
				context.initData();
				
				// Caches the raw maintainer JSON under userId + "member". For userId 42 the key is
				// "42member".
				new DbManage(context, null).update(maintainer.get("userId") + "member", maintainer.toString());
				
				
				// The server's sort string is parsed by MenuManage.setMenu, the same parsing used
				// for the cached string in initMenu.
				String sort = object.getString("sort");
				setMenu(sort);
				
				JSONArray sliderImgs = object.getJSONArray("sliderImgs");
				setADInfo(sliderImgs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 初始化菜单
	 */
	public void initMenu(){
		// The cache key depends on whether a user is known: for example "42menu" for user 42,
		// otherwise plain "menu".
		if(User.user != null){
			setMenu(new DbManage(context, null).get(User.user.getUserId()+"menu"));
		}else{
			setMenu(new DbManage(context, null).get("menu"));
		}	
	}
	
	private void setADInfo(JSONArray data){
		// The array is sized to the response. An entry that fails to read stays null and gives an
		// ad with a null URL, like the placeholder.
		imageUrls = new String[data.length()];
		
		for (int i = 0; i < data.length(); i++) {
			try {
				System.out.println("" + data.get(i));
				// Each entry is appended to HttpTool.ImagePath, so it is used as a path suffix.
				imageUrls[i] =  HttpTool.ImagePath + data.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		initADInfo();
	}
	
	/**
	 * The grid shows the default items plus any non-default items whose isAdd flag is true.
	 */
	private void setMenu(String menu_str){
		listItems.removeAll(listItems);

		MenuManage.setMenu(menu_str);
		for (int i = 0; i < MenuManage.getMenus().size(); i++) {
			IndexMenu indexMenu = MenuManage.getMenus().get(i);
			
			if(indexMenu.isIsdefault()){
				listItems.add(indexMenu);
			}else{
				if(indexMenu.isAdd()){
					listItems.add(indexMenu);
				}
			}
		}
		
		// The adapter is created only once. Later calls change the shared list and notify the
		// adapter. The listeners below are set again on every call, replacing the earlier ones.
		if(adapter == null){
			adapter = new IndexMenuAdapter(context, listItems);
			grid_view_menu.setAdapter(adapter);
		}else{
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
		}
		
		grid_view_menu.setOnItemClickListener(new ItemClickListener());
		grid_view_menu.setOnItemLongClickListener(new ItemLongClickListener());
		
		adapter.setListener(new IndexMenuAdapter.Listener() {
			@Override
			public void close(IndexMenu indexMenu) {
				MenuManage.close();
				updataMenu(indexMenu);
			}
		});
	}
	
	/**
	 * Clears the add flag for one of five removable tiles; any other order leaves the flags
	 * unchanged. It then rebuilds the grid, caches the menu string under "<userId>menu" and sends
	 * it as a type 4 sortSet request.
	 */
	public void updataMenu(IndexMenu indexMenu){
		switch (indexMenu.getOrder()) {
		case MenuManage.order_userInfo:
			MenuManage.userInfo.setAdd(false);
			break;
		case MenuManage.order_faulty:
			MenuManage.faulty.setAdd(false);
			break;
		case MenuManage.order_collect:
			MenuManage.collect.setAdd(false);
			break;
		case MenuManage.order_comment:
			MenuManage.comment.setAdd(false);
			break;
		case MenuManage.order_settings:
			MenuManage.settings.setAdd(false);
			break;
		}
		String menu_str = MenuManage.getMenuStr();
		setMenu(menu_str);
		
		
		new DbManage(context, null).update(User.user.getUserId()+"menu", menu_str);
		
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/home/sortSet", 4);
		
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// While closeShow returns true, a tap only rebuilds the grid from getMenuStr and does
			// not open any screen.
			if(MenuManage.closeShow()){
				String menu_str = MenuManage.getMenuStr();
				setMenu(menu_str);
				return;
			}

			IndexMenu indexMenu = listItems.get(position);
			switch (indexMenu.getOrder()) {
			case MenuManage.order_repairs:
				context.goRepairs();
				break;
			case MenuManage.order_myOrder:
				context.goMyOrder();
				break;
			case MenuManage.order_message:
				context.goMessage();
				break;
			case MenuManage.order_userInfo:
				context.goUserInfo();
				break;	
			case MenuManage.order_faulty:
				context.goFaulty();
				break;
			case MenuManage.order_collect:
				context.goCollect();
				break;
			case MenuManage.order_comment:
				context.goComment();
				break;
			case MenuManage.order_settings:
				context.goSettings();
				break;
			case MenuManage.order_add:
				context.goAdd();
				break;
			}
		}
	} 
	
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			// Long presses on add, repairs, message and myOrder return false, so the press is not
			// consumed. Any other tile calls showClose, rebuilds the grid and returns true.
			IndexMenu indexMenu = listItems.get(position);
			boolean result = true;
			if(indexMenu.getOrder() == MenuManage.order_add 
					|| indexMenu.getOrder() == MenuManage.order_repairs
					|| indexMenu.getOrder() == MenuManage.order_message
					|| indexMenu.getOrder() == MenuManage.order_myOrder){
				result = false;
			}else{
				MenuManage.showClose(indexMenu);
				String menu_str = MenuManage.getMenuStr();
				setMenu(menu_str);
			}
			return result;
		}
	}
}
