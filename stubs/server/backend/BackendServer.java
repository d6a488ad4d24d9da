/*
 * Stand-in for the app's backend server (the maker's server behind HttpTool.IP, which is not
 * available). It serves /gcs/api/* from state held in memory, loaded afresh at every start from
 * stubs/server/seed.json, plus the help pages under /gcs/html/, the views under /gcs/views/, the
 * update file /download/android/lion-repair.apk and every image under /gcs/upload/.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The replacement server. Tests call {@link #start(int)} and {@link #stop()}, read the captcha
 * that was "sent" with {@link #captcha(String, String)} and look at the public maps.
 */
public class BackendServer implements HttpHandler {
	static final int PAGE_SIZE = 10;
	/** Radius of listForNearby. */
	static final double NEARBY_KM = 50;
	/** Help and law pages under /gcs/html/: file name, title, text. */
	static final String[][] PAGES = {
		{"", "工程狮", "工程狮是面向机械维修师傅的移动服务平台：一键抢单、订单管理、二手设备交易。"},
		{"flsm", "法律声明", "本应用内容仅供维修服务参考。用户发布的信息由发布者自行负责，平台不对其真实性作担保。"},
		{"fwtk", "服务条款", "师傅接单后应按约定时间上门服务，如实填写服务内容和费用；恶意取消订单将影响信誉度。"},
		{"fltk", "法律条款", "使用本应用即表示您同意遵守国家相关法律法规，不得发布违法或虚假信息。"},
		{"fx", "分享工程狮", "工程狮：机械维修师傅的接单好帮手，欢迎推荐给身边的同行。"},
		{"ckdd", "如何查看订单", "在首页点击“我的订单”，即可查看已接订单；点击订单查看详情并进行下一步操作。"},
		{"fwsz", "如何进行服务设置", "在侧边菜单点击“服务设置”，可设置服务区域和接单方式。"},
		{"tjgn", "如何添加功能按钮", "在首页点击“更多”，勾选需要的功能后点击确定，首页即显示对应按钮。"},
		{"scgn", "如何删除功能按钮", "在首页长按可选的功能按钮，点击按钮角上的叉号即可删除。"},
		{"yjqd", "如何一键抢单", "在首页点击“一键抢单”，定位完成后会列出指派给您的订单和附近的订单，点击订单后点“抢单”。"},
	};
	static final String[] USER_KEYS = {"userId", "nickName", "telphone", "logoImg", "level", "address", "serviceArea",
		"position", "credibility", "integral", "isManager", "isAu", "type", "maintainerAu"};
	static final String[] MEMBER_KEYS = {"userId", "nickName", "telphone", "logoImg", "level", "address", "alipayAccount",
		"credibility", "integral", "isAu", "memberAu", "company"};
	static final String[] ORDER_KEYS = {"orderId", "failureName", "failureInfo", "serviceInfo", "submitTime", "acceptTime",
		"serviceTime", "finishTime", "price", "accPrice", "status", "remark"};

	/** Maintainers (the app's users) by userId, with password, token and menu sort. */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** Customers by userId, each with its machines and addresses. */
	public final Map<String, JSONObject> members = new LinkedHashMap<String, JSONObject>();
	/** Orders by orderId; memberId, machineId, addressId, maintainerId and assignTo (designated maintainer) refer to the rest. */
	public final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	/** Evaluation of an order, by orderId. */
	public final Map<String, JSONObject> evaluations = new LinkedHashMap<String, JSONObject>();
	/** Collected customers: {maintainerId, memberId}, oldest first. */
	public final List<String[]> collections = new ArrayList<String[]>();
	public final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	/** Per-user messages by messageId. */
	public final Map<String, JSONObject> messages = new LinkedHashMap<String, JSONObject>();
	/** Images and uploads by their path relative to /gcs/upload/. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Version, slider images, headlines, model tree and failure articles, read straight from the seed. */
	public JSONObject seed;

	private final Map<String, String> captchas = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 10000;
	private HttpServer http;

