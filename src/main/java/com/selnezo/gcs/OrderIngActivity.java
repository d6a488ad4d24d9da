/*
 * Displays a service order held in the static order field and offers one action per order status
 * on tv_do, plus collecting the member, calling the contact, opening the map and enlarging the
 * machine image. Each server action runs an HttpAsyncTask with an integer tag. The shared listener
 * uses that tag in doInBackground to build parameters from User.token, the user's id and the
 * current order, and in onPostExecute to parse the JSON reply. Dialog callbacks write the edited
 * order back into the static field before sending, because the request reads it from there.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.dialog.BigImageDialog;
import com.selnezo.gcs.dialog.CallDialog;
import com.selnezo.gcs.dialog.OrderConfirmDialog;
import com.selnezo.gcs.dialog.OrderIndemnityOkDialog;
import com.selnezo.gcs.entity.Order;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderIngActivity extends BaseActivity {
	/**
	 * Overwritten by dialog callbacks; doInBackground reads it when a request runs, so it must
	 * hold the order that request refers to.
	 */
	public static Order order;
	private OrderIngActivity context;
	private ImageView back,iv_machineImgs,iv_call,iv_address;
	private TextView tv_cel,tv_member_name,tv_address,tv_submitTime,tv_adderss_user,tv_adderss_tel,
	tv_machineCode,tv_model,tv_failureInfo,tv_do;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_ing);
		
		context=this;
		
		back=(ImageView)findViewById(R.id.back);
		iv_machineImgs=(ImageView)findViewById(R.id.iv_machineImgs);
		iv_call=(ImageView)findViewById(R.id.iv_call);
		
		iv_address=(ImageView)findViewById(R.id.iv_address);
		
		tv_cel=(TextView)findViewById(R.id.tv_cel);
		tv_member_name=(TextView)findViewById(R.id.tv_member_name);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_submitTime=(TextView)findViewById(R.id.tv_submitTime);
		
		tv_adderss_user=(TextView)findViewById(R.id.tv_adderss_user);
		tv_adderss_tel=(TextView)findViewById(R.id.tv_adderss_tel);
		
		tv_machineCode=(TextView)findViewById(R.id.tv_machineCode);
		tv_model=(TextView)findViewById(R.id.tv_model);
		tv_failureInfo=(TextView)findViewById(R.id.tv_failureInfo);
		
		tv_do=(TextView)findViewById(R.id.tv_do);
		
		init();
	}
	private void init(){
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		initView();
	}
	private void initView(){
		// Made visible on every pass so a re-run of initView after a status change restores it;
		// only the waiting state hides it again.
		tv_cel.setVisibility(View.VISIBLE);
		if(order!=null){
			tv_member_name.setText(order.getMember().getNickName());
			tv_address.setText(order.getAddress().getName());
			tv_submitTime.setText(order.getSubmitTime());
			
			tv_adderss_user.setText(order.getAddress().getContactName());
			tv_adderss_tel.setText(order.getAddress().getContactTelphone());
			
			tv_machineCode.setText(order.getMachine().getMachineCode());
			tv_model.setText(order.getMachine().getModel());
			tv_failureInfo.setText(order.getFailureInfo());
			
			// The URL is HttpTool.ImagePath followed by the machine's image path; the enlarged
			// view below builds the same URL.
			MainActivity.imageLoader.displayImage(HttpTool.ImagePath+order.getMachine().getMachineImgs(), iv_machineImgs, MainActivity.options);
			
			// the second execute argument selects the request type handled by the listener
			switch (order.getStatusInt()) {
				// A waiting order can only be accepted, so the collect control is hidden; a
				// successful tag 0 reply goes back.
				case Order.ORDER_STATUS_WAIT:
					tv_cel.setVisibility(View.INVISIBLE);
					tv_do.setText("抢单");
					tv_do.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/accept",0);
						}
					});
					break;
				// A successful tag 1 reply sets the status to underway locally and calls initView
				// again, which relabels tv_do and replaces this listener with the completion one.
				case Order.ORDER_STATUS_RECEIVE:
					tv_do.setText("开始维修");
					tv_do.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/beginService",1);
						}
					});
					break;
				case Order.ORDER_STATUS_UNDERWAY:
					tv_do.setText("完成确认");
					tv_do.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Kept in the dialog field so the tag 2 success handler can close it;
							// the callback stores the edited order before sending, because the
							// confirm request reads service info, price and accPrice from the
							// static field.
							dialog=new OrderConfirmDialog(context,0,order,new OrderConfirmDialog.Listener() {
								
								@Override
								public void click(Order order) {
									OrderIngActivity.order=order;
									new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/confirm",2);
								}

							});
						}
					});
					break;
				// No listener is bound here, so tv_do only shows the label.
				case Order.ORDER_STATUS_COMPENSATE:
					tv_do.setText("待赔偿");
					break;
					
				case Order.ORDER_STATUS_CANCEL:
					tv_do.setText("赔偿确认");
					tv_do.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Both answers lead to the same confirm request: ok opens the confirm
							// dialog in mode 1 for entering the amounts, while no sends at once
							// with price "0", accPrice "0" and a fixed service note.
							new OrderIndemnityOkDialog(context,order,new OrderIndemnityOkDialog.Listener() {
								
								@Override
								public void ok(Order order) {
									dialog=new OrderConfirmDialog(context,1,order, new OrderConfirmDialog.Listener() {

										@Override
										public void click(Order order) { 
											OrderIngActivity.order=order;
											new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/confirm",2);
										}
									});
								}
								
								@Override
								public void no(Order order) {
									order.setPrice("0");
									order.setAccPrice("0");
									order.setServiceInfo("不赔偿");
									// Written back before executing so doInBackground sends the
									// zeroed values.
									OrderIngActivity.order=order;
									new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/confirm",2);
								}
								
								@Override
								public void back() {
								}
							});
						}
					});
					break;
					
				// Closed orders hide the address and call icons, though their listeners are still
				// bound below.
				case Order.ORDER_STATUS_CLOSE:
					tv_do.setText("已关闭");
					iv_address.setVisibility(View.GONE);
					iv_call.setVisibility(View.GONE);
					break;
				// An unknown status requests goBack, but the code after the switch still runs and
				// binds the remaining listeners.
				default:
					goBack();
					break;
			}
			
			iv_address.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// MapActivity receives its input through static fields: tag 2 and the order's
					// address.
					MapActivity.tag=2;
					MapActivity.address=order.getAddress();
					Intent intent=new Intent(OrderIngActivity.this,MapActivity.class);
					startActivity(intent);
				}
			});
			
			iv_machineImgs.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The array has exactly one element, so the loop fills imageUrls[0] with the
					// same ImagePath plus machine image URL shown above.
					String[] imageUrls=new String[1];
					for(int i=0;i<imageUrls.length;i++){
						imageUrls[i]=HttpTool.ImagePath+order.getMachine().getMachineImgs();
					}
					BigImageDialog dialog=new BigImageDialog(OrderIngActivity.this,imageUrls);
					dialog.show();
					  
				}
			});
			
			iv_call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CallDialog(context, order.getAddress().getContactTelphone());
				}
			});
			tv_cel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tag 3 sends the order member's user id as collectorEdId rather than an order
					// id.
					new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/collect/add",3);
				}
			});
		}else{
			showToast("信息不全!");
			goBack();
		}
	}
	
	OrderConfirmDialog dialog;
	/**
	 * One listener serves every request on this screen; the tag given to execute selects both the
	 * parameters built and how the reply is handled.
	 */
	private HttpAsyncTask.Listener listener=new HttpAsyncTask.Listener() {
		
		@Override
		public void onPreExecute(int tag) {
		}
		
		@Override
		public void onPostExecute(String result,int tag) {
			// Each reply is parsed as JSON with an integer status; 0 means success, any other
			// value shows the server's message field, and unparsable text or a missing key shows a
			// generic failure toast.
			switch (tag) {
				case 0:
					try {
						JSONObject json=new JSONObject(result);
						if(json.getInt("status")==0){
							showToast("抢单成功");
							goBack();
						}else{
							showToast(""+json.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
				case 1:
					try {
						JSONObject json=new JSONObject(result);
						if(json.getInt("status")==0){
							showToast("操作成功");
							// The status is advanced locally instead of reloading the order, then
							// initView rebinds the screen for the underway state.
							order.setStatus(Order.ORDER_STATUS_UNDERWAY);
							initView();
						}else{
							showToast(""+json.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
				case 2:
					try {
						JSONObject json=new JSONObject(result);
						if(json.getInt("status")==0){
							showToast("操作成功");
							// dialog stays null when no confirm dialog has been opened on this
							// screen.
							if(dialog!=null){
								dialog.close();
							}
							goBack();
						}else{
							showToast(""+json.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
				case 3:
					try {
						JSONObject json=new JSONObject(result);
						if(json.getInt("status")==0){
							showToast("已收藏用户");
						}else{
							showToast(""+json.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
				default:
					break;
			}
			
		}
		
		@Override
		public boolean isPost(int tag) {
			// Every tag, including unknown ones, ends with true, so each request reports isPost as
			// true.
			boolean state=true;
			switch (tag) {
				case 0:
					state=true;
					break;
				case 1:
					state=true;
					break;
				case 2:
					state=true;
					break;
				case 3:
					state=true;
					break;
				default:
				break;
			}
			return state;
		}
		
		@Override
		public HttpParameter doInBackground(HttpParameter parameter,int tag, Object... args) {
			// Each known tag sends token and the user's id; tags 0 to 2 add the order id, tag 2
			// also the edited service info, price and accPrice, and tag 3 the member's id. Unknown
			// tags return the parameter unchanged.
			switch (tag) {
				case 0:
					parameter.add("token", User.token);
					parameter.add("userId", User.user.getUserId());
					parameter.add("orderId", order.getOrderId());
					break;
				case 1:
					parameter.add("token", User.token);
					parameter.add("userId", User.user.getUserId());
					parameter.add("orderId", order.getOrderId());
					break;
				case 2:
					parameter.add("token", User.token);
					parameter.add("userId", User.user.getUserId());
					parameter.add("orderId", order.getOrderId());
					parameter.add("serviceInfo", order.getServiceInfo());
					parameter.add("price", order.getPrice());
					parameter.add("accPrice", order.getAccPrice());
					break;
				case 3:
					parameter.add("token", User.token);
					parameter.add("userId", User.user.getUserId());
					parameter.add("collectorEdId", order.getMember().getUserId());
					break;
			default:
				break;
			}
			return parameter;
		}
		
		// Failures get no handling here, so a failed request leaves the screen as it was with no
		// toast.
		@Override
		public void fail(int tag) {
		}
	};
	
}
