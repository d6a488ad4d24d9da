/*
 * Drives the settings screens under Robolectric against the test server: the law-terms link and
 * logout, the About Us version check that downloads and offers to install a package, and the law
 * page built from a server template. Each step clicks a view on one activity and takes the next
 * started activity to continue. The tests never render WebView pages, so they check the URL each
 * page was told to load and fetch that URL themselves.
 */
package com.selnezo.gcs;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnezo.gcs.http.HttpTool;
import com.yz.tool.Tool;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

	/**
	 * The shadow only records the URL handed to the last load call, so this is the address the
	 * page asked for, not content it fetched.
	 */
	private static String url(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void lawTermsPageAndLogOutLeadToLoginOnNextStart() throws Exception {
		// Writes "1" under the key made of the app version followed by "runPlay" before the main
		// screen opens, so that per-version entry is already present.
		db().update(Tool.getVersion(RuntimeEnvironment.getApplication()) + "runPlay", "1");
		click(main(), R.id.LinearLayout_settings);
		SettingsActivity settings = next(SettingsActivity.class);
		click(settings, R.id.LinearLayout_law_terms);
		WebView page = (WebView) next(HttpWordActivity.class).findViewById(R.id.wv_law_terms);
		assertEquals(HttpTool.HTTPURL + "fltk.html", url(page));
		// Fetches the recorded URL directly over HTTP to prove the server really serves the
		// law-terms page there.
		assertTrue(HttpTool.GetJsonObjectByGet(url(page)).contains("法律条款"));

		click(settings, R.id.LinearLayout_exit);
		// The exit click shows its confirmation synchronously, so the latest dialog can be read
		// without waiting.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("退出不能接收推送消息,确定退出？", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
		dialog.findViewById(R.id.but_ok).performClick();
		next(LoginActivity.class);
		// A fresh launcher start after confirming must request the login screen again, which shows
		// the logout lasts beyond the running session.
		StartLoginTest.start();
		StartLoginTest.started(LoginActivity.class);
	}

	@Test
	public void aboutUsOffersNewVersionAndDownloadsIt() throws Exception {
		click(launch(SettingsActivity.class, null), R.id.LinearLayout_about_us);
		click(next(AboutUsActivity.class), R.id.check_version);
		// The version check answers asynchronously, so the test polls until a dialog is actually
		// showing instead of reading it at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到有新版本 1.1,是否更新？", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
		dialog.findViewById(R.id.but_ok).performClick();
		// The download runs in the background; peek leaves the intent queued, and the get call
		// below then consumes it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data is a file path; reading that file as UTF-8 and checking its
		// prefix confirms the saved bytes are the server's 1.1 package.
		String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8");
		assertTrue(apk.startsWith("lion-repair 1.1"));
	}

	@Test
	public void lawPageLoadsServerTemplate() throws Exception {
		WebView page = (WebView) launch(LawActivity.class, null).findViewById(R.id.wv_law_terms);
		// The page must come from the template path on HttpTool.IP, not from the HTTPURL base used
		// for the law-terms page.
		assertTrue(url(page).startsWith(HttpTool.IP + "/gcs/views/template?"));
		assertTrue(HttpTool.GetJsonObjectByGet(url(page)).contains("<html>"));
	}
}
