/*
 * Shows the amount, service info and maintainer contact of the order in the static order field,
 * and lets the user call the maintainer or go on to payment. The caller must set order before
 * starting the activity; with no order the screen toasts and goes back. Pay passes the same order
 * to PayActivity through its static field, unless the status equals Order.OrderStateFinish, which
 * toasts and closes instead.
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

import com.selnezo.gcs.dialog.CallDialog;
import com.selnezo.gcs.entity.Order;

public class OrderIndemnityActivity extends BaseActivity {
	/**
	 * Set by the launching code and read both when the views are filled and again when pay is
	 * tapped, so it must still hold the order at that moment.
	 */
	public static Order order;
	private OrderIndemnityActivity context;
	private Button but_pay;

	private ImageView back,iv_call;
	private TextView tv_stoppageInfo,tv_maintainer_user,tv_maintainer_tel,tv_all_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().set(this);
		setContentView(R.layout.activity_order_indmnity);
		
		context=this;
		
		back=(ImageView)findViewById(R.id.back);
		
		iv_call=(ImageView)findViewById(R.id.iv_call);
		
		tv_stoppageInfo=(TextView)findViewById(R.id.tv_stoppageInfo);
		tv_maintainer_user=(TextView)findViewById(R.id.tv_maintainer_user);
		tv_maintainer_tel=(TextView)findViewById(R.id.tv_maintainer_tel);
		
		tv_all_money=(TextView)findViewById(R.id.tv_all_money);
		
		but_pay=(Button)findViewById(R.id.but_pay);
		
		init();
	}
	
	/**
	 * initView runs before the listeners are set, so with a null order goBack is requested yet the
	 * handlers are still attached; the pay handler therefore checks order again.
	 */
	private void init(){
		
		initView();
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		but_pay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(order!=null){
					if(Order.OrderStateFinish.equals(order.getStatus())){
						showToast("该订单已支付，请勿重复操作");
						goBack();
					}else{
						// PayActivity takes the order from this static field rather than from the
						// intent.
						PayActivity.order=order;
						Intent intent=new Intent(OrderIndemnityActivity.this,PayActivity.class);
						startActivity(intent);
					}
				}else{
					showToast("订单出错");
				}
			}
		});
	}
	@SuppressLint("NewApi")
	private void initView(){
		if(order!=null){
			// The amount gets a yuan sign in front, e.g. an all-money value of 120 shows as ￥120.
			tv_all_money.setText("￥"+order.getAllMoney());
			tv_stoppageInfo.setText(order.getServiceInfo());
			tv_maintainer_user.setText(order.getMaintainerName());
			tv_maintainer_tel.setText(order.getMaintainerTellphone());
			iv_call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number passed is the maintainer phone that the field shows.
					new CallDialog(OrderIndemnityActivity.this, tv_maintainer_tel.getText()+"");
				}
			});
		}else{
			showToast("信息不全!");
			goBack();
		}
	}
	
}
