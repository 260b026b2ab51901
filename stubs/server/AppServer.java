/*
 * Stand-in for the app's server (the torvedex backend). A small local HTTP server on 127.0.0.1 that
 * answers the endpoints of com.torvedex.www.network.Urls which the app posts to, with data seeded
 * from seed.json beside this file and state (users, tokens, SMS codes, likes, footprints, orders)
 * kept in memory while it runs. JDK HttpServer plus fastjson only, no Android classes.
 *
 * Run alone: java -cp <classes>:fastjson-1.2.83.jar server.AppServer   (from the project root)
 * System properties: torvedex.port (default 8866), torvedex.seed (default stubs/server/seed.json).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Each JSON request goes through serve, then answer, then the endpoint's lambda in apis: answer
 * checks the method, content type, endpoint name and signature, then calls the lambda under this
 * object's lock. Lambdas build replies from the seed and the in-memory maps, which last only as
 * long as this instance.
 */
public class AppServer {
	/** Shared with the app's utils.Sign. */
	static final String KEY = "torvedex-local-key";
	/**
	 * These lists set which keys each endpoint's rows carry, since pick copies only them; goodsid,
	 * returnbl and goods_img_max are added by the constructor.
	 */
	static final String[] GOODS = {"id", "fnuo_id", "goods_title", "goods_img", "goods_price",
			"goods_cost_price", "returnfb", "goods_sales", "shop_id", "highcommission_wap_url"};
	static final String[] LIKE = {"goodsid", "fnuo_id", "goods_title", "goods_img", "goods_price",
			"goods_cost_price", "returnfb", "returnbl", "highcommission_wap_url"};
	static final String[] FOOT = {"id", "fnuo_id", "goods_title", "goods_img", "goods_price", "returnfb",
			"returnbl", "goods_shop", "highcommission_wap_url"};
	static final String[] SHAKE = {"id", "fnuo_id", "goods_title", "goods_img_max", "goods_price",
			"goods_cost_price", "returnfb", "highcommission_wap_url"};
	static final String[] ORDER = {"order_id", "goods_title", "goods_price", "returnfb", "status", "time"};
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Static, so there is one flag per class loader; a second loader's copy starts false and meets
	 * the port already bound.
	 */
	private static boolean started;

	interface Api { JSONObject call(Map<String, String> p); }
	interface UserApi { JSONObject call(Map<String, String> p, JSONObject user); }

	private final String imgRoot;
	private final JSONObject seed;
	/**
	 * Kept in seed order, since the seed is parsed with ordered fields; shake and updateOrder
	 * depend on that order.
	 */
	private final Map<String, JSONObject> goodsById = new LinkedHashMap<>();
	private final Map<String, Api> apis = new HashMap<>();
	/**
	 * Maps a token to the user's seed row itself, so a phone bound through one token shows through
	 * all of them; tokens never expire and each login adds one.
	 */
	private final Map<String, JSONObject> tokens = new HashMap<>();
	/**
	 * Maps a phone to its last code: getcode replaces it and a right checkcode removes it, so a
	 * code works once.
	 */
	private final Map<String, String> codes = new HashMap<>();
	/** user id -> liked goods ids, oldest first */
	private final Map<String, LinkedHashSet<String>> likes = new HashMap<>();
	/** user id -> goods id -> {starttime, endtime}, least recently viewed first */
	private final Map<String, LinkedHashMap<String, String[]>> footmarks = new HashMap<>();
	/** reported orders, newest first; each holds its user's id */
	private final List<JSONObject> orders = new ArrayList<>();
	private final Map<String, byte[]> pngs = new HashMap<>();
	private final Random random = new Random();
	/**
	 * Counts the shakes of all users since start; taken modulo the goods count.
	 */
	private int shakes;

