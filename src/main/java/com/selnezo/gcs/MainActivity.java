/*
 * Runs the app's main screen. It has a sliding side menu that shows the current User.user's
 * avatar, nickname and points, with links to other screens. A bottom bar of three image tabs swaps
 * the Index, Buy and Sell fragments in one container. onCreate builds the shared image-loader
 * options and binds the views, then wires the tabs, and then initView loads the managers and user
 * data and adds the index fragment. The instance and the display options sit in public static
 * fields, goLogin relies on the static instance, and the static initType lets onStart run one
 * pending refresh.
 */
package com.selnezo.gcs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.fragment.BuyFragment;
import com.selnezo.gcs.fragment.IndexFragment;
import com.selnezo.gcs.fragment.SellFragment;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.manage.LionManage;
import com.selnezo.gcs.manage.ModelManage;
import com.selnezo.gcs.manage.PushSet;
import com.selnezo.gcs.menu.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

@SuppressLint("CommitTransaction")
public class MainActivity extends BaseActivity {

	/**
	 * Pending refresh request read by onStart: 1 reloads the drawer's user data, 2 re-inits the
	 * index fragment and 3 rebuilds its menu. Any other value does nothing, and onStart resets it
	 * to 0 after each check.
	 */
	public static int initType = 0;

	/**
	 * Set in onCreate. The static goLogin starts the login screen and finishes through this
	 * reference, so onCreate must have run first.
	 */
	public static MainActivity mainActivity;
	/**
	 * Time in milliseconds of the back press that opened the current two-second exit window; it is
	 * 0 until the first press.
	 */
	private long mkeyTime;
	public FragmentManager fragmentManager;

	/**
	 * Both are decoded from the same drawable in onCreate.
	 */
	public static Bitmap errorImageBitmap, defaultImageBitmap;
	/**
	 * Built once in onCreate before initView runs, because initData already passes options_user to
	 * the loader. options_10 differs from options only by drawing corners rounded with radius 10.
	 */
	public static DisplayImageOptions options, options_user, options_10,
			options_adinfo;
	/**
	 * Shared ImageLoader singleton; onCreate initializes it before anything here calls
	 * displayImage.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayMetrics dm;
	public static int disPlayWidth;
	public WindowManager windowManager;

	private SlidingMenu mMenu;
	private LinearLayout LinearLayout_user_info, LinearLayout_service,
			LinearLayout_help, LinearLayout_collect, LinearLayout_account,
			LinearLayout_settings, LinearLayout_share;
	private TextView tv_nickName, tv_integral;
	private ImageView iv_logoName;

	private ImageView rad_index;// 浏览
	private ImageView rad_buy;// 求购
	private ImageView rad_sell;// 出售

	/**
	 * Buy and Sell are created on their first tab click, and the index fragment is created by
	 * initView at start. Keeping the references lets later clicks show the existing fragment
	 * instead of adding another one.
	 */
	private IndexFragment indexFragment;
	private BuyFragment buyFragment;
	private SellFragment sellFragment;

