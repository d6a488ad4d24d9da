/*
 * Covers messages, the profile and avatar, certification and application, favourite customers, the
 * company form and the map when no place is found. locate() plants a network fix and a geocoder
 * answer that together make the map show PLACE. pickOnMap() waits for that name and confirms it,
 * and pickPicture() drives the in-app picture picker over PNG files that png() writes. A screen
 * that opens a child screen is kept in an ActivityController, so back() can resume it and let it
 * read what the child stored. Tests clear the static address and tag fields of those screens
 * before using them, because the screens read those fields as shared state.
 */
package com.selnezo.gcs;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.selnezo.gcs.entity.Address;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.logic.ImgFileListActivity;
import com.selnezo.gcs.logic.ImgsActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Messages, profile, certification, favourite customers and the company form (J12-J15, company). */
public class ProfileTest extends AppTestBase {
	/** Where the phone is, as the platform geocoder names it (and MapActivity shows it). */
	static final String PLACE = "广东省 深圳市 南山区 科技园路1号";

	@Test
	public void messagesLoadMoreAndOpeningAnUnreadOneMarksItRead() throws Exception {
		tap(grid(main()), "消息公告");
		final MessageListActivity list = next(MessageListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.content_view);
		// The first page holds 10 messages, and pulling up at the end loads 2 more.
		waitFor(rows(rows, 10));
		pull(list, false);
		waitFor(rows(rows, 12));
		assertTrue(shows(row(rows, 11), "欢迎加入工程狮"));
		tap(rows, "新订单指派");
		MessageActivity message = next(MessageActivity.class);
		assertEquals("新订单指派", text(message, R.id.tv_title));
		// Marking as read is a separate request, so the test waits for the server record to
		// change.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.messages.get("3001").getInt("isRead") == 1;
			}
		});
	}

	@Test
	public void profileSavesNameAndMapAddressThenUploadsGalleryAvatar() throws Exception {
		// The fix and the geocoder must be in place before the map screen is opened.
		locate();
		// Both statics are cleared so that neither screen starts from an address picked earlier.
		MapActivity.address = null;
		UserInfoActivity.address = null;
		MainActivity main = main();
		click(main, R.id.LinearLayout_user_info);
		ActivityController<UserInfoActivity> c = open(UserInfoActivity.class);
		UserInfoActivity info = c.get();
		type(info, R.id.et_user_name, "刘工");
		click(info, R.id.LinearLayout_adderss);
		pickOnMap();
		// The info screen shows the picked address only after it comes back to the front.
		back(c);
		assertEquals(PLACE, text(info, R.id.tv_adderss));
		click(info, R.id.ok);
		toast("修改成功");
		JSONObject me = server.users.get("1");
		assertEquals("刘工", me.getString("nickName"));
		assertEquals(PLACE, me.getString("address"));

		// The avatar menu opens a dialog list, and the gallery choice starts ACTION_PICK for a
		// result.
		click(info, R.id.iv_logoName);
		tap(dialogList(), "从相册选择");
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File png = png(new File(info.getCacheDir(), "face.png"));
		// The result carries a file URI to a real PNG, which the screen uploads.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		toast("上传成功");
		// The stored key starts with avatar/ followed by the user id, 1.
		assertTrue(me.getString("logoImg").startsWith("avatar/1"));
		assertTrue(server.files.containsKey(me.getString("logoImg")));
	}

	@Test
	public void certificationAndApplicationAreSubmittedThenApprovedOnReload() throws Exception {
		locate();
		MapActivity.address = null;
		UserApplyActivity.address = null;
		// The two pictures are placed in DCIM/ids so that the picker lists a folder named ids.
		File ids = new File(Environment.getExternalStorageDirectory(), "DCIM/ids");
		png(new File(ids, "front.png"));
		png(new File(ids, "back.png"));
		// This account (user "3") is not yet certified, so the home screen sends it on to
		// certification.
		signIn("13800138002");
		launch(MainActivity.class, null);
		// The test waits until home has started its next screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		CertificationActivity cert = next(CertificationActivity.class);
		type(cert, R.id.et_identityName, "王小明");
		type(cert, R.id.et_identityCode, "44030519900101123X");
		click(cert, R.id.id_card_front);
		pickPicture("ids", "front.png");
		click(cert, R.id.id_card_back);
		pickPicture("ids", "back.png");
		click(cert, R.id.save_button);

		ActivityController<UserApplyActivity> c = open(UserApplyActivity.class);
		UserApplyActivity apply = c.get();
		click(apply, R.id.ll_address);
		pickOnMap();
		back(c);
		// The city is the geocoder's province and city joined by a hyphen.
		assertEquals("广东省-深圳市", text(apply, R.id.tv_city));
		// a shop without its licence is refused, and leaving by the back key keeps the old type
		String type = text(apply, R.id.tv_type);
		// With no licence path, choosing the shop type is refused.
		UserTypeActivity.businessPath = null;
		click(apply, R.id.ll_type);
		UserTypeActivity shop = next(UserTypeActivity.class);
		click(shop, R.id.ll_type2);
		click(shop, R.id.ok);
		toast("请上传营业执照");
		shop.onBackPressed();
		// The type screen was left by the back key, so the application keeps its old type.
		back(c);
		assertEquals(type, text(apply, R.id.tv_type));
		click(apply, R.id.ll_type);
		UserTypeActivity kind = next(UserTypeActivity.class);
		click(kind, R.id.ll_type1);
		click(kind, R.id.ok);
		back(c);
		// ll_type1 is the part-time type, stored as type 1.
		assertEquals("兼职", text(apply, R.id.tv_type));
		click(apply, R.id.ll_workTime);
		tap(dialogList(), "3-5年");
		assertEquals("3-5年", text(apply, R.id.tv_workTime));
		type(apply, R.id.et_workExperience, "注塑机维修5年");
		click(apply, R.id.but_submit);
		toast("资料已提交");

		JSONObject me = server.users.get("3"), au = me.getJSONObject("maintainerAu");
		assertEquals("王小明", au.getString("identityName"));
		// The choice "3-5年" is stored as workTime 3.
		assertEquals(3, au.getInt("workTime"));
		assertEquals("广东省-深圳市", me.getString("serviceArea"));
		assertEquals(1, me.getInt("type"));
		assertTrue(server.files.containsKey(au.getString("frontImg")));
		assertTrue(server.files.containsKey(au.getString("behindImg")));

		ExamineActivity examine = next(ExamineActivity.class);
		assertTrue(text(examine, R.id.tv_remark).startsWith("请耐心等待"));
		// Approval is made directly in the server record; reload reads it and sends the user to
		// log in again.
		au.put("auStatus", 2);
		click(examine, R.id.reload);
		toast("审核通过，请重新登录");
		next(LoginActivity.class);
	}

	@Test
	public void favouriteCustomersFromAnOrderSearchOpenAndRemove() throws Exception {
		MainActivity main = main();
		tap(grid(main), "我的订单");
		final ListView orders = (ListView) next(OrderListActivity.class).findViewById(R.id.content_view);
		waitFor(rows(orders, 8));
		// Row 1 is order 1006, whose customer has member id 101.
		orders.performItemClick(null, 1, 0);
		OrderIngActivity order = next(OrderIngActivity.class);
		assertEquals("张伟", text(order, R.id.tv_member_name));
		// On this screen tv_cel adds the order's customer to favourites.
		click(order, R.id.tv_cel);
		toast("已收藏用户");
		assertTrue(collected("101"));

		// The favourites entry is in the menu opened by menu_but.
		click(main, R.id.menu_but);
		click(main, R.id.LinearLayout_collect);
		CollectActivity collect = next(CollectActivity.class);
		final ListView rows = (ListView) collect.findViewById(R.id.content_view);
		waitFor(rows(rows, 2));
		type(collect, R.id.query, "李");
		assertEquals(1, rows.getAdapter().getCount());
		// A reload after a search shows the full list again, and a tap opens the row it shows.
		pull(collect, true);
		waitFor(rows(rows, 2));
		tap(rows, "张伟");
		assertEquals("张伟", text(next(MemberActivity.class), R.id.name));

		int i = position(rows, "李娜");
		// The long-click listener is called directly with the row view and its position.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, i), i, 0);
		tap(dialogList(), "取消收藏");
		toast("取消成功");
		assertFalse(collected("102"));
		// After removal the list reloads with one row left.
		waitFor(rows(rows, 1));
	}

	@Test
	public void companyFormAsksForBlankFieldsThenSubmitsWithMapAddressAndLicence() throws Exception {
		locate();
		CorporationActivity.address = null;
		// tag is reset to 0 together with the address before the screen is built.
		CorporationActivity.tag = 0;
		File docs = new File(Environment.getExternalStorageDirectory(), "DCIM/docs");
		png(new File(docs, "licence.png"));
		signIn(PHONE);
		// The form is built directly, since no screen in this test opens it.
		ActivityController<CorporationActivity> c = Robolectric.buildActivity(CorporationActivity.class).setup();
		CorporationActivity corp = c.get();
		type(corp, R.id.et_artificialPersonName, "刘建国");
		type(corp, R.id.et_name, "深圳市狮子机械维修有限公司");
		type(corp, R.id.et_fax, "0755-86000000");
		click(corp, R.id.ok);
		// The position is still blank, so the form reports it and saves nothing.
		toast("职位不能为空");
		click(corp, R.id.iv_position);
		tap(dialogList(), "总经理");
		click(corp, R.id.iv_address);
		pickOnMap();
		back(c);
		assertEquals(PLACE, text(corp, R.id.et_address));
		click(corp, R.id.business_license);
		pickPicture("docs", "licence.png");
		click(corp, R.id.ok);
		toast("添加成功");
		assertTrue(corp.isFinishing());
		JSONObject company = server.users.get("1").getJSONObject("company");
		assertEquals("深圳市狮子机械维修有限公司", company.getString("companyName"));
		assertEquals("总经理", company.getString("position"));
		assertEquals(PLACE, company.getString("address"));
		assertTrue(server.files.containsKey(company.getString("companyImg")));
	}

	@Test
	public void mapWithoutAFixOrAPlaceNameKeepsLocatingAndRefusesConfirm() throws Exception {
		// No fix is planted here, so the map cannot locate and keeps its waiting text.
		MapActivity.tag = 5;
		MapActivity.address = null;
		MapActivity map = launch(MapActivity.class, null);
		idle();
		assertEquals("正在定位", text(map, R.id.name));
		assertNull(MapActivity.address);

		// The geocoder now finds no place, so even a preset point cannot be named.
		shadowOf(LocationClient.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.<android.location.Address>emptyList());
		Address picked = new Address();
		picked.setLat("22.5405");
		picked.setLon("113.9530");
		picked.setName(PLACE);
		MapActivity.address = picked;
		map = launch(MapActivity.class, null);
		View mapView = map.findViewById(R.id.bmapView);
		long t = SystemClock.uptimeMillis();
		// The down and up events form a drag of 60 by 40 pixels, which does not change the waiting
		// text.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 140, 0));
		idle();
		assertEquals("正在定位", text(map, R.id.name));
		click(map, R.id.tv_ok);
		// Confirming before a place is named is refused with a toast.
		toast("定位未结束");
	}

	// ---------------------------------------------------------------- steps

	/** The phone's last fix and what the platform geocoder says is there. */
	static void locate() {
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted so that the app's location calls are allowed.
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.5405);
		fix.setLongitude(113.9530);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// PLACE is these parts joined by spaces: province, city, district, then street and number
		// run together as "科技园路1号".
		android.location.Address a = new android.location.Address(Locale.CHINA);
		a.setAdminArea("广东省");
		a.setLocality("深圳市");
		a.setSubLocality("南山区");
		a.setThoroughfare("科技园路");
		a.setSubThoroughfare("1号");
		// The geocoder is the one LocationClient uses for this application, so its shadow controls
		// what the map resolves.
		shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(a));
	}

	/** On the map the app just opened: waits for the located point's address, then confirms it. */
	static void pickOnMap() throws Exception {
		final MapActivity map = next(MapActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The map is ready only once it shows PLACE, which needs both the fix and the
				// geocoder answer from locate().
				return PLACE.equals(text(map, R.id.name));
			}
		});
		click(map, R.id.tv_ok);
		assertTrue(map.isFinishing());
	}

	/** In the picker the app just opened: the folder dir, then its picture file, then ok. */
	static void pickPicture(String dir, String file) throws Exception {
		// The folder list fills asynchronously, so the test waits for its adapter.
		final ListView folders = (ListView) next(ImgFileListActivity.class).findViewById(R.id.listView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return folders.getAdapter() != null;
			}
		});
		tap(folders, dir);
		ImgsActivity imgs = next(ImgsActivity.class);
		GridView grid = (GridView) imgs.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getCount(); i++) {
			// Every image whose path ends in "/" plus the file name is clicked.
			if (((String) grid.getAdapter().getItem(i)).endsWith("/" + file)) {
				grid.performItemClick(null, i, 0);
			}
		}
		// button3 confirms the selection and returns to the calling screen.
		click(imgs, R.id.button3);
	}

	/** Pulls the list down (refresh) or, scrolled to its end, up (load more), by hand. */
	static void pull(Activity a, boolean down) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.content_view);
		if (!down) {
			// Selecting the last row scrolls to the end, where a pull up means load more.
			list.setSelection(list.getCount() - 1);
		}
		idle();
		// The gesture itself is done by the AppTestBase overload that takes the refresh view.
		pull(a.findViewById(R.id.refresh_view), down);
	}

	/** The screen above closed: c's screen comes back to the front (onRestart, onStart, onResume). */
	static void back(ActivityController<?> c) throws Exception {
		// The controller runs onPause, onStop, onRestart, onStart and onResume in that order, then
		// the looper is run so the resumed screen can update.
		c.pause().stop().restart().start().resume();
		idle();
	}

	/** The list of the dialog that opened last (MenuDialog, ChoiceDialog). */
	static ListView dialogList() {
		// MenuDialog and ChoiceDialog both put their rows in content_view.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_view);
	}

	static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.grid_view_menu);
	}

	/** Taps the row of list that shows text. */
	static void tap(AbsListView list, String text) {
		int i = position(list, text);
		// The row's own view is passed so the listener sees what a real tap would give it.
		list.performItemClick(row(list, i), i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int position(AbsListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(row(list, i), text)) {
				return i;
			}
		}
		// fail throws, so the -1 is never returned.
		fail("no row shows " + text);
		return -1;
	}

	/** Whether v or a view inside it is a TextView saying text. */
	static boolean shows(View v, String text) {
		// The search is depth-first through nested ViewGroups and compares the whole text, not a
		// part of it.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	boolean collected(String member) {
		// Each collection entry pairs a user id with a member id, in that order.
		for (String[] c : server.collections) {
			if (c[0].equals(User.user.getUserId()) && c[1].equals(member)) {
				return true;
			}
		}
		return false;
	}

	/** A small PNG picture at f. */
	static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		// The picture is a 40 by 30 RGB image, enough for the picker to list and the app to
		// upload.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}
}
