/*
 * Drives the maintainer's order screens end to end under Robolectric and checks both what each
 * screen shows and the JSON records the test server keeps in server.orders and server.evaluations.
 * Each test reaches a screen from the home menu or a list tap, picks up the activity it started
 * with next(), clicks, then reads the server's record. The order status ties the tests together: 0
 * can be grabbed, 1 start repair, 2 confirm the work, 3 after confirming, 4 awaiting compensation,
 * 5 paid, 6 cancelled by the customer, 7 closed. The order() helper needs a signed-in user,
 * because it reads User.token and User.user.
 */
package com.selnezo.gcs;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnezo.gcs.entity.Order;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpTool;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders: grab, work, my orders, finish and comment, comments received, payment (jobs 7-11, 26). */
public class OrderTest extends AppTestBase {

	@Test
	public void grabListsAssignedAndNearbyByDistanceAndAcceptsTheTappedOrder() throws Exception {
		// A last-known network fix is planted before the screen opens, so the nearby list can be
		// ranked by distance from it; without a fix a refresh ends as failed, as the last test
		// shows.
		Location fix = new Location("network");
		fix.setLatitude(22.545);
		fix.setLongitude(114.05);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("network", fix);
		tile(main(), "一键抢单");
		RepairsActivity repairs = next(RepairsActivity.class);
		final AbsListView nearby = (AbsListView) repairs.findViewById(R.id.lv_not_assign);
		final AbsListView assigned = (AbsListView) repairs.findViewById(R.id.lv_assign);
		// Both lists fill asynchronously from the server, so the adapters are null until the
		// answers arrive and asserting earlier would fail.
		waitFor(() -> nearby.getAdapter() != null && assigned.getAdapter() != null);
		// 1001 is 1 km away, 1002 7 km (and newer), 1003 in Guangzhou out of range; 1004 is assigned to me.
		assertEquals(2, nearby.getAdapter().getCount());
		// Rows are ordered by distance and not by age, so the nearer order comes first.
		assertEquals("HT-MA1600-0001", code(nearby, 0));
		assertEquals("ZX-S150-0003", code(nearby, 1));
		assertEquals(1, assigned.getAdapter().getCount());
		assertEquals("HT-MA2500-0002", code(assigned, 0));
		// A null view with position 0 is enough for the item listener, which opens the first
		// nearby order (1001).
		nearby.performItemClick(null, 0, 0);
		OrderIngActivity ing = next(OrderIngActivity.class);
		assertEquals("抢单", text(ing, R.id.tv_do));
		click(ing, R.id.tv_do);
		toast("抢单成功");
		// Status 1 and maintainerId "1" show that the order is now assigned to the signed-in
		// maintainer, whose user id is "1".
		assertEquals(1, server.orders.get("1001").getInt("status"));
		assertEquals("1", server.orders.get("1001").getString("maintainerId"));
		assertTrue(ing.isFinishing());
	}

	@Test
	public void workOrderBeginsServiceThenConfirmsServiceAndPrices() throws Exception {
		// Row 0 of My orders is 1005, as the myOrders comment lists.
		AbsListView list = myOrders();
		list.performItemClick(null, 0, 0);
		final OrderIngActivity ing = next(OrderIngActivity.class);
		assertEquals("开始维修", text(ing, R.id.tv_do));
		click(ing, R.id.tv_do);
		toast("操作成功");
		assertEquals(2, server.orders.get("1005").getInt("status"));
		// The same button is relabelled for status 2 without leaving the screen.
		assertEquals("完成确认", text(ing, R.id.tv_do));
		click(ing, R.id.tv_do);
		// The confirm step opens a form dialog with a description, a service price and an
		// accessory price.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_info)).setText("更换油封");
		((EditText) d.findViewById(R.id.et_money)).setText("300");
		((EditText) d.findViewById(R.id.et_acc_money)).setText("80.5");
		d.findViewById(R.id.but_ok).performClick();
		// The save request answers asynchronously, and the screen finishes only after it succeeds.
		waitFor(() -> ing.isFinishing());
		JSONObject o = server.orders.get("1005");
		assertEquals(3, o.getInt("status"));
		assertEquals("更换油封", o.getString("serviceInfo"));
		// A delta of 0 holds because 300 and 80.5 are exact binary doubles that pass through JSON
		// unchanged.
		assertEquals(300, o.getDouble("price"), 0);
		assertEquals(80.5, o.getDouble("accPrice"), 0);
		assertTrue(!d.isShowing());
	}

