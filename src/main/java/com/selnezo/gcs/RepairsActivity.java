/*
 * Shows two order lists, the orders already assigned and the nearby unassigned ones, each under a
 * header that expands or collapses it. Nothing is fetched until LocationManage reports an address.
 * That callback, later pull gestures and each onStart then send HttpAsyncTask requests whose
 * action number picks the endpoint and parameters: 0 for assigned orders, 1 for the first page of
 * nearby orders and 2 for the next page. One shared listener builds every request from User and
 * the stored address, parses the JSON reply into the order lists and adapters, and closes the pull
 * layout's spinner. Tapping an order hands it to OrderIngActivity through a static field.
 */
package com.selnezo.gcs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnezo.gcs.adapter.OrderAdapter;
import com.selnezo.gcs.entity.Address;
import com.selnezo.gcs.entity.Order;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.manage.LocationManage;
import com.yz.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairsActivity extends BaseActivity{
	private RepairsActivity context;
	private ImageView back;
	private PullToRefreshLayout ptrl;
	private ListView lv_assign,lv_not_assign;
	private TextView tv_assign,tv_not_assign;
	private OrderAdapter assign_adapter,not_assign_adapter;
	private List<Order> assign_orders=new ArrayList<Order>();
	private List<Order> not_assign_orders=new ArrayList<Order>();
	/**
	 * Last location delivered by LocationManage. Every request reads lat and lon from it, so each
	 * path that sends a request has either just set it or first checks it for null.
	 */
	Address address;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		  requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_repairs);
		context=this;
		
		back=(ImageView) findViewById(R.id.back);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(new MyListener());
		lv_assign=(ListView) findViewById(R.id.lv_assign);
		lv_not_assign=(ListView) findViewById(R.id.lv_not_assign);
		tv_assign=(TextView) findViewById(R.id.tv_assign);
		tv_not_assign=(TextView) findViewById(R.id.tv_not_assign);
		init();
	}
	private void init(){	
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		tv_assign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each header toggles only its own list between GONE and VISIBLE, and switches its
				// background color to mark the state.
				if(lv_assign.getVisibility()==View.GONE){
					tv_assign.setBackgroundColor(0xff26292e);
					lv_assign.setVisibility(View.VISIBLE);
				}else{
					tv_assign.setBackgroundColor(0x055fffff);
					lv_assign.setVisibility(View.GONE);
				}
			}
		});
		tv_not_assign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lv_not_assign.getVisibility()==View.GONE){
					tv_not_assign.setBackgroundColor(0xff26292e);
					lv_not_assign.setVisibility(View.VISIBLE);
				}else{
					tv_not_assign.setBackgroundColor(0x055fffff);
					lv_not_assign.setVisibility(View.GONE);
				}
			}
		});
		initView();
	}
	private void initView(){
		// Each time an address is delivered, it is stored before the two requests are queued,
		// because doInBackground reads it to fill lat and lon.
		LocationManage.startLocation(context, new LocationManage.Listener() {
			
			@Override
			public void getAdderss(Address address) {
				RepairsActivity.this.address = address;	
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/listForNearby",1);
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/listForAssign",0);
				
			}
		});
	}
	
	/**
	 * Shared by every request from this screen. The int action passed to execute selects the
	 * branch in each callback.
	 */
	private HttpAsyncTask.Listener listener=new HttpAsyncTask.Listener() {
		
		@Override
		public void onPreExecute(int action) {}
		
		@Override
		public void onPostExecute(String result, int action) {
			switch (action) {
			case 0:
				try {
					JSONObject object=new JSONObject(result);
					// A status of 0 means success. Any other status shows the server's message as
					// a toast.
					if(object.getInt("status")==0){
						JSONObject data=object.getJSONObject("data");
						getAssignList(data);
						
					}else{
						context.showToast(""+ object.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject object=new JSONObject(result);
					if(object.getInt("status")==0){
						// pullToRefreshLayout stays null until the first pull gesture, so loads
						// started by the location callback or by onStart skip closing the spinner.
						// The finish code is 0 on success and 1 on failure.
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.refreshFinish(0);
					   	}
						JSONObject data=object.getJSONObject("data");
						getNotAssignList(data,false);
						
					}else{
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.refreshFinish(1);
					   	}
						context.showToast(""+ object.get("message"));
					}
				} catch (JSONException e) {
					// A reply for nearby orders that cannot be parsed only closes the spinner.
					// Unlike action 0, it shows no toast.
					e.printStackTrace();
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.refreshFinish(1);
				   	}
				}
				break;
			case 2:
				try {
					JSONObject object=new JSONObject(result);
					if(object.getInt("status")==0){
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.loadmoreFinish(0);
					   	}
						JSONObject data=object.getJSONObject("data");
						getNotAssignList(data,true);
						
					}else{
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.loadmoreFinish(1);
					   	}
						context.showToast(""+ object.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.loadmoreFinish(1);
				   	}
				}
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int action, Object... args) {
			switch (action) {
			case 0:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("currentPage", "1");
				parameter.add("lat", address.getLat());
				parameter.add("lon", address.getLon());
				break;
			case 1:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("currentPage", "1");
				parameter.add("lat", address.getLat());
				parameter.add("lon", address.getLon());
				break;
			case 2:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				// Load-more asks for the page after the last one loaded. After a refresh, page is
				// 1, so currentPage is sent as 2.
				parameter.add("currentPage", (page+1)+"");
				parameter.add("lat", address.getLat());
				parameter.add("lon", address.getLon());
				break;

			default:
				break;
			}
			return parameter;
		}

		@Override
		public boolean isPost(int action) {
			// Actions 0 to 2 all return false, so no request this screen sends is marked as POST.
			// true is only the default for any other action number.
			boolean results=true;
			switch (action) {
			case 0:
				results=false;
				break;
			case 1:
				results=false;
				break;
			case 2:
				results=false;
				break;
			}
			return results;
		}

		@Override
		public void fail(int action) {
			// Action 0 has no spinner to close, so only actions 1 and 2 are handled.
			switch (action) {
			case 1:
				if(pullToRefreshLayout!=null){
					pullToRefreshLayout.refreshFinish(1);
			   	}
				break;
			case 2:
				if(pullToRefreshLayout!=null){
					pullToRefreshLayout.loadmoreFinish(1);
			   	}
				break;

			}
		}
	};
	/**
	 * A refresh (isAdd false) replaces the nearby list and resets paging, while load-more (isAdd
	 * true) appends and advances page. An empty page sets isEnd, which makes later load-more
	 * gestures finish at once with code 2 instead of sending a request.
	 */
	private void getNotAssignList(JSONObject data ,boolean isAdd){
		try {
			JSONArray list=data.getJSONArray("list");
			if(!isAdd){
				// The list is emptied in place rather than replaced, because the adapter was built
				// from this same list object.
				not_assign_orders.removeAll(not_assign_orders);
			}
			for(int i=0;i<list.length();i++){
				JSONObject object=list.getJSONObject(i);
				Order order=Order.getOrder(object);
				not_assign_orders.add(order);
			}
			if(isAdd){
				// Example: with page at 1, load-more fetches page 2, and its success makes page 2.
				// page is advanced even when the returned page is empty.
				page++;
			}else{
				isEnd=false;
				page = 1;
			}
			if(list.length()==0){
				isEnd=true;
				if(!isAdd){
					// Only a refresh that finds no orders shows this toast. An empty load-more
					// page just sets isEnd.
					showToast("来晚了,附近的订单被抢光了");
				}
			}
			// The adapter is created on the first successful load. Later loads only notify it that
			// the list changed.
			if(not_assign_adapter==null){
				not_assign_adapter=new OrderAdapter(context, not_assign_orders);
				lv_not_assign.setAdapter(not_assign_adapter);
			}else{
				not_assign_adapter.notifyDataSetInvalidated();
				not_assign_adapter.notifyDataSetChanged();
			}
			// The click listener is set again on every load. It reads not_assign_orders by the
			// tapped position.
			lv_not_assign.setOnItemClickListener(new NotItemClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void getAssignList(JSONObject data){
		try {
			JSONArray list=data.getJSONArray("list");
			// The assigned list has no paging, so it is always reloaded whole.
			assign_orders.removeAll(assign_orders);
			for(int i=0;i<list.length();i++){
				JSONObject object=list.getJSONObject(i);
				Order order=Order.getOrder(object);
				assign_orders.add(order);
			}
			if(assign_adapter==null){
				assign_adapter=new OrderAdapter(context, assign_orders);
				lv_assign.setAdapter(assign_adapter);
			}else{
				assign_adapter.notifyDataSetInvalidated();
				assign_adapter.notifyDataSetChanged();
			}
			 lv_assign.setOnItemClickListener(new ItemClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
    /**
     * Set by the refresh and load-more callbacks and kept afterwards, so later replies close the
     * spinner of the most recent gesture.
     */
    public PullToRefreshLayout pullToRefreshLayout;
    /**
     * Number of the last nearby page loaded. Every successful refresh resets it to 1.
     */
    int page=1;
    boolean isEnd=false;
    @SuppressLint("HandlerLeak")
	class MyListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Stored so that onPostExecute and fail can close this gesture's spinner. Without an
			// address, no request can carry lat and lon, so the gesture fails at once with code 1.
			RepairsActivity.this.pullToRefreshLayout=pullToRefreshLayout;
			// 还没有定位结果时请求没有经纬度可带
			if(address==null){
				pullToRefreshLayout.refreshFinish(1);
				return;
			}
			new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/listForNearby",1);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// isEnd is checked before the address. Once it is set, load-more ends with code 2
			// without sending any request.
			if(isEnd){
				pullToRefreshLayout.loadmoreFinish(2);
			}else if(address==null){
				pullToRefreshLayout.loadmoreFinish(1);
			}else{
				RepairsActivity.this.pullToRefreshLayout=pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/listForNearby",2);
			}
		}
    }
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes assign_orders directly. The order is handed to OrderIngActivity
			// through its static field before that activity is launched.
			Order order=assign_orders.get(position);
			OrderIngActivity.order=order;
			Intent intent=new Intent(RepairsActivity.this,OrderIngActivity.class);
			RepairsActivity.this.startActivity(intent);
			
		}
		
	}
	class NotItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Order order=not_assign_orders.get(position);
			OrderIngActivity.order=order;
			Intent intent=new Intent(RepairsActivity.this,OrderIngActivity.class);
			RepairsActivity.this.startActivity(intent);
			
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads both lists on later starts, for example on return from OrderIngActivity. While
		// no address has arrived it does nothing, which leaves the first load to the location
		// callback in initView.
		if(address!=null){
			new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/listForNearby",1);
			new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/listForAssign",0);
		}
	}
	
}
