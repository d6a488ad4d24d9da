package com.selnezo.gcs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the job tests: a fresh backend stand-in per test on HttpTool's address, and the
 * steps a user takes (sign in, open the screen the app opens next, type, click, wait).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The seed's approved maintainer. */
	protected static final String PHONE = "13800138000", PASSWORD = "abc123";
	/**
	 * A new server is created for each test and stopped in stopServer.
	 */
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// Uses the port after the last ':' in HttpTool.IP, so "host:8080" gives 8080 and the app's
		// requests reach this server.
		server = BackendServer.start(Integer.parseInt(HttpTool.IP.substring(HttpTool.IP.lastIndexOf(':') + 1)));
		// User's fields are static. They are reset so no sign-in carries over from an earlier
		// test.
		User.user = new User();
		User.token = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static DbManage db() {
		// Each call creates a new DbManage on the application context.
		return new DbManage(RuntimeEnvironment.getApplication(), null);
	}

	/** Logs in through the API and stores what LoginActivity and prefetch store. */
	protected void signIn(String phone) throws Exception {
		HttpParameter p = new HttpParameter();
		p.add("telphone", phone);
		p.add("password", PASSWORD);
		p.add("type", "1");
		// Every account shares PASSWORD; only the phone number differs.
		JSONObject data = new JSONObject(HttpTool.GetJsonObjectByPost(HttpTool.URL + "/api/user/login", p)).getJSONObject("data");
		String userId = data.getString("userId");
		User.token = data.getString("token");
		String info = HttpTool.GetJsonObjectByGet(HttpTool.URL + "/api/maintainer/info?token=" + User.token + "&userId=" + userId);
		JSONObject member = new JSONObject(info).getJSONObject("data");
		User.user = User.getUser(member);
		// The current user id is stored under "userId". Its token and member data go under that id
		// plus "token" or "member", for example "1token".
		db().update("userId", userId);
		db().update(userId + "token", User.token);
		db().update(userId + "member", member.toString());
	}

	/** Signs in the approved maintainer and opens the main screen as a fresh start would. */
	protected MainActivity main() throws Exception {
		signIn(PHONE);
		// launch() runs setup(), so onCreate already sees the stored sign-in.
		MainActivity main = launch(MainActivity.class, null);
		idle();
		return main;
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen the app asked for last (startActivity), as Android would. */
	protected static <T extends Activity> T next(Class<T> expected) {
		return open(expected).get();
	}

	/** Like next(), but keeps the screen's controller so a test can bring it back to the front. */
	protected static <T extends Activity> ActivityController<T> open(Class<T> expected) {
		// Consumes the most recent startActivity intent. The test fails unless it names expected.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Runs the main looper and the background requests until cond holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// Uses a wall-clock deadline because requests run on real threads, and idling the looper
		// alone cannot finish them.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives the request threads time to post their replies.
			Thread.sleep(20);
		}
	}

	/** Lets the requests in flight finish and their replies reach the screen. */
	protected static void idle() throws Exception {
		// Ten rounds of 30 ms, about 300 ms in all. A final idle then handles replies posted
		// during the last sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast says text. */
	protected static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts; an older toast with the same text does not satisfy
				// the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the view id inside an Activity, a Dialog or a View. */
	protected static String text(Object parent, int id) {
		// Activities and Dialogs are searched through their windows. Any other parent type throws
		// ClassCastException.
		View v = parent instanceof View ? ((View) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Row pos of list as its adapter draws it. */
	protected static View row(AdapterView<?> list, int pos) {
		// Builds a fresh row from the adapter, so it also works for rows that are not laid out.
		return list.getAdapter().getView(pos, null, list);
	}

	/** Holds once list shows n rows. */
	protected static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Stays false until an adapter is set, so it can be polled before the first reply.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}

	/** A finger pulling a PullToRefreshLayout down (refresh) or up (load more). */
	protected static void pull(View layout, boolean down) {
		long t = SystemClock.uptimeMillis();
		float y = 300;
		// Ten moves of 50 px give 500 px of finger travel, which the layout halves to 250 px of
		// pull. That passes any head or foot shorter than 250 px.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 0; i < 10; i++) {
			y += down ? 50 : -50;
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Fails the test when the view has no click listener.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