	@Test
	public void compensationIsConfirmedWithAnAmountOrDeclined() throws Exception {
		// The customer of 1006 (in service) cancels it too, as the member side would.
		server.orders.get("1006").put("status", 6).put("remark", "不修了");
		// The list must be loaded after the change above, so that row 1006 already carries status
		// 6.
		AbsListView list = myOrders();
		list.performItemClick(null, 2, 0); // 1010
		final OrderIngActivity ok = next(OrderIngActivity.class);
		// For an order at status 6 the button offers to confirm compensation.
		assertEquals("赔偿确认", text(ok, R.id.tv_do));
		click(ok, R.id.tv_do);
		Dialog d = ShadowDialog.getLatestDialog();
		// The first dialog shows the customer's name and the cancellation remark, as read from the
		// server record.
		assertEquals("张伟", ((TextView) d.findViewById(R.id.tv_user)).getText().toString());
		assertEquals(server.orders.get("1010").getString("remark"), ((TextView) d.findViewById(R.id.tv_info)).getText().toString());
		// Accepting compensation opens a second form, the same one used to confirm work.
		d.findViewById(R.id.but_ok).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// The accessory-price row is hidden in this form, so only one amount is entered and it
		// becomes price.
		assertEquals(View.GONE, form.findViewById(R.id.ll_acc_money).getVisibility());
		((EditText) form.findViewById(R.id.et_info)).setText("同意赔偿停机损失");
		((EditText) form.findViewById(R.id.et_money)).setText("100");
		form.findViewById(R.id.but_ok).performClick();
		waitFor(() -> ok.isFinishing());
		// Confirming an amount moves the order to 4 (awaiting compensation) and not straight to
		// closed.
		assertEquals(4, server.orders.get("1010").getInt("status"));
		assertEquals(100, server.orders.get("1010").getDouble("price"), 0);

		// The same list is reused, and position 1 is still 1006.
		list.performItemClick(null, 1, 0); // 1006
		final OrderIngActivity no = next(OrderIngActivity.class);
		click(no, R.id.tv_do);
		// but_no declines compensation without any form.
		ShadowDialog.getLatestDialog().findViewById(R.id.but_no).performClick();
		waitFor(() -> no.isFinishing());
		JSONObject o = server.orders.get("1006");
		assertEquals(7, o.getInt("status"));
		assertEquals("不赔偿", o.getString("serviceInfo"));
		// The two amounts are checked as a sum, so the test passes whichever field the decline
		// leaves at zero.
		assertEquals(0, o.getDouble("price") + o.getDouble("accPrice"), 0);
	}

	@Test
	public void myOrdersListSearchesAndOpensTheRowShownByItsState() throws Exception {
		AbsListView list = myOrders();
		// The first page holds 8 of this maintainer's orders.
		assertEquals(8, list.getAdapter().getCount());
		// The query filters the loaded rows by the typed text, here a machine code.
		type((OrderListActivity) list.getContext(), R.id.query, "FN-0IMF");
		// Machine 204: 1007 (待支付) and 1012 (已关闭).
		assertEquals(2, list.getAdapter().getCount());
		// The screen a row opens depends on its state: the closed 1012 opens OrderIngActivity,
		// while 1007, awaiting payment, opens OrderFinishActivity.
		list.performItemClick(null, 1, 0);
		next(OrderIngActivity.class);
		// The opened screens keep their order in a static field, which the test reads directly.
		assertEquals("1012", OrderIngActivity.order.getOrderId());
		list.performItemClick(null, 0, 0);
		OrderFinishActivity finish = next(OrderFinishActivity.class);
		assertEquals("1007", OrderFinishActivity.order.getOrderId());
		assertEquals("￥420.0", text(finish, R.id.tv_all_money));
		// An unpaid order cannot be commented on yet, so the comment button is gone.
		assertEquals(View.GONE, finish.findViewById(R.id.but_comment).getVisibility());
	}

