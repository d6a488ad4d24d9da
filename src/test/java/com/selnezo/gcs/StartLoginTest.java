/*
 * Exercises the start and login flows end to end through Robolectric and the test server: the
 * intro pager on first launch, phone and password login, input checks, the register and
 * forgot-password wizards, token expiry, and helpers such as StringTool, DbManage and
 * HttpAsyncTask. start() and started() are static so other tests, such as the settings logout
 * test, can repeat a cold launch and check which screen it asks for. Asynchronous replies are
 * awaited by polling, and launched activities are taken off the shadow application's
 * started-activity queue in order.
 */
package com.selnezo.gcs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.view.PagerView;
import com.yz.tool.StringTool;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartLoginTest extends AppTestBase {

	/** Starts the app as the launcher does and lets the 2 s splash pass. */
	static StartActivity start() {
		// A MAIN/LAUNCHER intent makes StartActivity receive exactly what a home-screen launch
		// would.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartActivity start = launch(StartActivity.class, intent);
		// Advancing the main looper clock by two seconds runs the delayed posts due in that
		// window, so the splash's navigation has already happened on return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return start;
	}

	@Test
	public void freshInstallShowsIntroThenLoginAndStoredLoginGoesToMain() throws Exception {
		StartActivity start = start();
		View go = start.findViewById(R.id.ib_go);
		PagerView intro = (PagerView) ((ViewGroup) start.findViewById(R.id.pager_view)).getChildAt(0);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		// The intro has four pages, and the go button must stay hidden until the last one, index
		// 3; index 2 still keeps it gone.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, go.getVisibility());
		pager.setCurrentItem(2);
		idle();
		assertEquals(View.GONE, go.getVisibility());
		pager.setCurrentItem(3);
		idle();
		assertEquals(View.VISIBLE, go.getVisibility());
		click(start, R.id.ib_go);
		next(LoginActivity.class);

		// After signIn stores a login, a second cold start must skip the intro and request the
		// main screen.
		signIn(PHONE);
		start();
		started(MainActivity.class);
	}

	@Test
	public void loginWithPhoneAndPasswordOpensMainWithIssuedToken() throws Exception {
		final LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.username, PHONE);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login_button);
		// Login completes after the HTTP reply, so the test waits until the activity finishes
		// before reading the stored user.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		String userId = db().get("userId");
		// The client token must equal the one the server issued for the stored userId, and the
		// stored password must be empty.
		assertEquals(server.users.get(userId).getString("token"), User.token);
		assertEquals("", db().get("password"));
		next(MainActivity.class);
	}

	@Test
	public void loginWithoutNetworkClosesItsLoadingDialog() throws Exception {
		server.stop();
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.username, PHONE);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login_button);
		// Taken right after the click, this is the loading dialog; with the server stopped, the
		// request fails and the dialog must still close.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void loginRejectsBadPhoneAndAllDigitPassword() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		// A 10-digit number fails the phone check; next, the all-digit "123456" fails the password
		// check.
		type(login, R.id.username, "1380013800");
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login_button);
		toast("用户名格式不对!请输入手机号码");
		type(login, R.id.username, PHONE);
		type(login, R.id.password, "123456");
		click(login, R.id.login_button);
		toast("密码格式不对！");
		idle();
		// After both rejections, no activity may have been requested.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Goes through ForgetOrRegister's four steps from Login's link, with the captcha the server sent. */
	private void wizard(int link, String sendType, String phone, String password) throws Exception {
		// The same button advances four steps: phone, captcha, password, then the password again.
		// The captcha comes from what the server recorded for this phone and send type.
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, link);
		ForgetOrRegister f = next(ForgetOrRegister.class);
		assertEquals(sendType.equals("0") ? "注册" : "忘记密码", ((TextView) f.findViewById(R.id.title)).getText().toString());
		type(f, R.id.et_text, phone);
		click(f, R.id.but_button);
		toast("验证码已发送");
		type(f, R.id.et_text, server.captcha(phone, sendType));
		click(f, R.id.but_button);
		type(f, R.id.et_pass, password);
		click(f, R.id.but_button);
		type(f, R.id.et_pass, password);
		click(f, R.id.but_button);
		// The last step finishes asynchronously; peek waits without consuming, so started() can
		// then take the intent.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		started(MainActivity.class);
	}

	/** Asserts the screen the app asked for last, without opening it. */
	static void started(Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive requests.
		assertEquals(expected.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerWithSentCaptchaCreatesUserAndOpensMain() throws Exception {
		// Send type "0" is the register flow; the server-side user must then hold the phone, the
		// plain password and the same token the client got.
		wizard(R.id.register, "0", "13900000009", "new123");
		JSONObject u = server.users.get(db().get("userId"));
		assertEquals("13900000009", u.getString("telphone"));
		assertEquals("new123", u.getString("password"));
		assertEquals(u.getString("token"), User.token);
		assertEquals("", db().get("password"));
	}

	@Test
	public void backKeyStepsBackThroughTheWizardThenCloses() throws Exception {
		ForgetOrRegister f = launch(ForgetOrRegister.class, new Intent().putExtra("type", "0"));
		type(f, R.id.et_text, "13900000009");
		click(f, R.id.but_button);
		toast("验证码已发送");
		assertEquals("请输入验证码", text(f, R.id.tv_hint));
		// The first back press returns from the captcha step to the phone step without finishing;
		// a second press on the first step closes the wizard.
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("请输入手机号码", text(f, R.id.tv_hint));
		assertFalse(f.isFinishing());
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(f.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetAndNewOneLogsIn() throws Exception {
		wizard(R.id.forget, "1", PHONE, "new456");
		HttpParameter p = new HttpParameter();
		p.add("telphone", PHONE);
		p.add("password", "new456");
		p.add("type", "1");
		// Logging in with the new password must return status 0 after the reset.
		assertEquals(0, new JSONObject(HttpTool.GetJsonObjectByPost(HttpTool.URL + "/api/user/login", p)).getInt("status"));
	}

	@Test
	public void stringToolChecks() {
		// An 11-digit number starting with 1 passes; a leading 2 or 12 digits fails. isPass needs
		// more than digits. isIdCard takes the 18-character form with an X and the 15-digit form
		// but rejects 16 digits. An empty or null needle counts as contained.
		assertTrue(StringTool.isMobileNO(PHONE));
		assertFalse(StringTool.isMobileNO("2380013800"));
		assertFalse(StringTool.isMobileNO("138001380001"));
		assertTrue(StringTool.isPass("abc123"));
		assertFalse(StringTool.isPass("123456"));
		assertTrue(StringTool.isIdCard("11010519491231002X"));
		assertTrue(StringTool.isIdCard("110105491231002"));
		assertFalse(StringTool.isIdCard("1101051949123100"));
		assertTrue(StringTool.isContain("挖掘机", ""));
		assertTrue(StringTool.isContain("挖掘机", null));
		assertTrue(StringTool.isContain("挖掘机", "掘"));
		assertFalse(StringTool.isContain("挖掘机", "铲"));
	}

	@Test
	public void dbMissingKeyReadsEmptyAndEmptyValueOpensAsFailure() {
		assertEquals("", db().get("nothing"));
		// A missing key reads as "", and a stored empty value must make open() call failure rather
		// than success with "". The listener runs before open returns, since the check follows at
		// once.
		db().update("1token", "");
		final String[] got = {null};
		new DbManage(RuntimeEnvironment.getApplication(), new DbManage.Listener() {
			public void success(String value) {
				got[0] = "success " + value;
			}

			public void failure() {
				got[0] = "failure";
			}
		}).open("1token");
		assertEquals("failure", got[0]);
	}

	@Test
	public void replyWithUnknownTokenSendsUserToLogin() throws Exception {
		main();
		// Replacing user "1"'s token on the server makes the client's token unknown, so the next
		// reply must send the user to login with the expiry toast.
		server.users.get("1").put("token", "issuedElsewhere");
		launch(OrderListActivity.class, null);
		toast("登录过期，请重新登录");
		next(LoginActivity.class);
	}

	@Test
	public void unparsableReplyCallsFailWithRequestType() throws Exception {
		final int[] failed = {-1};
		new HttpAsyncTask(new HttpAsyncTask.Listener() {
			public void onPreExecute(int type) {
			}

			public void onPostExecute(String result, int type) {
			}

			public HttpParameter doInBackground(HttpParameter parameter, int type, Object... params) {
				return parameter;
			}

			public boolean isPost(int type) {
				return false;
			}

			public void fail(int type) {
				failed[0] = type;
			}
		}).execute(HttpTool.HTTPURL + "fltk.html", 3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failed[0] == 3;
			}
		});
	}
}
