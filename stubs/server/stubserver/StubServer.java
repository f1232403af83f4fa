/*
 * Stand-in for the app's backend, which can't be had here (JDK com.sun.net.httpserver only). On the loopback address,
 * port 80: .../ajax/MbpRequest.do (compact XML for CommonService/HandXml), .../ajax/UploadFileRequest.do (work uploads
 * in blocks), images and media files for the image hosts; port 443 (self-signed certificate made with keytool): the
 * Weibo API (/2/..., /oauth2/authorize). stubs/hosts points every host of the app here. Editorial content is read at
 * start from stubs/server/data.txt (or -Dstubserver.data=FILE), images from img/ beside it; accounts, comments, votes,
 * uploads and the other records live in memory while it runs. Start alone: java stubs/server/stubserver/StubServer.java
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	private static final String IMG = "http://img.radio.example/", MEDIA = "http://s.media.example/";
	private static final char[] PW = "stubserver".toCharArray();
	private static HttpServer http, https;
	private static File dir;
	private static final Map<String, List<Map<String, String>>> db = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
	private static final Map<String, byte[]> files = new HashMap<>();
	private static final Map<String, TreeMap<Integer, byte[]>> blocks = new HashMap<>();
	private static final Random rnd = new Random();
	private static int seq = 1000;
	private static final List<Map<String, String>> NONE = Collections.emptyList();

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on ports 80 and 443 of the loopback address, data " + dir);
	}

	/** Starts both ports with the content of the data file and an empty store. */
	public static synchronized void start() throws Exception {
		if (http != null)
			return;
		File data = new File(System.getProperty("stubserver.data", "stubs/server/data.txt")).getAbsoluteFile();
		dir = data.getParentFile();
		db.clear();
		codes.clear();
		tokens.clear();
		files.clear();
		blocks.clear();
		load(data);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl()));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
		https = s;
		for (HttpServer h : new HttpServer[] { http, https }) {
			h.createContext("/", StubServer::handle);
			h.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			h.start();
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = https = null;
		}
	}

	/** The SMS code last made for a phone (registration or password reset), or null. */
	public static synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	/** An uploaded or joined file, by its path or its name (e.g. "uuid.mp3"), or null. */
	public static synchronized byte[] file(String name) {
		for (Map.Entry<String, byte[]> e : files.entrySet())
			if (e.getKey().equals(name) || e.getKey().endsWith("/" + name))
				return e.getValue();
		return null;
	}

	/** A copy of a table: data tables, "customer", "works", "comment", "follow", "wcomment", or a record table named by its cls key (e.g. "SendNotifi_add", "Tip/add"). */
	public static synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : t(table))
			l.add(new LinkedHashMap<>(r));
		return l;
	}

	private static SSLContext ssl() throws Exception {
		File ks = new File(System.getProperty("java.io.tmpdir"), "stubserver-weibo.p12");
		if (!ks.isFile()) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "weibo",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.weibo.com", "-ext",
					"SAN=dns:api.weibo.com", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "stubserver",
					"-keypass", "stubserver").inheritIO().start();
			if (p.waitFor() != 0)
				throw new IOException("keytool failed");
		}
		KeyStore k = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			k.load(in, PW);
		}
		KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		f.init(k, PW);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(f.getKeyManagers(), null, null);
		return c;
	}

	private static void load(File f) throws IOException {
		List<Map<String, String>> cur = null;
		String[] head = null;
		for (String l : Files.readAllLines(f.toPath(), UTF_8)) {
			if (l.isEmpty() || l.startsWith("#"))
				continue;
			if (l.startsWith("[")) {
				cur = t(l.substring(1, l.length() - 1));
				head = null;
			} else if (head == null) {
				head = l.split("\\|", -1);
			} else {
				String[] v = l.split("\\|", -1);
				Map<String, String> r = new LinkedHashMap<>();
				for (int i = 0; i < head.length; i++)
					r.put(head[i], i < v.length ? v[i] : "");
				cur.add(r);
			}
		}
	}

	private static class R {
		final int status;
		final String type, loc;
		final byte[] body;

		R(int status, String type, Object body, String loc) {
			this.status = status;
			this.type = type;
			this.body = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
			this.loc = loc;
		}
	}

	private static void handle(HttpExchange x) throws IOException {
		R r;
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			InputStream in = x.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				o.write(buf, 0, n);
			String path = x.getRequestURI().getPath(), ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> p = form(x.getRequestURI().getRawQuery());
			Map<String, byte[]> parts = new LinkedHashMap<>();
			if (ct.startsWith("multipart/"))
				multipart(o.toByteArray(), ct, p, parts);
			else if (ct.matches("(application/octet-stream|image/|audio/|video/).*"))
				parts.put("file", o.toByteArray());
			else
				p.putAll(form(o.toString("UTF-8")));
			synchronized (StubServer.class) {
				if (path.endsWith("/MbpRequest.do"))
					r = new R(200, "text/xml; charset=utf-8", mbp(p), null);
				else if (path.endsWith("/UploadFileRequest.do"))
					r = new R(200, "text/plain", upload(p, parts), null);
				else if (path.startsWith("/oauth2/authorize"))
					r = authorize(p);
				else if (path.startsWith("/2/"))
					r = weibo(path, p, x.getRequestHeaders().getFirst("Authorization"));
				else
					r = serve(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new R(500, "text/plain", String.valueOf(e), null);
		}
		Headers h = x.getResponseHeaders();
		h.set("Content-Type", r.type);
		if (r.loc != null)
			h.set("Location", r.loc);
		x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		x.getResponseBody().write(r.body);
		x.close();
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty()) {
					int i = kv.indexOf('=');
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
		return m;
	}

	private static void multipart(byte[] in, String ct, Map<String, String> p, Map<String, byte[]> parts) {
		String b = "--" + ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(in, ISO_8859_1).split(Pattern.quote(b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), body = part.substring(h + 4);
			if (body.endsWith("\r\n"))
				body = body.substring(0, body.length() - 2);
			String name = attr(head, "name"), fn = attr(head, "filename");
			if (fn != null || Arrays.asList("file", "data", "block").contains(name)) {
				parts.put(name, body.getBytes(ISO_8859_1));
				if (fn != null)
					p.putIfAbsent("filename", fn);
			} else if (name != null)
				p.put(name, new String(body.getBytes(ISO_8859_1), UTF_8));
		}
	}

	private static String attr(String head, String a) {
		Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---- the store

	private static List<Map<String, String>> t(String name) {
		return db.computeIfAbsent(name, n -> new ArrayList<>());
	}

	private static Map<String, String> row(Object... kv) {
		return copy(new LinkedHashMap<>(), kv);
	}

	private static Map<String, String> copy(Map<String, String> r, Object... kv) {
		Map<String, String> m = new LinkedHashMap<>(r);
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1] == null ? null : kv[i + 1].toString());
		return m;
	}

	/** Rows of a table whose key equals v (all rows when v is null). */
	private static List<Map<String, String>> where(String table, String key, String v) {
		return t(table).stream().filter(r -> v == null || v.equals(r.get(key))).collect(Collectors.toList());
	}

	private static Map<String, String> find(String table, String key, String v) {
		List<Map<String, String>> l = v == null ? NONE : where(table, key, v);
		return l.isEmpty() ? null : l.get(0);
	}

	private static <T> List<T> map(List<Map<String, String>> l, java.util.function.Function<Map<String, String>, T> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}

	/** Newest first by a text key; rows added later come first among equals. */
	private static List<Map<String, String>> desc(List<Map<String, String>> l, String key) {
		List<Map<String, String>> c = new ArrayList<>(l);
		Collections.reverse(c);
		c.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault(key, "")).reversed());
		return c;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static long count(String table, Predicate<Map<String, String>> f) {
		return t(table).stream().filter(f).count();
	}

	private static String now(String f) {
		return new SimpleDateFormat(f).format(new java.util.Date());
	}

	private static String abs(String host, String v) {
		return v == null || v.isEmpty() || v.startsWith("http") ? v : host + v;
	}

	// ---- MbpRequest.do

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String xml(int code, String msg, List<Map<String, String>> rows, int total) {
		StringBuilder b = new StringBuilder("<result><rtn><code>" + code + "</code><message>" + esc(msg) + "</message><totalCount>" + total + "</totalCount></rtn>");
		for (Map<String, String> r : rows) {
			b.append("<obj>");
			r.forEach((k, v) -> {
				if (v != null && !v.isEmpty() && !k.startsWith("_"))
					b.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>');
			});
			b.append("</obj>");
		}
		return b.append("</result>").toString();
	}

	private static String ok(List<Map<String, String>> rows) {
		return xml(100, "成功", rows, rows.size());
	}

	private static String ok(Map<String, String> row) {
		return ok(Collections.singletonList(row));
	}

	private static String err(String msg) {
		return xml(200, msg, NONE, 0);
	}

	/** One page: page (1-based) and step (10 with page), or beginNum and step; no step = all rows. */
	private static String page(List<Map<String, String>> l, Map<String, String> p) {
		int n = l.size(), size = p.containsKey("step") ? num(p.get("step")) : p.containsKey("page") ? 10 : n;
		int from = Math.max(0, Math.min(n, p.containsKey("page") ? (num(p.get("page")) - 1) * size : num(p.getOrDefault("beginNum", "0"))));
		List<Map<String, String>> s = l.subList(from, Math.min(n, from + size));
		return xml(100, "成功", s, s.isEmpty() ? 0 : n);
	}

	private static String mbp(Map<String, String> p) {
		String cls = p.getOrDefault("cls", ""), k = cls.contains("_") ? cls : cls + "/" + p.get("method");
		String cid = p.get("customerID") != null && !p.get("customerID").isEmpty() ? p.get("customerID") : p.get("customerId");
		Map<String, String> me = find("customer", "customerID", cid), w;
		String ph = p.getOrDefault("username", "");
		switch (k) {
		case "Customer/login":
			Map<String, String> c = find("customer", "_phone", p.get("customer"));
			if (c == null || !c.get("_pw").equals(p.get("password")))
				return err("账号或密码错误");
			return ok(row("customerID", c.get("customerID"), "accessToken", c.get("accessToken"), "weiboShareId", c.get("weiboShareId"), "uid", c.get("uid")));
		case "Customer_register":
		case "Customer_findPassword":
			boolean known = find("customer", "_phone", ph) != null;
			if (ph.isEmpty() || known == k.equals("Customer_register"))
				return err(ph.isEmpty() ? "请输入手机号" : known ? "该手机号已注册" : "该手机号尚未注册");
			codes.put(ph, String.format("%06d", rnd.nextInt(1000000)));
			System.out.println("SMS to " + ph + ": " + codes.get(ph));
			return xml(100, "验证码已发送", NONE, 0);
		case "Customer_completeRegisterNew":
		case "Customer_resetPassword":
			boolean reg = k.equals("Customer_completeRegisterNew");
			Map<String, String> u = find("customer", "_phone", ph);
			if (!p.getOrDefault(reg ? "smsCode" : "activeCode", "").trim().equals(codes.get(ph)))
				return err("验证码错误");
			if (reg == (u != null))
				return err(reg ? "该手机号已注册" : "该手机号尚未注册");
			codes.remove(ph);
			if (!reg) {
				u.put("_pw", p.get("password"));
				return ok(NONE);
			}
			String id = "" + ++seq;
			t("customer").add(row("customerID", id, "customerName", p.get("customerName"), "_phone", ph, "_pw", p.get("password"), "score", 0));
			return ok(row("customerId", id));
		case "Customer/updatePassword":
			if (me == null || !me.get("_pw").equals(p.get("oldPassword")))
				return err(me == null ? "请先登录" : "原密码错误");
			me.put("_pw", p.get("password"));
			return ok(NONE);
		case "Customer/detail":
			if (me == null)
				return err("用户不存在");
			return ok(row("customerID", cid, "gradeImg", "grade.jpg", "score", me.get("score"), "customerName", me.get("customerName"),
					"accessToken", me.get("accessToken"), "sinaWeiboNum", me.get("uid") == null ? 0 : 1));
		case "Weibo/queryBindInfor":
		case "Weibo_queryBindInfo":
			return ok(me == null || me.get("uid") == null ? NONE
					: Collections.singletonList(row("customerID", cid, "accessToken", me.get("accessToken"), "uid", me.get("uid"), "weiboShareId", me.get("weiboShareId"))));
		case "Weibo/bindAccount":
			String tok = p.getOrDefault("accessToken", p.get("access_token")), wuid = tokens.get(tok);
			if (me == null || wuid == null)
				return err("绑定失败");
			me.putAll(row("accessToken", tok, "uid", wuid, "weiboShareId", wuid));
			return ok(NONE);
		case "Weibo/unbindAccount":
			if (me != null)
				me.keySet().removeAll(Arrays.asList("accessToken", "uid", "weiboShareId"));
			return ok(NONE);
		case "Customer/share":
			if (me != null)
				me.put("score", "" + (num(me.get("score")) + 1));
		case "Feedback_add":
		case "InstallRecords_addAndroid":
		case "SendNotifi_add":
		case "Tip/add":
		case "Tip/tigLaunchIntegral":
		case "CustomerVisit/visitVideo":
		case "CustomerVisit/endVisitVideo":
		case "CustomerVisit_updateLastVisit":
		case "CustomerVisit_uploadLog":
		case "CustomerVisit_pageView":
		case "Advertisement_addsClick":
		case "Advertisement/innerAdsAddClick":
		case "WeiboOperate/attention":
		case "WeiboOperate/commit":
		case "WeiboOperate/transmit":
			t(k).add(copy(p, "time", now("yyyy-MM-dd HH:mm:ss")));
			if (k.equals("Feedback_add"))
				return ok(row("score", me == null ? "0" : me.get("score")));
			return k.startsWith("Install") ? ok(new ArrayList<>(t("app"))) : ok(NONE);
		case "Advertisement_list":
			List<Map<String, String>> ads = where("ad", "pos", p.get("position"));
			ads.sort(Comparator.comparingInt(r -> num(r.get("orders"))));
			return ok(ads);
		case "Announcement_queryNewAnnouncementList":
			return page(map(desc(where("announcement", "type", p.get("type")), "createTime"), r -> copy(r, "imgUrl", abs(IMG, r.get("imgUrl")))), p);
		case "Broadcast_nowList02":
		case "Broadcast_fullList42":
			return ok(broadcast(p.getOrDefault("channelName", "sdjjpd98"), k.endsWith("42"), cid));
		case "Column/list":
			return ok(map(where("column", "columnType", p.get("columnType")), StubServer::col));
		case "Column/detail":
			Map<String, String> col = find("column", "columnID", p.get("columnID"));
			if (col == null)
				return err("栏目不存在");
			StringBuilder names = new StringBuilder(), urls = new StringBuilder();
			for (String h : col.get("hosts").split(",")) {
				Map<String, String> host = find("host", "presenterID", h);
				if (host != null) {
					names.append(names.length() > 0 ? "、" : "").append(host.get("presenterName"));
					urls.append(h).append('_').append(host.get("presenterImage"));
				}
			}
			return ok(copy(col(col), "host", names, "host_url", urls));
		case "Audio_getColumnAudioList42":
		case "Audio_getVideoListByMonth42":
			String month = k.contains("Month") ? p.getOrDefault("month", "") : "";
			return page(map(desc(where("audio", "columnID", p.get("columnID")), "playTime"), StubServer::audio).stream()
					.filter(r -> r.get("playTime").startsWith(month)).collect(Collectors.toList()), p);
		case "Audio_getMonthList42":
			return ok(map(desc(where("audio", "columnID", p.get("columnID")), "playTime"), r -> r.get("playTime").substring(0, 7))
					.stream().distinct().map(m -> row("month", m)).collect(Collectors.toList()));
		case "Audio_view":
			Map<String, String> a = find("audio", "audioId", p.get("audioId"));
			return a == null ? err("节目不存在") : ok(audio(a));
		case "Search_audioResultList":
			String kw = p.getOrDefault("content", "").trim();
			if (!kw.isEmpty()) {
				Map<String, String> hot = find("hot", "content", kw);
				if (hot == null)
					t("hot").add(hot = row("content", kw, "hotGrade", 0));
				hot.put("hotGrade", "" + (num(hot.get("hotGrade")) + 1));
			}
			return page(map(desc(t("audio"), "playTime"), StubServer::audio).stream()
					.filter(r -> r.get("audioName").contains(kw) || r.get("sonTypeString").contains(kw)).collect(Collectors.toList()), p);
		case "Hot_list":
			List<Map<String, String>> hots = new ArrayList<>(t("hot"));
			hots.sort(Comparator.comparingInt((Map<String, String> r) -> num(r.get("hotGrade"))).reversed());
			return ok(hots.subList(0, Math.min(10, hots.size())));
		case "Home_recommendList":
			List<Map<String, String>> rec = map(t("column"), r -> row("recommendType", r.get("columnType"), "programName", r.get("columnName"),
					"programId", r.get("columnID"), "programImg", r.get("imgURL"), "content", r.get("description")));
			rec.addAll(map(t("host"), r -> row("recommendType", "host", "programName", r.get("presenterName"), "programId", r.get("presenterID"),
					"programImg", r.get("presenterImage"), "content", r.get("introduction"))));
			return page(rec.stream().filter(r -> p.get("recommendType") == null || p.get("recommendType").equals(r.get("recommendType")))
					.collect(Collectors.toList()), p);
		case "Host/list":
			return page(map(t("host"), StubServer::host), p);
		case "Host/detail":
			Map<String, String> hd = find("host", "presenterID", p.get("presenterID"));
			return hd == null ? err("主播不存在") : ok(host(hd));
		case "ChannelWeibo/list":
			return page(map(desc(t("post").stream().filter(r -> !"user".equals(acc(r.get("offcialID")).get("official")))
					.collect(Collectors.toList()), "createdTime"), StubServer::post), p);
		case "PresenterWeibo/list":
			return page(map(desc(where("post", "offcialID", p.get("weiboAccount")), "createdTime"), StubServer::post), p);
		case "OfficialWeibo/list":
			return page(map(where("account", "official", "1"), r -> copy(r, "profileImageURL", abs(IMG, r.get("profileImageURL")),
					"followersCount", followers(r.get("offcialID")))), p);
		case "WapMenu_list":
			return page(t("wapmenu"), p);
		case "Activity_list02":
			return page(map(where("activity", "status", p.get("status")), StubServer::act), p);
		case "Activity_detail":
			Map<String, String> act = find("activity", "pkActiveId", p.get("pkActiveId"));
			return act == null ? err("活动不存在") : ok(act(act));
		case "Works_list":
			String type = p.getOrDefault("type", "latest");
			List<Map<String, String>> ws = t("works").stream().filter(r -> r.get("pkActiveId").equals(p.get("pkActiveId"))
					&& "examineYes".equals(r.get("status")) && (!type.equals("prize") || "1".equals(r.get("prize")))).collect(Collectors.toList());
			ws = desc(ws, "createTime");
			if (type.equals("hot"))
				ws.sort(Comparator.comparingInt((Map<String, String> r) -> num(r.get("supportNum"))).reversed());
			return page(map(ws, StubServer::work), p);
		case "Works_detail":
			List<Map<String, String>> wd = new ArrayList<>();
			for (String i : p.getOrDefault("worksId", "").split(","))
				if ((w = find("works", "worksId", i)) != null)
					wd.add(work(w));
			return ok(wd);
		case "Works_add":
			Map<String, String> av = find("activity", "pkActiveId", p.get("pkActiveId"));
			if (av == null)
				return err("活动不存在");
			String wid = "pass".equals(av.get("status")) || av.get("endTime").compareTo(now("yyyy-MM-dd")) < 0 ? "-2"
					: count("works", r -> r.get("pkActiveId").equals(av.get("pkActiveId")) && Objects.equals(r.get("worksName"), p.get("worksName"))) > 0 ? "-1" : "" + ++seq;
			if (!wid.startsWith("-"))
				t("works").add(row("worksId", wid, "pkActiveId", av.get("pkActiveId"), "worksType", p.get("worksType"), "worksName", p.get("worksName"),
						"img", p.get("img"), "worksUrl", "", "runTime", p.get("fileSize"), "createTime", now("yyyy-MM-dd HH:mm:ss"), "supportNum", 0,
						"playCount", 0, "workWidth", p.get("workWidth"), "workHeight", p.get("workHeight"), "status", "uploading", "prize", 0, "customerId", cid));
			return ok(row("worksId", wid));
		case "Works_update":
			if ((w = find("works", "worksId", p.get("worksId"))) != null)
				w.put("status", "uploading");
			return ok(NONE);
		case "Works_getUrl":
			w = find("works", "worksId", p.get("worksId"));
			if (w == null || w.get("worksUrl").isEmpty())
				return err("作品暂时不能播放");
			w.put("playCount", "" + (num(w.get("playCount")) + 1));
			return ok(row("worksUrl", abs(MEDIA, w.get("worksUrl"))));
		case "Works_supportWorks":
			String wi = p.get("worksId"), voter = me != null ? cid : "v" + p.get("virtualId");
			w = find("works", "worksId", wi);
			if (w == null || count("vote", r -> r.get("worksId").equals(wi) && r.get("voter").equals(voter)) > 0)
				return err(w == null ? "作品不存在" : "您已经投过票了");
			t("vote").add(row("worksId", wi, "voter", voter));
			w.put("supportNum", "" + (num(w.get("supportNum")) + 1));
			return ok(row("supportNum", w.get("supportNum"), "worksId", wi));
		case "Commit_add":
			if (me == null || p.getOrDefault("content", "").trim().isEmpty())
				return err(me == null ? "请先登录" : "评论内容不能为空");
			Map<String, String> cm = row("customerCommitId", ++seq, "customerName", me.get("customerName"), "gradeName", "普通听友",
					"createTime", now("yyyy-MM-dd HH:mm:ss"), "content", p.get("content"), "sex", "", "customerId", cid, "type", p.get("programType"),
					"programType", p.get("programType"), "programId", p.get("programId"), "status", "publish");
			t("comment").add(cm);
			return xml(100, "评论成功", Collections.singletonList(cm), 1);
		case "Commit_pkList":
			return page(desc(t("comment").stream().filter(r -> Objects.equals(r.get("programId"), p.get("programId"))
					&& (p.get("programType") == null || p.get("programType").equals(r.get("programType")))).collect(Collectors.toList()), "createTime"), p);
		default:
			return err("未知请求 " + k);
		}
	}

	/** Today's schedule of a channel ("HH:mm"), or only the programme on now and the next one (the first again at 24:00); "order" marks the customer's reservations (Tip/add). */
	private static List<Map<String, String>> broadcast(String ch, boolean full, String cid) {
		List<Map<String, String>> s = where("broadcast", "channel", ch), out = new ArrayList<>();
		s.sort(Comparator.comparing((Map<String, String> r) -> r.get("time")));
		java.util.Calendar c = java.util.Calendar.getInstance();
		String now = now("HH:mm");
		c.add(java.util.Calendar.MINUTE, 15);
		String soon = new SimpleDateFormat("HH:mm").format(c.getTime());
		int cur = -1;
		for (int i = 0; i < s.size(); i++)
			if (s.get(i).get("time").compareTo(now) <= 0)
				cur = i;
		for (int i = 0; i < s.size(); i++) {
			Map<String, String> b = s.get(i);
			String id = "" + (t("broadcast").indexOf(b) + 1), on = "" + (i == cur), order = i <= cur || b.get("time").compareTo(soon) <= 0 ? "cannot"
					: count("Tip/add", r -> id.equals(r.get("programId")) && Objects.equals(cid, r.get("customerId"))) > 0 ? "order" : "can";
			if (full)
				out.add(row("broadcastProgramRealationId", id, "liveTime", b.get("time"), "programName", b.get("name"), "isNowPlay", on, "orderStatus", order));
			else if (i == cur || i == cur + 1 || cur == s.size() - 1 && i == 0)
				out.add(row("BroadcastID", id, "playTime", i < cur ? "24:00" : b.get("time"), "BroadcastName", b.get("name"), "isNowPlay", on,
						"orderStatus", order, "liveUrl", "http://media.example/live/" + ch + ".mp3"));
		}
		if (!full && out.size() == 2 && "24:00".equals(out.get(0).get("playTime")))
			Collections.reverse(out);
		return out;
	}

	private static Map<String, String> col(Map<String, String> c) {
		return copy(c, "type", c.get("columnType"), "updateTime", desc(where("audio", "columnID", c.get("columnID")), "playTime").stream()
				.map(r -> r.get("playTime")).findFirst().orElse(""));
	}

	private static Map<String, String> audio(Map<String, String> a) {
		Map<String, String> c = find("column", "columnID", a.get("columnID"));
		return copy(a, "audioUrl", "http://media.example/audio/" + a.get("audioId") + ".mp3", "isMonth", c.get("isMonth"), "columnName",
				c.get("columnName"), "sonType", c.get("columnID"), "sonTypeString", c.get("columnName"), "sonTypeImg", c.get("imgURL"), "audioImg", c.get("imgURL"));
	}

	/** A presenter with the columns he hosts ("id_name" run together, their images run together) and his last post. */
	private static Map<String, String> host(Map<String, String> h) {
		StringBuilder colum = new StringBuilder(), url = new StringBuilder(), names = new StringBuilder();
		for (Map<String, String> c : t("column"))
			if (Arrays.asList(c.get("hosts").split(",")).contains(h.get("presenterID"))) {
				colum.append(c.get("columnID")).append('_').append(c.get("columnName"));
				url.append(c.get("imgURL"));
				names.append(names.length() > 0 ? "、" : "").append(c.get("columnName"));
			}
		List<Map<String, String>> last = desc(where("post", "offcialID", h.get("weiboAccount")), "createdTime");
		return copy(h, "followersCount", followers(h.get("weiboAccount")), "colum", colum, "colum_url", url, "columNameList", names, "lastWeibo",
				last.isEmpty() ? "" : last.get(0).get("weiboText"));
	}

	private static Map<String, String> acc(String id) {
		Map<String, String> a = find("account", "offcialID", id);
		return a == null ? new HashMap<>() : a;
	}

	private static String followers(String id) {
		return "" + (num(acc(id).getOrDefault("followersCount", "0")) + count("follow", r -> r.get("dst").equals(id)));
	}

	private static List<String> pics(Map<String, String> post) {
		List<String> l = new ArrayList<>();
		for (String s : post.getOrDefault("pics", "").split("(?<=\\.jpg)"))
			if (!s.isEmpty())
				l.add(abs(IMG, s));
		return l;
	}

	private static Map<String, String> post(Map<String, String> r) {
		Map<String, String> a = acc(r.get("offcialID"));
		String pics = String.join("", pics(r));
		return row("weiboDataID", r.get("weiboID"), "weiboID", r.get("weiboID"), "offcialID", r.get("offcialID"), "belongName", a.get("belongName"),
				"createdTime", r.get("createdTime"), "a", "新浪微博", "weiboText", r.get("weiboText"), "thumbnailPic", pics, "bmiddlePic", pics,
				"originalPic", pics, "profileImageURL", abs(IMG, a.get("profileImageURL")), "followersCount", followers(r.get("offcialID")));
	}

	private static Map<String, String> act(Map<String, String> a) {
		return copy(a, "worksNum", count("works", r -> r.get("pkActiveId").equals(a.get("pkActiveId")) && "examineYes".equals(r.get("status"))));
	}

	private static Map<String, String> work(Map<String, String> w) {
		return copy(w, "type", w.get("worksType"), "activityId", w.get("pkActiveId"), "img", abs(MEDIA, w.get("img")), "worksUrl",
				abs(MEDIA, w.get("worksUrl")), "commitNum", count("comment", r -> Objects.equals(r.get("programId"), w.get("worksId"))));
	}

	// ---- UploadFileRequest.do

	private static String upload(Map<String, String> p, Map<String, byte[]> parts) throws Exception {
		String end = p.get("endXml");
		if (end != null) {
			// The closing description is not well-formed ("< file ...>...< /file>"): read its leaves only.
			Map<String, String> f = new HashMap<>();
			Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(end);
			while (m.find())
				f.put(m.group(1), m.group(2).trim());
			String name = f.getOrDefault("fileName", ""), md5 = f.getOrDefault("MD5", "");
			name = name.substring(name.indexOf('@') + 1);
			Map<String, String> w = find("works", "worksId", f.get("workID"));
			if (w == null || !blocks.containsKey(name))
				return "fail";
			TreeMap<Integer, byte[]> b = blocks.remove(name);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			for (byte[] x : b.values())
				o.write(x, 0, x.length);
			byte[] all = o.toByteArray();
			StringBuilder h = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(all))
				h.append(String.format("%02x", x));
			boolean good = !md5.matches("[0-9a-fA-F]{32}") || md5.equalsIgnoreCase(h.toString());
			files.put("/uploadFile/paike/" + name, all);
			w.putAll(row("worksUrl", "uploadFile/paike/" + name, "status", good ? "examineYes" : "delete", "checkTime", now("yyyy-MM-dd HH:mm:ss")));
			return good ? "success" : "fail";
		}
		String name = p.get("blockName");
		for (String n : new String[] { "name", "fileName", "filename" })
			if (name == null)
				name = p.get(n);
		byte[] data = parts.isEmpty() ? null : parts.values().iterator().next();
		if (name == null || data == null)
			return "fail";
		name = name.substring(name.indexOf('@') + 1);
		Matcher m = Pattern.compile("(.*)\\.x(\\d+)").matcher(name);
		if (m.matches())
			blocks.computeIfAbsent(m.group(1), n -> new TreeMap<>()).put(Integer.valueOf(m.group(2)), data);
		else
			files.put("/uploadFile/paike/" + name, data);
		return "success";
	}

	// ---- files

	private static R serve(String path) throws IOException {
		String n = path.substring(path.lastIndexOf('/') + 1), ext = n.replaceFirst(".*\\.", "");
		byte[] b = files.get(path);
		if (b != null)
			return new R(200, ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4" : "image/" + ext, b, null);
		File f = new File(dir, "img/" + n.replaceFirst("\\.[^.]*$", "") + ".png");
		if (!n.isEmpty() && f.isFile())
			return new R(200, "image/png", Files.readAllBytes(f.toPath()), null);
		if (ext.equals("mp3")) {
			// 10 s of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, with empty side info.
			b = new byte[417 * 383];
			for (int i = 0; i < b.length; i += 417) {
				b[i] = (byte) 0xFF;
				b[i + 1] = (byte) 0xFB;
				b[i + 2] = (byte) 0x90;
				b[i + 3] = (byte) 0xC4;
			}
			return new R(200, "audio/mpeg", b, null);
		}
		if (ext.equals("apk")) // the app's new version: an empty zip archive
			return new R(200, "application/vnd.android.package-archive", Arrays.copyOf(new byte[] { 'P', 'K', 5, 6 }, 22), null);
		if (n.isEmpty() || n.matches(".*\\.(jsp|html?)"))
			return new R(200, "text/html; charset=utf-8", "<html><head><title>" + esc(n) + "</title></head><body><p>" + esc(path) + "</p></body></html>", null);
		return new R(404, "text/plain", "not found: " + path, null);
	}

	// ---- Weibo API

	private static R authorize(Map<String, String> p) {
		String to = p.get("redirect_uri");
		if (to == null || to.isEmpty())
			return werr(21322, "redirect_uri_mismatch", "/oauth2/authorize");
		String uid = "" + ++seq, tok = UUID.randomUUID().toString().replace("-", "");
		tokens.put(tok, uid);
		t("account").add(row("offcialID", uid, "belongName", "微博用户" + uid, "profileImageURL", "user.jpg", "followersCount", 0, "official", "user"));
		return new R(302, "text/plain", "", to + "#access_token=" + tok + "&remind_in=157679999&expires_in=157679999&uid=" + uid);
	}

	private static R weibo(String path, Map<String, String> p, String auth) {
		String api = path.substring(3).replace(".json", ""), tok = p.get("access_token");
		if (tok == null && auth != null)
			tok = auth.replaceFirst("^OAuth2 ", "");
		String me = tokens.get(tok), id = p.get("id"), to = p.getOrDefault("uid", ""), text = p.getOrDefault(api.startsWith("comments") ? "comment" : "status", "");
		Map<String, String> st = find("post", "weiboID", id);
		if (me == null && !api.matches(".*(show|timeline)"))
			return werr(21332, "invalid_access_token", path);
		if (api.matches("(statuses/(repost|show|repost_timeline)|comments/(create|show))") && st == null)
			return werr(20101, "target weibo does not exist", path);
		Map<String, String> f = first("follow", r -> r.get("src").equals(me) && r.get("dst").equals(to));
		switch (api) {
		case "friendships/create":
			if (find("account", "offcialID", to) == null)
				return werr(20003, "user does not exists", path);
			if (f != null)
				return werr(20506, "already followed", path);
			t("follow").add(row("src", me, "dst", to));
			return json(user(to));
		case "friendships/destroy":
			if (f == null)
				return werr(20522, "not followed", path);
			t("follow").remove(f);
			return json(user(to));
		case "friendships/show":
			String s = p.getOrDefault("source_id", ""), g = p.getOrDefault("target_id", "");
			boolean sg = first("follow", r -> r.get("src").equals(s) && r.get("dst").equals(g)) != null;
			boolean gs = first("follow", r -> r.get("src").equals(g) && r.get("dst").equals(s)) != null;
			return json(js("source", js("id", n(s), "screen_name", acc(s).get("belongName"), "following", sg, "followed_by", gs),
					"target", js("id", n(g), "screen_name", acc(g).get("belongName"), "following", gs, "followed_by", sg)));
		case "statuses/update":
		case "statuses/repost":
			if (text.trim().isEmpty() && api.endsWith("update"))
				return werr(10016, "miss required parameter (status)", path);
			Map<String, String> post = row("weiboID", ++seq, "offcialID", me, "createdTime", now("yyyy-MM-dd HH:mm"),
					"weiboText", text.isEmpty() ? "转发微博" : text, "pics", "", "retweeted", id);
			t("post").add(post);
			if ("1".equals(p.get("is_comment")))
				t("wcomment").add(row("id", ++seq, "statusId", id, "uid", me, "text", post.get("weiboText"), "createdTime", post.get("createdTime")));
			return json(status(post));
		case "comments/create":
			if (text.trim().isEmpty())
				return werr(10016, "miss required parameter (comment)", path);
			Map<String, String> c = row("id", ++seq, "statusId", id, "uid", me, "text", text, "createdTime", now("yyyy-MM-dd HH:mm"));
			t("wcomment").add(c);
			return json(comment(c));
		case "statuses/show":
			return json(status(st));
		case "comments/show":
		case "statuses/repost_timeline":
			boolean cs = api.startsWith("comments");
			List<Map<String, String>> l = desc(where(cs ? "wcomment" : "post", cs ? "statusId" : "retweeted", id), "createdTime");
			int size = Math.max(1, num(p.getOrDefault("count", "20"))), from = Math.min(l.size(), Math.max(0, num(p.getOrDefault("page", "1")) - 1) * size);
			return json(js(cs ? "comments" : "reposts", arr(map(l.subList(from, Math.min(l.size(), from + size)), cs ? StubServer::comment : StubServer::status)),
					"total_number", l.size()));
		default:
			return werr(10014, "request api not found", path);
		}
	}

	private static Map<String, String> first(String table, Predicate<Map<String, String>> f) {
		return t(table).stream().filter(f).findFirst().orElse(null);
	}

	private static R json(Object body) {
		return new R(200, "application/json; charset=utf-8", body, null);
	}

	private static R werr(int code, String error, String request) {
		return new R(400, "application/json; charset=utf-8", js("error", error, "error_code", code, "request", request), null);
	}

	private static StringBuilder user(String uid) {
		Map<String, String> a = acc(uid);
		return js("id", n(uid), "idstr", uid, "screen_name", a.get("belongName"), "name", a.get("belongName"), "profile_image_url",
				abs(IMG, a.get("profileImageURL")), "followers_count", n(followers(uid)));
	}

	private static StringBuilder status(Map<String, String> r) {
		String id = r.get("weiboID");
		List<String> ps = pics(r);
		Map<String, String> rt = find("post", "weiboID", r.get("retweeted"));
		return js("id", n(id), "idstr", id, "created_at", sina(r.get("createdTime")), "text", r.get("weiboText"), "source", "新浪微博", "user",
				user(r.get("offcialID")), "reposts_count", count("post", x -> id.equals(x.get("retweeted"))), "comments_count",
				count("wcomment", x -> id.equals(x.get("statusId"))), "thumbnail_pic", ps.isEmpty() ? null : ps.get(0), "bmiddle_pic",
				ps.isEmpty() ? null : ps.get(0), "original_pic", ps.isEmpty() ? null : ps.get(0), "pic_urls",
				arr(ps.stream().map(u -> js("thumbnail_pic", u)).collect(Collectors.toList())), "retweeted_status", rt == null ? null : status(rt));
	}

	private static StringBuilder comment(Map<String, String> c) {
		return js("id", n(c.get("id")), "idstr", c.get("id"), "created_at", sina(c.get("createdTime")), "text", c.get("text"), "user", user(c.get("uid")),
				"status", js("id", n(c.get("statusId")), "idstr", c.get("statusId")));
	}

	private static String sina(String t) {
		try {
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t));
		} catch (Exception e) {
			return t;
		}
	}

	/** A JSON object; String values are quoted, others (numbers, booleans, nested objects) written as they are, nulls left out. */
	private static StringBuilder js(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				b.append(b.length() > 1 ? "," : "").append(q(kv[i])).append(':').append(kv[i + 1] instanceof String ? q(kv[i + 1]) : kv[i + 1]);
		return b.append('}');
	}

	private static StringBuilder arr(List<?> l) {
		return new StringBuilder("[" + l.stream().map(Object::toString).collect(Collectors.joining(",")) + "]");
	}

	private static String q(Object o) {
		return '"' + o.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + '"';
	}

	private static Object n(String s) {
		return s != null && s.matches("\\d{1,18}") ? Long.valueOf(s) : s;
	}
}