	interface Api {
		JSONObject call(JSONObject me, Request r) throws Exception;
	}

	/** Endpoints that send no token. */
	private final Map<String, Api> open = new HashMap<String, Api>();
	/** Endpoints that send a token; an unknown one gets status 2. */
	private final Map<String, Api> authed = new HashMap<String, Api>();

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("gcs.port", 18080);
		start(port);
		System.out.println("gcs backend listening on http://127.0.0.1:" + port + "/gcs/ (seed "
				+ System.getProperty("gcs.seed", "stubs/server/seed.json") + ")");
	}

	/** Loads the seed and starts serving on 127.0.0.1:port. */
	public static BackendServer start(int port) throws Exception {
		BackendServer s = new BackendServer();
		s.load(new String(Files.readAllBytes(Paths.get(System.getProperty("gcs.seed", "stubs/server/seed.json"))), UTF_8));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last captcha sent to this phone for this sendType ("0" register, "1" forgotten password), or null. */
	public synchronized String captcha(String telphone, String type) {
		return captchas.get(telphone + "/" + type);
	}

	private BackendServer() {
		open.put("user/login", this::login);
		open.put("user/sendCaptcha", this::sendCaptcha);
		open.put("user/register", this::register);
		open.put("home/getVersion", (me, r) -> ok(seed.getString("version")));
		open.put("message/listForPublic", this::headlines);
		open.put("machine/listForModel", (me, r) -> ok(seed.getJSONObject("models")));
		open.put("maintainer/getMaintainerAu", this::examine);
		authed.put("home/prefetch", this::prefetch);
		authed.put("home/sortSet", (me, r) -> {
			me.put("sort", r.p("value"));
			return ok(new JSONObject());
		});
		authed.put("message/listForUser", this::messages);
		authed.put("message/info", this::message);
		authed.put("maintainer/position/update", (me, r) -> {
			me.put("position", Double.parseDouble(r.p("lat")) + "," + Double.parseDouble(r.p("lon")));
			return ok(new JSONObject());
		});
		authed.put("maintainer/submitReview", this::submitReview);
		authed.put("maintainer/info", (me, r) -> ok(user(me)));
		authed.put("maintainer/update", this::updateUser);
		authed.put("member/addCompany", this::addCompany);
		authed.put("collect/add", this::collect);
		authed.put("collector/collectMaintainer", this::collect);
		authed.put("collect/delete", this::uncollect);
		authed.put("collect/listForMaintainer", this::collected);
		authed.put("order/listForAssign", this::assigned);
		authed.put("order/listForNearby", this::nearby);
		authed.put("order/listForMaintainer", this::myOrders);
		authed.put("order/accept", this::accept);
		authed.put("order/beginService", this::beginService);
		authed.put("order/confirm", this::confirm);
		authed.put("order/payOrder", this::pay);
		authed.put("evaluation/listForMaintainer", this::comments);
		authed.put("evaluation/infoForOrder", this::comment);
		authed.put("evaluation/evaluateByMaintainer", this::evaluate);
		authed.put("product/listForSell", this::forSale);
		authed.put("product/listForUser", this::myProducts);
		authed.put("product/sell", this::sell);
		authed.put("product/closeSell", this::closeSell);
		authed.put("failure/listForFailure", this::failures);
	}

	private void load(String text) throws Exception {
		seed = new JSONObject(text);
		for (JSONObject o : each(seed.getJSONArray("users"))) {
			users.put(o.getString("userId"), o);
		}
		for (JSONObject o : each(seed.getJSONArray("members"))) {
			members.put(o.getString("userId"), o);
		}
		for (JSONObject o : each(seed.getJSONArray("orders"))) {
			orders.put(o.getString("orderId"), o);
		}
		for (JSONObject o : each(seed.getJSONArray("products"))) {
			products.put(o.getString("productId"), o);
		}
		for (JSONObject o : each(seed.getJSONArray("messages"))) {
			messages.put(o.getString("messageId"), o);
		}
		for (JSONObject o : each(seed.getJSONArray("headlines"))) {
			o.put("messageTime", o.get("publicTime"));
		}
		for (JSONObject o : each(seed.getJSONArray("evaluations"))) {
			JSONObject e = evaluation(o.getString("orderId"));
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				e.put(k, o.get(k));
			}
		}
		for (JSONObject o : each(seed.getJSONArray("collections"))) {
			collections.add(new String[] {o.getString("maintainerId"), o.getString("memberId")});
		}
		placeholders(seed);
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			Request r = new Request(ex);
			if (path.startsWith("/gcs/api/")) {
				send(ex, 200, "application/json; charset=utf-8", api(path.substring(9), r).toString().getBytes(UTF_8));
			} else if (path.startsWith("/gcs/upload/") && files.containsKey(path.substring(12))) {
				send(ex, 200, "image/png", files.get(path.substring(12)));
			} else if (path.equals("/gcs/views/failure") && failure(r.p("failureId")) != null) {
				JSONObject f = failure(r.p("failureId"));
				send(ex, 200, "text/html; charset=utf-8", html(f.getString("name"), f.getString("html")));
			} else if (path.equals("/gcs/views/template")) {
				send(ex, 200, "text/html; charset=utf-8", html("工程狮", "<p>" + escape(r.p("test")) + "</p>"));
			} else if (path.equals("/download/android/lion-repair.apk")) {
				send(ex, 200, "application/vnd.android.package-archive",
						("lion-repair " + seed.getString("version") + " (placeholder of the update file)\n").getBytes(UTF_8));
			} else {
				for (String[] page : PAGES) {
					if (path.equals("/gcs/html/" + page[0] + (page[0].isEmpty() ? "" : ".html"))) {
						send(ex, 200, "text/html; charset=utf-8", html(page[1], "<p>" + page[2] + "</p>"));
						return;
					}
				}
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			String body = "{\"status\":1,\"message\":\"参数错误\",\"data\":{}}";
			send(ex, 200, "application/json; charset=utf-8", body.getBytes(UTF_8));
		}
	}

	private JSONObject api(String name, Request r) throws Exception {
		if (open.containsKey(name)) {
			return open.get(name).call(null, r);
		}
		if (!authed.containsKey(name)) {
			return reply(1, "接口不存在", new JSONObject());
		}
		for (JSONObject u : users.values()) {
			if (!r.p("token").isEmpty() && r.p("token").equals(u.getString("token"))) {
				return authed.get(name).call(u, r);
			}
		}
		return reply(2, "登录过期，请重新登录", new JSONObject());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>").getBytes(UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- user

	private JSONObject login(JSONObject me, Request r) throws Exception {
		JSONObject u = byPhone(r.p("telphone"));
		if (u == null) {
			return fail("账号不存在");
		}
		if (!u.getString("password").equals(r.p("password"))) {
			return fail("密码错误");
		}
		return ok(session(u));
	}

	private JSONObject sendCaptcha(JSONObject me, Request r) throws Exception {
		String phone = r.p("telphone"), kind = "1".equals(r.p("sendType")) ? "1" : "0";
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号码格式不对");
		}
		if (kind.equals("0") && byPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if (kind.equals("1") && byPhone(phone) == null) {
			return fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(phone + "/" + kind, code);
		System.out.println("[gcs] captcha for " + phone + " (sendType " + kind + "): " + code);
		return ok(new JSONObject());
	}

	/** Registers a new phone, or sets a new password for a known one (forgotten password); logs in either way. */
	private JSONObject register(JSONObject me, Request r) throws Exception {
		String phone = r.p("telphone");
		JSONObject u = byPhone(phone);
		String key = phone + "/" + (u == null ? "0" : "1");
		if (!r.p("captcha").equals(captchas.get(key))) {
			return fail("验证码错误");
		}
		if (r.p("password").length() < 6) {
			return fail("密码格式不对！至少6位");
		}
		captchas.remove(key);
		if (u == null) {
			u = new JSONObject().put("userId", id()).put("telphone", phone).put("nickName", "师傅" + phone.substring(7))
					.put("logoImg", "").put("level", 0).put("address", "").put("serviceArea", "").put("position", "")
					.put("credibility", 100).put("integral", 0).put("isManager", 0).put("isAu", 0).put("type", 0)
					.put("sort", "").put("maintainerAu", JSONObject.NULL);
			users.put(u.getString("userId"), u);
		}
		u.put("password", r.p("password"));
		return ok(session(u));
	}

	/** Issues a new token (the old one stops working) and answers the user with it. */
	private JSONObject session(JSONObject u) throws JSONException {
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		return user(u).put("token", u.getString("token"));
	}

	private JSONObject byPhone(String phone) throws JSONException {
		for (JSONObject u : users.values()) {
			if (u.getString("telphone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- home, messages

	private JSONObject prefetch(JSONObject me, Request r) throws Exception {
		int unread = 0;
		for (JSONObject m : messages.values()) {
			if (m.getString("userId").equals(me.getString("userId")) && m.getInt("isRead") == 0) {
				unread++;
			}
		}
		return ok(new JSONObject().put("maintainer", user(me)).put("unReadCount", unread).put("sort", me.getString("sort"))
				.put("sliderImgs", seed.getJSONArray("sliderImgs")));
	}

	private JSONObject headlines(JSONObject me, Request r) throws Exception {
		List<JSONObject> l = newest(each(seed.getJSONArray("headlines")), "publicTime");
		return ok(new JSONObject().put("list", new JSONArray(l.subList(0, Math.min(PAGE_SIZE, l.size())))));
	}

	private JSONObject messages(JSONObject me, Request r) throws Exception {
		Set<String> read = new HashSet<String>(Arrays.asList(r.p("isRead").split(",")));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : newest(messages.values(), "messageTime")) {
			if (m.getString("userId").equals(me.getString("userId")) && (r.p("isRead").isEmpty() || read.contains(m.get("isRead") + ""))) {
				l.add(m);
			}
		}
		return ok(page(l, r));
	}

	private JSONObject message(JSONObject me, Request r) throws Exception {
		JSONObject m = messages.get(r.p("messageId"));
		if (m == null || !m.getString("userId").equals(me.getString("userId"))) {
			return fail("消息不存在");
		}
		return ok(m.put("isRead", 1));
	}

	// ---------------------------------------------------------------- maintainer, member

	private JSONObject submitReview(JSONObject me, Request r) throws Exception {
		JSONObject au = me.optJSONObject("maintainerAu");
		if (au != null && au.getInt("auStatus") == 2) {
			return fail("已认证");
		}
		if (au == null) {
			au = new JSONObject().put("frontImg", "").put("behindImg", "").put("businessImg", "");
		}
		String[][] parts = {{"frontFile", "frontImg"}, {"behindFile", "behindImg"}, {"businessFile", "businessImg"}};
		for (String[] part : parts) {
			if (r.file(part[0]) != null) {
				au.put(part[1], save("identity", r.file(part[0])));
			}
		}
		au.put("identityName", r.p("identityName")).put("identityCode", r.p("identityCode"))
				.put("workExperience", r.p("workExperience")).put("workTime", Integer.parseInt(r.p("workTime")))
				.put("auStatus", 1).put("auTime", now()).put("remark", "");
		me.put("maintainerAu", au).put("serviceArea", r.p("serviceArea")).put("type", Integer.parseInt(r.p("type")));
		return ok(new JSONObject());
	}

	/** Certification state by userId (ExamineActivity sends no token); reviewStatus 0 when nothing was submitted. */
	private JSONObject examine(JSONObject me, Request r) throws Exception {
		JSONObject u = users.get(r.p("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		JSONObject au = u.optJSONObject("maintainerAu");
		JSONObject d = au != null ? new JSONObject(au.toString()) : new JSONObject().put("workTime", 0).put("workExperience", "")
				.put("identityName", "").put("identityCode", "").put("frontImg", "").put("behindImg", "")
				.put("auStatus", 0).put("auTime", "").put("remark", "");
		return ok(d.put("reviewStatus", d.getInt("auStatus")));
	}

	private JSONObject updateUser(JSONObject me, Request r) throws Exception {
		if (r.file("file") != null) {
			me.put("logoImg", save("avatar", r.file("file")));
		} else if (files.containsKey(r.p("logoImg"))) {
			me.put("logoImg", r.p("logoImg"));
		}
		if (!r.p("nickName").isEmpty()) {
			me.put("nickName", r.p("nickName"));
		}
		if (!r.p("address").isEmpty()) {
			me.put("address", r.p("address"));
		}
		return ok(new JSONObject());
	}

	private JSONObject addCompany(JSONObject me, Request r) throws Exception {
		me.put("company", new JSONObject().put("companyName", r.p("name")).put("bossName", r.p("artificialPersonName"))
				.put("position", r.p("position")).put("address", r.p("address")).put("phone", "").put("fax", r.p("fax"))
				.put("companyImg", r.file("file") == null ? "" : save("company", r.file("file"))).put("isAu", 0));
		return ok(new JSONObject());
	}

	// ---------------------------------------------------------------- collections

	private JSONObject collect(JSONObject me, Request r) throws Exception {
		String member = r.p("collectorEdId").isEmpty() ? r.p("collectorEd") : r.p("collectorEdId");
		if (!members.containsKey(member)) {
			return fail("用户不存在");
		}
		if (collection(me, member) < 0) {
			collections.add(new String[] {me.getString("userId"), member});
		}
		return ok(new JSONObject());
	}

	private JSONObject uncollect(JSONObject me, Request r) throws Exception {
		int i = collection(me, r.p("collectorEdId"));
		if (i < 0) {
			return fail("未收藏该用户");
		}
		collections.remove(i);
		return ok(new JSONObject());
	}

	private JSONObject collected(JSONObject me, Request r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = collections.size() - 1; i >= 0; i--) {
			if (collections.get(i)[0].equals(me.getString("userId"))) {
				l.add(member(members.get(collections.get(i)[1])));
			}
		}
		return ok(page(l, r));
	}

	private int collection(JSONObject me, String member) throws JSONException {
		for (int i = 0; i < collections.size(); i++) {
			if (collections.get(i)[0].equals(me.getString("userId")) && collections.get(i)[1].equals(member)) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- orders

	private JSONObject assigned(JSONObject me, Request r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : newest(orders.values(), "submitTime")) {
			if (o.getInt("status") == 0 && o.getString("assignTo").equals(me.getString("userId"))) {
				l.add(order(o));
			}
		}
		return ok(page(l, r));
	}

	/** Open, undesignated orders within NEARBY_KM of lat/lon, nearest first. */
	private JSONObject nearby(JSONObject me, Request r) throws Exception {
		final double lat = Double.parseDouble(r.p("lat")), lon = Double.parseDouble(r.p("lon"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : newest(orders.values(), "submitTime")) {
			JSONObject full = order(o);
			if (o.getInt("status") == 0 && o.getString("assignTo").isEmpty() && km(full, lat, lon) <= NEARBY_KM) {
				l.add(full);
			}
		}
		Collections.sort(l, (a, b) -> Double.compare(km(a, lat, lon), km(b, lat, lon)));
		return ok(page(l, r));
	}

	private JSONObject myOrders(JSONObject me, Request r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : newest(orders.values(), "submitTime")) {
			if (o.getString("maintainerId").equals(me.getString("userId"))) {
				l.add(order(o));
			}
		}
		return ok(page(l, r));
	}

	private JSONObject accept(JSONObject me, Request r) throws Exception {
		JSONObject o = orders.get(r.p("orderId"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.getInt("status") != 0) {
			return fail("订单已被抢");
		}
		if (!o.getString("assignTo").isEmpty() && !o.getString("assignTo").equals(me.getString("userId"))) {
			return fail("该订单已指派给其他师傅");
		}
		if (me.getInt("isAu") != 1) {
			return fail("请先完成实名认证");
		}
		o.put("maintainerId", me.getString("userId")).put("acceptTime", now()).put("status", 1);
		return ok(new JSONObject());
	}

	private JSONObject beginService(JSONObject me, Request r) throws Exception {
		JSONObject o = mine(me, r);
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.getInt("status") != 1) {
			return fail("订单状态错误");
		}
		o.put("status", 2).put("serviceTime", now());
		return ok(new JSONObject());
	}

	/** Ends the service (2 → 3) or answers a cancellation (6 → 4 with compensation, 6 → 7 without). */
	private JSONObject confirm(JSONObject me, Request r) throws Exception {
		JSONObject o = mine(me, r);
		if (o == null) {
			return fail("订单不存在");
		}
		double price = num(r.p("price"), 0), accPrice = num(r.p("accPrice"), 0);
		if (!(price >= 0) || !(accPrice >= 0)) {
			return fail("金额格式不对");
		}
		int status = o.getInt("status");
		if (status != 2 && status != 6) {
			return fail("订单状态错误");
		}
		o.put("serviceInfo", r.p("serviceInfo")).put("price", price).put("accPrice", accPrice);
		if (status == 2) {
			o.put("status", 3).put("finishTime", now());
		} else {
			o.put("status", price + accPrice > 0 ? 4 : 7);
		}
		return ok(new JSONObject());
	}

	/** Simulated payment by the customer: 3 → 5 (credits the maintainer 10 points), compensation 4 → 7. */
	private JSONObject pay(JSONObject me, Request r) throws Exception {
		JSONObject o = orders.get(r.p("orderId"));
		if (o == null) {
			return fail("订单不存在");
		}
		int status = o.getInt("status");
		if (status == 3) {
			o.put("status", 5);
			JSONObject m = users.get(o.getString("maintainerId"));
			m.put("integral", m.getInt("integral") + 10);
		} else if (status == 4) {
			o.put("status", 7);
		} else {
			return fail(status == 5 ? "该订单已支付" : "订单状态错误");
		}
		return reply(0, "模拟支付成功", new JSONObject());
	}

	/** The caller's own order named by orderId, or null. */
	private JSONObject mine(JSONObject me, Request r) throws JSONException {
		JSONObject o = orders.get(r.p("orderId"));
		return o != null && o.getString("maintainerId").equals(me.getString("userId")) ? o : null;
	}

	// ---------------------------------------------------------------- evaluations

	private JSONObject comments(JSONObject me, Request r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject e : evaluations.values()) {
			JSONObject o = orders.get(e.getString("orderId"));
			if (o.getString("maintainerId").equals(me.getString("userId")) && e.getInt("memberEvaluationStatus") == 1) {
				l.add(comment(o));
			}
		}
		Collections.sort(l, (a, b) -> latest(b).compareTo(latest(a)));
		return ok(page(l, r));
	}

	private JSONObject comment(JSONObject me, Request r) throws Exception {
		JSONObject o = mine(me, r);
		return o == null ? fail("订单不存在") : ok(comment(o));
	}

	private JSONObject evaluate(JSONObject me, Request r) throws Exception {
		JSONObject o = mine(me, r);
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.getInt("status") != 5) {
			return fail("订单未完成，不能评价");
		}
		JSONObject e = evaluation(o.getString("orderId"));
		if (e.getInt("maintainerEvaluationStatus") == 1) {
			return fail("已评价");
		}
		int coo = Integer.parseInt(r.p("serviceCoo")), spe = Integer.parseInt(r.p("paySpe"));
		if (coo < 1 || coo > 5 || spe < 1 || spe > 5) {
			return fail("请评分");
		}
		e.put("serviceCoo", coo).put("paySpe", spe).put("memberContent", r.p("memberContent")).put("memberTime", now())
				.put("maintainerEvaluationStatus", 1);
		return ok(new JSONObject());
	}

	/** The evaluation record of an order, created empty when nobody has evaluated yet. */
	private JSONObject evaluation(String orderId) throws JSONException {
		JSONObject e = evaluations.get(orderId);
		if (e == null) {
			e = new JSONObject().put("orderId", orderId);
			for (String k : new String[] {"maintainerContent", "memberContent", "maintainerTime", "memberTime"}) {
				e.put(k, "");
			}
			for (String k : new String[] {"serviceAtt", "serviceEff", "serviceTec", "paySpe", "serviceCoo",
					"maintainerEvaluationStatus", "memberEvaluationStatus"}) {
				e.put(k, 0);
			}
			evaluations.put(orderId, e);
		}
		return e;
	}

	private static String latest(JSONObject c) {
		String a = c.optString("memberTime"), b = c.optString("maintainerTime");
		return a.compareTo(b) > 0 ? a : b;
	}

	// ---------------------------------------------------------------- products, models, failures

	private JSONObject forSale(JSONObject me, Request r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : newest(products.values(), "addTime")) {
			if (p.getInt("closeFlag") == 0) {
				l.add(p);
			}
		}
		return ok(page(l, r));
	}

	private JSONObject myProducts(JSONObject me, Request r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : newest(products.values(), "addTime")) {
			if (p.getString("userId").equals(me.getString("userId"))) {
				l.add(p);
			}
		}
		return ok(page(l, r));
	}

	private JSONObject sell(JSONObject me, Request r) throws Exception {
		double price = num(r.p("price"), 0);
		if (!(price >= 0)) {
			return fail("价格格式不对");
		}
		if (Double.isNaN(num(r.p("lat"), Double.NaN)) || Double.isNaN(num(r.p("lon"), Double.NaN))) {
			return fail("请选择地址");
		}
		List<String> images = new ArrayList<String>();
		for (byte[] f : r.files("files")) {
			if (images.size() < 4) {
				images.add(save("product", f));
			}
		}
		JSONObject p = new JSONObject().put("productId", id()).put("userId", me.getString("userId")).put("addTime", now())
				.put("price", price).put("images", String.join(";", images)).put("closeFlag", 0)
				.put("userType", "1".equals(r.p("userType")) ? 1 : 0);
		for (String k : new String[] {"name", "info", "contactTelphone", "contactName", "address", "lat", "lon", "model",
				"outCode", "outDate"}) {
			p.put(k, r.p(k));
		}
		products.put(p.getString("productId"), p);
		return ok(new JSONObject());
	}

	private JSONObject closeSell(JSONObject me, Request r) throws Exception {
		JSONObject p = products.get(r.p("productId"));
		if (p == null || !p.getString("userId").equals(me.getString("userId"))) {
			return fail("不是您发布的商品");
		}
		p.put("closeFlag", 1);
		return ok(new JSONObject());
	}

	private JSONObject failures(JSONObject me, Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject f : each(seed.getJSONArray("failures"))) {
			a.put(new JSONObject().put("failureId", f.get("failureId")).put("name", f.get("name")));
		}
		return ok(new JSONObject().put("list", a));
	}

	private JSONObject failure(String id) throws JSONException {
		for (JSONObject f : each(seed.getJSONArray("failures"))) {
			if (f.getString("failureId").equals(id)) {
				return f;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- JSON shapes

	private static JSONObject user(JSONObject u) throws JSONException {
		return pick(u, USER_KEYS);
	}

	private static JSONObject member(JSONObject m) throws JSONException {
		return pick(m, MEMBER_KEYS);
	}

	/** An order with its member, machine, address and maintainer filled in. */
	private JSONObject order(JSONObject o) throws JSONException {
		JSONObject m = members.get(o.getString("memberId")), u = users.get(o.getString("maintainerId"));
		return pick(o, ORDER_KEYS).put("member", member(m))
				.put("machine", find(m.getJSONArray("machines"), "machineId", o.getString("machineId")))
				.put("address", find(m.getJSONArray("addresses"), "addressId", o.getString("addressId")))
				.put("maintainer", u == null ? JSONObject.NULL : user(u))
				.put("maintainerName", u == null ? "" : u.getString("nickName"))
				.put("maintainerTellphone", u == null ? "" : u.getString("telphone"));
	}

	/** The full evaluation of an order with both parties' names and avatars. */
	private JSONObject comment(JSONObject o) throws JSONException {
		JSONObject m = members.get(o.getString("memberId")), u = users.get(o.getString("maintainerId"));
		return new JSONObject(evaluation(o.getString("orderId")).toString())
				.put("memberNickName", m.getString("nickName")).put("memberLogoImg", m.getString("logoImg"))
				.put("maintainerNickName", u == null ? "" : u.getString("nickName"))
				.put("maintainerLogoImg", u == null ? "" : u.getString("logoImg"));
	}

	private static JSONObject pick(JSONObject src, String[] keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, src.has(k) ? src.get(k) : JSONObject.NULL);
		}
		return o;
	}

	private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
		for (JSONObject o : each(a)) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject ok(Object data) throws JSONException {
		return reply(0, "操作成功", data);
	}

	private static JSONObject fail(String message) throws JSONException {
		return reply(1, message, new JSONObject());
	}

	private static JSONObject reply(int status, String message, Object data) throws JSONException {
		return new JSONObject().put("status", status).put("message", message).put("data", data);
	}

	/** One page (currentPage, 1-based) of a list: {"list": [...]}; past the end the list is empty. */
	private static JSONObject page(List<JSONObject> all, Request r) throws JSONException {
		int page = r.p("currentPage").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.p("currentPage")));
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE), to = Math.min(all.size(), page * PAGE_SIZE);
		return new JSONObject().put("list", new JSONArray(all.subList(from, to)));
	}

	// ---------------------------------------------------------------- helpers

	/** Newest first by a "yyyy-MM-dd HH:mm:ss" field; among equal times the later added first. */
	private static List<JSONObject> newest(Collection<JSONObject> items, final String key) {
		List<JSONObject> l = new ArrayList<JSONObject>(items);
		Collections.reverse(l);
		Collections.sort(l, (a, b) -> b.optString(key).compareTo(a.optString(key)));
		return l;
	}

	private static List<JSONObject> each(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	/** Distance in km from lat/lon to the order's address. */
	private static double km(JSONObject order, double lat, double lon) {
		JSONObject a = order.optJSONObject("address");
		double la = Math.toRadians(a.optDouble("lat")), lb = Math.toRadians(lat);
		double h = Math.pow(Math.sin((lb - la) / 2), 2)
				+ Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(Math.toRadians(lon - a.optDouble("lon")) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** The number in s; ifEmpty for ""; NaN when it is no number. */
	private static double num(String s, double ifEmpty) {
		try {
			return s.isEmpty() ? ifEmpty : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private String id() {
		return String.valueOf(++nextId);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Keeps uploaded bytes under a new relative path in dir and returns the path. */
	private String save(String dir, byte[] bytes) {
		String path = dir + "/" + id() + ".png";
		files.put(path, bytes);
		return path;
	}

	/** A solid-colour PNG for every relative image path named in the seed, one colour per path. */
	private void placeholders(Object v) throws Exception {
		if (v instanceof JSONObject) {
			for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
				placeholders(((JSONObject) v).get(it.next()));
			}
		} else if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				placeholders(((JSONArray) v).get(i));
			}
		} else if (v instanceof String) {
			for (String path : ((String) v).split(";")) {
				if (path.matches("[\\w/.-]+\\.png")) {
					BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
					int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
					for (int x = 0; x < img.getWidth(); x++) {
						for (int y = 0; y < img.getHeight(); y++) {
							img.setRGB(x, y, rgb);
						}
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(img, "png", out);
					files.put(path, out.toByteArray());
				}
			}
		}
	}
}
