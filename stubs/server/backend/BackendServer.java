/*
 * Stand-in for the app's backend (index.aspx under AsyncHttpClient's server URL), which can't be had.
 * A small HTTP server on 127.0.0.1 that answers every service code of shared/backend.md from its state
 * in memory (users, tokens, points, orders, shares, comments, answers, draws, coins, feedback) and the
 * catalogue in data.json beside it, and serves the images and packages that data names.
 * The SMS gateway and billing are out of reach: verification codes and new passwords go to the log
 * (and lastCode/lastPassword), and orders stay unpaid unless a test calls markPaid.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
	/** The app's signing key (YCApp.KEY). */
	private static final String KEY = "YOUR_SIGN_KEY";
	private static final String DATA = "stubs/server/backend/data.json";
	private static final long DAY = 24L * 3600 * 1000;

	private final HttpServer server;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final JsonObject data;
	private final Set<String> files = new HashSet<String>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Post> shares = new ArrayList<Post>();
	private final Map<User, Result> results = new LinkedHashMap<User, Result>();
	private final List<String> feedback = new ArrayList<String>();
	private int nextUser = 10001;
	private int nextShare = 1;
	private int nextComment = 1;
	private int nextOrder = 1;

	/** An account and what it has earned. */
	private static class User {
		String id, caller, pwd, email, username, bindacc, blog, avatar, token;
		int coins, draws, drawn;
		final List<long[]> gains = new ArrayList<long[]>();
		final Map<String, String> tasks = new HashMap<String, String>();
		final List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();

		int points(long since) {
			int n = 0;
			for (long[] g : gains) {
				if (g[0] >= since) {
					n += g[1];
				}
			}
			return n;
		}

		long last() {
			return gains.isEmpty() ? 0 : gains.get(gains.size() - 1)[0];
		}
	}

	/** A recharge order. */
	private static class Order {
		String no, name, price, payer, qqacc, time, paid;
		User user;
	}

	/** A share, or a comment on one. */
	private static class Post {
		String id, type, title, addr, time;
		double lon, lat;
		User user;
		JsonObject content;
		final List<Post> comments = new ArrayList<Post>();
	}

	/** A user's best quiz result. */
	private static class Result {
		int right, total;
		long ms;
	}

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("\\{base\\}files/([\\w.-]+)").matcher(text);
		while (m.find()) {
			files.add(m.group(1));
		}
		data = JsonParser.parseString(text.replace("{base}", url())).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = newUser(s(o, "caller"), md5(s(o, "password")), s(o, "email"));
			u.username = s(o, "username");
			u.gains.add(new long[] { System.currentTimeMillis(), o.get("points").getAsInt() });
		}
		for (JsonElement e : data.getAsJsonArray("shares")) {
			JsonObject o = e.getAsJsonObject();
			Post p = post(o, nextShare++);
			p.type = s(o, "type");
			p.title = s(o, "title");
			p.addr = s(o, "addr");
			p.lon = o.get("lon").getAsDouble();
			p.lat = o.get("lat").getAsDouble();
			for (JsonElement c : o.getAsJsonArray("comments")) {
				p.comments.add(post(c.getAsJsonObject(), nextComment++));
			}
			shares.add(p);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on 127.0.0.1 at port (0 = any free one). */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public static void main(String[] args) throws IOException {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(b.url());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The server URL for AsyncHttpClient.setServerUrl; the app posts to url() + "index.aspx". */
	public String url() {
		return "http://127.0.0.1:" + port() + "/ec_mobile/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The last verification code sent to a number (by 00021, or by 10000 to the pay number). */
	public synchronized String lastCode(String caller) {
		return codes.get(caller);
	}

	/** The plain new password 20002 sent to a number. */
	public synchronized String lastPassword(String caller) {
		return passwords.get(caller);
	}

	/** Marks an order paid, as billing would. */
	public synchronized void markPaid(String orderno) {
		for (Order o : orders) {
			if (o.no.equals(orderno)) {
				o.paid = now();
			}
		}
	}

	/** Seeds an account, its password kept as the app sends it (MD5). */
	public synchronized void addUser(String caller, String plainPassword, String email) {
		newUser(caller, md5(plainPassword), email);
	}

	/** Feedback texts received by 10011. */
	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	/** A user's points, 0 for an unknown number. */
	public synchronized int points(String caller) {
		User u = users.get(caller);
		return u == null ? 0 : u.points(0);
	}

	/** A user's coin balance, 0 for an unknown number. */
	public synchronized int coins(String caller) {
		User u = users.get(caller);
		return u == null ? 0 : u.coins;
	}

	/** Gives a user points earned some days ago, as older activity would. */
	public synchronized void addPoints(String caller, int points, int daysAgo) {
		users.get(caller).gains.add(0, new long[] { System.currentTimeMillis() - daysAgo * DAY, points });
	}

	/** Gives a user a gift of the data file, as a prize would. */
	public synchronized void addGift(String caller, String giftid) {
		give(users.get(caller), giftid);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type;
		int status = 200;
		if (path.startsWith("/ec_mobile/files/") && files.contains(path.substring(17))) {
			String name = path.substring(17);
			// The package body is only the text "package" followed by the file name, yet it is
			// sent with the Android package content type. A real Android package is a ZIP archive,
			// so a download from this server gives bytes that cannot be installed.
			body = name.endsWith(".png") ? png(name) : ("package " + name).getBytes(StandardCharsets.UTF_8);
			type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
		} else if (path.equals("/ec_mobile/index.aspx")) {
			Map<String, String> form = new HashMap<String, String>();
			for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
			body = answer(form).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		} else {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Checks the signature, runs the service and frames its reply. */
	private String answer(Map<String, String> form) throws UnsupportedEncodingException {
		String r = form.get("r"), t = form.get("t");
		String[] reply;
		String svc = "?";
		if (r == null || t == null || !md5(r + t + KEY).equals(form.get("v"))) {
			reply = fail("签名错误");
		} else {
			try {
				JsonObject req = JsonParser.parseString(new String(Base64.getDecoder().decode(r), StandardCharsets.UTF_8)).getAsJsonObject();
				svc = s(req, "svc");
				JsonObject para = req.has("para") && req.get("para").isJsonObject() ? req.getAsJsonObject("para") : new JsonObject();
				JsonObject page = req.has("page") && req.get("page").isJsonObject() ? req.getAsJsonObject("page") : new JsonObject();
				reply = serve(svc, para, page);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail("请求格式不正确");
			}
		}
		log(svc + " -> " + reply[0] + " " + reply[1]);
		String inf = reply[2] == null ? "" : Base64.getEncoder().encodeToString(URLEncoder.encode(reply[2], "UTF-8").getBytes(StandardCharsets.UTF_8));
		String cb = form.containsKey("callback") ? form.get("callback") : "callback";
		return cb + "(" + gson.toJson(map("res", map("st", reply[0], "msg", reply[1]), "inf", inf)) + ")";
	}

	private String[] serve(String svc, JsonObject p, JsonObject page) {
		switch (svc) {
		case "00000":
			return version(s(p, "clientver"));
		case "00021":
			if (empty(s(p, "caller"))) {
				return fail("请输入手机号码");
			}
			sendCode(s(p, "caller"));
			return ok("验证码已发送，请注意查收", null);
		case "00002":
			return register(p);
		case "00001": {
			User u = users.get(s(p, "caller"));
			if (u == null || !u.pwd.equals(s(p, "pwd"))) {
				return fail("手机号码或密码错误");
			}
			return logged(u, "登录成功");
		}
		case "20002": {
			User u = users.get(s(p, "caller"));
			if (u == null || u.email == null || !u.email.equalsIgnoreCase(s(p, "email"))) {
				return fail("手机号码与邮箱不匹配");
			}
			String plain = String.format("%06d", random.nextInt(1000000));
			u.pwd = md5(plain);
			passwords.put(u.caller, plain);
			log("新密码 " + u.caller + ": " + plain);
			return ok("新密码已发送至您的手机", null);
		}
		default:
			break;
		}
		User u = tokens.get(s(p, "trainid"));
		if (u == null) {
			return fail("登录已失效，请重新登录");
		}
		switch (svc) {
		case "20001":
			if (!u.pwd.equals(s(p, "oldpwd"))) {
				return fail("原密码不正确");
			}
			if (empty(s(p, "newpwd"))) {
				return fail("请输入新密码");
			}
			u.pwd = s(p, "newpwd");
			return ok("密码修改成功", null);
		case "00006":
			return ok("", person(u));
		case "10002":
			return updateUser(u, p);
		case "00003":
		case "00004":
			return products(s(p, "searchcontent"));
		case "10000":
			return order(u, p);
		case "10001":
			return payInfo(u, s(p, "orderno"), s(p, "vcode"));
		case "00007":
		case "00010":
			return orders(u, svc.equals("00010"), page);
		case "00008": {
			long now = System.currentTimeMillis();
			return ok("", map("week", ranking(u, now - 7 * DAY, page), "quarter", ranking(u, now - 90 * DAY, page)));
		}
		case "00011": {
			List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>(u.gifts);
			Collections.reverse(gifts);
			return ok("", map("gifts", page(gifts, page)));
		}
		case "00012":
			return ok("", map("account", String.valueOf(u.coins)));
		case "10003":
			return exchange(u, s(p, "qqacc"), s(p, "amount"));
		case "00009":
			return ok("", map("offers", page(list(data.getAsJsonArray("offers")), page)));
		case "00013":
			return ok("", map("tasks", tasks(u)));
		case "10004":
			return claim(u, s(p, "taskid"));
		case "00019":
			return ok("", map("times", String.valueOf(u.draws)));
		case "10009":
			return draw(u);
		case "10010":
			return ok("您的推荐码：" + code(u), null);
		case "00016": {
			JsonArray apps = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("apps")) {
				JsonObject a = e.getAsJsonObject().deepCopy();
				a.remove("file");
				apps.add(a);
			}
			return ok("", apps);
		}
		case "10007": {
			JsonObject app = find("apps", "softid", s(p, "softid"));
			if (app == null) {
				return fail("该软件不存在");
			}
			done(u, svc);
			return ok("", map("Softpath", s(app, "file")));
		}
		case "00017":
			return ok("", quiz());
		case "10008":
			return answers(u, p);
		case "00018":
			return ok("", map("ranklist", quizRanking()));
		case "10011":
			if (empty(s(p, "contents"))) {
				return fail("请输入反馈内容");
			}
			feedback.add(s(p, "contents"));
			return ok("感谢您的反馈", null);
		case "00014":
			return shareList(p, page);
		case "00015":
			return shareDetail(p);
		case "10005":
		case "10006":
			return addPost(u, svc, p);
		default:
			return fail("不支持的业务");
		}
	}

	// ---- accounts ----

	private User newUser(String caller, String pwd, String email) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.caller = caller;
		u.pwd = pwd;
		u.email = email;
		JsonObject start = data.getAsJsonObject("start");
		u.coins = start.get("coins").getAsInt();
		u.draws = start.get("draws").getAsInt();
		for (JsonElement t : data.getAsJsonArray("tasks")) {
			u.tasks.put(s(t.getAsJsonObject(), "taskid"), s(t.getAsJsonObject(), "state"));
		}
		for (JsonElement g : start.getAsJsonArray("gifts")) {
			give(u, g.getAsString());
		}
		users.put(caller, u);
		return u;
	}

	private void sendCode(String number) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(number, code);
		log("验证码 " + number + ": " + code);
	}

	private String[] register(JsonObject p) {
		String caller = s(p, "caller");
		if (empty(caller) || empty(s(p, "pwd"))) {
			return fail("请输入手机号码和密码");
		}
		if (users.containsKey(caller)) {
			return fail("该手机号码已注册");
		}
		if (codes.get(caller) == null || !codes.get(caller).equals(s(p, "vcode"))) {
			return fail("验证码错误");
		}
		User u = newUser(caller, s(p, "pwd"), s(p, "email"));
		for (User ref : users.values()) {
			if (code(ref).equals(s(p, "refcode"))) {
				done(ref, "refer");
			}
		}
		return logged(u, "注册成功");
	}

	/** Issues a new token and replies with the login payload. */
	private String[] logged(User u, String msg) {
		tokens.remove(u.token);
		u.token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(u.token, u);
		List<Object> faq = new ArrayList<Object>();
		for (JsonElement e : data.getAsJsonArray("faq")) {
			faq.add(map("id", String.valueOf(faq.size() + 1), "contents", e.getAsString()));
		}
		return ok(msg, map("Tranid", u.token, "caller", u.caller,
				"combosms", String.format(s(data, "combosms"), code(u)), "refSms", String.format(s(data, "refsms"), code(u)),
				"goodlist", data.get("goodlist"), "banner", data.get("banner"), "newprefer", data.get("newprefer"),
				"topprefer", data.get("topprefer"), "topgoods", data.get("topgoods"), "faq", faq, "sharetype", data.get("sharetype")));
	}

	private Map<String, Object> person(User u) {
		String avatar = avatar(u);
		int points = u.points(0);
		long now = System.currentTimeMillis();
		return map("userinfo", Arrays.asList(map("userid", u.id, "caller", u.caller, "avatar", avatar, "smallavatar", avatar,
				"bindacc", u.bindacc, "blog", u.blog, "email", u.email, "lev", points < 100 ? "1" : points < 500 ? "2" : "3",
				"quarterranking", rank(u, now - 90 * DAY), "weekranking", rank(u, now - 7 * DAY), "username", u.username)));
	}

	private String[] updateUser(User u, JsonObject p) {
		if (s(p, "username") != null) {
			u.username = s(p, "username");
		}
		if (s(p, "email") != null) {
			u.email = s(p, "email");
		}
		if (s(p, "qqacc") != null) {
			u.bindacc = s(p, "qqacc");
		}
		if (s(p, "blog") != null) {
			u.blog = s(p, "blog");
		}
		if (!empty(s(p, "avatar"))) {
			u.avatar = unescape(s(p, "avatar"));
		}
		done(u, "10002");
		return ok("修改成功", null);
	}

	private String code(User u) {
		return "TJ" + u.id;
	}

	private String name(User u) {
		return !empty(u.username) ? u.username : u.caller.replaceFirst("(\\d{3})\\d{4}", "$1****");
	}

	/** The user's avatar, or the data file's default one. */
	private String avatar(User u) {
		return u.avatar != null ? u.avatar : s(data, "avatar");
	}

	private List<User> byPoints(final long since) {
		List<User> list = new ArrayList<User>(users.values());
		list.sort(Comparator.comparingInt((User u) -> -u.points(since)));
		return list;
	}

	/** One page of the ranking by points since a time, ended by the asking user's own row. */
	private List<Object> ranking(User me, long since, JsonObject page) {
		List<User> ranked = byPoints(since);
		List<Object> list = new ArrayList<Object>();
		for (User u : page(ranked, page)) {
			list.add(rankRow(ranked, u, since));
		}
		list.add(rankRow(ranked, me, since));
		return list;
	}

	private Map<String, Object> rankRow(List<User> ranked, User u, long since) {
		return map("ranking", String.valueOf(ranked.indexOf(u) + 1), "caller", u.caller, "points", String.valueOf(u.points(since)),
				"timestamp", u.last() == 0 ? null : format(new Date(u.last())));
	}

	private String rank(User u, long since) {
		return String.valueOf(byPoints(since).indexOf(u) + 1);
	}

	// ---- products and orders ----

	private JsonObject product(String id) {
		for (JsonElement c : data.getAsJsonArray("goodlist")) {
			for (JsonElement g : c.getAsJsonObject().getAsJsonArray("gooddetail")) {
				if (s(g.getAsJsonObject(), "id").equals(id)) {
					return g.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private String[] products(String key) {
		key = key == null ? "" : key.trim();
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("goodlist")) {
			JsonObject c = e.getAsJsonObject();
			if (s(c, "classname").contains(key)) {
				out.add(c);
				continue;
			}
			JsonArray goods = new JsonArray();
			for (JsonElement g : c.getAsJsonArray("gooddetail")) {
				if (s(g.getAsJsonObject(), "name").contains(key) || s(g.getAsJsonObject(), "desc").contains(key)) {
					goods.add(g);
				}
			}
			if (goods.size() > 0) {
				JsonObject copy = c.deepCopy();
				copy.add("gooddetail", goods);
				out.add(copy);
			}
		}
		if (out.size() == 0) {
			return fail("没有找到相关产品");
		}
		return ok("", map("goodlist", out));
	}

	private String[] order(User u, JsonObject p) {
		JsonObject good = product(s(p, "goodsid"));
		if (good == null) {
			return fail("该产品不存在");
		}
		if (empty(s(p, "caller"))) {
			return fail("请输入支付号码");
		}
		try {
			JsonParser.parseString(empty(s(p, "etc")) ? "{}" : s(p, "etc")).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("产品参数不正确");
		}
		Order o = new Order();
		o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
		o.user = u;
		o.name = s(good, "name");
		o.price = s(good, "price");
		o.payer = s(p, "caller");
		o.qqacc = s(p, "qqacc");
		o.time = now();
		orders.add(o);
		sendCode(o.payer);
		return ok("订单已生成", map("orderno", o.no));
	}

	private String[] payInfo(User u, String no, String vcode) {
		for (Order o : orders) {
			if (o.no.equals(no) && o.user == u) {
				if (o.paid != null) {
					return fail("该订单已支付");
				}
				if (vcode == null || !vcode.equals(codes.get(o.payer))) {
					return fail("验证码错误");
				}
				JsonObject pay = data.getAsJsonObject("pay");
				String sms = "ZF" + o.no;
				return ok("", map("calledprompt", "请拨打" + s(pay, "called") + "，按语音提示支付订单" + o.no + "，金额" + o.price + "元",
						"called", s(pay, "called"), "smsprompt", "请发送短信" + sms + "到" + s(pay, "smsport") + "，支付金额" + o.price + "元",
						"smsport", s(pay, "smsport"), "sms", sms));
			}
		}
		return fail("订单不存在");
	}

	private String[] orders(User u, boolean paid, JsonObject page) {
		List<Object> list = new ArrayList<Object>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.user != u || paid && o.paid == null) {
				continue;
			}
			if (paid) {
				list.add(map("no", o.no, "servinfo", o.name + " " + o.price + "元，充值号码" + o.payer + (empty(o.qqacc) ? "" : "，QQ" + o.qqacc), "timestamp", o.paid));
			} else {
				list.add(map("timestamp", o.time, "orderno", o.no, "billinfo", o.name + " " + o.price + "元 " + (o.paid == null ? "待支付" : "已支付")));
			}
		}
		return ok("", map(paid ? "services" : "orderlist", page(list, page)));
	}

	// ---- user centre and activities ----

	private void give(User u, String giftid) {
		JsonObject g = find("gifts", "id", giftid);
		if (g != null) {
			u.gifts.add(map("id", s(g, "id"), "pic", g.has("pic") ? Base64.getEncoder().encodeToString(png(s(g, "pic"))) : null,
					"name", s(g, "name"), "desc", s(g, "desc"), "timestamp", now()));
		}
	}

	/** The first entry of the data file's array whose key holds value, or null. */
	private JsonObject find(String array, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(array)) {
			if (s(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private String[] exchange(User u, String qqacc, String amount) {
		if (empty(qqacc)) {
			return fail("请输入QQ号码");
		}
		int n;
		try {
			n = Integer.parseInt(amount.trim());
		} catch (RuntimeException e) {
			n = 0;
		}
		if (n <= 0) {
			return fail("请选择领取数量");
		}
		if (n > u.coins) {
			return fail("赠币余额不足");
		}
		u.coins -= n;
		log("赠币 " + n + " 个 -> QQ " + qqacc);
		return ok("领取成功", null);
	}

	/** Marks the user's open tasks completed by svc as ready for their reward. */
	private void done(User u, String svc) {
		for (JsonElement e : data.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			if (svc.equals(s(t, "on")) && "0".equals(u.tasks.get(s(t, "taskid")))) {
				u.tasks.put(s(t, "taskid"), "1");
			}
		}
	}

	private List<Object> tasks(User u) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("tasks")) {
			all.add(e.getAsJsonObject());
		}
		all.sort(Comparator.comparingInt((JsonObject t) -> Integer.parseInt(s(t, "sort"))));
		List<Object> list = new ArrayList<Object>();
		for (JsonObject t : all) {
			list.add(map("taskid", s(t, "taskid"), "taskname", s(t, "taskname"), "taskdesc", s(t, "taskdesc"),
					"taskstate", u.tasks.get(s(t, "taskid")), "sort", s(t, "sort")));
		}
		return list;
	}

	private String[] claim(User u, String taskid) {
		JsonObject t = find("tasks", "taskid", taskid);
		if (t == null) {
			return fail("任务不存在");
		}
		String state = u.tasks.get(taskid);
		if ("2".equals(state)) {
			return fail("奖励已领取");
		}
		if (!"1".equals(state)) {
			return fail("任务尚未完成");
		}
		u.tasks.put(taskid, "2");
		u.gains.add(new long[] { System.currentTimeMillis(), t.get("points").getAsInt() });
		return ok("领取成功，获得" + t.get("points").getAsInt() + "积分", null);
	}

	/** Takes one draw; the prizes of the data file come in turn. */
	private String[] draw(User u) {
		if (u.draws <= 0) {
			return fail("抽奖次数已用尽");
		}
		JsonArray prizes = data.getAsJsonArray("prizes");
		JsonObject prize = prizes.get(u.drawn++ % prizes.size()).getAsJsonObject();
		u.draws--;
		if (prize.has("coins")) {
			u.coins += prize.get("coins").getAsInt();
		}
		if (prize.has("gift")) {
			give(u, s(prize, "gift"));
		}
		return ok(prize.has("coins") || prize.has("gift") ? "恭喜您抽中：" + s(prize, "name") : "很遗憾，" + s(prize, "name"), null);
	}

	private Map<String, Object> quiz() {
		JsonObject quiz = data.getAsJsonObject("quiz");
		JsonArray questions = new JsonArray();
		for (JsonElement e : quiz.getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject().deepCopy();
			q.remove("key");
			questions.add(q);
		}
		return map("story", s(quiz, "story"), "questions", questions, "ranklist", quizRanking());
	}

	private String[] answers(User u, JsonObject p) {
		Map<String, String> given = new HashMap<String, String>();
		if (p.has("ans") && p.get("ans").isJsonArray()) {
			for (JsonElement e : p.getAsJsonArray("ans")) {
				if (e.isJsonObject() && s(e.getAsJsonObject(), "aid") != null) {
					given.put(s(e.getAsJsonObject(), "qid"), s(e.getAsJsonObject(), "aid"));
				}
			}
		}
		if (given.isEmpty()) {
			return fail("请先作答");
		}
		Result r = new Result();
		for (JsonElement e : data.getAsJsonObject("quiz").getAsJsonArray("questions")) {
			r.total++;
			if (s(e.getAsJsonObject(), "key").equals(given.get(s(e.getAsJsonObject(), "qid")))) {
				r.right++;
			}
		}
		try {
			r.ms = Long.parseLong(s(p, "duration"));
		} catch (RuntimeException e) {
			r.ms = 0;
		}
		Result old = results.get(u);
		if (old == null || r.right > old.right || r.right == old.right && r.ms < old.ms) {
			results.put(u, r);
		}
		done(u, "10008");
		return ok("答对" + r.right + "题，共" + r.total + "题", null);
	}

	private List<Object> quizRanking() {
		List<Map.Entry<User, Result>> all = new ArrayList<Map.Entry<User, Result>>(results.entrySet());
		all.sort(Comparator.comparingInt((Map.Entry<User, Result> e) -> -e.getValue().right).thenComparingLong(e -> e.getValue().ms));
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<User, Result> e : all) {
			long s = e.getValue().ms / 1000;
			list.add(map("ranks", String.valueOf(list.size() + 1), "username", name(e.getKey()), "questions", String.valueOf(e.getValue().total),
					"correctans", String.valueOf(e.getValue().right), "duration", String.format("%d时%02d分%02d秒", s / 3600, s / 60 % 60, s % 60),
					"userid", e.getKey().id));
		}
		return list;
	}

	/** st "0" with the update when the data's latest version is newer than the client's ("V3.4"). */
	private String[] version(String clientver) {
		JsonObject v = data.getAsJsonObject("version");
		String[] latest = s(v, "latest").split("\\.");
		String[] client = (clientver == null ? "" : clientver.replaceAll("[^0-9.]", "")).split("\\.");
		for (int i = 0; i < Math.max(latest.length, client.length); i++) {
			double d = num(i < latest.length ? latest[i] : "0") - num(i < client.length ? client[i] : "0");
			if (d < 0) {
				break;
			}
			if (d > 0) {
				return new String[] { "0", "发现新版本", gson.toJson(map("url", s(v, "url"), "clientprompt", s(v, "prompt"), "clinetintro", s(v, "intro"))) };
			}
		}
		return ok("已是最新版本", null);
	}

	// ---- sharing ----

	private Post post(JsonObject o, int id) {
		Post p = new Post();
		p.id = String.valueOf(id);
		p.user = users.get(s(o, "caller"));
		p.time = s(o, "timestamp");
		p.content = o.getAsJsonObject("content");
		return p;
	}

	/** A share as the app reads it; clean leaves no backslash in its JSON (00015). */
	private Map<String, Object> shareJson(Post p, double lon, double lat, boolean clean) {
		String avatar = avatar(p.user);
		return map("shareid", p.id, "avatar", avatar, "smallavatar", avatar, "title", clean ? clean(p.title) : p.title,
				"username", name(p.user), "timestamp", p.time, "addr", clean ? clean(p.addr) : p.addr,
				"distance", String.valueOf(Math.round(distance(lon, lat, p.lon, p.lat))),
				"content", clean ? cleanContent(p.content) : p.content, "type", p.type, "userid", p.user.id);
	}

	private String[] shareList(JsonObject p, JsonObject page) {
		String type = s(p, "type"), op = s(p, "optype"), place = s(p, "title");
		final double lon = num(s(p, "lon")), lat = num(s(p, "lat"));
		double dis = num(s(p, "dis"));
		List<Post> list = new ArrayList<Post>();
		for (Post post : shares) {
			if (!empty(type) && !type.equals("0") && !type.equals(post.type)) {
				continue;
			}
			if ("2".equals(op) && (!empty(place) && !post.addr.contains(place) && !post.title.contains(place)
					|| dis > 0 && distance(lon, lat, post.lon, post.lat) > dis)) {
				continue;
			}
			list.add(post);
		}
		Comparator<Post> newest = Comparator.comparing((Post x) -> x.time).thenComparingInt(x -> Integer.parseInt(x.id)).reversed();
		if ("1".equals(op)) {
			list.sort(Comparator.comparingInt((Post x) -> -x.comments.size()).thenComparing(newest));
		} else if ("2".equals(op)) {
			list.sort(Comparator.comparingDouble((Post x) -> distance(lon, lat, x.lon, x.lat)));
		} else {
			list.sort(newest);
		}
		List<Object> out = new ArrayList<Object>();
		for (Post post : page(list, page)) {
			out.add(shareJson(post, lon, lat, false));
		}
		return ok("", map("count", String.valueOf(list.size()), "shares", out));
	}

	private Post share(String id) {
		for (Post p : shares) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private String[] shareDetail(JsonObject p) {
		Post post = share(s(p, "shareid"));
		if (post == null) {
			return fail("该分享不存在");
		}
		List<Object> comments = new ArrayList<Object>();
		for (Post c : post.comments) {
			String avatar = avatar(c.user);
			comments.add(map("id", c.id, "avatar", avatar, "smallavatar", avatar, "username", name(c.user), "userid", c.user.id,
					"timestamp", c.time, "content", cleanContent(c.content)));
		}
		return ok("", map("shares", shareJson(post, num(s(p, "lon")), num(s(p, "lat")), true), "comments", comments));
	}

	/** 10005 adds a share, 10006 a comment on one. */
	private String[] addPost(User u, String svc, JsonObject p) {
		Post share = null;
		if (svc.equals("10006") && (share = share(s(p, "shareid"))) == null) {
			return fail("该分享不存在");
		}
		if (svc.equals("10005") && empty(s(p, "title"))) {
			return fail("请输入标题");
		}
		JsonObject content = new JsonObject();
		JsonArray pics = new JsonArray();
		try {
			JsonObject given = JsonParser.parseString(s(p, "content")).getAsJsonObject();
			content.addProperty("text", s(given, "text") == null ? "" : s(given, "text"));
			if (given.has("pics") && given.get("pics").isJsonArray()) {
				for (JsonElement e : given.getAsJsonArray("pics")) {
					pics.add(unescape(e.getAsString()));
				}
			}
		} catch (RuntimeException e) {
			return fail("内容格式不正确");
		}
		content.add("pics", pics);
		if (s(content, "text").isEmpty() && pics.size() == 0) {
			return fail(svc.equals("10005") ? "请输入分享内容" : "请输入评论内容");
		}
		Post post = new Post();
		post.id = String.valueOf(share != null ? nextComment++ : nextShare++);
		post.user = u;
		post.time = now();
		post.content = content;
		if (share != null) {
			share.comments.add(post);
		} else {
			post.type = s(p, "type");
			post.title = s(p, "title");
			post.addr = s(p, "addr") == null ? "" : s(p, "addr");
			post.lon = num(s(p, "lon"));
			post.lat = num(s(p, "lat"));
			shares.add(post);
		}
		done(u, svc);
		return ok(share != null ? "评论成功" : "分享成功", null);
	}

	private JsonObject cleanContent(JsonObject content) {
		JsonObject c = content.deepCopy();
		c.addProperty("text", clean(s(content, "text")));
		return c;
	}

	/** Text the app reads through Html.fromHtml after dropping backslashes and quoted braces: entities instead. */
	private static String clean(String text) {
		return text == null ? null : text.replace("&", "&amp;").replace("\\", "&#92;").replace("\"", "&quot;")
				.replace("{", "&#123;").replace("}", "&#125;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>").replace("\t", " ");
	}

	/** Metres between two points (haversine). */
	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- helpers ----

	private String[] ok(String msg, Object payload) {
		return new String[] { "1", msg, payload == null ? null : gson.toJson(payload) };
	}

	private static String[] fail(String msg) {
		return new String[] { "0", msg, null };
	}

	/** One page: stidx is the 1-based start index, recs the page size. */
	private static <T> List<T> page(List<T> list, JsonObject page) {
		int from = Math.max(0, (int) num(s(page, "stidx"), 1) - 1);
		int to = Math.min(list.size(), from + (int) num(s(page, "recs"), 10));
		return from >= to ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, to));
	}

	private static List<JsonElement> list(JsonArray a) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		a.forEach(list::add);
		return list;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String s(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static double num(String s) {
		return num(s, 0);
	}

	private static double num(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Undoes the app's escaping of Base64 images ("&" as %26, "+" as %2B). */
	private static String unescape(String s) {
		return s.replace("%2B", "+").replace("%26", "&");
	}

	private static String now() {
		return format(new Date());
	}

	private static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small solid-colour PNG, its colour taken from the name. */
	private byte[] png(String name) {
		byte[] bytes = images.get(name);
		if (bytes == null) {
			int w = 120, h = 120;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[w * h];
			Arrays.fill(pixels, java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
			img.setRGB(0, 0, w, h, pixels, 0, w);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			bytes = out.toByteArray();
			images.put(name, bytes);
		}
		return bytes;
	}

	private static void log(String s) {
		System.out.println("[backend] " + s);
	}
}
