/*
 * Provides the form for posting an item for sale. onCreate binds the views and the CycleViewPager
 * fragment, then init wires handlers for picking images, the factory date, the model, the user
 * type and the map location. Images chosen through the ImgsActivity listener that chise registers
 * are stored in imageUrls, and initADInfo rebuilds the pager slides from them. The location comes
 * through the static address and tag fields, and onStart copies the address name in when tag is 1.
 * Submit checks the fields in a fixed order and starts HttpAsyncTask type 0; on status 0 the
 * listener sets SellFragment.tag to 1 and goes back.
 */
package com.selnezo.gcs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvenix.cycleviewpager.lib.CycleViewPager;
import cn.alvenix.cycleviewpager.lib.ViewFactory;

import com.selnezo.gcs.dialog.ChoiceDialog;
import com.selnezo.gcs.dialog.QueryDialog;
import com.selnezo.gcs.entity.ADInfo;
import com.selnezo.gcs.entity.Address;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.fragment.SellFragment;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.logic.ImgFileListActivity;
import com.selnezo.gcs.logic.ImgsActivity;
import com.selnezo.gcs.manage.LionManage;
import com.selnezo.gcs.menu.MenuManage;
import com.selnezo.gcs.view.ViewTool;
import com.yz.tool.ImageTool;
import com.yz.tool.Tool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddSellActivity extends BaseActivity {

	private CycleViewPager cycleViewPager;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Starts empty, so initADInfo returns early and submit refuses until at least one image has
	 * been chosen.
	 */
	private String[] imageUrls = {};
	/**
	 * Static and shared by every instance: 0 lets a tap on et_address open the map, 1 makes
	 * onStart copy the address name into the field, and onStart then sets it to 2.
	 */
	public static int tag = 0;
	private ImageView back;
	private ImageView iv_add_image;
	private LinearLayout ll_outDate;
	/**
	 * Today's date is captured once, when the activity is built; mYear, mMonth and mDay are the
	 * picker's starting date and the latest date it accepts.
	 */
	private Calendar cdar = Calendar.getInstance();
	private int mYear = cdar.get(Calendar.YEAR);
	private int mMonth = cdar.get(Calendar.MONTH);
	private int mDay = cdar.get(Calendar.DAY_OF_MONTH);
	private Button but_submit;
	private LinearLayout ll_model;
	private LinearLayout ll_userType;
	private LinearLayout ll_address;
	private AddSellActivity context;
	private EditText et_name;
	private EditText et_describe;
	private EditText et_outCode;
	private TextView tv_model;
	private TextView tv_userType;
	private TextView tv_outDate;
	private EditText et_contactTelphone;
	private EditText et_contactName;
	private EditText et_address;
	private EditText et_price;

	/**
	 * Static selected location: handed to MapActivity as the point to show, required non-null on
	 * submit, and the source of the lat and lon parameters.
	 */
	public static Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.activity_add_sell);
		back = (ImageView) findViewById(R.id.back);
		iv_add_image = (ImageView) findViewById(R.id.iv_add_image);
		ll_outDate = (LinearLayout) findViewById(R.id.ll_outDate);
		ll_model = (LinearLayout) findViewById(R.id.ll_model);
		ll_userType = (LinearLayout) findViewById(R.id.ll_userType);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		et_name = (EditText) findViewById(R.id.et_name);
		et_describe = (EditText) findViewById(R.id.et_describe);
		et_outCode = (EditText) findViewById(R.id.et_outCode);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_userType = (TextView) findViewById(R.id.tv_userType);
		tv_outDate = (TextView) findViewById(R.id.tv_outDate);
		et_price = (EditText) findViewById(R.id.et_price);
		et_contactName = (EditText) findViewById(R.id.et_contactName);
		et_contactTelphone = (EditText) findViewById(R.id.et_contactTelphone);
		et_address = (EditText) findViewById(R.id.et_address);
		but_submit = (Button) findViewById(R.id.but_submit);
		// Resolved before init so that later initADInfo calls have a pager to fill.
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content_sell);
		init();
	}

	private void init() {
		initADInfo();
		initData();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		iv_add_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chise();
			}
		});
		ll_outDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Compares year, then month, then day, so only dates up to today are
						// accepted; for example the same year and month with a later day shows the
						// toast and leaves the text unchanged.
						if (year > mYear){
							showToast("日期不能超过今天");
						}else if (year == mYear && monthOfYear > mMonth ){
							showToast("日期不能超过今天");
						}else if (year == mYear && monthOfYear == mMonth && dayOfMonth > mDay){
							showToast("日期不能超过今天");
						}else {
							// monthOfYear is zero-based, hence +1; the text is year-month-day with
							// no zero padding.
							tv_outDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						}
					}
				}, mYear, mMonth, mDay).show();
			}
		});
		ll_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both static fields are set before the map screen starts, handing it the current
				// address as the point to display.
				MapActivity.tag = 1;
				MapActivity.address = address;//设置显示点
				Intent intent = new Intent(AddSellActivity.this, MapActivity.class);
				startActivity(intent);
			}
		});

		et_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only opens the map while tag is 0; once onStart has filled the field, tag is 2
				// and taps no longer open the map.
				if (tag == 0) {
					MapActivity.tag = 1;
					MapActivity.address = address;//设置显示点
					Intent intent = new Intent(AddSellActivity.this, MapActivity.class);
					startActivity(intent);
				}
			}
		});

		ll_model.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new QueryDialog(context, new QueryDialog.Listener() {
					@Override
					public void click(String str) {
						tv_model.setText(str);
					}
				});
			}
		});

		ll_userType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option pairs a label with an id; the chosen id is stored in userType and
				// sent as is.
				List<ChoiceDialog.Option> listItems = new ArrayList<ChoiceDialog.Option>();
				listItems.add(new ChoiceDialog.Option("个人", "0"));
				listItems.add(new ChoiceDialog.Option("商家", "1"));
				new ChoiceDialog(context, listItems, new ChoiceDialog.Listener() {
					@Override
					public void click(ChoiceDialog.Option option) {
						tv_userType.setText(option.getOption());
						userType = option.getId();
					}
				});
			}
		});

		but_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_name = et_name.getText().toString();
				String str_outCode = et_outCode.getText().toString();
				String str_model = tv_model.getText().toString();
				String str_outDate = tv_outDate.getText().toString();
				String str_contactName = et_contactName.getText().toString();
				String str_contactTelphone = et_contactTelphone.getText().toString();
				String str_address = et_address.getText().toString();
				// Only the first failing check is shown; the description and price are not
				// checked, and an empty price is sent as "0" later. A null address is caught
				// before the address text is checked.
				if ("".equals(str_name.trim())) {
					showToast("标题不能为空");
				} else if ("".equals(str_outCode.trim())) {
					showToast("出厂编号不能为空");
				} else if ("".equals(str_model.trim())) {
					showToast("机型不能为空");
				} else if ("".equals(str_outDate.trim())) {
					showToast("出厂时间不能为空");
				} else if (imageUrls.length < 1) {
					showToast("请上传图片");
				} else if ("".equals(str_contactName.trim())) {
					showToast("联系人不能为空");
				} else if ("".equals(str_contactTelphone.trim())) {
					showToast("电话不能为空");
				} else if (address == null) {
					showToast("请选择地址");
				} else if ("".equals(str_address.trim())) {
					showToast("地址不能为空");
				}else {
					//上传
					new HttpAsyncTask(listener).execute(HttpTool.URL +   "/api/product/sell", 0);
				}
			}
		});
	}

	/**
	 * Defaults to "0", the id of the first option, so the request carries a value even when no
	 * type was picked.
	 */
	private String userType = "0";
	/**
	 * One listener serves request types 0, 1 and 2, and onPostExecute branches on the same type;
	 * this class only starts type 0.
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		// Created in onPreExecute and dismissed in both onPostExecute and fail, so the loading
		// dialog closes on either outcome.
		public Dialog progressdialog;
		@Override
		public void onPreExecute(int type) {
			progressdialog = ViewTool.createLoadingDialog(AddSellActivity.this, "正在上传");
			progressdialog.show();
		}
		@Override
		public HttpParameter doInBackground(HttpParameter httpP, int type, Object... param) {
			switch (type){
				case 0:
					httpP.add("token",User.token);
					httpP.add("userId",User.user.getUserId());
					httpP.add("name",et_name.getText().toString());
					httpP.add("info",et_describe.getText().toString());
					httpP.add("outCode",et_outCode.getText().toString());
					httpP.add("model",tv_model.getText().toString());
					httpP.add("outDate",tv_outDate.getText().toString());
					httpP.add("userType",userType);
					httpP.add("contactTelphone",et_contactTelphone.getText().toString());
					httpP.add("contactName",et_contactName.getText().toString());
					httpP.add("address",et_address.getText().toString());
					httpP.add("lat",address.getLat());
					httpP.add("lon",address.getLon());
					if ("".equals(et_price.getText().toString())){
						httpP.add("price", "0");
					}else {
						httpP.add("price",et_price.getText().toString());
					}
					for (int i = 0; i<imageUrls.length; i++){
						ImageTool.saveBitmap(imageUrls[i], LionManage.ImagePath,"goods_"+i+".png");
						httpP.addFile("files", LionManage.ImagePath+"/goods"+"_"+i+".png");
					}
					break;

				case 1:
					httpP.add("token",User.token);
					httpP.add("userId",User.user.getUserId());
					break;

				case 2:
					httpP.add("token",User.token);
					httpP.add("userId",User.user.getUserId());
					httpP.add("value",MenuManage.getMenuStr());
					break;
				
				default:
					break;
			}
			return httpP;
		}
		@Override
		public boolean isPost(int type) {
			// Each listed type and the default all give POST.
			boolean isPost = true;
			switch (type){
				case 0:
					isPost = true;
					break;
					
				case 1:
					isPost = true;
					break;
					
				case 2:
					isPost = true;
					break;
					
				default:
					break;
			}
			return isPost;
		}
		@Override
		public void onPostExecute(String value, int type) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			switch (type){
				case 0:
					try {
						JSONObject json = new JSONObject(value);
						if (json.getInt("status") == 0) {
							context.showToast("发布成功");
							// The flag is set before goBack, so it is already in place when this
							// screen closes.
							SellFragment.tag = 1;
							goBack();
						}else {
							context.showToast(json.get("message")+"");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						context.showToast("操作失败");
					}
					break;
					
				case 1:
					try {
						JSONObject json = new JSONObject(value);
						// Types 1 and 2 only report errors; on success nothing happens.
						if (json.getInt("status") == 0) {
						}else {
							context.showToast(json.get("message")+"");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						context.showToast("操作失败");
					}
					break;
					
				case 2:
					try {
						JSONObject json = new JSONObject(value);
						if (json.getInt("status") == 0) {
						}else {
							context.showToast(json.get("message")+"");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						context.showToast("操作失败");
					}
					break;
					
				default:
					break;
			}
		}
		@Override
		public void fail(int type) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
		}
	};

	private void initData() {
		// Pre-fills the contact phone from the logged-in user; the field can still be edited.
		et_contactTelphone.setText(User.user.getTelphone());
	}

	/**
	 * Registers the static ImgsActivity listener before starting ImgFileListActivity, and getCount
	 * reports 4. getFiles replaces the whole of imageUrls rather than appending, then rebuilds the
	 * pager.
	 */
	public void chise() {
		ImgsActivity.listener = new ImgsActivity.Listener() {
			@Override
			public void getFiles(ArrayList<String> filelist) {
				imageUrls = new String[filelist.size()];
				for (int j = 0; j <filelist.size() ; j++) {
					imageUrls[j] = filelist.get(j);
				}
				initADInfo();
			}

			@Override
			public int getCount() {
				return 4;
			}
		};
		ImgFileListActivity.path = "goods.png";
		Intent intent = new Intent();
		intent.setClass(context, ImgFileListActivity.class);
		startActivity(intent);
	}


	/**
	 * Rebuilds infos with one ADInfo per image path, each holding a bitmap from
	 * Tool.getBitmapByWidth with width 500. It then surrounds the slides with copies of the last
	 * and first, which the cyclic pager needs to wrap around. With images A, B and C the views
	 * become C, A, B, C, A, five views for three infos. With no images, it returns after clearing
	 * infos and leaves views and the pager as they were.
	 */
	private void initADInfo() {
		infos.removeAll(infos);
		if (imageUrls.length < 1){
			return;
		}
		for (int i = 0; i < imageUrls.length; i++) {
			ADInfo info = new ADInfo();
			info.setUrl(imageUrls[i]);
			info.setBitmap(Tool.getBitmapByWidth(imageUrls[i], 500, 1));
			info.setContent("图片-->" + i);
			infos.add(info);
		}
		// 将最后一个ImageView添加进来
		views.removeAll(views);
		views.add(ViewFactory.getImageViewToCenter(context, infos.get(infos.size() - 1)));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageViewToCenter(context, infos.get(i)));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageViewToCenter(context, infos.get(0)));

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);

		// 加载数据
		cycleViewPager.setData(views, infos, null);
		//设置轮播
		cycleViewPager.setWheel(false);

		// 设置轮播时间
		cycleViewPager.setTime(5000);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// When tag is 1, enables the field, copies the chosen address name into it, and sets tag
		// to 2 so later restarts don't overwrite what the user types.
		if (tag == 1) {
			et_address.setEnabled(true);
			et_address.setText(address.getName());
			tag = 2;
		}
	}
	
}
