/*
 * Robolectric tests of the main screen after sign-in. They cover the drawer's profile fields,
 * headlines, banner, message badge and reported position. They also cover how the server's sort
 * string and the locally stored menu string choose the optional grid tiles, and removing a tile
 * and adding it back. Other tests check that the headline timer stops on destroy, the drawer and
 * service settings, sharing, and recreating after a tab switch. Each test runs against the
 * per-test server set up in AppTestBase, and the helpers at the end wait for the banner and find
 * tiles by their labels.
 */
package com.selnezo.gcs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvenix.cycleviewpager.lib.CycleViewPager;

import com.baidu.location.LocationClient;
import com.selnezo.gcs.menu.MenuManage;
import com.selnezo.gcs.menu.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its drawer and its menu (a tall screen, so the whole menu grid is laid out). */
@Config(qualifiers = "w360dp-h1200dp")
public class HomeTest extends AppTestBase {

	@Test
	public void homeFillsDrawerHeadlinesBannerBadgeAndReportsPosition() throws Exception {
		// The last known fix and the geocoder result are set before home(), so they are in place
		// when the screen asks for a position.
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location("network");
		fix.setLatitude(22.55);
		fix.setLongitude(114.06);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("network", fix);
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("广东省");
		a.setLocality("深圳市");
		a.setSubLocality("南山区");
		a.setThoroughfare("科技路");
		a.setSubThoroughfare("1号");
		shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(a));

		final MainActivity main = home();
		assertEquals("刘师傅", text(main, R.id.tv_nickName));
		assertEquals("120", text(main, R.id.tv_integral));
		assertEquals(3, ((ListView) main.findViewById(R.id.lv_headlines)).getAdapter().getCount());
		CycleViewPager banner = (CycleViewPager) main.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		// The indicator holds one dot per slider image, while the pager holds the 5 pages that
		// home() waits for.
		assertEquals(3, ((ViewGroup) banner.getView().findViewById(R.id.layout_viewpager_indicator)).getChildCount());
		View badge = tile(main, "消息公告").findViewById(R.id.count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", ((TextView) badge).getText().toString());
		// The city shown and the position stored for user 1 arrive asynchronously, so both are
		// polled. The position is sent as latitude,longitude.
		waitFor(() -> "深圳市".equals(text(main, R.id.tv_nearbyr)));
		waitFor(() -> "22.55,114.06".equals(server.users.get("1").optString("position")));
	}

	@Test
	public void removedTileStaysGoneUntilAddedBackOnMore() throws Exception {
		MainActivity main = home();
		GridView grid = (GridView) main.findViewById(R.id.grid_view_menu);
		View tile = tile(main, "收藏");
		// A long click puts the grid into edit mode, which shows the close mark on the tile.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, tile, grid.getPositionForView(tile), 0));
		idle();
		View x = tile(main, "收藏").findViewById(R.id.close);
		assertEquals(View.VISIBLE, x.getVisibility());
		assertTrue(x.performClick());
		// Removing the tile rewrites the server's sort string without it; comparing this with the
		// later "4,5,6,7" shows the tile's number is 6.
		waitFor(() -> "4,5,7".equals(server.users.get("1").getString("sort")));
		idle();
		assertNull(tile(main, "收藏"));

		// A second MainActivity built from scratch checks that the removal outlasts the first
		// screen.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		waitForBanner(again.get());
		assertNull(tile(again.get(), "收藏"));
		tap(tile(again.get(), "更多"));
		AddFunctionActivity more = next(AddFunctionActivity.class);
		idle();
		assertTrue(row(more, "收藏").findViewById(R.id.isAdd).performClick());
		click(more, R.id.ok);
		assertTrue(more.isFinishing());
		waitFor(() -> "4,5,6,7".equals(server.users.get("1").getString("sort")));
		// Cycling the screen through stop, restart and resume lets it show the re-added tile,
		// which then opens its own screen.
		again.pause().stop().restart().start().resume();
		idle();
		tap(tile(again.get(), "收藏"));
		next(CollectActivity.class);
	}

