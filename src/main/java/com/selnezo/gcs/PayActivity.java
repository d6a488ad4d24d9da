/*
 * Confirms and submits a simulated payment for the order stored in the static order field. The
 * confirm button opens a dialog. Choosing "确定" sends a payOrder request with flag 0, carrying the
 * token, user id and order id. A status of 0 shows success, calls SysApplication close() and
 * leaves the screen. initView shows the order total and a payment list with one preselected
 * option.
 */
package com.selnezo.gcs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnezo.gcs.adapter.PayAdapter;
import com.selnezo.gcs.entity.Order;
import com.selnezo.gcs.entity.PayType;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity {
	
	/**
	 * Set by OrderPayActivity right before this screen starts.
	 */
	public static Order order;
	
	private PayActivity context;
	
	private ImageView back;
	private Button pay_ok;
	private TextView tv_all_money;
	private ListView listView;

	private List<PayType> listItems;
	private PayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		context = this;
		
		back = (ImageView) findViewById(R.id.back);
		pay_ok = (Button) findViewById(R.id.pay_ok);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		listView = (ListView) findViewById(R.id.list);
		
		init();

	}
	
	private void init(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		pay_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// "确定" is attached as the negative button and "关闭" as the positive one, so the
				// confirm action sits in the negative slot.
				new AlertDialog.Builder(PayActivity.this).setTitle("支付确认").setMessage("提示：该操作只是模拟操作。" + "是否支付？")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The request starts before the dialog closes, and its reply
								// arrives in the listener under flag 0.
								new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/order/payOrder",0);
								dialog.dismiss();
							}
						}).setPositiveButton("关闭", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();

			}
		});
		
		initView();

	}

	@SuppressWarnings("static-access")
	private void initView() {
		if (order != null) {
			// A finished order shows a toast and leaves. Code after goBack still runs, so the
			// total is set anyway.
			if (Order.OrderStateFinish.equals(order.getStatus())) {
				showToast("该订单已支付，请勿重复操作");
				goBack();
			}
			tv_all_money.setText("￥" + order.getAllMoney());
		} else {
			// 没有订单（如进程重启后）无法支付
			showToast("信息不全!");
			goBack();
		}
		// The list always holds a single option, Alipay, marked selected with setCleck(true).
		listItems = new ArrayList<PayType>();
		PayType pay = new PayType();
		pay.setCleck(true);
		pay.setIoc(R.drawable.pay_alipay_ioc);
		pay.setName("支付宝");
		pay.setRemarks("要支付，我就要支付宝");
		listItems.add(pay);
		adapter = new PayAdapter(context, listItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}

	
	/**
	 * Taps on the option do nothing, so the single option stays selected.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
	}
	/**
	 * 获取列表监听
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int flag, Object... params) {
			// Flag 0 reads order.getOrderId(), so it needs order to still be set when the request
			// runs. Flag 2 takes its id from the third extra argument, params[2].
			switch (flag) {
			case 0:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("orderId", order.getOrderId());
				break;
			case 1:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("page", "0");
				break;
			case 2:
				parameter.add("id", params[2] + "");
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				break;
			}
			return parameter;
		}

		@Override
		public void fail(int flag) {
			
		}

		@Override
		public void onPostExecute(String result, int flag) {

			// For flags 0 and 1, a status of 0 shows the success toast, calls close() and leaves.
			// Flag 2 only reports failures.
			switch (flag) {
			case 0:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						showToast("模拟支付成功");
						SysApplication.getInstance().close();
						goBack();
					} else {
						showToast(json.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						showToast("模拟支付成功");
						SysApplication.getInstance().close();
						goBack();
					} else {
						showToast(json.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 2:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") != 0) {
						showToast(json.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;

			}
		}

		@Override
		public void onPreExecute(int flag) {

		}

		@Override
		public boolean isPost(int flag) {
			// Flags 0 and 2 return true and flag 1 returns false. Any other flag keeps the default
			// of true.
			boolean isPost = true;
			switch (flag) {
			case 0:
				isPost = true;
				break;
			case 1:
				isPost = false;
				break;
			case 2:
				isPost = true;
				break;
			}
			return isPost;
		}

	};

}
