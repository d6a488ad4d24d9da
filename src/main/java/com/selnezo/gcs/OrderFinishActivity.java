/*
 * Shows the details of the Order held in the static order field, which the launching code sets
 * before this activity starts. init first fills the views through initView and then attaches three
 * click handlers: going back, collecting the order's member through a POST to /api/collect/add,
 * and opening the comment screen. The collect request is built and its reply is read in the
 * listener, keyed by type 0.
 */
package com.selnezo.gcs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.entity.Order;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpAsyncTask.Listener;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFinishActivity extends BaseActivity {
	/**
	 * Assigned by the caller before this activity starts; initView and both request and comment
	 * click handlers read it.
	 */
	public static Order order;
	private OrderFinishActivity context;
	private ImageView back;
	private TextView tv_cel,tv_member_name, tv_submitTime, 
	tv_machineCode, tv_model, tv_outDate,
	tv_outCode, tv_status, tv_failureInfo,
	tv_serviceInfo, tv_price, tv_accPrice,
	tv_all_money;
	private Button but_comment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_finish);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		tv_cel = (TextView) findViewById(R.id.tv_cel);
		tv_member_name = (TextView) findViewById(R.id.tv_member_name);
		tv_submitTime = (TextView) findViewById(R.id.tv_submitTime);
		tv_machineCode = (TextView) findViewById(R.id.tv_machineCode);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_outDate = (TextView) findViewById(R.id.tv_outDate);
		tv_outCode = (TextView) findViewById(R.id.tv_outCode);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_failureInfo = (TextView) findViewById(R.id.tv_failureInfo);
		tv_serviceInfo = (TextView) findViewById(R.id.tv_serviceInfo);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_accPrice = (TextView) findViewById(R.id.tv_accPrice);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		but_comment = (Button) findViewById(R.id.but_comment);
		init();
	}
	private void init() {
		initView();
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		tv_cel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The null check avoids a request whose parameters would need order.getMember().
				if(order != null)
					new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/collect/add", 0);
			}
		});
		but_comment.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The comment screens read these statics when they start, so they must be assigned
				// before startActivity. Clearing comment first means a value left from an earlier
				// screen is not carried into this one.
				CommentDetailsActivity.comment = null;
				CommentDetailsActivity.orderId = order.getOrderId();
				CommentActivity.order = order;
				Intent intent = new Intent(OrderFinishActivity.this, CommentDetailsActivity.class);
				startActivity(intent);
			}
		});
	}
	@SuppressLint("NewApi") private void initView() {
		// The button starts hidden on every call. It is shown only when getStatusInt equals
		// Order.ORDER_STATUS_FINISH.
		but_comment.setVisibility(View.GONE);
		if(order != null) {
			// These calls assume the order carries both a member and a machine.
			tv_member_name.setText(order.getMember().getNickName());
			tv_submitTime.setText(order.getSubmitTime());
			tv_machineCode.setText(order.getMachine().getMachineCode());
			tv_model.setText(order.getMachine().getModel());
			tv_outDate.setText(order.getMachine().getOutDate());
			tv_outCode.setText(order.getMachine().getOutCode());
			tv_status.setText(order.getStatus());
			tv_failureInfo.setText(order.getFailureInfo());
			tv_serviceInfo.setText(order.getServiceInfo());
			// Each amount is prefixed with the currency sign; for example, a price of 120 shows as
			// ￥120.
			tv_price.setText("￥"+order.getPrice());
			tv_accPrice.setText("￥"+order.getAccPrice());
			tv_all_money.setText("￥"+order.getAllMoney());
			if(order.getStatusInt() == Order.ORDER_STATUS_FINISH) but_comment.setVisibility(View.VISIBLE);
		} else {
			showToast("信息不全!");
			goBack();
		}
	}
	private Listener listener = new Listener() {
		@Override
		public void onPreExecute(int type) {}
		@Override
		public void onPostExecute(String result, int type) {
			switch (type) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Status 0 confirms the member was collected. Another status shows the server
					// message, and unparsable JSON shows the failure toast.
					if(jsonObject.getInt("status") == 0) {
						context.showToast("已收藏用户");
					} else  {
						context.showToast(jsonObject.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			}
		}
		@Override
		public HttpParameter doInBackground(HttpParameter httpParameter, int type, Object... params) {
			switch (type) {
			case 0:
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				// The collected user is the order's member, sent under the key collectorEdId.
				httpParameter.add("collectorEdId", order.getMember().getUserId());
				break;
			}
			return httpParameter;
		}
		@Override
		public boolean isPost(int type) {
			// Every type is sent as POST.
			boolean b = true;
			switch (type) {
			case 0:
				b = true;
				break;
			}
			return b;
		}
		@Override
		public void fail(int type) {}
	};
	
}
