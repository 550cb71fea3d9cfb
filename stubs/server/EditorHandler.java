/*
 * Server stand-in: what the editor app's engine fetches and sends. The URL scheme's startup answer,
 * config.xml and theme.xml (theme<editor>.xml where there is one) for the editor that asks (data/editor; skin XMLs
 * and thumbnails are files beside them), version info, device registration, the session keep-alive, and the cart:
 * storage id, image upload, then startup, update (print.xml / belrarel.xml and previews), complete and ok, and the
 * files of a saved cart for reopening it. And the shop pages the app's shell shows: the start page with a link to each
 * editor, the cart of saved editor works, and the file input of a page (openFile).
 */
package server;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

import server.Server.Req;

class EditorHandler {
	/** The editors the app's URL scheme opens, with their names on the shop pages (3054 asks for 2 pages of 2 photos). */
	private static final String[][] EDITORS = {{"3050", "포토북"}, {"3051", "포토북 (페이지 추가)"}, {"3054", "스마트 포토북", "&pageCount=2&frameCount=2"},
			{"3060", "달력"}, {"3041", "팬시 상품"}, {"3030", "증명사진"}, {"3010", "사진 인화"}, {"3011", "고급 사진 인화"}};

	static void register() {
		Server.on("", EditorHandler::home);
		Server.on("cart/cart.asp", EditorHandler::cartPage);
		Server.on("upload/input_file.asp", EditorHandler::inputFile);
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

	/** The shop's start page in the app's shell: a link that opens each editor (the app's URL scheme), and the cart. */
	static void home(Req q) throws Exception {
		StringBuilder links = new StringBuilder();
		for (String[] e : EDITORS) links.append("<li><a href=\"").append(esc(scheme("newwork", e[0], "") + (e.length > 2 ? e[2] : ""))).append("\">").append(e[1]).append("</a></li>");
		q.page(page("포토샵", "<ul>" + links + "</ul><p><a href=\"" + esc(Server.url("cart/cart.asp")) + "\">장바구니</a></p>"));
	}

	/** The cart page the editors open after saving: the saved editor works, each with a link that reopens it. */
	static void cartPage(Req q) throws Exception {
		StringBuilder rows = new StringBuilder();
		for (Map<String, String> c : Server.rows("editorcarts", "status", "ok"))
			rows.append("<tr><td>").append(esc(name(c.get("editor")))).append("</td><td>").append(esc(c.get("pid"))).append("</td><td>").append(esc(c.get("totalcount")))
					.append("</td><td><a href=\"").append(esc(scheme("openwork", c.get("editor"), c.get("sid")))).append("\">편집</a></td></tr>");
		q.page(page("장바구니", rows.length() == 0 ? "<p>장바구니가 비어 있습니다.</p>"
				: "<table><tr><th>상품</th><th>코드</th><th>수량</th><th></th></tr>" + rows + "</table>"));
	}

	/** A file the shop page asked for through the app (openFile): stored, answered with its URL. */
	static void inputFile(Req q) throws Exception {
		if (q.files.isEmpty()) {
			result(q, 1, "파일이 없습니다.", "");
			return;
		}
		StringBuilder files = new StringBuilder();
		for (Map.Entry<String, File> f : q.files.entrySet()) {
			String url = Server.url("uploads/" + f.getValue().getName());
			Server.add("webfiles", "name", f.getKey(), "url", url, "size", String.valueOf(f.getValue().length()));
			files.append("<file name=\"").append(esc(f.getKey())).append("\">").append(esc(url)).append("</file>");
		}
		result(q, 0, "ok", files.toString());
	}

	private static String scheme(String command, String editor, String storageId) {
		return "ilarkeditor://" + command + "?editorType=" + editor + (storageId.isEmpty() ? "" : "&storageId=" + storageId)
				+ "&startupUrl=" + URLEncoder.encode(Server.url("editor/startup.asp?editor=" + editor), StandardCharsets.UTF_8);
	}

	private static String name(String editor) {
		for (String[] e : EDITORS) if (e[0].equals(editor)) return e[1];
		return editor;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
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

	/** The app's version against the market version (settings: version) and the lowest one still let run (editor/versioninfo: criticalversion). */
	static void versionInfo(Req q) throws Exception {
		String last = Server.find("settings", "name", "version").get("value"), lowest = Server.find("editor/versioninfo", "name", "criticalversion").get("value");
		q.send(200, "application/json; charset=UTF-8", ("{\"criticalupdate\":\"" + (older(q.p("currentversion"), lowest) ? "YES" : "NO") + "\",\"normalupdate\":\"" + (older(q.p("currentversion"), last) ? "YES" : "NO")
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
