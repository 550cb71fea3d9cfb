/*
 * Server stand-in, part "editor": what the editor app's engine fetches and sends. The URL scheme's startup answer,
 * config.xml and theme.xml (theme<editor>.xml where there is one) for the editor that asks (data/editor; skin XMLs
 * and thumbnails are files beside them), version info, device registration, the session keep-alive, and the cart:
 * storage id, image upload, then startup, update (print.xml / belrarel.xml and previews), complete and ok, and the
 * files of a saved cart for reopening it.
 */
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

import server.Server.Req;

class EditorHandler {
	static void register() {
		Server.on("editor/startup.asp", EditorHandler::startup);
		Server.on("editor/config.xml", EditorHandler::config);
		Server.on("editor/theme.xml", EditorHandler::theme);
		Server.on("editor/hello.asp", EditorHandler::hello);
		Server.on("app/version.asp", EditorHandler::versionUrl);
		Server.on("mobile_protocol/M_GetVersionInfo.php", EditorHandler::versionInfo);
		Server.on("mobile_protocol/M_SendDeviceInfo.php", EditorHandler::deviceInfo);
		Server.on("editor/get_storage_id.asp", EditorHandler::storageId);
		Server.on("editor/uploadcartimage.asp", EditorHandler::upload);
		Server.on("editor/savecartstartup.asp", q -> step(q, ".*", "startup"));
		Server.on("editor/savecartupdate.asp", EditorHandler::update);
		Server.on("editor/savecartcomplete.asp", q -> step(q, "update", "complete"));
		Server.on("editor/savecartok.asp", EditorHandler::ok);
		Server.on("editor/opencartfiles.asp", EditorHandler::openFiles);
	}

	/** The URL scheme's startup address: where the editor's config.xml is, for the editor and user asked. */
	static void startup(Req q) throws Exception {
		String url = Server.url("editor/config.xml?editor=" + editor(q) + "&user=" + q.p("user") + "&product=" + q.p("product"));
		xml(q, "<startup><config_url>" + esc(url) + "</config_url></startup>");
	}

	/** config.xml of data/editor, filled with the editor asked, the member (accounts) and this server's URLs. */
	static void config(Req q) throws Exception {
		Map<String, String> m = Server.find("accounts", "userid", q.p("user"));
		String product = q.p("product").isEmpty() ? "P" + editor(q) : q.p("product");
		xml(q, fill(q, "config.xml").replace("{user}", m == null ? "guest" : m.get("userid"))
				.replace("{usernum}", m == null ? "0" : m.get("userid").replaceAll("\\D", "")).replace("{userkey}", m == null ? "" : m.get("userid"))
				.replace("{username}", esc(m == null ? "" : m.get("usernm"))).replace("{productname}", "상품 " + product).replace("{product}", product));
	}

	static void theme(Req q) throws Exception {
		String own = "theme" + editor(q) + ".xml";
		xml(q, fill(q, new File(Server.data, "editor/" + own).exists() ? own : "theme.xml").replace("{product}", q.p("product").isEmpty() ? "P" + editor(q) : q.p("product")));
	}

	/** The keep-alive: counts the calls. */
	static void hello(Req q) throws Exception {
		Server.add("editorhello", "time", String.valueOf(System.currentTimeMillis()));
		result(q, 0, "ok", "");
	}

	/** Where the version list of the apps is (read by the app update check). */
	static void versionUrl(Req q) throws Exception {
		if (q.p("appID").isEmpty()) result(q, 1, "appID 없음", "");
		else result(q, 0, esc(Server.url("editor/versions.xml")), "");
	}