	@Test
	public void headlinesStopTurningWhenTheScreenIsDestroyed() throws Exception {
		// Threads that exist beforehand are recorded, so the headline ticker can be found among
		// new threads by the "Timer-" prefix that java.util.Timer threads carry.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		signIn(PHONE);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(rows((ListView) c.get().findViewById(R.id.lv_headlines), 3));
		Thread ticker = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && !before.contains(t)) {
				ticker = t;
			}
		}
		c.pause().stop().destroy();
		// join waits at most 2 seconds; the assert then requires the ticker thread to have ended
		// after destroy.
		ticker.join(2000);
		assertFalse(ticker.isAlive());
	}

	@Test
	public void menuStringPicksTheOptionalTiles() throws Exception {
		// Numbers of fixed tiles are ignored, and the tiles keep their own order.
		server.users.get("1").put("sort", "8,1,9,4");
		MainActivity main = home();
		// Of 8,1,9,4 only 4 and 8 pick tiles, giving the menu string "4,8". Their two tiles sit
		// between the fixed tiles and the more tile.
		assertEquals("[一键抢单, 我的订单, 消息公告, 个人资料, 设置, 更多]", tiles(main).toString());
		assertEquals("4,8", MenuManage.getMenuStr());
		// The string stored on the phone is shown first; an empty one from the server leaves it.
		db().update("1menu", "7");
		server.users.get("1").put("sort", "");
		main = launch(MainActivity.class, null);
		waitForBanner(main);
		// With 7 stored locally and an empty server string, the grid shows only the one optional
		// tile that 7 names.
		assertEquals("[一键抢单, 我的订单, 消息公告, 评论, 更多]", tiles(main).toString());
	}

	@Test
	public void drawerOpensAndServiceSettingsOpensAndCloses() throws Exception {
		MainActivity main = home();
		SlidingMenu drawer = (SlidingMenu) main.findViewById(R.id.id_menu);
		// A positive scroll offset means the drawer starts shut. After the menu button and a
		// second of animation it is scrolled to 0, fully open.
		assertTrue(drawer.getScrollX() > 0);
		click(main, R.id.menu_but);
		shadowOf(main.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(0, drawer.getScrollX());
		click(main, R.id.LinearLayout_service);
		ServiceSettingsActivity service = next(ServiceSettingsActivity.class);
		assertEquals("服务设置", text(service, R.id.tv_title));
		click(service, R.id.back);
		assertTrue(service.isFinishing());
	}

	@Test
	public void shareOpensTheSystemChooserWithTheShareText() throws Exception {
		MainActivity main = home();
		click(main, R.id.LinearLayout_share);
		// Share starts a chooser that wraps an ACTION_SEND intent; the text is read from that
		// inner intent.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("我是分享文本 http://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void recreatedMainShowsOnlyTheHomeTab() throws Exception {
		signIn(PHONE);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		click(c.get(), R.id.rad_buy);
		// After the buy tab was shown, recreate rebuilds the activity; the tab container must then
		// hold exactly one view.
		c.recreate();
		idle();
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.realtabcontent)).getChildCount());
	}

	/** main(), then waits until the prefetch reply has reached the banner (3 slider images: 5 pages). */
	protected MainActivity home() throws Exception {
		MainActivity main = main();
		waitForBanner(main);
		return main;
	}

	/**
	 * Also used for screens not opened through home(), such as a second MainActivity. The final
	 * idle lets views that depend on the same reply settle.
	 */
	static void waitForBanner(final MainActivity main) throws Exception {
		final CycleViewPager banner = (CycleViewPager) main.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		waitFor(() -> ((ViewPager) banner.getView().findViewById(R.id.viewPager)).getAdapter().getCount() == 5);
		idle();
	}

	/** The names of the home grid's tiles as laid out. */
	static List<String> tiles(MainActivity main) {
		List<String> names = new ArrayList<String>();
		GridView grid = (GridView) main.findViewById(R.id.grid_view_menu);
		// Only laid-out children are read, so tiles outside the visible area would be missing; the
		// class's tall screen keeps the whole grid laid out.
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(text(grid.getChildAt(i), R.id.name));
		}
		return names;
	}

	/** The home grid's tile named name, or null. */
	static View tile(MainActivity main, String name) {
		return row((GridView) main.findViewById(R.id.grid_view_menu), name);
	}

	static View row(AddFunctionActivity more, String name) {
		return row((GridView) more.findViewById(R.id.grid_view_menu), name);
	}

	/**
	 * Compares the text of each laid-out child's name view. Null means no child matches, which the
	 * tests use to assert that a tile is gone.
	 */
	private static View row(AbsListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.name))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps a laid-out row of its list or grid. */
	static void tap(View row) {
		// The row's parent must be the AbsListView itself. The position comes from the view, and
		// the looper is drained so the click's effects are visible.
		AbsListView list = (AbsListView) row.getParent();
		assertTrue(list.performItemClick(row, list.getPositionForView(row), 0));
		shadowOf(row.getContext().getMainLooper()).idle();
	}
}
