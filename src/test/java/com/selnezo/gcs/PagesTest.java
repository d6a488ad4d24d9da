/*
 * Checks the two lists of web pages: the faults reached from a home tile, filtered by title, and
 * the help rows in the drawer. A tap on a row opens HttpWordActivity; page() reads the title and
 * the URL its WebView loaded, and the test then fetches that URL itself to check the server's
 * content.
 */
package com.selnezo.gcs;

import android.webkit.WebView;
import android.widget.ListView;

import com.selnezo.gcs.http.HttpTool;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static com.selnezo.gcs.HomeTest.tap;
import static com.selnezo.gcs.HomeTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages behind the common-faults tile and the drawer's help row. */
@Config(qualifiers = "w360dp-h1200dp")
public class PagesTest extends AppTestBase {

	@Test
	public void faultsAreListedFilteredByTitleAndOpenTheirPage() throws Exception {
		MainActivity main = main();
		// The test waits for the banner before tapping a tile on the home screen.
		HomeTest.waitForBanner(main);
		tap(tile(main, "常见故障"));
		FaultyListActivity faults = next(FaultyListActivity.class);
		final ListView list = (ListView) faults.findViewById(R.id.content_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		type(faults, R.id.query, "注塑机");
		assertEquals(2, list.getAdapter().getCount());
		type(faults, R.id.query, "数控");
		// Running the looper lets the filtered list lay out its children before getChildAt.
		idle();
		assertEquals("数控机床伺服报警", text(list.getChildAt(0), R.id.tv_title));
		tap(list.getChildAt(0));
		String url = page("数控机床伺服报警");
		assertEquals(HttpTool.URL + "/views/failure?failureId=4", url);
		// GetJsonObjectByGet returns the raw response body, here HTML.
		assertTrue(HttpTool.GetJsonObjectByGet(url).contains("伺服放大器"));
	}

	@Test
	public void helpListsFivePagesThatOpenFromTheServer() throws Exception {
		MainActivity main = main();
		click(main, R.id.LinearLayout_help);
		HelpActivity help = next(HelpActivity.class);
		idle();
		ListView list = (ListView) help.findViewById(R.id.lv_help);
		// Help files are named in the order the rows appear.
		String[] files = {"ckdd", "fwsz", "tjgn", "scgn", "yjqd"};
		assertEquals(files.length, list.getAdapter().getCount());
		for (int i = 0; i < files.length; i++) {
			String title = text(list.getChildAt(i), R.id.tv_title);
			tap(list.getChildAt(i));
			String url = page(title);
			// Help pages are static files under HTTPURL, not a views path under URL.
			assertEquals(HttpTool.HTTPURL + files[i] + ".html", url);
			assertTrue(HttpTool.GetJsonObjectByGet(url).contains("<h2>" + title + "</h2>"));
		}
	}

	/** Opens the HttpWordActivity just started, checks its title and returns the url its WebView loaded. */
	private static String page(String title) {
		HttpWordActivity page = next(HttpWordActivity.class);
		assertEquals(title, text(page, R.id.tv_title));
		// The URL comes from the shadow WebView's record of its last load.
		return shadowOf((WebView) page.findViewById(R.id.wv_law_terms)).getLastLoadedUrl();
	}
}
