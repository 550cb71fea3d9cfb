/*
 * Server stand-in: a small working replacement for the print-shop server that the shop app (GlobalConst.SERVER_ADDR)
 * and the editor app talk to, which can't be had. Plain Java (com.sun.net.httpserver) on 127.0.0.1 and a free port.
 * Its data (accounts, products, sizes, notices, events, coupons ...) are plain files in stubs/server/data; what the
 * apps send is kept in memory (tables of rows) and on disk (uploads). One handler file per group of scripts registers them.
 * start() sets the system property "server.url" that the apps' server address constants read.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
	/** The system property the server address constants read: the base URL, ending in '/'. */
	public static final String PROP = "server.url";

	/** The handlers: each handler file registers its scripts with on(); a new handler adds its line here. */
	static void registerHandlers() {
		ShopStartHandler.register();
		EditorHandler.register();
		MemberOrderHandler.register();
		AccessoryHandler.register();
		PrintHandler.register();
		FlipBookCalendarHandler.register();
		BookFrameGoodsHandler.register();
	}

	public interface Api { void answer(Req q) throws Exception; }

	private static final Map<String, Api> apis = new HashMap<>();
	private static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static String base;
	private static int uploads;
	/** data: the stand-in's plain data files; state: what it keeps on disk (uploads/...). */
	public static File data, state;

	/** Starts the stand-in once (idempotent), sets the property and returns the base URL, e.g. http://127.0.0.1:41234/. */
	public static String start() throws IOException { return start(0); }

	static synchronized String start(int port) throws IOException {
		if (base != null) return base;
		data = new File(System.getProperty("server.data", "stubs/server/data")).getAbsoluteFile();
		state = Files.createTempDirectory("server-state").toFile();
		state.deleteOnExit();
		registerHandlers();
		// One HTTP server per JVM: a copy of this class in another class loader (each Robolectric sandbox has one)
		// takes over the running server's port, so URLs already built from the property stay valid.
		HttpServer http = (HttpServer) System.getProperties().get(PROP + ".instance");
		if (http != null) http.removeContext("/");
		else {
			HttpServer h = http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			h.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
			// The dispatcher thread inherits daemon status from the thread that starts it: a run is never kept alive.
			Thread t = new Thread(h::start);
			t.setDaemon(true);
			t.start();
			try { t.join(); } catch (InterruptedException e) { throw new IOException(e); }
			System.getProperties().put(PROP + ".instance", http);
		}
		http.createContext("/", Server::handle);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		System.setProperty(PROP, base);
		return base;
	}

	/** Runs the stand-in alone: java server.Server [port] */
	public static void main(String[] args) throws Exception {
		System.out.println("server stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0) + " (data " + data + ")");
		Thread.currentThread().join();
	}

	/** Registers a script, e.g. on("API2/LoginOK.asp", ...). Paths are matched without case, as the real server does. */
	static void on(String path, Api api) {
		if (apis.put(key(path), api) != null) throw new IllegalStateException("two handlers for " + path);
	}

	private static String key(String path) {
		return ("/" + path).replaceAll("/+", "/").toLowerCase(Locale.ROOT);
	}

	private static void handle(HttpExchange x) throws IOException {
		try {
			Req q = new Req(x);
			String path = x.getRequestURI().getPath();
			Api api = apis.get(key(path));
			if (api != null) synchronized (Server.class) { api.answer(q); }
			else {
				// Other paths are files: the stand-in's own (data/files/...) and what was uploaded (uploads/...).
				File f = new File(path.startsWith("/uploads/") ? state : data, path);
				if (f.isFile()) q.send(200, path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream", Files.readAllBytes(f.toPath()));
				else q.send(404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
		} finally {
			x.close();
		}
	}

	/** A request: its parameters (query and form, URL-encoded or multipart) and uploaded files; and its answer. */
	public static class Req {
		public final HttpExchange x;
		public final Map<String, String> params = new LinkedHashMap<>();
		/** Uploaded files by field name; a repeated field (preview[]) keeps each file: name, name#2, name#3 ... */
		public final Map<String, File> files = new LinkedHashMap<>();
		/** The request body as text (a JSON post). */
		public String body;

		Req(HttpExchange x) throws IOException {
			this.x = x;
			String type = x.getRequestHeaders().getFirst("Content-Type");
			Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(type == null ? "" : type);
			String charset = cs.find() ? cs.group(1) : null;
			form(x.getRequestURI().getRawQuery(), charset);
			byte[] body = x.getRequestBody().readAllBytes();
			this.body = text(body, charset);
			if (type != null && type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			else form(new String(body, StandardCharsets.ISO_8859_1), charset);
		}

		/** The parameter's value, "" when absent. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		private void form(String s, String charset) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				params.put(text(unescape(i < 0 ? pair : pair.substring(0, i)), charset), i < 0 ? "" : text(unescape(pair.substring(i + 1)), charset));
			}
		}

		private void multipart(byte[] body, String boundary) throws IOException {
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) continue;
				String head = part.substring(0, h);
				byte[] value = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
				Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (!name.find()) continue;
				if (!file.find()) params.put(name.group(1), text(value, null));
				else {
					File f = new File(state, "uploads/" + (++uploads) + "_" + new File(file.group(1)).getName().replaceAll("[^\\w.-]", "_"));
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), value);
					String key = name.group(1);
					for (int n = 2; files.containsKey(key); n++) key = name.group(1) + "#" + n;
					files.put(key, f);
				}
			}
		}

		/** Answers JSON, encoded as EUC-KR as the shop app reads it. */
		public void json(Object o) throws IOException {
			send(200, "application/json; charset=EUC-KR", gson.toJson(o).getBytes("EUC-KR"));
		}

		/** Answers an HTML page. */
		public void page(String html) throws IOException {
			send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public void send(int code, String type, byte[] body) throws IOException {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
		}
	}

	private static byte[] unescape(String s) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else o.write(c == '+' ? ' ' : c);
		}
		return o.toByteArray();
	}

	/** Text in the named charset; unnamed, UTF-8 when the bytes are UTF-8 (the editor app) else EUC-KR (the shop app). */
	static String text(byte[] b, String charset) {
		if (charset != null) return new String(b, Charset.forName(charset));
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, Charset.forName("EUC-KR"));
		}
	}

	/** A table of rows (column → value): loaded once from data/NAME.tsv (first line the column names), else empty; kept in memory. */
	public static synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, n -> {
			List<Map<String, String>> rows = new ArrayList<>();
			File f = new File(data, n + ".tsv");
			if (!f.exists()) return rows;
			try {
				List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
				String[] cols = lines.get(0).split("\t");
				for (String line : lines.subList(1, lines.size())) {
					if (line.isEmpty()) continue;
					String[] v = line.split("\t", -1);
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 0; i < cols.length; i++) row.put(cols[i], i < v.length ? v[i] : "");
					rows.add(row);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return rows;
		});
	}

	/** The rows of a table whose column holds the value. */
	public static List<Map<String, String>> rows(String table, String col, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : table(table)) if (value.equals(r.get(col))) found.add(r);
		return found;
	}

	/** The first such row, or null. */
	public static Map<String, String> find(String table, String col, String value) {
		List<Map<String, String>> found = rows(table, col, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row given as column, value, column, value ... */
	public static Map<String, String> add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
		table(table).add(row);
		return row;
	}

	/** The session of the request's PrivateKey (table "sessions": privatekey, userid ...); an unknown key starts one. */
	public static Map<String, String> session(Req q) {
		Map<String, String> s = find("sessions", "privatekey", q.p("PrivateKey"));
		return s != null ? s : add("sessions", "privatekey", q.p("PrivateKey"), "userid", "");
	}

	/** The shop app's answer form: {"paramset":{k:v,...}}, given as key, value, key, value ... */
	public static Map<String, Object> paramset(Object... kv) {
		Map<String, Object> set = new LinkedHashMap<>(), root = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) set.put((String) kv[i], kv[i + 1]);
		root.put("paramset", set);
		return root;
	}

	/** A URL on this server for a path stored in the data (absolute URLs stay). */
	public static String url(String path) {
		return path.isEmpty() || path.contains("://") ? path : base + path;
	}

	/** Today as yyyyMMdd, to compare with the data's dates (written yyyy-MM-dd or yyyyMMdd). */
	public static String today() {
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** Whether today lies between the two dates (inclusive). */
	public static boolean current(String from, String to) {
		String t = today();
		return t.compareTo(from.replace("-", "")) >= 0 && t.compareTo(to.replace("-", "")) <= 0;
	}
}
