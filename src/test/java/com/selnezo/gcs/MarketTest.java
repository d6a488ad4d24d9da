/*
 * Robolectric tests of the machine market. They cover the buy tab's list, filter dialog, text
 * search, pull reload and details screen with call, map and pictures, and the sell tab's own
 * listings and closing one. They also cover the posting form with its field checks, model, date
 * and image pickers and map point, the cached model tree, and the model query dialog. Results are
 * checked both on screen and in the server's products, users and files maps. A screen that opens
 * another is paused and stopped through its controller before next or open builds the new one, and
 * restarted afterwards.
 */
package com.selnezo.gcs;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.selnezo.gcs.logic.ImgFileListActivity;
import com.selnezo.gcs.logic.ImgsActivity;
import com.selnezo.gcs.manage.ModelManage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16-J18: the market (buy tab), my listings (sell tab), posting a machine; ModelManage and QueryDialog. */
public class MarketTest extends AppTestBase {

	@Test
	public void marketListsSearchesAndShowsDetailsWithCallMapAndPictures() throws Exception {
		MainActivity main = main();
		click(main, R.id.rad_buy);
		final ListView list = (ListView) main.findViewById(R.id.content_view);
		// Rows arrive after a background request, so the count is polled.
		waitFor(rows(list, 3));
		assertEquals("海天MA2500注塑机 转让", text(list, 0, R.id.name));
		click(main, R.id.buy_menu);
		Dialog filter = ShadowDialog.getLatestDialog();
		// Row 1 of the filter grid is built straight from the adapter to read its label, and OK
		// then closes the dialog.
		View machine = ((GridView) filter.findViewById(R.id.grid_view)).getAdapter().getView(1, null, null);
		assertEquals("注塑机", ((TextView) machine.findViewById(R.id.option)).getText().toString());
		click(filter, R.id.but_ok);
		assertFalse(filter.isShowing());
		// Typing filters the loaded rows at once: one row matches the first word, and at least two
		// rows match the second.
		type(main, R.id.query, "转让");
		assertEquals(1, list.getAdapter().getCount());
		type(main, R.id.query, "天剑");
		assertEquals("海天MA1600注塑机 九成新", text(list, 1, R.id.name));
		// a reload after a search shows the full list, and a tap opens the row shown
		pull(main.findViewById(R.id.refresh_view), true);
		waitFor(rows(list, 3));
		String shown = text(list, 1, R.id.name);
		// The name was read before the tap, so the details screen is compared with the row
		// actually shown after the reload.
		tap(list, 1);
		GoodsDetailsActivity details = next(GoodsDetailsActivity.class);
		assertEquals(shown, text(details, R.id.tv_name));
		assertEquals("发那科0i-MF加工中心", shown);
		assertEquals("数控机床-发那科-0i-MF系列-0i-MF Plus", text(details, R.id.tv_model));
		assertEquals("13800138003", text(details, R.id.tv_contactTelphone));

		click(details, R.id.iv_cel);
		// Confirming the call dialog starts ACTION_DIAL with a tel: URI of the contact number,
		// which opens the dialer rather than placing a call.
		click(ShadowDialog.getLatestDialog(), R.id.but_ok);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800138003", dial.getDataString());

		click(details, R.id.ll_address);
		MapActivity map = next(MapActivity.class);
		assertEquals("广东省 深圳市 宝安区 新安街道", text(map, R.id.name));
		// The map opened from details is for viewing only: its confirm button is INVISIBLE.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.tv_ok).getVisibility());

		click(details, R.id.iv_big_image);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		// The picture dialog holds one child per image; this listing has one.
		assertEquals(1, ((LinearLayout) big.findViewById(R.id.ll_all)).getChildCount());
	}

