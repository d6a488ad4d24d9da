/*
 * Shows the payment summary for the order that a caller stores in the static order field, and
 * leaves at once if none is set. The pay button passes that order to PayActivity through its
 * static field. If the order's status is already finished, the button shows a toast and leaves
 * instead. The screen registers itself with SysApplication, whose close() PayActivity calls after
 * a successful payment.
 */
package com.selnezo.gcs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.entity.Order;

/**
 * 订单支付页面
 */
public class OrderPayActivity extends BaseActivity {
	
	/**
	 * Must be set before the screen starts, because initView reads it during onCreate.
	 */
	public static Order order;
	
	private OrderPayActivity context;
	
	private ImageView back;
	private TextView tv_machineCode;
	private ImageView iv_call;
	
	private TextView tv_stoppageInfo;
	private TextView tv_maintainer_user;
	private TextView tv_maintainer_tel;
	private TextView tv_money;
	private TextView tv_accessoriesMoney;
	private TextView tv_all_money;
	
	private Button but_pay;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().set(this);
		setContentView(R.layout.activity_order_pay);
		context = this;
		
		back = (ImageView) findViewById(R.id.back);
		tv_machineCode = (TextView) findViewById(R.id.tv_machineCode);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		tv_stoppageInfo = (TextView) findViewById(R.id.tv_stoppageInfo);
		tv_maintainer_user = (TextView) findViewById(R.id.tv_maintainer_user);
		tv_maintainer_tel = (TextView) findViewById(R.id.tv_maintainer_tel);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_accessoriesMoney = (TextView) findViewById(R.id.tv_accessoriesMoney);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		but_pay = (Button) findViewById(R.id.but_pay);
		
		init();

	}
	
	private void init(){
		initView();
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		but_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(order != null){
					// An order that is already finished is never sent to payment again.
					if(Order.OrderStateFinish.equals(order.getStatus())){
						showToast("该订单已支付，请勿重复操作");
						goBack();
					} else{
						
						// Set just before startActivity, because PayActivity reads it in its
						// onCreate.
						PayActivity.order = order;
						
						Intent intent = new Intent(OrderPayActivity.this, PayActivity.class);
						startActivity(intent);
					}
				} else{
					showToast("订单出错");
				}
			}
		});
		
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		
		// Execution continues after goBack, so init still attaches the button listeners. The pay
		// button also checks for null for this reason.
		if(order == null){
			showToast("信息不全!");
			goBack();
		}

	}

}