	@Test
	public void finishedOrderCommentOnTheCustomerIsSavedAndShown() throws Exception {
		// Row 4 is 1008 in the newest-first order.
		myOrders().performItemClick(null, 4, 0); // 1008, 已完成
		OrderFinishActivity finish = next(OrderFinishActivity.class);
		click(finish, R.id.but_comment);
		// The details screen is built by hand from the intent the finish screen started, and kept
		// in a controller so it can be brought back to the front later.
		ActivityController<CommentDetailsActivity> details = Robolectric.buildActivity(CommentDetailsActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// The prompt dialog appears only after the details load and show that the maintainer has
		// not commented yet.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
		assertEquals("你还未评论该订单，是否前去评论？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
		CommentActivity comment = next(CommentActivity.class);
		((RatingBar) comment.findViewById(R.id.rb_serviceCoo)).setRating(4);
		((RatingBar) comment.findViewById(R.id.rb_paySpe)).setRating(3);
		type(comment, R.id.et_input, "配合很好");
		click(comment, R.id.but_ok);
		toast("评论成功");
		assertTrue(comment.isFinishing());
		JSONObject e = server.evaluations.get("1008");
		// maintainerEvaluationStatus 1 marks the maintainer's side of the evaluation as written.
		assertEquals(1, e.getInt("maintainerEvaluationStatus"));
		assertEquals(4, e.getInt("serviceCoo"));
		assertEquals(3, e.getInt("paySpe"));
		// The lifecycle is cycled as if CommentActivity had just closed above the details screen,
		// so the screen can show the saved text.
		details.pause().stop().restart().start().resume();
		final CommentDetailsActivity shown = details.get();
		// The maintainer's comment on the customer shows under memberContent.
		waitFor(() -> "配合很好".equals(text(shown, R.id.memberContent)));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_maintainer).getVisibility());
	}

