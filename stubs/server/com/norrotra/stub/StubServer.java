/*
 * Stand-in backend for tests and the launcher: the server the app talks to (every endpoint the
 * app calls), on the JDK's com.sun.net.httpserver. Its state lives in memory, seeded from
 * stubs/server/seed.json; every reply is computed from that state and the request.
 * Start it from the project root (port 8080 unless given; it prints its address), with the classes
 * from the Maven build (target/test-classes) or from a plain javac, and org.json from android-all:
 *   J=$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
 *   javac -encoding UTF-8 -cp $J -d /tmp/stub stubs/server/com/norrotra/stub/StubServer.java
 *   java -cp /tmp/stub:$J com.norrotra.stub.StubServer 8080
 */
package com.norrotra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	/** Directory of seed.json and files/, relative to the working directory (the project root). */
	private static final Path DIR = Paths.get(System.getProperty("norrotra.stub.dir", "stubs/server"));
	private static final String[] PROFILE = {"real_name", "gender", "birthday", "height", "weight", "mobile",
			"telephone", "email", "address", "hobby", "hometown", "other", "history"};
	private static final String[] CONTACT = {"name", "age", "gender", "relation", "alarm", "mobile", "email",
			"address", "avatar", "remark"};
	private static final String[] GAIT = {"step_length", "step_speed", "step_frequency"};
	/** The endpoints that need a login (token), besides /common/welcome, /user/login and /common/push. */
	private static final Set<String> PATHS = new HashSet<>(Arrays.asList("/user/getuserinfo", "/user/supplyuserinfo",
			"/user/supplyUserMajor", "/user/supplyUserExtension", "/user/modifypassword", "/user/avatar", "/setting/get",
			"/setting/set", "/day/sleep", "/day/activity", "/day/step", "/day/rest", "/month/healthgrade", "/common/getPoint",
			"/position/track", "/position/alert", "/position/query", "/month/healthtrend", "/month/rest", "/month/adorn",
			"/month/activity", "/month/posture", "/month/sleep", "/relation/list", "/relation/add", "/relation/edit",
			"/relation/del", "/userfollow/addfollow", "/userfollow/cancelfollow", "/userfollow/myfollow", "/remind/list",
			"/remind/add", "/remind/edit", "/remind/del"));

	private final HttpServer mServer;
	private final ExecutorService mPool;
	private final ZoneId mZone = ZoneId.systemDefault();

	// The state; every access holds the lock of this object.
	private JSONObject mSeed;
	private LocalDate mToday;
	private String mVersion;
	private String mMinVersion;
	private final Map<String, JSONObject> mUsers = new LinkedHashMap<>();
	private final Map<String, String> mTokens = new HashMap<>();
	private final Map<String, byte[]> mUploads = new HashMap<>();
	private final Map<String, Map<LocalDate, JSONObject>> mDays = new HashMap<>();
	private int mNextId;
	private int mUploadCount;

	/** An error reply: {"success":"0","message":<text>}. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			super(message);
		}
	}

	private static class Upload {
		final String mName;
		final byte[] mData;

		Upload(String name, byte[] data) {
			mName = name;
			mData = data;
		}
	}

	private StubServer(int port) throws IOException {
		reset();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mPool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mPool);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts the server on 127.0.0.1 and the given port (0 = a free port), loaded from the seed. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String address() {
		return "http://" + host();
	}

	private String host() {
		return "127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mPool.shutdownNow();
	}

	/** Makes /common/welcome offer this latest version and minimum version (until reset). */
	public synchronized void setApp(String version, String minVersion) {
		mVersion = version;
		mMinVersion = minVersion;
	}

	/** Reloads the seed: users, tokens, uploads, contacts, follows, reminders and readings. */
	public synchronized void reset() {
		try {
			mSeed = new JSONObject(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8));
			mToday = LocalDate.now(mZone);
			JSONObject app = mSeed.getJSONObject("app");
			mVersion = app.getString("version");
			mMinVersion = app.getString("min_version");
			mUsers.clear();
			mTokens.clear();
			mUploads.clear();
			mDays.clear();
			mNextId = 0;
			long now = System.currentTimeMillis() / 1000;
			JSONArray users = mSeed.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = new JSONObject(users.getJSONObject(i).toString());
				for (String key : PROFILE) {
					if (!u.has(key))
						u.put(key, JSONObject.NULL);
				}
				if (!u.has("settings"))
					u.put("settings", o("image", 1, "alert", 1, "track", 1));
				JSONArray contacts = optArray(u, "contacts");
				for (int j = 0; j < contacts.length(); j++) {
					JSONObject c = contacts.getJSONObject(j);
					c.put("dateline", now - 86400L * (30 - j));
					mNextId = Math.max(mNextId, c.getInt("id"));
				}
				JSONArray reminds = optArray(u, "reminds");
				for (int j = 0; j < reminds.length(); j++) {
					JSONObject r = reminds.getJSONObject(j);
					r.put("date", mToday.plusDays(r.getInt("day")).toString());
					r.remove("day");
					mNextId = Math.max(mNextId, r.getInt("id"));
				}
				JSONArray push = optArray(u, "push");
				for (int j = 0; j < push.length(); j++) {
					JSONObject m = push.getJSONObject(j);
					m.put("dateline", epoch(mToday.plusDays(m.getInt("day")), minutes(m.getString("time"))));
				}
				mUsers.put(u.getString("code"), u);
			}
			JSONObject readings = mSeed.getJSONObject("readings");
			for (Iterator<String> it = readings.keys(); it.hasNext();) {
				String code = it.next();
				Map<LocalDate, JSONObject> days = new TreeMap<>();
				JSONArray list = readings.getJSONArray(code);
				for (int i = 0; i < list.length(); i++)
					days.put(mToday.plusDays(list.getJSONObject(i).getInt("d")), list.getJSONObject(i));
				mDays.put(code, days);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot load " + DIR.resolve("seed.json").toAbsolutePath(), e);
		}
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.address());
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring(7));
				return;
			}
			if (path.startsWith("/page/")) {
				servePage(ex, path.substring(6));
				return;
			}
			Map<String, String> params = new HashMap<>();
			Map<String, Upload> files = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(body, type, params, files);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			JSONObject reply;
			synchronized (this) {
				try {
					reply = dispatch(path, params, files);
				} catch (Fail f) {
					reply = o("success", "0", "message", f.getMessage());
				}
			}
			if (reply == null)
				send(ex, 404, "application/json; charset=utf-8", bytes(o("success", "0", "message", "接口不存在").toString()));
			else
				send(ex, 200, "application/json; charset=utf-8", bytes(reply.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", bytes("{\"success\":\"0\",\"message\":\"服务器错误\"}"));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (this) {
			data = mUploads.get(name);
		}
		if (data == null && !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..")) {
			Path file = DIR.resolve("files").resolve(name);
			if (Files.isRegularFile(file))
				data = Files.readAllBytes(file);
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, data);
	}

	private void servePage(HttpExchange ex, String name) throws IOException {
		JSONArray page;
		synchronized (this) {
			JSONObject pages = mSeed.optJSONObject("pages");
			page = pages == null ? null : pages.optJSONArray(name);
		}
		if (page == null) {
			send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
			return;
		}
		String title = html(page.optString(0)), text = html(page.optString(1));
		send(ex, 200, "text/html; charset=utf-8", bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>"));
	}

	private static void parseForm(String text, Map<String, String> params) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (!key.isEmpty())
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts become params; parts with a filename or a non-text Content-Type become uploads. */
	private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Upload> files) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find())
			return;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
			Matcher partType = Pattern.compile("(?i)content-type:\\s*([^\\s;]+)").matcher(headers);
			if (name.find()) {
				if (file.find())
					files.put(name.group(1), new Upload(file.group(1), data));
				else if (partType.find() && !partType.group(1).toLowerCase().startsWith("text/"))
					files.put(name.group(1), new Upload(name.group(1), data));
				else
					params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- dispatch

	private JSONObject dispatch(String path, Map<String, String> p, Map<String, Upload> files) throws Exception {
		switch (path) {
		case "/common/welcome":
			return welcome(p);
		case "/user/login":
			return login(p);
		case "/common/push":
			return push(p);
		default:
			break;
		}
		if (!PATHS.contains(path))
			return null;
		String me = mTokens.get(p.get("token"));
		JSONObject reply = null;
		if (me != null)
			reply = userCall(path, me, p, files);
		if (reply == null)
			reply = dataCall(path, me, p);
		return reply;
	}

	/** Endpoints acting on the logged-in user; null when the path is not one of them. */
	private JSONObject userCall(String path, String me, Map<String, String> p, Map<String, Upload> files) throws Exception {
		JSONObject u = mUsers.get(me);
		switch (path) {
		case "/user/supplyuserinfo":
			setProfile(u, p, new String[] {"real_name", "gender", "mobile", "height", "weight"}, true);
			u.put("new_user", 0);
			return ok("保存成功");
		case "/user/supplyUserMajor":
			setProfile(u, p, new String[] {"real_name", "gender", "birthday", "height", "weight", "mobile"}, true);
			return ok("保存成功");
		case "/user/supplyUserExtension":
			setProfile(u, p, new String[] {"telephone", "email", "address", "hobby", "hometown", "other", "history"}, false);
			return ok("保存成功");
		case "/user/modifypassword":
			if (!u.getString("password").equals(p.get("old_password")))
				throw new Fail("原密码错误");
			if (empty(p.get("new_password")))
				throw new Fail("新密码不能为空");
			u.put("password", p.get("new_password"));
			return ok("密码修改成功");
		case "/user/avatar":
			return avatar(me, u, files.get("avatar"));
		case "/setting/set":
			for (String key : new String[] {"image", "alert", "track"}) {
				String v = p.get(key);
				if (v != null && !v.equals("1") && !v.equals("-1"))
					throw new Fail("设置参数不正确");
			}
			for (String key : new String[] {"image", "alert", "track"}) {
				if (p.get(key) != null)
					u.getJSONObject("settings").put(key, Integer.parseInt(p.get(key)));
			}
			return settings(u, date(p));
		case "/setting/get":
			return settings(u, date(p));
		case "/userfollow/myfollow":
			JSONArray list = new JSONArray();
			for (String code : mUsers.keySet()) {
				JSONObject c = followContact(code, me);
				if (c != null)
					list.put(o("follow_id", c.getInt("id"), "follow_name", code, "follow_real_name", displayName(mUsers.get(code)),
							"follow_avatar", avatarUrl(mUsers.get(code))));
			}
			return tip(date(p)).put("myFollow", list);
		default:
			return null;
		}
	}

	/** Endpoints about the person `code` (the user or someone the user follows). */
	private JSONObject dataCall(String path, String me, Map<String, String> p) throws Exception {
		if (me == null)
			throw new Fail("登录已失效，请重新登录");
		String code = empty(p.get("code")) ? me : p.get("code").trim();
		if (!mUsers.containsKey(code))
			throw new Fail("用户不存在");
		if (!code.equals(me) && followContact(code, me) == null)
			throw new Fail("您没有查看该用户信息的权限");
		JSONObject u = mUsers.get(code);
		// a reminder's own date is no data date
		LocalDate d = path.equals("/remind/add") || path.equals("/remind/edit") ? mToday : date(p);
		switch (path) {
		case "/user/getuserinfo":
			JSONObject info = tip(d).put("name", code);
			for (String key : PROFILE)
				info.put(key, u.get(key));
			return info;
		case "/day/sleep":
			return daySleep(code, d);
		case "/day/activity":
			return dayActivity(code, d);
		case "/day/step":
			return dayStep(code, d);
		case "/day/rest":
			return dayRest(code, d);
		case "/common/getPoint":
			return points(tip(d), code, d);
		case "/position/track":
		case "/position/alert":
		case "/position/query":
			return positions(path.substring(10), code, d);
		case "/month/healthgrade":
		case "/month/healthtrend":
		case "/month/rest":
		case "/month/adorn":
		case "/month/activity":
		case "/month/posture":
		case "/month/sleep":
			return month(path.substring(7), code, d);
		case "/relation/list":
			return tip(d).put("list", contacts(u));
		case "/relation/add":
		case "/relation/edit":
			return saveContact(u, p, path.endsWith("add"));
		case "/relation/del":
			optArray(u, "contacts").remove(indexOf(optArray(u, "contacts"), p.get("id"), "联系人不存在"));
			return ok("删除成功").put("list", contacts(u));
		case "/userfollow/addfollow":
		case "/userfollow/cancelfollow":
			String id = empty(p.get("relation_id")) ? p.get("follow_id") : p.get("relation_id");
			JSONObject c = optArray(u, "contacts").getJSONObject(indexOf(optArray(u, "contacts"), id, "联系人不存在"));
			boolean add = path.endsWith("addfollow");
			c.put("follow", add ? 1 : 0);
			return ok(add ? "已允许该联系人关注" : "已取消关注").put("follow_id", c.getInt("id"));
		case "/remind/list":
			return tip(d).put("list", reminds(u));
		case "/remind/add":
		case "/remind/edit":
			return saveRemind(u, p, path.endsWith("add"));
		case "/remind/del":
			optArray(u, "reminds").remove(indexOf(optArray(u, "reminds"), p.get("id"), "提醒不存在"));
			return tip(d).put("list", reminds(u));
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- users

	private JSONObject welcome(Map<String, String> p) throws Exception {
		String v = p.get("version");
		String status = empty(v) ? "ok" : compareVersions(v, mMinVersion) < 0 ? "outdate" : compareVersions(v, mVersion) < 0 ? "new" : "ok";
		JSONObject app = mSeed.getJSONObject("app"), w = mSeed.getJSONObject("welcome");
		return tip(mToday).put("status", status).put("version", mVersion).put("desc", app.getString("desc"))
				.put("apk", address() + "/files/" + app.getString("apk")).put("knowledge", w.getString("knowledge"))
				.put("register", address() + "/page/" + w.getString("register"))
				.put("find_password", address() + "/page/" + w.getString("find_password"))
				.put("about_eban", address() + "/page/" + w.getString("about_eban"));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\D+"), y = b.trim().split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int n = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (m != n)
				return Integer.compare(m, n);
		}
		return 0;
	}

	private JSONObject login(Map<String, String> p) throws Exception {
		String code = p.get("name") == null ? "" : p.get("name").trim();
		if (code.isEmpty() || empty(p.get("password")))
			throw new Fail("请输入会员号和密码");
		JSONObject u = mUsers.get(code);
		if (u == null)
			throw new Fail("该会员号不存在");
		if (!u.getString("password").equals(p.get("password")))
			throw new Fail("密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, code);
		JSONObject ad = mSeed.getJSONObject("ad");
		JSONObject reply = ok("登录成功").put("token", token).put("code", code).put("name", displayName(u))
				.put("avatar", avatarUrl(u)).put("new_user", u.optInt("new_user"))
				.put("ad", o("address", host() + "/page/" + ad.getString("page"), "img", host() + "/files/" + ad.getString("img")));
		return points(reply, code, mToday.minusDays(1));
	}

	/** The newest push message of `code` (when the token's user may see it) or of the token's user. */
	private JSONObject push(Map<String, String> p) throws Exception {
		String me = mTokens.get(p.get("token"));
		String code = p.get("code");
		if (empty(code) || !mUsers.containsKey(code) || (me != null && !code.equals(me) && followContact(code, me) == null))
			code = me;
		if (code == null)
			throw new Fail("登录已失效，请重新登录");
		JSONObject newest = null;
		JSONArray push = optArray(mUsers.get(code), "push");
		for (int i = 0; i < push.length(); i++) {
			if (newest == null || push.getJSONObject(i).getLong("dateline") >= newest.getLong("dateline"))
				newest = push.getJSONObject(i);
		}
		if (newest == null)
			return o("success", "1", "message", "暂无新消息", "content", "", "dateline", 0);
		return o("success", "1", "message", newest.getString("message"), "content", newest.getString("content"),
				"dateline", newest.getLong("dateline"));
	}

	private void setProfile(JSONObject u, Map<String, String> p, String[] keys, boolean required) throws Exception {
		Map<String, Object> values = new LinkedHashMap<>();
		for (String key : keys) {
			String v = p.get(key) == null ? null : p.get(key).trim();
			if (empty(v)) {
				if (required)
					throw new Fail("必填信息不能为空，请重新输入");
				if (v != null)
					values.put(key, key.equals("history") ? "0" : JSONObject.NULL);
				continue;
			}
			switch (key) {
			case "gender":
				if (!v.equals("男") && !v.equals("女"))
					throw new Fail("性别只能是男或女");
				break;
			case "mobile":
				if (!v.matches("\\d{11}"))
					throw new Fail("手机号码不正确，请重新输入");
				for (JSONObject other : mUsers.values()) {
					if (other != u && v.equals(other.optString("mobile")))
						throw new Fail("该手机号码已被其他会员使用");
				}
				break;
			case "height":
			case "weight":
				if (!v.matches("\\d{1,3}(\\.\\d+)?") || Double.parseDouble(v) <= 0)
					throw new Fail(key.equals("height") ? "身高格式不正确" : "体重格式不正确");
				break;
			case "birthday":
				try {
					if (LocalDate.parse(v).isAfter(mToday))
						throw new Fail("出生日期不正确");
				} catch (RuntimeException e) {
					throw e instanceof Fail ? e : new Fail("出生日期格式不正确（yyyy-MM-dd）");
				}
				break;
			case "email":
				if (!v.contains("@"))
					throw new Fail("邮箱地址不正确，请重新输入");
				break;
			default:
				break;
			}
			values.put(key, v);
		}
		for (Map.Entry<String, Object> e : values.entrySet())
			u.put(e.getKey(), e.getValue());
	}

	private JSONObject avatar(String me, JSONObject u, Upload upload) throws Exception {
		if (upload == null || upload.mData.length == 0)
			throw new Fail("请选择要上传的头像图片");
		String lower = upload.mName.toLowerCase();
		boolean png = lower.endsWith(".png") || (upload.mData.length > 1 && upload.mData[0] == (byte) 0x89 && upload.mData[1] == 'P');
		String name = "avatar_" + me + "_" + (++mUploadCount) + (png ? ".png" : ".jpg");
		mUploads.put(name, upload.mData);
		u.put("avatar", name);
		return ok("头像上传成功").put("avatar", avatarUrl(u));
	}

	private JSONObject settings(JSONObject u, LocalDate d) throws Exception {
		JSONObject s = u.getJSONObject("settings");
		return tip(d).put("image", s.getInt("image")).put("alert", s.getInt("alert")).put("track", s.getInt("track"));
	}

	private static String displayName(JSONObject u) {
		String name = str(u, "real_name");
		return empty(name) ? u.optString("code") : name;
	}

	private String avatarUrl(JSONObject u) {
		String name = str(u, "avatar");
		return empty(name) ? "" : address() + "/files/" + name;
	}

	/** The contact of `code` that lets `viewer` follow it (viewer's mobile, follow 1), or null. */
	private JSONObject followContact(String code, String viewer) throws Exception {
		String mobile = str(mUsers.get(viewer), "mobile");
		JSONArray contacts = optArray(mUsers.get(code), "contacts");
		for (int i = 0; i < contacts.length() && !code.equals(viewer) && !empty(mobile); i++) {
			JSONObject c = contacts.getJSONObject(i);
			if (c.optInt("follow") == 1 && mobile.equals(c.optString("mobile")))
				return c;
		}
		return null;
	}

	// ---------------------------------------------------------------- contacts and reminders

	private static JSONArray contacts(JSONObject u) throws Exception {
		JSONArray list = new JSONArray(), contacts = optArray(u, "contacts");
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject c = contacts.getJSONObject(i), out = o("id", c.getInt("id"));
			for (String key : CONTACT)
				out.put(key, c.optString(key, ""));
			list.put(out.put("dateline", c.getLong("dateline")).put("follow", c.optInt("follow")));
		}
		return list;
	}

	private JSONObject saveContact(JSONObject u, Map<String, String> p, boolean add) throws Exception {
		JSONArray contacts = optArray(u, "contacts");
		JSONObject c = add ? o("id", mNextId + 1, "gender", "", "relation", "0", "alarm", "1", "follow", 0,
				"dateline", System.currentTimeMillis() / 1000) : contacts.getJSONObject(indexOf(contacts, p.get("id"), "联系人不存在"));
		String name = p.containsKey("name") ? p.get("name").trim() : c.optString("name");
		String mobile = p.containsKey("mobile") ? p.get("mobile").trim() : c.optString("mobile");
		if (name.isEmpty())
			throw new Fail("联系人姓名不能为空，请重新输入");
		if (!mobile.matches("\\d{11}"))
			throw new Fail("手机号码不正确，请重新输入");
		if (!empty(p.get("email")) && !p.get("email").contains("@"))
			throw new Fail("邮箱地址不正确，请重新输入");
		if (!empty(p.get("age")) && !p.get("age").trim().matches("\\d{1,3}"))
			throw new Fail("年龄不正确，请重新输入");
		for (String key : CONTACT) {
			if (p.containsKey(key))
				c.put(key, p.get(key).trim());
			else if (!add && !key.equals("avatar") && !key.equals("remark"))
				c.put(key, ""); // an edit carries the whole form: a field left out was cleared
		}
		if (add) {
			mNextId++;
			contacts.put(c);
		}
		return ok(add ? "添加成功" : "修改成功").put("id", c.getInt("id")).put("list", contacts(u));
	}

	/** Reminders sorted by time; date and time as epoch seconds (local midnight of the date, and date + time). */
	private JSONArray reminds(JSONObject u) throws Exception {
		List<JSONObject> sorted = new ArrayList<>();
		JSONArray reminds = optArray(u, "reminds");
		for (int i = 0; i < reminds.length(); i++)
			sorted.add(reminds.getJSONObject(i));
		sorted.sort((a, b) -> (a.optString("date") + a.optString("time") + String.format("%9d", a.optInt("id")))
				.compareTo(b.optString("date") + b.optString("time") + String.format("%9d", b.optInt("id"))));
		JSONArray list = new JSONArray();
		for (JSONObject r : sorted) {
			LocalDate d = LocalDate.parse(r.getString("date"));
			list.put(o("id", r.getInt("id"), "content", r.getString("content"), "date", epoch(d, 0),
					"time", epoch(d, minutes(r.getString("time"))), "type", r.getInt("type"), "repeat", r.getInt("repeat")));
		}
		return list;
	}

	private JSONObject saveRemind(JSONObject u, Map<String, String> p, boolean add) throws Exception {
		JSONArray reminds = optArray(u, "reminds");
		JSONObject r = add ? o("id", mNextId + 1, "type", 3, "repeat", 0)
				: reminds.getJSONObject(indexOf(reminds, p.get("id"), "提醒不存在"));
		JSONObject v = new JSONObject(r.toString());
		if (p.containsKey("content"))
			v.put("content", p.get("content").trim());
		if (v.optString("content").isEmpty())
			throw new Fail("提醒内容不能为空，请重新输入");
		try {
			if (p.containsKey("date") || add)
				v.put("date", LocalDate.parse(String.valueOf(p.get("date")).trim()).toString());
		} catch (RuntimeException e) {
			throw new Fail("提醒日期不正确（yyyy-MM-dd）");
		}
		try {
			if (p.containsKey("time") || add)
				v.put("time", LocalTime.parse(String.valueOf(p.get("time")).trim(), DateTimeFormatter.ofPattern("H:mm"))
						.format(DateTimeFormatter.ofPattern("HH:mm")));
		} catch (RuntimeException e) {
			throw new Fail("提醒时间不正确（HH:mm）");
		}
		v.put("type", range(p.get("type"), 0, 3, v.getInt("type"), "提醒类型不正确"));
		v.put("repeat", range(p.get("repeat"), 0, 4, v.getInt("repeat"), "重复方式不正确"));
		for (String key : new String[] {"content", "date", "time", "type", "repeat"})
			r.put(key, v.get(key));
		if (add) {
			mNextId++;
			reminds.put(r);
		}
		return ok(add ? "添加成功" : "修改成功").put("id", r.getInt("id")).put("list", reminds(u));
	}

	private static int range(String v, int min, int max, int dflt, String error) {
		if (empty(v))
			return dflt;
		try {
			int n = Integer.parseInt(v.trim());
			if (n >= min && n <= max)
				return n;
		} catch (NumberFormatException e) {
			// falls through to the error
		}
		throw new Fail(error);
	}

	private static int indexOf(JSONArray list, String id, String error) throws Exception {
		for (int i = 0; i < list.length() && !empty(id); i++) {
			if (String.valueOf(list.getJSONObject(i).getInt("id")).equals(id.trim()))
				return i;
		}
		throw new Fail(error);
	}

	// ---------------------------------------------------------------- day readings

	private JSONObject day(String code, LocalDate d) {
		Map<LocalDate, JSONObject> days = mDays.get(code);
		JSONObject day = days == null ? null : days.get(d);
		return day == null ? new JSONObject() : day;
	}

	/** {start minute relative to the day's midnight, sleep minutes, valid minutes}, or null. */
	private static int[] sleep(JSONObject day) throws Exception {
		JSONObject s = day.optJSONObject("sleep");
		if (s == null)
			return null;
		int start = minutes(s.getString("start"));
		if (start >= 720)
			start -= 1440;
		int total = 0, valid = 0;
		JSONArray stages = s.getJSONArray("stages");
		for (int i = 0; i < stages.length(); i++) {
			total += stages.getJSONArray(i).getInt(1);
			if (stages.getJSONArray(i).getInt(0) != 0)
				valid += stages.getJSONArray(i).getInt(1);
		}
		return new int[] {start, total, valid};
	}

	/** The day's rest segments {start minute, end minute, type}. */
	private static List<int[]> rest(JSONObject day) throws Exception {
		List<int[]> segs = new ArrayList<>();
		JSONArray rest = optArray(day, "rest");
		for (int i = 0; i < rest.length(); i++) {
			int end = i + 1 < rest.length() ? minutes(rest.getJSONArray(i + 1).getString(0)) : 1440;
			segs.add(new int[] {minutes(rest.getJSONArray(i).getString(0)), end, rest.getJSONArray(i).getInt(1)});
		}
		return segs;
	}

	/** Minutes per rest type 0..6, and at [7] the minutes worn (not type 0 "not worn" nor 6 "charging"). */
	private static int[] restTotals(List<int[]> segs) {
		int[] t = new int[8];
		for (int[] s : segs) {
			if (s[2] >= 0 && s[2] <= 6)
				t[s[2]] += s[1] - s[0];
			if (s[2] != 0 && s[2] != 6)
				t[7] += s[1] - s[0];
		}
		return t;
	}

	private JSONObject daySleep(String code, LocalDate d) throws Exception {
		JSONObject day = day(code, d), reply = tip(d);
		int[] s = sleep(day);
		JSONArray detail = new JSONArray();
		if (s == null) {
			return reply.put("total_sleep", o("start_sleep_time", 0, "sleep_time", 0, "wake_up_time", 0, "valid_sleep", 0))
					.put("detail_sleep", detail);
		}
		JSONArray stages = day.getJSONObject("sleep").getJSONArray("stages");
		int at = s[0];
		for (int i = 0; i < stages.length(); i++) {
			int end = at + stages.getJSONArray(i).getInt(1);
			detail.put(o("start_time", epoch(d, at), "end_time", epoch(d, end), "type", stages.getJSONArray(i).getInt(0)));
			at = end;
		}
		return reply.put("total_sleep", o("start_sleep_time", epoch(d, s[0]), "sleep_time", s[1],
				"wake_up_time", epoch(d, s[0] + s[1]), "valid_sleep", s[2])).put("detail_sleep", detail);
	}

	private JSONObject dayActivity(String code, LocalDate d) throws Exception {
		JSONObject a = day(code, d).optJSONObject("activity");
		JSONObject total = o("step_count", 0, "step_distance", 0, "sport_time", 0, "sport_heat", 0, "activity_time", 0, "activity_heat", 0);
		JSONArray detail = new JSONArray();
		if (a != null) {
			for (Iterator<String> it = total.keys(); it.hasNext();) {
				String key = it.next();
				total.put(key, a.getInt(key));
			}
			JSONArray hours = optArray(a, "detail");
			for (int i = 0; i < hours.length(); i++)
				detail.put(o("time", hours.getJSONArray(i).getInt(0), "heat", hours.getJSONArray(i).getInt(1)));
		}
		return tip(d).put("total_activity", total).put("detail_activity", detail);
	}

	/** step{...} of one day: the gait readings, the day's steps and its alert count. */
	private JSONObject step(String code, LocalDate d) throws Exception {
		JSONObject day = day(code, d), s = day.optJSONObject("step"), a = day.optJSONObject("activity");
		JSONObject step = o("step_length", 0, "step_speed", 0, "step_frequency", 0, "step_count", a == null ? 0 : a.getInt("step_count"),
				"fall_count", 0, "static_time", 0, "static_count", 0, "alarm_count", optArray(day, "alert").length());
		if (s != null) {
			for (String key : new String[] {"step_length", "step_speed", "step_frequency", "fall_count", "static_time", "static_count"})
				step.put(key, s.get(key));
		}
		return step;
	}

	private JSONObject dayStep(String code, LocalDate d) throws Exception {
		List<LocalDate> before = new ArrayList<>();
		for (LocalDate x = d.minusDays(30); x.isBefore(d); x = x.plusDays(1)) {
			if (day(code, x).has("step"))
				before.add(x);
		}
		return tip(d).put("step", step(code, d)).put("standard", mSeed.getJSONObject("standard")).put("average", gaitAverage(code, before));
	}

	/** Average step_length, step_speed, step_frequency and step_count over the given days. */
	private JSONObject gaitAverage(String code, List<LocalDate> days) throws Exception {
		double[] sum = new double[4];
		for (LocalDate x : days) {
			JSONObject s = step(code, x);
			for (int i = 0; i < 3; i++)
				sum[i] += s.getDouble(GAIT[i]);
			sum[3] += s.getInt("step_count");
		}
		int n = Math.max(1, days.size());
		return o("step_length", round(sum[0] / n, 1), "step_speed", round(sum[1] / n, 2), "step_frequency", round(sum[2] / n, 2),
				"step_count", Math.round(sum[3] / n));
	}

	private JSONObject dayRest(String code, LocalDate d) throws Exception {
		List<int[]> segs = rest(day(code, d));
		int[] t = restTotals(segs);
		JSONArray detail = new JSONArray();
		for (int i = 0; i < segs.size(); i++)
			detail.put(o("id", i + 1, "start_time", epoch(d, segs.get(i)[0]), "end_time", restEnd(d, segs.get(i)[1]), "type", segs.get(i)[2]));
		return tip(d).put("total_rest", o("total_static", t[3], "total_sleep", t[1] + t[2], "total_activity", t[4],
				"total_sport", t[5], "total_charge", t[6], "total_no_adorn", t[0])).put("detail_rest", detail);
	}

	/** A segment ending at 24:00 ends at 23:59:59 of its day, so that it stays on that day. */
	private long restEnd(LocalDate d, int minute) {
		return minute >= 1440 ? epoch(d.plusDays(1), 0) - 1 : epoch(d, minute);
	}

	/** {rest, activity, posture, sleep, day} points of a day, 0 where the day has no such readings. */
	private int[] points(String code, LocalDate d) throws Exception {
		JSONObject day = day(code, d);
		int[] p = new int[5];
		int n = 0;
		List<int[]> segs = rest(day);
		if (!segs.isEmpty()) {
			int[] t = restTotals(segs);
			p[0] = clamp(100 - Math.abs(t[1] + t[2] - 480) / 6.0 - Math.max(0, t[3] - 480) / 6.0 - t[0] / 20.0);
			n++;
		}
		JSONObject a = day.optJSONObject("activity");
		if (a != null) {
			p[1] = clamp(40 * Math.min(a.getInt("step_count") / 8000.0, 1) + 30 * Math.min(a.getInt("sport_time") / 30.0, 1)
					+ 30 * Math.min(a.getInt("activity_time") / 150.0, 1));
			n++;
		}
		if (day.has("step")) {
			JSONObject s = step(code, d), std = mSeed.getJSONObject("standard");
			int out = 0;
			for (String key : new String[] {"step_length", "step_speed", "step_frequency", "step_count"}) {
				if (s.getDouble(key) < std.getDouble("min_" + key) || s.getDouble(key) > std.getDouble("max_" + key))
					out++;
			}
			p[2] = clamp(100 - 10 * out - 20 * s.getInt("fall_count"));
			n++;
		}
		int[] s = sleep(day);
		if (s != null && s[1] > 0) {
			p[3] = clamp(60 * Math.min(s[2] / 450.0, 1) + 40.0 * s[2] / s[1]);
			n++;
		}
		p[4] = n == 0 ? 0 : Math.round((p[0] + p[1] + p[2] + p[3]) / (float) n);
		return p;
	}

	/** Adds the dashboard counters of day d (login and /common/getPoint). */
	private JSONObject points(JSONObject reply, String code, LocalDate d) throws Exception {
		int[] p = points(code, d);
		JSONObject day = day(code, d);
		return reply.put("alert", optArray(day, "alert").length()).put("rest_point", p[0]).put("activity_point", p[1])
				.put("posture_point", p[2]).put("sleep_point", p[3]).put("positin_query_count", optArray(day, "query").length());
	}

	/** /position/track (array track), /position/alert and /position/query (both array alert), newest first. */
	private JSONObject positions(String kind, String code, LocalDate d) throws Exception {
		JSONArray places = mSeed.getJSONArray("places"), src = optArray(day(code, d), kind), list = new JSONArray();
		for (int i = src.length() - 1; i >= 0; i--) {
			JSONArray e = src.getJSONArray(i);
			JSONArray place = places.getJSONArray(e.getInt(kind.equals("track") ? 1 : e.length() - 1));
			JSONObject item = o("type", e.getString(kind.equals("query") ? 2 : kind.equals("track") ? 2 : 1),
					"position", place.getString(0), "longitude", place.getDouble(1), "latitude", place.getDouble(2),
					"dateline", epoch(d, minutes(e.getString(0))));
			if (kind.equals("track"))
				item.put("precision", String.valueOf(e.getInt(3)));
			else
				item.put("person", kind.equals("query") ? e.getString(1) : displayName(mUsers.get(code)));
			list.put(item);
		}
		return tip(d).put(kind.equals("track") ? "track" : "alert", list);
	}

	// ---------------------------------------------------------------- month reports

	/** Days with readings of month ym, up to and including `upTo`. */
	private List<LocalDate> days(String code, YearMonth ym, LocalDate upTo) {
		List<LocalDate> list = new ArrayList<>();
		Map<LocalDate, JSONObject> days = mDays.get(code);
		for (LocalDate x = ym.atDay(1); days != null && !x.isAfter(ym.atEndOfMonth()) && !x.isAfter(upTo); x = x.plusDays(1)) {
			if (days.containsKey(x))
				list.add(x);
		}
		return list;
	}

	/** The seed's month figures of `code` for month ym (keyed by the offset from the current month), or null. */
	private JSONObject monthSeed(String code, YearMonth ym) {
		JSONObject months = mSeed.optJSONObject("months");
		JSONObject person = months == null ? null : months.optJSONObject(code);
		return person == null ? null : person.optJSONObject(String.valueOf(ChronoUnit.MONTHS.between(YearMonth.from(mToday), ym)));
	}

	private JSONObject month(String kind, String code, LocalDate d) throws Exception {
		YearMonth ym = YearMonth.from(d);
		List<LocalDate> cur = days(code, ym, d), prev = days(code, ym.minusMonths(1), d);
		JSONObject ms = monthSeed(code, ym), reply = tip(d);
		JSONArray list = new JSONArray();
		switch (kind) {
		case "healthgrade": {
			JSONObject pm = monthSeed(code, ym.minusMonths(1));
			JSONObject grade = o("point", ms != null ? ms.getInt("point") : (int) Math.round(average(code, cur, 4)),
					"youth", ms != null ? ms.getDouble("youth") : 0, "illness", ms != null ? ms.getInt("illness") : 0,
					"chronic_illness", ms != null ? ms.getInt("chronic_illness") : 0);
			return reply.put("grade", grade).put("pre_point", pm != null ? pm.getInt("point") : (int) Math.round(average(code, prev, 4)))
					.put("protect_level", ms != null ? ms.getString("protect_level") : "")
					.put("day_adorn", restTotals(rest(day(code, d)))[7]).put("day_point", points(code, d)[4]);
		}
		case "healthtrend": {
			double adorn = 0;
			int worn = 0;
			for (LocalDate x : cur) {
				int[] t = restTotals(rest(day(code, x)));
				if (t[7] > 0) {
					adorn += t[7];
					worn++;
				}
				list.put(o("point", points(code, x)[4], "day", x.getDayOfMonth(), "month", x.getMonthValue()));
			}
			return reply.put("health_trend", o("adorn_average", round(worn == 0 ? 0 : adorn / worn, 1))).put("point", list);
		}
		case "rest": {
			for (LocalDate x : cur) {
				for (int[] s : rest(day(code, x)))
					list.put(o("start_time", epoch(x, s[0]), "end_time", restEnd(x, s[1]), "day", x.getDayOfMonth(),
							"month", x.getMonthValue(), "type", s[2]));
			}
			double change = change(average(code, prev, 0), average(code, cur, 0));
			return reply.put("pre_month_rest", o("workrest_regularity", change,
					"workrest_regularity_result", result(ms, "rest", "作息评分", cur, prev, change))).put("rest", list);
		}
		case "adorn":
			for (LocalDate x : cur)
				list.put(o("month", x.getMonthValue(), "day", x.getDayOfMonth(), "adorn", restTotals(rest(day(code, x)))[7]));
			return reply.put("day_adorn", list);
		case "activity": {
			for (LocalDate x : cur)
				list.put(o("day", x.getDayOfMonth(), "month", x.getMonthValue(), "heat", heat(code, x)));
			double now = averageHeat(code, cur), before = averageHeat(code, prev), change = change(before, now);
			return reply.put("day_activity", list).put("day_count", ym.lengthOfMonth()).put("pre_month_heat", round(before, 1))
					.put("month_activity", o("heat_average", round(now, 1), "active_regularity", change,
							"active_regularity_result", result(ms, "active", "日均热量", cur, prev, change)));
		}
		case "posture": {
			List<LocalDate> gaitCur = withStep(code, cur), gaitPrev = withStep(code, prev);
			JSONObject std = mSeed.getJSONObject("standard"), now = gaitAverage(code, gaitCur);
			String length = gaitCur.isEmpty() ? "暂无数据" : now.getDouble("step_length") < std.getDouble("min_step_length") ? "步长偏短"
					: now.getDouble("step_length") > std.getDouble("max_step_length") ? "步长偏长" : "步长正常";
			StringBuilder notes = new StringBuilder();
			String[][] names = {{"step_speed", "步速偏慢", "步速偏快"}, {"step_frequency", "步频偏低", "步频偏高"}, {"step_count", "步数偏少", "步数偏多"}};
			for (String[] x : names) {
				if (!gaitCur.isEmpty() && now.getDouble(x[0]) < std.getDouble("min_" + x[0]))
					notes.append(notes.length() > 0 ? "，" : "").append(x[1]);
				if (!gaitCur.isEmpty() && now.getDouble(x[0]) > std.getDouble("max_" + x[0]))
					notes.append(notes.length() > 0 ? "，" : "").append(x[2]);
			}
			int falls = 0;
			for (LocalDate x : gaitCur)
				falls += step(code, x).getInt("fall_count");
			if (falls > 0)
				notes.append(notes.length() > 0 ? "；" : "").append("本月跌倒").append(falls).append("次，请注意防护");
			return reply.put("month_posture", now.put("step_length_abnormal_result", length))
					.put("pre_month_posture", gaitAverage(code, gaitPrev)).put("posture_result", notes.toString()).put("standard", std);
		}
		case "sleep": {
			double sum = 0, before = 0;
			int n = 0, m = 0;
			for (LocalDate x : cur) {
				int[] s = sleep(day(code, x));
				if (s != null) {
					list.put(o("month", x.getMonthValue(), "day", x.getDayOfMonth(), "total_sleep", s[1], "valid_sleep", s[2]));
					sum += s[2];
					n++;
				}
			}
			for (LocalDate x : prev) {
				int[] s = sleep(day(code, x));
				if (s != null) {
					before += s[2];
					m++;
				}
			}
			double now = n == 0 ? 0 : sum / n, pre = m == 0 ? 0 : before / m, change = change(pre, now);
			return reply.put("day_sleep", list).put("month_sleep", o("sleep_valid_average", round(now, 1), "sleep_regularity", change,
					"sleep_regularity_result", result(ms, "sleep", "有效睡眠", cur, prev, change))).put("pre_month_sleep", round(pre, 1));
		}
		default:
			return null;
		}
	}

	private List<LocalDate> withStep(String code, List<LocalDate> days) {
		List<LocalDate> list = new ArrayList<>();
		for (LocalDate x : days) {
			if (day(code, x).has("step"))
				list.add(x);
		}
		return list;
	}

	/** A day's heat: sport_heat + activity_heat. */
	private int heat(String code, LocalDate d) throws Exception {
		JSONObject a = day(code, d).optJSONObject("activity");
		return a == null ? 0 : a.getInt("sport_heat") + a.getInt("activity_heat");
	}

	private double averageHeat(String code, List<LocalDate> days) throws Exception {
		double sum = 0;
		int n = 0;
		for (LocalDate x : days) {
			if (day(code, x).has("activity")) {
				sum += heat(code, x);
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	/** Average of points(...)[index] over the days that have that kind of reading. */
	private double average(String code, List<LocalDate> days, int index) throws Exception {
		double sum = 0;
		int n = 0;
		for (LocalDate x : days) {
			int[] p = points(code, x);
			if (p[index] > 0) {
				sum += p[index];
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	/** Change in percent from `before` to `now`, one decimal; 0 when either is missing. */
	private static double change(double before, double now) {
		return before <= 0 || now <= 0 ? 0 : round((now - before) * 100 / before, 1);
	}

	/** The seed's assessment of the month (months.<code>.<offset>.<key>) plus the change against the month before. */
	private static String result(JSONObject ms, String key, String what, List<LocalDate> cur, List<LocalDate> prev, double change) {
		if (cur.isEmpty())
			return "本月暂无数据";
		String text = ms != null && ms.has(key) ? ms.optString(key) + "，" : "";
		if (prev.isEmpty())
			return text + "上月暂无数据";
		if (change == 0)
			return text + what + "与上月基本持平";
		return text + what + "较上月" + (change > 0 ? "提高" : "降低") + Math.abs(change) + "%";
	}

	// ---------------------------------------------------------------- helpers

	private LocalDate date(Map<String, String> p) {
		String v = p.get("date");
		if (empty(v))
			return mToday.minusDays(1);
		try {
			return LocalDate.parse(v.trim());
		} catch (RuntimeException e) {
			throw new Fail("日期格式不正确（yyyy-MM-dd）");
		}
	}

	/** Epoch seconds of `minute` minutes after the local midnight of d (negative = the evening before). */
	private long epoch(LocalDate d, int minute) {
		return d.atStartOfDay().plusMinutes(minute).atZone(mZone).toEpochSecond();
	}

	private static int minutes(String hhmm) {
		String[] a = hhmm.trim().split(":");
		return Integer.parseInt(a[0]) * 60 + Integer.parseInt(a[1]);
	}

	/** A success reply whose message is the seed's health tip for date d. */
	private JSONObject tip(LocalDate d) throws Exception {
		JSONArray tips = mSeed.getJSONArray("tips");
		return ok(tips.getString(Math.floorMod(d.toEpochDay(), tips.length())));
	}

	private static JSONObject ok(String message) throws Exception {
		return o("success", "1", "message", message);
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONArray optArray(JSONObject o, String key) throws JSONException {
		if (!(o.opt(key) instanceof JSONArray))
			o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	private static String str(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int clamp(double v) {
		return (int) Math.max(0, Math.min(100, Math.round(v)));
	}

	private static double round(double v, int digits) {
		double f = Math.pow(10, digits);
		return Math.round(v * f) / f;
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