	public static void main(String[] args) throws Exception {
		start(port());
		System.out.println("torvedex stand-in server on http://127.0.0.1:" + port() + "/");
		// The server threads are daemons, so main blocks here forever to keep the JVM running.
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM; a port already bound by an earlier start counts as running. */
	public static synchronized void ensureRunning() {
		if (started) {
			return;
		}
		try {
			start(port());
		} catch (BindException e) {
			// bound by a start from another class loader (another Robolectric sandbox)
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		started = true;
	}

	static int port() {
		return Integer.getInteger("torvedex.port", 8866);
	}

	static void start(int port) throws IOException {
		AppServer app = new AppServer(port, readSeed());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", app::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "torvedex-server");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes the daemon flag of the thread that starts it.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			// start returns only once http.start has returned, so the dispatcher is running by
			// then.
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static String readSeed() throws IOException {
		// The file, relative to the working directory by default, is tried first and the copy
		// beside this class on the classpath second; with neither, the error names the file.
		Path path = Paths.get(System.getProperty("torvedex.seed", "stubs/server/seed.json"));
		if (Files.exists(path)) {
			return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		}
		try (InputStream in = AppServer.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new FileNotFoundException(path.toAbsolutePath().toString());
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	AppServer(int port, String seedText) {
		imgRoot = "http://127.0.0.1:" + port + "/img/";
		// Ordered fields keep the seed's order, which is the order rows are served in;
		// expandImages runs first so that goods_img_max copies the full image URL.
		seed = JSON.parseObject(seedText, Feature.OrderedField);
		expandImages(seed);
		for (JSONObject g : rows("goods")) {
			g.put("goods_img_max", g.getString("goods_img"));
			g.put("goodsid", g.getString("id"));
			double fb = g.getDoubleValue("returnfb"), price = g.getDoubleValue("goods_price");
			// returnbl is the rebate as a whole percentage of the price: returnfb 2.5 on a price
			// of 50 gives 2.5 * 100 / 50 = 5, stored as "5%".
			g.put("returnbl", Math.round(fb * 100 / price) + "%");
			goodsById.put(g.getString("id"), g);
		}
		registerApis();
	}

	/** Image names in the seed (keys img, banner, *_img) become absolute URLs on this server. */
	private void expandImages(Object node) {
		if (node instanceof JSONArray) {
			for (Object o : (JSONArray) node) {
				expandImages(o);
			}
		} else if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			for (Map.Entry<String, Object> e : o.entrySet()) {
				String k = e.getKey();
				if (e.getValue() instanceof String && (k.equals("img") || k.equals("banner") || k.endsWith("_img"))) {
					e.setValue(imgRoot + e.getValue() + ".png");
				} else {
					expandImages(e.getValue());
				}
			}
		}
	}

	private void registerApis() {
		apis.put("getSlides", p -> ok("ok", seed.getJSONArray("banners")));
		apis.put("getIcon", p -> ok("ok", seed.getJSONArray("icons")));
		apis.put("midadvpic", p -> ok("ok", seed.getJSONArray("ads")));
		apis.put("midcategorynav", p -> {
			// JSONArray.clone copies the list but not its objects, so the first nav is cloned as
			// well before time is set; the seed never gets a time.
			JSONArray navs = (JSONArray) seed.getJSONArray("navs").clone();
			JSONObject first = navs.getJSONObject(0).clone();
			first.put("time", String.valueOf(countdownEnd()));
			navs.set(0, first);
			return ok("ok", navs);
		});
		apis.put("getCates", p -> {
			JSONArray data = new JSONArray();
			for (JSONObject c : rows("cates")) {
				if (!c.getString("type").equals(p.get("type"))) {
					continue;
				}
				// A cate with a day is a dated tab: today plus day, in month-day form, names it,
				// and its id doubles as time_id, which getgoods looks for in the goods' cid
				// arrays.
				if (c.containsKey("day")) {
					String date = LocalDate.now().plusDays(c.getIntValue("day")).format(DateTimeFormatter.ofPattern("M月d日"));
					data.add(row("id", c.getString("id"), "category_name", date, "time_id", c.getString("id"), "date", date));
				} else {
					data.add(pick(c, "id", "category_name"));
				}
			}
			return ok("ok", data);
		});
		apis.put("getCatesChild", p -> ok("ok", pickAll(filter(rows("children"), "parent", p.get("id")), "id", "category_name", "img")));
		apis.put("getgoods", p -> {
			// Works signed out too: without a known token, no goods are marked liked.
			JSONObject user = tokens.get(p.get("token"));
			Set<String> liked = user == null ? Collections.<String>emptySet() : likesOf(user);
			JSONArray data = new JSONArray();
			for (JSONObject g : page(matchingGoods(p), p)) {
				JSONObject r = pick(g, GOODS);
				r.put("is_mylike", liked.contains(g.getString("id")) ? "1" : "0");
				data.add(r);
			}
			return ok("ok", data);
		});
		apis.put("getDp", p -> ok("ok", pickAll(page(filter(rows("brands"), "cate_id", p.get("cate_id")), p),
				"dp_id", "name", "banner", "returnbili")));
		apis.put("getkeyword", p -> ok("ok", pickAll(rows("keywords"), "id", "name")));
		apis.put("gettaobaoUrl", p -> ok("ok", "https://s.taobao.example/search?q="
				+ URLEncoder.encode(p.getOrDefault("keyword", ""), StandardCharsets.UTF_8)));
		apis.put("getmallalliancecates", p -> ok("ok", pickAll(rows("mallcates"), "id", "category_name")));
		apis.put("getmallalliance", p -> ok("ok", pickAll(filter(rows("malls"), "type", p.get("type")),
				"id", "name", "img", "url", "returnbili")));
		apis.put("getShareInfo", p -> ok("ok", seed.getJSONObject("share")));

		apis.put("login", p -> {
			// Phone and password must both match exactly; each success adds a fresh token.
			List<JSONObject> found = filter(filter(rows("users"), "phone", p.get("phone")), "password", p.get("password"));
			if (found.isEmpty()) {
				return fail("账号或密码错误");
			}
			return ok("登录成功", row("token", newToken(found.get(0)), "phone", p.get("phone")));
		});
		apis.put("threelogin", p -> {
			List<JSONObject> found = filter(rows("users"), "taobaoid", p.get("taobaoid"));
			JSONObject user = found.isEmpty() ? null : found.get(0);
			// An unknown taobaoid makes a new user, its id one past the user count, added to the
			// seed so the next threelogin finds it.
			if (user == null) {
				user = row("id", String.valueOf(seed.getJSONArray("users").size() + 1), "taobaoid", p.get("taobaoid"),
						"nickname", p.get("user_nick_name_taobao"), "avatar", p.get("taobao_avatar_hd"), "vip_level", "1");
				seed.getJSONArray("users").add(user);
			}
			String phone = user.getString("phone");
			// phone stays null until checkcode binds one; the reply still carries it as null, and
			// the message differs between the two cases.
			return ok(phone == null ? "ok" : "登录成功", row("token", newToken(user), "phone", phone));
		});
		apis.put("getcode", p -> {
			// Six digits, zero-padded, so 42 gives "000042"; the code is only printed on standard
			// output.
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(p.get("phone"), code);
			System.out.println("SMS code for " + p.get("phone") + ": " + code);
			return ok("验证码已发送", "");
		});
		apis.put("checkcode", auth((p, user) -> {
			String code = codes.get(p.get("phone"));
			// A missing or wrong code fails and stays stored; a right one is used up and the phone
			// is written into the user's seed row.
			if (code == null || !code.equals(p.get("code"))) {
				return fail("验证码错误");
			}
			codes.remove(p.get("phone"));
			user.put("phone", p.get("phone"));
			return ok("绑定成功", row("token", p.get("token"), "phone", p.get("phone")));
		}));
		apis.put("getUserInfo", auth((p, user) -> ok("ok", row("tid", user.getString("id"), "nickname",
				user.getString("nickname") != null ? user.getString("nickname") : user.getString("phone")))));
		apis.put("getUserLevel", auth((p, user) -> ok("ok", row("vip_level", user.getString("vip_level"),
				"list", seed.getJSONArray("levels")))));
		apis.put("getMsg", auth((p, user) -> ok("ok", pickAll(filter(rows("messages"), "type", p.get("type")),
				"id", "title", "detail", "time"))));
		apis.put("shake", auth((p, user) -> {
			List<JSONObject> all = new ArrayList<>(goodsById.values());
			// Round robin in seed order on one counter: with three goods, calls get the first,
			// second, third, then the first again, whoever asks.
			return ok("ok", pick(all.get(shakes++ % all.size()), SHAKE));
		}));
		apis.put("shakemessage", auth((p, user) -> {
			JSONArray msgs = seed.getJSONArray("shake_messages");
			return ok("ok", row("r_message", msgs.getString(random.nextInt(msgs.size()))));
		}));

		apis.put("addmylike", auth((p, user) -> {
			// Unknown goods are refused; a repeated like changes nothing, the set keeping its
			// first place.
			if (!goodsById.containsKey(p.get("goodsid"))) {
				return fail("商品不存在");
			}
			likesOf(user).add(p.get("goodsid"));
			return ok("收藏成功", "");
		}));
		apis.put("deletemylike", auth((p, user) -> {
			likesOf(user).remove(p.get("goodsid"));
			return ok("取消收藏成功", "");
		}));
		apis.put("getmylike", auth((p, user) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (String id : likesOf(user)) {
				rows.add(0, goodsById.get(id));
			}
			return ok("ok", pickAll(page(rows, p), LIKE));
		}));
		apis.put("addfootmark", auth((p, user) -> {
			String id = p.get("goodsid");
			if (!goodsById.containsKey(id)) {
				return fail("商品不存在");
			}
			String now = LocalDateTime.now().format(TIME);
			// Removing and re-putting moves the goods to the end, the most recent place, while
			// keeping its first start time: views at t1 then t2 give {t1, t2}.
			String[] times = footmarksOf(user).remove(id);
			footmarksOf(user).put(id, new String[] {times == null ? now : times[0], now});
			return ok("足迹已记录", "");
		}));
		apis.put("getfootmark", auth((p, user) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (Map.Entry<String, String[]> e : footmarksOf(user).entrySet()) {
				JSONObject r = pick(goodsById.get(e.getKey()), FOOT);
				r.put("starttime", e.getValue()[0]);
				r.put("endtime", e.getValue()[1]);
				rows.add(0, r);
			}
			return ok("ok", page(rows, p));
		}));
		apis.put("updateOrder", auth((p, user) -> {
			String orderId = p.get("order_id");
			// The same order id from the same user is acknowledged again without a second row.
			if (!filter(filter(orders, "user", user.getString("id")), "order_id", orderId).isEmpty()) {
				return ok("订单已提交", "");
			}
			// The app records a footprint just before it opens an item, so the order is for that item.
			JSONObject g = null;
			// The loop leaves g at the last key, the most recently viewed goods; with no
			// footprints it stays null, and a fixed title and zero amounts are stored.
			for (String id : footmarksOf(user).keySet()) {
				g = goodsById.get(id);
			}
			// Orders go in newest first and always with o_type "2", so getOrder asking for another
			// o_type finds none.
			orders.add(0, row("user", user.getString("id"), "o_type", "2", "order_id", orderId,
					"goods_title", g == null ? "淘宝订单" : g.getString("goods_title"),
					"goods_price", g == null ? "0.00" : g.getString("goods_price"),
					"returnfb", g == null ? "0.00" : g.getString("returnfb"),
					"status", "待确认", "time", LocalDateTime.now().format(TIME)));
			return ok("订单提交成功", "");
		}));
		apis.put("getOrder", auth((p, user) -> {
			List<JSONObject> mine = filter(filter(orders, "user", user.getString("id")), "o_type", p.get("o_type"));
			return ok("ok", pickAll(page(mine, p), ORDER));
		}));
	}

	/**
	 * End of the running countdown in Unix seconds: the end of the current four-hour block, at
	 * least an hour ahead, read from System.currentTimeMillis() like the app's SystemTime.
	 */
	static long countdownEnd() {
		long now = System.currentTimeMillis() / 1000;
		return ((now + 3600) / 14400 + 1) * 14400;
	}

	private List<JSONObject> matchingGoods(Map<String, String> p) {
		// Every filter that given() accepts must hold: type and cid, and time_id too, are looked
		// for in the goods' type and cid arrays, dp_id must be equal, and the keyword must be a
		// trimmed, case-insensitive part of the title.
		String type = p.get("type"), cid = p.get("cid"), timeId = p.get("time_id"), dp = p.get("dp_id"), kw = p.get("keyword");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject g : goodsById.values()) {
			if ((given(type) && !g.getJSONArray("type").contains(type))
					|| (given(cid) && !g.getJSONArray("cid").contains(cid))
					|| (given(timeId) && !g.getJSONArray("cid").contains(timeId))
					|| (given(dp) && !dp.equals(g.getString("dp_id")))
					|| (given(kw) && !g.getString("goods_title").toLowerCase().contains(kw.trim().toLowerCase()))) {
				continue;
			}
			out.add(g);
		}
		return out;
	}

	/** An absent, empty or "0" filter matches everything. */
	static boolean given(String v) {
		return v != null && !v.isEmpty() && !v.equals("0");
	}

	/** Page p (default 1) of num or limit (default 20) rows. */
	static <T> List<T> page(List<T> rows, Map<String, String> p) {
		// num wins over limit: limit=10 and p=3 give rows 20 to 29. p below 1 counts as 1, a page
		// past the end is empty, and a non-number throws, which serve turns into a 500. The result
		// is a view of rows.
		int size = Integer.parseInt(p.getOrDefault("num", p.getOrDefault("limit", "20")));
		int from = (Math.max(1, Integer.parseInt(p.getOrDefault("p", "1"))) - 1) * size;
		return from >= rows.size() ? Collections.emptyList() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	/** The seed's rows of that name, the very objects kept in the seed (so changes stay). */
	private List<JSONObject> rows(String name) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : seed.getJSONArray(name)) {
			out.add((JSONObject) o);
		}
		return out;
	}