	@Test
	public void listingWithoutPriceIsLeftOutOfTheMarket() throws Exception {
		// A JSON null price on product 2004 makes the market drop that listing, so 3 rows become
		// 2.
		server.products.get("2004").put("price", JSONObject.NULL);
		MainActivity main = main();
		click(main, R.id.rad_buy);
		ListView list = (ListView) main.findViewById(R.id.content_view);
		waitFor(rows(list, 2));
		assertEquals("海天MA1600注塑机 九成新", text(list, 1, R.id.name));
	}

	@Test
	public void myListingCloses() throws Exception {
		ActivityController<MainActivity> c = mainScreen();
		click(c.get(), R.id.rad_sell);
		final ListView list = (ListView) c.get().findViewById(R.id.content_view);
		waitFor(rows(list, 2));
		assertEquals("海天MA1600注塑机 九成新", text(list, 0, R.id.name));
		assertEquals("个人", text(list, 0, R.id.userType));
		// An open listing shows no closed marker; after closing, the reloaded row shows it.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.close).getVisibility());
		tap(list, 0);
		// The main screen is paused and stopped as if covered, so that restart and resume later
		// make it reload.
		c.pause().stop();
		final GoodsDetailsActivity details = next(GoodsDetailsActivity.class);
		assertEquals(View.GONE, details.findViewById(R.id.bottom_menu).getVisibility());
		click(details, R.id.close);
		toast("已关闭");
		assertTrue(details.isFinishing());
		// Closing is recorded on the server as closeFlag 1 on product 2001.
		assertEquals(1, server.products.get("2001").getInt("closeFlag"));
		c.restart().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, 0).findViewById(R.id.close).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void postMachineChecksFieldsAndUploads() throws Exception {
		// tag and address are static fields of AddSellActivity, so they are reset before the form
		// opens, and an earlier test cannot leave values in them.
		AddSellActivity.tag = 0;
		AddSellActivity.address = null;
		ActivityController<MainActivity> m = mainScreen();
		click(m.get(), R.id.rad_sell);
		click(m.get(), R.id.tv_add_sell);
		m.pause().stop();
		ActivityController<AddSellActivity> c = open(AddSellActivity.class);
		AddSellActivity a = c.get();
		assertEquals(PHONE, text(a, R.id.et_contactTelphone));
		// Each submit reports the first field that fails. The order is title, factory number,
		// model, date, images, contact, phone, address choice, then address text. Filling one
		// field moves the error to the next.
		submit(a, "标题不能为空");
		type(a, R.id.et_name, "力劲DC800压铸机");
		submit(a, "出厂编号不能为空");
		type(a, R.id.et_outCode, "LK2018");
		submit(a, "机型不能为空");

		// model: three levels picked from ModelManage, the fourth typed in through PopDialog
		click(a, R.id.ll_model);
		Dialog query = ShadowDialog.getLatestDialog();
		ListView levels = (ListView) query.findViewById(R.id.content_view);
		assertEquals("请选择类型", text(query, R.id.title));
		// Three taps on row 0 choose the first type, brand and series. The last level lists that
		// series' models plus a manual entry row.
		tap(levels, 0);
		tap(levels, 0);
		tap(levels, 0);
		assertEquals("请选择型号", text(query, R.id.title));
		assertEquals(Arrays.asList("MA1600", "MA2500", "手动输入其他型号"), texts(levels));
		tap(levels, 2);
		// Confirming the manual entry empty gives an error toast. The row is then tapped again and
		// the newest dialog is used.
		click(ShadowDialog.getLatestDialog(), R.id.but);
		toast("不能为空");
		tap(levels, 2);
		Dialog pop = ShadowDialog.getLatestDialog();
		((EditText) pop.findViewById(R.id.et_input)).setText("MA3800 ");
		click(pop, R.id.but);
		// The trailing space typed is trimmed, the query dialog closes, and the four levels are
		// joined with "-".
		assertFalse(query.isShowing());
		assertEquals("注塑机-海天-天剑系列-MA3800", text(a, R.id.tv_model));
		submit(a, "出厂时间不能为空");

		// A date in the next year is refused with a toast and leaves the field empty. The picker's
		// month is 0-based: month 4, day 9 shows as "5-9" with no zero padding.
		pickDate(a, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		toast("日期不能超过今天");
		assertEquals("", text(a, R.id.tv_outDate));
		pickDate(a, 2018, 4, 9);
		assertEquals("2018-5-9", text(a, R.id.tv_outDate));
		submit(a, "请上传图片");

		// Two 16x16 PNGs are written into DCIM so the folder list has one folder. Both images are
		// selected in the grid, and button3 returns them to the form.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		for (String n : new String[] {"a.png", "b.png"}) {
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(dir, n));
		}
		click(a, R.id.iv_add_image);
		final ImgFileListActivity folders = next(ImgFileListActivity.class);
		final ListView folderList = (ListView) folders.findViewById(R.id.listView1);
		waitFor(rows(folderList, 1));
		tap(folderList, 0);
		ImgsActivity imgs = next(ImgsActivity.class);
		AdapterView<?> grid = (AdapterView<?>) imgs.findViewById(R.id.gridView1);
		tap(grid, 0);
		tap(grid, 1);
		click(imgs, R.id.button3);
		assertTrue(imgs.isFinishing());
		submit(a, "联系人不能为空");
		type(a, R.id.et_contactName, "王师傅");
		// The phone field is prefilled with the signed-in number, so it is cleared to reach the
		// empty-phone check.
		type(a, R.id.et_contactTelphone, "");
		submit(a, "电话不能为空");
		type(a, R.id.et_contactTelphone, "13912345678");
		submit(a, "请选择地址");