	/** The app's version against the market version (settings: version). */
	static void versionInfo(Req q) throws Exception {
		String last = Server.find("settings", "name", "version").get("value");
		q.send(200, "application/json; charset=UTF-8", ("{\"criticalupdate\":\"NO\",\"normalupdate\":\"" + (older(q.p("currentversion"), last) ? "YES" : "NO")
				+ "\",\"lastversion\":\"" + last + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	/** Registers the device (one row per imei) with its push token. */
	static void deviceInfo(Req q) throws Exception {
		Map<String, String> d = Server.find("devices", "imei", q.p("imei"));
		if (d == null) d = Server.add("devices", "imei", q.p("imei"));
		for (String k : new String[] {"pushtoken", "osinfo", "osversion", "devicetype", "appversion"}) d.put(k, q.p(k));
		q.send(200, "application/json; charset=UTF-8", "{\"result\":\"success\"}".getBytes(StandardCharsets.UTF_8));
	}

	/** A new storage (cart) id. */
	static void storageId(Req q) throws Exception {
		String sid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		Server.add("editorcarts", "sid", sid, "status", "new");
		result(q, 0, "ok", "<info sid=\"" + sid + "\"/>");
	}

	/** One picked image and its thumbnail, stored under the cart; answers their URLs, sizes and MD5s. */
	static void upload(Req q) throws Exception {
		Map<String, String> cart = cart(q);
		File source = q.files.get("source"), thumb = q.files.get("thumbnail");
		if (cart == null) result(q, 1, "저장소가 없습니다.", "");
		else if (source == null || thumb == null) result(q, 2, "파일이 없습니다.", "");
		else result(q, 0, "ok", file(cart, "source", source) + file(cart, "thumbnail", thumb));
	}

	/** The work's XML (print.xml or belrarel.xml) and its previews. */
	static void update(Req q) throws Exception {
		Map<String, String> cart = cart(q);
		File xml = q.files.containsKey("exml") ? q.files.get("exml") : q.files.get("exml[]");
		if (cart == null || !cart.get("status").matches("startup|update")) result(q, 1, "저장 순서 오류", "");
		else if (xml == null) result(q, 2, "XML이 없습니다.", "");
		else {
			StringBuilder files = new StringBuilder(file(cart, "exml", xml));
			for (Map.Entry<String, File> f : q.files.entrySet()) if (f.getKey().startsWith("preview")) files.append(file(cart, "preview", f.getValue()));
			cart.put("status", "update");
			result(q, 0, "ok", files.toString());
		}
	}

	/** The order of the saved work goes to the cart. */
	static void ok(Req q) throws Exception {
		Map<String, String> cart = cart(q);
		if (cart == null || !cart.get("status").equals("complete")) result(q, 1, "저장 순서 오류", "");
		else {
			cart.put("status", "ok");
			for (String k : new String[] {"pid", "editor", "totalcount", "complete", "userId", "mode2", "openwork"}) cart.put(k, q.p(k));
			result(q, 0, "ok", "");
		}
	}

	/** The files saved under a cart: the work's XML first. */
	static void openFiles(Req q) throws Exception {
		Map<String, String> cart = cart(q);
		if (cart == null) {
			result(q, 1, "저장된 작업이 없습니다.", "");
			return;
		}
		StringBuilder files = new StringBuilder();
		for (Map<String, String> f : Server.rows("editorfiles", "sid", cart.get("sid")))
			files.append("<file type=\"").append(f.get("type")).append("\" size=\"").append(f.get("size")).append("\">").append(esc(f.get("url"))).append("</file>");
		result(q, 0, "ok", files.toString());
	}

	/** A cart step: the cart must stand at the step before. */
	private static void step(Req q, String from, String to) throws Exception {
		Map<String, String> cart = cart(q);
		if (cart == null || !cart.get("status").matches(from + "|" + to)) result(q, 1, "저장 순서 오류", "");
		else {
			cart.put("status", to);
			if (!q.p("userNum").isEmpty()) cart.put("usernum", q.p("userNum"));
			result(q, 0, "ok", "");
		}
	}

	private static Map<String, String> cart(Req q) {
		return Server.find("editorcarts", "sid", q.p("sid").isEmpty() ? q.p("rsid") : q.p("sid"));
	}

	/** Records a stored file of the cart and gives its answer entry. */
	private static String file(Map<String, String> cart, String type, File f) throws Exception {
		String url = Server.url("uploads/" + f.getName());
		byte[] b = Files.readAllBytes(f.toPath());
		StringBuilder md5 = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) md5.append(String.format("%02x", x));
		Server.add("editorfiles", "sid", cart.get("sid"), "type", type, "url", url, "size", String.valueOf(b.length));
		return "<file type=\"" + type + "\" size=\"" + b.length + "\" hash=\"" + md5 + "\">" + esc(url) + "</file>";
	}

	private static String editor(Req q) {
		return q.p("editor").isEmpty() ? "3010" : q.p("editor");
	}

	private static String fill(Req q, String name) throws Exception {
		return Files.readString(new File(Server.data, "editor/" + name).toPath()).replace("{base}", Server.start()).replace("{editor}", editor(q));
	}

	private static boolean older(String version, String last) {
		String[] a = version.split("\\."), b = last.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0, y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	private static void result(Req q, int code, String msg, String more) throws Exception {
		xml(q, "<response><result code=\"" + code + "\">" + msg + "</result>" + more + "</response>");
	}

	private static void xml(Req q, String body) throws Exception {
		if (!body.startsWith("<?xml")) body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body;
		q.send(200, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