	static List<JSONObject> filter(List<JSONObject> rows, String key, String value) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : rows) {
			if (r.getString(key) != null && r.getString(key).equals(value)) {
				out.add(r);
			}
		}
		return out;
	}

	/** A row with the given keys of src that have a value. */
	static JSONObject pick(JSONObject src, String... keys) {
		// The true flag keeps insertion order, so keys come out in the order asked; values are the
		// source's own objects.
		JSONObject r = new JSONObject(true);
		for (String k : keys) {
			if (src.get(k) != null) {
				r.put(k, src.get(k));
			}
		}
		return r;
	}

	static JSONArray pickAll(List<JSONObject> rows, String... keys) {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows) {
			out.add(pick(r, keys));
		}
		return out;
	}

	static JSONObject row(Object... kv) {
		JSONObject r = new JSONObject(true);
		// Keys and values alternate: row("a", 1, "b", 2) gives {"a":1,"b":2} in that order.
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	static JSONObject ok(String msg, Object data) {
		return row("success", "1", "msg", msg, "data", data);
	}

	static JSONObject fail(String msg) {
		return row("success", "0", "msg", msg);
	}

	private Api auth(UserApi api) {
		return p -> {
			// A missing or unknown token fails before the endpoint runs, so wrapped endpoints
			// always get a user row.
			JSONObject user = tokens.get(p.get("token"));
			return user == null ? fail("请先登录") : api.call(p, user);
		};
	}

	private String newToken(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	private LinkedHashSet<String> likesOf(JSONObject user) {
		return likes.computeIfAbsent(user.getString("id"), k -> new LinkedHashSet<>());
	}

	private LinkedHashMap<String, String[]> footmarksOf(JSONObject user) {
		return footmarks.computeIfAbsent(user.getString("id"), k -> new LinkedHashMap<>());
	}

	/** md5 hex of the params' name+value pairs ("sign" left out), sorted, joined, plus KEY. */
	static String sign(Map<String, String> params) throws Exception {
		List<String> parts = new ArrayList<>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!e.getKey().equals("sign")) {
				parts.add(e.getKey() + e.getValue());
			}
		}
		Collections.sort(parts);
		byte[] digest = MessageDigest.getInstance("MD5").digest((String.join("", parts) + KEY).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// Image GETs are answered with a generated PNG named by the path minus its 5-character
			// prefix and 4-character suffix; everything else gets a JSON reply that keeps null
			// values.
			if (ex.getRequestMethod().equals("GET") && path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8",
					JSON.toJSONString(answer(ex, path.substring(1)), SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					JSON.toJSONString(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JSONObject answer(HttpExchange ex, String name) throws Exception {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		// Only form-encoded POSTs reach an endpoint; others, like unknown names below, get a fail
		// body with status 200.
		if (!ex.getRequestMethod().equals("POST") || type == null || !type.startsWith("application/x-www-form-urlencoded")) {
			return fail("请求方式错误");
		}
		Api api = apis.get(name);
		if (api == null) {
			return fail("接口不存在");
		}
		Map<String, String> params = new HashMap<>();
		// A pair without '=' becomes a key with an empty value, empty pairs as in "a=1&&b=2" are
		// skipped, and a repeated key keeps its last value.
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		// Every request must carry sign() of its other fields, so unsigned or altered ones are
		// refused before any endpoint runs.
		if (!sign(params).equals(params.get("sign"))) {
			return fail("签名错误");
		}
		// Handlers run on several pool threads and share plain HashMaps and the seed, so endpoint
		// calls take turns on this object's lock, the same lock png holds.
		synchronized (this) {
			return api.call(params);
		}
	}

	/** A small solid-colour PNG; the colour follows from the name. */
	private synchronized byte[] png(String name) throws IOException {
		byte[] bytes = pngs.get(name);
		if (bytes == null) {
			BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			// The hue is the low 16 bits of the name's hash over 65536, in [0, 1), so a name
			// always gets the same colour; each 120 by 120 image is built once and cached.
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			bytes = out.toByteArray();
			pngs.put(name, bytes);
		}
		return bytes;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The body's length goes out as Content-Length, so the headers are set before this call
		// and the whole body is written after it.
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