	@Test
	public void commentsReceivedListOpensTheTappedComment() throws Exception {
		// main() signs in first; order() below needs the session it sets up.
		MainActivity main = main();
		// The engineer comments on 1007 once it is paid; its customer has not, so it is not listed.
		server.orders.get("1007").put("status", 5);
		// CommentActivity takes its order from this static field, set before launch.
		CommentActivity.order = order("1007");
		CommentActivity comment = launch(CommentActivity.class, null);
		((RatingBar) comment.findViewById(R.id.rb_serviceCoo)).setRating(4);
		((RatingBar) comment.findViewById(R.id.rb_paySpe)).setRating(4);
		click(comment, R.id.but_ok);
		toast("评论成功");
		tile(main, "评论");
		CommentListActivity comments = next(CommentListActivity.class);
		final AbsListView list = (AbsListView) comments.findViewById(R.id.content_view);
		// Exactly two rows are expected, because 1007 was not commented on by its customer.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Newest first: 1008 (2024-05-21), then 1009.
		assertEquals("师傅技术很好，响应也快", rowText(list, 0, R.id.tv_content));
		assertEquals("张伟", rowText(list, 0, R.id.name));
		list.performItemClick(null, 1, 0);
		CommentDetailsActivity details = next(CommentDetailsActivity.class);
		assertEquals("态度好，修得彻底", text(details, R.id.maintainerContent));
		assertEquals("客户配合，付款及时", text(details, R.id.memberContent));
		// The member's section is shown because this order has a comment from the customer.
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_member).getVisibility());
	}

	@Test
	public void payOrderAndCompensationMarkThemPaidAndCloseThePaymentScreens() throws Exception {
		signIn(PHONE);
		OrderPayActivity.order = order("1007");
		// pay() walks through the payment screen and checks that both screens close.
		pay(launch(OrderPayActivity.class, null));
		assertEquals(5, server.orders.get("1007").getInt("status"));
		OrderIndemnityActivity.order = order("1011");
		OrderIndemnityActivity indemnity = launch(OrderIndemnityActivity.class, null);
		// The call icon asks for confirmation first; only its ok starts the dial intent checked
		// below.
		click(indemnity, R.id.iv_call);
		ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
		assertEquals("tel:" + PHONE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		pay(indemnity);
		// Paying compensation closes the order at 7 instead of marking it paid at 5.
		assertEquals(7, server.orders.get("1011").getInt("status"));
	}

	@Test
	public void orderScreenButtonFollowsTheStatus() throws Exception {
		main();
		// One Order object is reused, and only its status is rewritten for each row of the table.
		Order order = order("1005");
		// status, tv_do, tv_cel, iv_call (and iv_address) visibility
		Object[][] table = {
			{0, "抢单", View.INVISIBLE, View.VISIBLE},
			{1, "开始维修", View.VISIBLE, View.VISIBLE},
			{2, "完成确认", View.VISIBLE, View.VISIBLE},
			{4, "待赔偿", View.VISIBLE, View.VISIBLE},
			{6, "赔偿确认", View.VISIBLE, View.VISIBLE},
			{7, "已关闭", View.VISIBLE, View.GONE},
		};
		for (Object[] row : table) {
			order.setStatus((Integer) row[0]);
			OrderIngActivity.order = order;
			// Each row launches a fresh screen, so no state carries over from the previous status.
			OrderIngActivity ing = launch(OrderIngActivity.class, null);
			assertEquals(row[1], text(ing, R.id.tv_do));
			assertEquals(row[2], ing.findViewById(R.id.tv_cel).getVisibility());
			assertEquals(row[3], ing.findViewById(R.id.iv_call).getVisibility());
			assertEquals(row[3], ing.findViewById(R.id.iv_address).getVisibility());
			assertTrue(!ing.isFinishing());
		}
		// Status 4 has no action: a tap sends nothing.
		order.setStatus(4);
		OrderIngActivity.order = order;
		// performClick returns false when no click listener is set, which proves that status 4
		// wires no action to the button.
		assertTrue(!launch(OrderIngActivity.class, null).findViewById(R.id.tv_do).performClick());
		order.setStatus(5);
		OrderIngActivity.order = order;
		// A paid order (5) makes the screen finish as soon as it launches.
		assertTrue(launch(OrderIngActivity.class, null).isFinishing());
	}

	@Test
	public void serverRefusesAStepTheOrderStateForbids() throws Exception {
		AbsListView list = myOrders();
		// Meanwhile the customer cancels 1005, so it can no longer be started.
		server.orders.get("1005").put("status", 6);
		// The list still holds the state from before the change, so the screen offers to start the
		// repair.
		list.performItemClick(null, 0, 0);
		OrderIngActivity ing = next(OrderIngActivity.class);
		click(ing, R.id.tv_do);
		// The server rejects the step; the stored status, the label and the open screen all stay
		// as they were.
		toast("订单状态错误");
		assertEquals(6, server.orders.get("1005").getInt("status"));
		assertEquals("开始维修", text(ing, R.id.tv_do));
		assertTrue(!ing.isFinishing());
	}

	@Test
	public void failedListRefreshEndsThePull() throws Exception {
		final AbsListView list = myOrders();
		View ptrl = ((OrderListActivity) list.getContext()).findViewById(R.id.refresh_view);
		final TextView state = (TextView) ptrl.findViewById(R.id.state_tv);
		// The server now answers with a page that is not JSON (e.g. a proxy error).
		server.stop();
		// The port is the text after the last colon of HttpTool.IP; a value ending in ":8080"
		// gives 8080.
		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(HttpTool.IP.substring(HttpTool.IP.lastIndexOf(':') + 1))), 0);
		// Every path answers 200 with an HTML body, so the refresh fails while parsing and not on
		// the HTTP status.
		html.createContext("/", ex -> {
			byte[] b = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		html.start();
		try {
			pull(ptrl, true);
			assertEquals("正在刷新...", state.getText().toString());
			waitFor(() -> "刷新失败".equals(state.getText().toString()));
			// The 8 rows loaded before the failure stay in the list.
			assertEquals(8, list.getAdapter().getCount());
		} finally {
			// Stopping with no delay in finally frees the port even when an assertion fails.
			html.stop(0);
		}
	}

	@Test
	public void pullBeforeTheFirstFixEndsAsFailed() throws Exception {
		// No fix is planted in this test, unlike the grab test.
		tile(main(), "一键抢单");
		View ptrl = next(RepairsActivity.class).findViewById(R.id.refresh_view);
		pull(ptrl, true);
		// Running the main looper lets the pull finish before its state label is read.
		idle();
		assertEquals("刷新失败", ((TextView) ptrl.findViewById(R.id.state_tv)).getText().toString());
	}

	/** Signs in, opens My orders from the home menu and waits for its rows (newest first: 1005, 1006, 1010, 1007, 1008, ...). */
	private AbsListView myOrders() throws Exception {
		tile(main(), "我的订单");
		OrderListActivity orders = next(OrderListActivity.class);
		final AbsListView list = (AbsListView) orders.findViewById(R.id.content_view);
		// The adapter exists before its rows arrive, so the wait is on the row count.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the home menu tile with this label. */
	private static void tile(MainActivity main, String label) {
		// Tiles are found by their label, not by position in the grid.
		AbsListView grid = (AbsListView) main.findViewById(R.id.grid_view_menu);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label.equals(rowText(grid, i, R.id.name))) {
				grid.performItemClick(null, i, 0);
				return;
			}
		}
		// A missing label fails the test with the label in the message.
		throw new AssertionError("no tile " + label);
	}

	/** Pays on the given pay screen (OrderPay/OrderIndemnity → PayActivity) and checks both screens close. */
	private void pay(final BaseActivity payScreen) throws Exception {
		click(payScreen, R.id.but_pay);
		final PayActivity pay = next(PayActivity.class);
		click(pay, R.id.pay_ok);
		// The test presses the alert's negative button, which leads to the simulated success toast
		// checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Closing is asynchronous, and both the payment screen and the screen that opened it must
		// finish.
		waitFor(() -> pay.isFinishing() && payScreen.isFinishing());
		assertEquals("模拟支付成功", ShadowToast.getTextOfLatestToast());
	}

	/** The signed-in maintainer's order as the server lists it. */
	private static Order order(String id) throws Exception {
		// Only the first page of the maintainer's list is fetched, so an order on a later page
		// ends in AssertionError.
		JSONArray l = new JSONObject(HttpTool.GetJsonObjectByGet(HttpTool.URL + "/api/order/listForMaintainer?token="
				+ User.token + "&userId=" + User.user.getUserId() + "&currentPage=1")).getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getString("orderId").equals(id)) {
				return Order.getOrder(l.getJSONObject(i));
			}
		}
		throw new AssertionError("no order " + id);
	}

	private static String code(AbsListView list, int row) {
		return rowText(list, row, R.id.machineCode);
	}

	private static String rowText(AbsListView list, int row, int id) {
		// The row view is built straight from the adapter with no view to reuse, so its text can
		// be read even if the row is not on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