		click(a, R.id.ll_userType);
		// Row 1 of the user-type list sets the merchant type, which is later stored as userType 1.
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_view), 1);
		assertEquals("商家", text(a, R.id.tv_userType));

		// map point: the platform's last fix and its address
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location loc = new Location("network");
		loc.setLatitude(22.54);
		loc.setLongitude(113.95);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation("network", loc);
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("广东省");
		place.setLocality("深圳市");
		place.setSubLocality("南山区");
		place.setThoroughfare("科技园南路");
		place.setSubThoroughfare("18号");
		shadowOf(LocationClient.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(place));
		click(a, R.id.ll_address);
		c.pause().stop();
		final MapActivity map = next(MapActivity.class);
		final String where = "广东省 深圳市 南山区 科技园南路18号";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return where.equals(text(map, R.id.name));
			}
		});
		// Confirming on the map hands the address back to the form, which shows it once the form
		// is resumed.
		click(map, R.id.tv_ok);
		c.restart().resume();
		assertEquals(where, text(a, R.id.et_address));
		// A blank address is rejected even though a map point was chosen.
		type(a, R.id.et_address, " ");
		submit(a, "地址不能为空");
		type(a, R.id.et_address, where);

		submit(a, "发布成功");
		// p ends as the last value the products map yields, which the checks below take to be the
		// listing just posted.
		JSONObject p = null;
		for (JSONObject o : server.products.values()) {
			p = o;
		}
		assertEquals("力劲DC800压铸机", p.getString("name"));
		assertEquals("注塑机-海天-天剑系列-MA3800", p.getString("model"));
		assertEquals("2018-5-9", p.getString("outDate"));
		assertEquals(1, p.getInt("userType"));
		// No price was typed, so 0 is stored. images holds two names split on ";", and the second
		// was uploaded into the server's files.
		assertEquals(0, p.getDouble("price"), 0);
		assertEquals(22.54, Double.parseDouble(p.getString("lat")), 1e-6);
		String[] images = p.getString("images").split(";");
		assertEquals(2, images.length);
		assertTrue(server.files.containsKey(images[1]));
		// back on the sell tab the list reloads with the new listing first
		m.restart().resume();
		final ListView list = (ListView) m.get().findViewById(R.id.content_view);
		// The reload is asynchronous, so the count and the top row are polled together.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3 && "力劲DC800压铸机".equals(text(list, 0, R.id.name));
			}
		});
	}

	@Test
	public void modelsAreCachedAndServeALaterRunWithoutServer() throws Exception {
		main();
		// After the prefetch the model tree is kept in local storage under modelList; the test
		// polls until it holds a known model.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db().get("modelList") != null && db().get("modelList").contains("MA1600");
			}
		});
		assertEquals("品牌", ModelManage.getTitle(1));
		// An index past the last level gives an empty title.
		assertEquals("", ModelManage.getTitle(4));
		// The children of id 3 are two series, and the first has id 6.
		assertEquals(2, ModelManage.getModelList("3").size());
		assertEquals("6", ModelManage.getModelList("3").get(0).getId());

		// With the server stopped and ModelManage's static lists cleared, the new MainActivity can
		// refill them only from the local copy.
		server.stop();
		ModelManage.titleList = null;
		ModelManage.modelList = null;
		launch(MainActivity.class, null);
		idle();
		assertEquals("型号", ModelManage.getTitle(3));
		assertEquals("天剑系列", ModelManage.getModelList("3").get(0).getValue());
	}

	@Test
	public void queryDialogFiltersTypesInLevelsAndStepsBack() throws Exception {
		main();
		AddSellActivity a = launch(AddSellActivity.class, null);
		click(a, R.id.ll_model);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView levels = (ListView) d.findViewById(R.id.content_view);
		((EditText) d.findViewById(R.id.query)).setText("数控");
		assertEquals(Arrays.asList("数控机床"), texts(levels));
		tap(levels, 0);
		assertEquals(Arrays.asList("发那科", "手动输入其他品牌"), texts(levels));
		tap(levels, 1);
		Dialog pop = ShadowDialog.getLatestDialog();
		((EditText) pop.findViewById(R.id.et_input)).setText("力劲");
		click(pop, R.id.but);
		// a typed brand has no series of its own: only manual input remains
		assertEquals("请选择系列", text(d, R.id.title));
		assertEquals(Arrays.asList("手动输入其他系列"), texts(levels));
		// Each back steps up one level. Back from the first level closes the dialog and leaves the
		// model field empty.
		click(d, R.id.back);
		assertEquals("请选择品牌", text(d, R.id.title));
		click(d, R.id.back);
		click(d, R.id.back);
		assertFalse(d.isShowing());
		assertEquals("", text(a, R.id.tv_model));
	}

	// ---------------------------------------------------------------- steps

	/** Signs in and opens the main screen, keeping its lifecycle in hand for screens on top. */
	private ActivityController<MainActivity> mainScreen() throws Exception {
		// idle rather than a poll: callers poll for the rows they need themselves.
		signIn(PHONE);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return c;
	}

	/**
	 * Polls for the toast rather than reading it at once, since the final upload answers
	 * asynchronously.
	 */
	private static void submit(AddSellActivity a, String expected) throws Exception {
		click(a, R.id.but_submit);
		toast(expected);
	}

	/**
	 * The positive button applies the date through the activity's listener, and draining the
	 * looper makes the field or toast visible.
	 */
	private static void pickDate(AddSellActivity a, int year, int month, int day) {
		click(a, R.id.ll_outDate);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the row fresh from the adapter, so it also works for positions that are not laid out.
	 */
	private static String text(ListView list, int pos, int id) {
		return ((TextView) row(list, pos).findViewById(id)).getText().toString();
	}

	private static List<String> texts(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(text(list, i, R.id.option));
		}
		return l;
	}

	/**
	 * The Dialog counterpart of AppTestBase.click; performClick returns true only when the view
	 * has a click listener.
	 */
	private static void click(Dialog d, int id) {
		assertTrue(d.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Unlike HomeTest.tap, this clicks by adapter position on a freshly built row view and passes
	 * pos as the id too.
	 */
	private static void tap(AdapterView<?> list, int pos) {
		list.performItemClick(row(list, pos), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
