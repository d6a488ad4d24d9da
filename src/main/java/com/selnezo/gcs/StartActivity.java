/*
 * Launch screen that decides, two seconds after opening, where the app goes next. Two independent
 * lookups run through DbManage. A flag keyed by app version says whether the picture guide was
 * already shown, and the saved token and member JSON for the stored user id choose between
 * MainActivity and LoginActivity. Both results meet in go, which navigates only once the guide is
 * over (end) and the login lookup has set type, so whichever finishes last triggers the move. A
 * nested broadcast receiver turns push messages into toasts, and isForeground tracks whether this
 * screen is resumed.
 */
package com.selnezo.gcs;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.view.PagerView;
import com.yz.tool.ExampleUtil;
import com.yz.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class StartActivity extends InstrumentedActivity {
	private Button  ib_go;
	private LinearLayout pager_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_start);
		ib_go=(Button) findViewById(R.id.ib_go);
		pager_view=(LinearLayout) findViewById(R.id.pager_view);
		//此处为保证延迟两秒出现开场图片
		Handler handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				init();
			}
		};
		handler.sendEmptyMessageDelayed(0, 2000);
	}
	private void init() {
		// The go button stays hidden until the guide reaches its last page.
		ib_go.setVisibility(View.GONE);
		new DbManage(this, new DbManage.Listener() {
			
			@Override
			public void success(String value) {
				// The flag key includes the app version. "1" means the guide was already shown for
				// this version, so it is skipped and end is set directly.
				if("1".equals(value)){
					end=true;
					go();
				}else{
					runPlay();
				}
			}
			
			@Override
			public void failure() {
				runPlay();
			}
		}).open(Tool.getVersion(this)+"runPlay");
		new DbManage(this, new DbManage.Listener() {
			
			@Override
			public void success(String value) {
				// Once a token is found, the member record saved under the same user id decides
				// the target. Parsed JSON selects the main screen, and a failed lookup selects
				// login.
				User.token=value;
				new DbManage(StartActivity.this, new DbManage.Listener() {
					
					@Override
					public void success(String value) {
						try {
							JSONObject member = new JSONObject(value);
							type=type_main;
							StartActivity.this.member=member;
							go();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void failure() {
						type=type_login;
						go();
					}
				}).open(new DbManage(StartActivity.this, null).get("userId")+"member");
			}
			
			@Override
			public void failure() {
				type=type_login;
				go();
			}
			
		}).open(new DbManage(this, null).get("userId")+"token");
	}

	private void runPlay() {
		// The guide is marked as shown before it is displayed, so it does not appear again for
		// this version even if the user leaves partway through.
		new DbManage(this, null).update(Tool.getVersion(this)+"runPlay", "1");
		PagerView pagerView=new PagerView(this);
		// Guide pages, in display order.
		int[] iocs={
				R.drawable.start_000,
				R.drawable.start_001,
				R.drawable.start_002,
				R.drawable.start_003};
		pagerView.setIocs(iocs);
		pagerView.setListener(new PagerView.Listener() {
			
			@Override
			public void onruning() {
				
			}
			
			@Override
			public void onchange(int index, boolean isEnd) {
				// isEnd reports the last page, and only there can the user press go.
				if(isEnd){
					ib_go.setVisibility(View.VISIBLE);
				}else{
					ib_go.setVisibility(View.GONE);
				}
			}
		});
		pagerView.init();
		pager_view.removeAllViews();
		pager_view.addView(pagerView);
		ib_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pressing go ends the guide. If the login lookup has not finished yet, go does
				// nothing here, and that lookup's own later call to go navigates.
				StartActivity.this.end=true;
				go();
			}
		});
	}
	
	public static final int type_start=0;
	public static final int type_login=1;
	public static final int type_main=2;
	private boolean end=false;
	/**
	 * type_start means the login lookup has not decided yet, and go ignores it.
	 */
	private int type=type_start;
	private JSONObject member;
	private void go() {
		// Example: a guide flag of "1" sets end first, but type is still type_start, so nothing
		// happens until the token lookup sets type_login or type_main and calls go again.
		if(end){
			switch (type) {
			case type_login:
				goLogin();
				break;
			case type_main:
				goMain();
				break;
			}
		}
	}
	private void goMain(){
		// When getUser returns null for the saved member JSON, the login screen is used instead.
		User user=User.getUser(member);
		if(user!=null){
			User.user=user;
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			goLogin();
		}
	}
	public void goLogin() {
		Intent intent = new Intent(this,LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	
	public class MessageReceiver extends BroadcastReceiver{
		  @Override
	        public void onReceive(Context context, Intent intent) {
	            // Builds a "message : <text>" line and, when extras is non-empty, a second "extras
	            // : <extras>" line, then shows the result as a toast.
	            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
	                String messge = intent.getStringExtra(KEY_MESSAGE);
	                String extras = intent.getStringExtra(KEY_EXTRAS);
	                StringBuilder showMsg = new StringBuilder();
	                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
	                if (!ExampleUtil.isEmpty(extras)) {
	                	showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
	                }
	                setCostomMsg(showMsg.toString());
	            }
	        }
	}
	private MessageReceiver mMessageReceiver;
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered with high priority for the single MESSAGE_RECEIVED_ACTION.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    
    private void setCostomMsg(String msg){
    	showToast(msg);
    }
    @Override
    protected void onResume() {
        // isForeground is public and static, so code outside this class can tell whether this
        // screen is currently resumed.
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