	private boolean mIsShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复上次的 Fragment：initView 总是新建首页，恢复的旧页会叠在下面且引用丢失
		super.onCreate(null);

		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_main);
		mainActivity = this;

		fragmentManager = getSupportFragmentManager();

		defaultImageBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_image);
		errorImageBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_image);

		// Initialized before the option sets are built and before initData calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 图片地址列表
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_image) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// 用户头像地址
		options_user = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_image_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head_image_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.head_image_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// 用户广告介绍
		options_adinfo = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.banner_image) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.banner_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// 图片地址列表
		options_10 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_image) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build(); // 创建配置过得DisplayImageOption对象

		// Views are looked up before initBottomMenu and initView, which attach listeners to them.
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		LinearLayout_user_info = (LinearLayout) findViewById(R.id.LinearLayout_user_info);

		LinearLayout_service = (LinearLayout) findViewById(R.id.LinearLayout_service);
		LinearLayout_help = (LinearLayout) findViewById(R.id.LinearLayout_help);
		LinearLayout_collect = (LinearLayout) findViewById(R.id.LinearLayout_collect);
		LinearLayout_account = (LinearLayout) findViewById(R.id.LinearLayout_account);
		LinearLayout_settings = (LinearLayout) findViewById(R.id.LinearLayout_settings);
		LinearLayout_share = (LinearLayout) findViewById(R.id.LinearLayout_share);

		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		iv_logoName = (ImageView) findViewById(R.id.iv_logoName);

		rad_index = (ImageView) findViewById(R.id.rad_index);
		rad_buy = (ImageView) findViewById(R.id.rad_buy);
		rad_sell = (ImageView) findViewById(R.id.rad_sell);

		initBottomMenu();

		initView();
	}

	/**
	 * Hides each fragment on the caller's transaction, then sets all three tab icons back to the
	 * unselected background colour so each tab handler can highlight only its own icon.
	 */
	public void hideFragments(FragmentTransaction transaction) {
		hideFragment(transaction, indexFragment);
		hideFragment(transaction, buyFragment);
		hideFragment(transaction, sellFragment);
		rad_index.setBackgroundColor(0xFF5CC8F7);
		rad_buy.setBackgroundColor(0xFF5CC8F7);
		rad_sell.setBackgroundColor(0xFF5CC8F7);
	}

	private void initBottomMenu() {
		// Each tab handler follows the same steps on a fresh transaction: hide everything, set
		// menu swiping, highlight its own icon, then add the fragment on first use or show the
		// kept one.
		rad_index.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				hideFragments(transaction);
				// Only the index tab leaves the side menu swipeable; the buy and sell tabs switch
				// swiping off.
				mMenu.setScrollable(true);
				rad_index.setBackgroundColor(0xFFB1DD4A);

				// Normally non-null here, because initView has already created and added the index
				// fragment.
				if (indexFragment == null) {
					indexFragment = new IndexFragment();
					addFragment(transaction, R.id.realtabcontent,
							indexFragment, false);
				} else {
					showFragment(transaction, R.id.realtabcontent,
							indexFragment, false);
				}
			}
		});

		rad_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				hideFragments(transaction);
				mMenu.setScrollable(false);
				rad_buy.setBackgroundColor(0xFFB1DD4A);

				if (buyFragment == null) {
					buyFragment = new BuyFragment();
					addFragment(transaction, R.id.realtabcontent, buyFragment,
							false);
				} else {
					showFragment(transaction, R.id.realtabcontent, buyFragment,
							false);
				}
			}
		});

		rad_sell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				hideFragments(transaction);
				mMenu.setScrollable(false);
				rad_sell.setBackgroundColor(0xFFB1DD4A);

				if (sellFragment == null) {
					sellFragment = new SellFragment();
					addFragment(transaction, R.id.realtabcontent, sellFragment,
							false);
				} else {
					showFragment(transaction, R.id.realtabcontent, sellFragment,
							false);
				}
			}
		});
	}

	public void toggleMenu() {
		mMenu.toggle();
	}

	/**
	 * Runs once from onCreate, after the views and image options exist. ModelManage and LionManage
	 * are initialized before initData runs and before the index fragment is created.
	 */
	private void initView() {
		ModelManage.init(this.getApplicationContext());
		LionManage.init();
		initData();

		// Assigned to the field so the index tab's click handler reuses this instance.
		indexFragment = new IndexFragment();
		addFragment(fragmentManager.beginTransaction(), R.id.realtabcontent,
				indexFragment, false);

		// Tapping either the user-info row or the avatar image opens the same user info screen.
		LinearLayout_user_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goUserInfo();
			}
		});

		iv_logoName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goUserInfo();
			}
		});

		LinearLayout_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goService();
			}
		});

		LinearLayout_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSettings();
			}
		});

		LinearLayout_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goHelp();
			}
		});

		LinearLayout_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goCollect();
			}
		});

		LinearLayout_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goAccount();
			}
		});

		LinearLayout_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goShare();
			}
		});
	}

	/**
	 * Fills the drawer from User.user. When it is null nothing changes and the layout's own text
	 * stays. onStart also calls this when initType is 1.
	 */
	public void initData() {

		if (User.user != null) {
			// Any exception from setting the push tag is swallowed so the avatar and text still
			// load.
			try {
			new PushSet().setTag(this, User.user.getUserId());
			} catch (Exception e) {
			}
			imageLoader.displayImage(HttpTool.ImagePath
					+ User.user.getLogoImg(), iv_logoName, options_user);
			// String concatenation turns the value into text: points of 120 become "120", and a
			// null nickname would show as "null".
			tv_integral.setText("" + User.user.getIntegral());
			tv_nickName.setText("" + User.user.getNickName());
		}
	}

	public void goShare() {
		showShare();

	}

	public void goAccount() {

	}

	public void goNearby() {

	}

	public void goRepairs() {

		Intent intent = new Intent(this, RepairsActivity.class);
		this.startActivity(intent);
	}

	public void goMyOrder() {

		Intent intent = new Intent(this, OrderListActivity.class);
		this.startActivity(intent);
	}

	public void goMessage() {
		Intent intent = new Intent(this, MessageListActivity.class);
		this.startActivity(intent);
	}

	public void goAdd() {

		Intent intent = new Intent(this, AddFunctionActivity.class);
		this.startActivity(intent);
	}

	public void goUserInfo() {

		Intent intent = new Intent(this, UserInfoActivity.class);
		this.startActivity(intent);
	}

	public void goHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		this.startActivity(intent);
	}

	public void goFaulty() {
		Intent intent = new Intent(this, FaultyListActivity.class);
		this.startActivity(intent);
	}

	public void goCollect() {
		// Set before starting, so the collect screen reads tag 0 when it opens.
		CollectActivity.tag = 0;
		Intent intent = new Intent(this, CollectActivity.class);
		this.startActivity(intent);
	}

	public void goComment() {
		Intent intent = new Intent(this, CommentListActivity.class);
		this.startActivity(intent);
	}

	public void goSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		this.startActivity(intent);
	}

	public void goService() {
		Intent intent = new Intent(this, ServiceSettingsActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Static so it can be called without a reference. It sets CLEAR_TOP on the login intent,
	 * starts it, runs SysApplication.exit and then finishes this activity.
	 */
	public static void goLogin() {
		Intent intent = new Intent(mainActivity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainActivity.startActivity(intent);
		SysApplication.getInstance().exit();
		mainActivity.finish();
	}

	/**
	 * Back presses return true and are consumed whether or not the app exits; other keys go to the
	 * default handling unless mIsShow is true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (mIsShow) {
			toggleMenu();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// 两秒内连按两次返回键才退出
				if ((System.currentTimeMillis() - mkeyTime) > 2 * 1000) {
					// Example: a first press at 10000 ms passes the check, because mkeyTime starts
					// at 0, and records 10000. A press at 11500 differs by 1500, so the else
					// branch exits. A press at 12500 would instead differ by 2500 and restart the
					// window.
					mkeyTime = System.currentTimeMillis();

					showToast("再按一次退出程序");

				} else {
					// SysApplication.exit runs before this activity finishes.
					SysApplication.getInstance().exit();
					finish();

				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// At most one refresh runs per onStart. The fragment refreshes are skipped if the index
		// fragment does not exist.
		if (initType == 1) {
			initData();
		} else if (initType == 2) {
			if (indexFragment != null) {
				indexFragment.init();
			}
		} else if (initType == 3) {
			if (indexFragment != null) {
				indexFragment.initMenu();
			}
		}
		// Reset so the same refresh does not run again on the next start.
		initType = 0;

	}
	
	@SuppressLint("SdCardPath")
	private void showShare() {
		// ShareSDK is initialized right before each share. A OnekeyShare dialog is then filled
		// with fixed title, text, image and link fields and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("工程狮分享");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我是分享文本");
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.jpg");// 确保SDcard下面存在此张图片
		// url是分享的链接
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(this);

	}

}
