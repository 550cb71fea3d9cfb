/*
 * Server stand-in: simple and design photobooks, photo frames, accessories' detail and fancy goods.
 * Products are listed from data/frames.tsv, goods.tsv, smbooks.tsv and dsbooks.tsv (columns holding JSON are sent as such)
 * and data/shop.tsv (accessories). Each *Upload script stores the sent file and a row of table "bookframegoodsuploads"
 * (cartno, script, pidx, option, ordcnt, page, a book picture's type, imgnum, covergb, prologuegb and epiloguegb as sent, inner, file) under the order's cart number (a new one when CartNo is
 * empty); *UploadEnd prices the order from the data (frame price + option price; goods price; book price by size and
 * cover + added pages, for a simple book those above minpage - 3 as its count screen reckons, times the count); *ToCart puts the order into table "cart" (see MemberOrderHandler): one row, or one row per photo for frames.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Server.Req;

class BookFrameGoodsHandler {
	static int seq = 7000;
	static final Gson GSON = new Gson();
	/** A design book's picture kinds (upload parameter Type) in the book's order. */
	static final List<String> BOOK = List.of("thum", "cover", "prol", "page", "epil");

	static void register() {
		Server.on("API2/FrameDetail.asp", q -> detail(q, Server.find("frames", "pidx", q.p("PIdx")), true));
		Server.on("API2/ShopDetail.asp", q -> detail(q, Server.find("shop", "pidx", q.p("PIdx")), false));
		Server.on("API2/goodsdetail.asp", BookFrameGoodsHandler::goodsDetail);
		Server.on("API2/SMBookList.asp", q -> list(q, "smbooks", "prddata"));
		Server.on("API2/DSBookList.asp", q -> list(q, "dsbooks", "bookinfo"));
		Server.on("API2/DSBookDetail.asp", BookFrameGoodsHandler::designDetail);
		Server.on("API2/DSBookTemplate.asp", BookFrameGoodsHandler::designTemplate);
		for (String s : new String[] {"Frame", "Goods", "SMBook", "DSBook"}) {
			Server.on("API2/" + s + "Upload.asp", q -> upload(q, s));
			Server.on("API2/" + s + "UploadEnd.asp", q -> uploadEnd(q, s));
			Server.on("API2/" + s + "ToCart.asp", q -> toCart(q, s));
		}
	}

	static Map<String, Object> fail(String msg) {
		return Server.paramset("rt", "fail", "rtmsg", msg);
	}

	/** A data row as an object: JSON columns as JSON, numbers as numbers, *img / list / cover columns as URLs. */
	static Map<String, Object> object(Map<String, String> r) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : r.entrySet()) {
			String v = e.getValue();
			o.put(e.getKey(), v.startsWith("[") || v.startsWith("{") ? GSON.fromJson(urls(v), Object.class)
					: v.matches("-?\\d{1,9}") ? (Object) Integer.parseInt(v) : v.startsWith("files/") ? Server.url(v) : v);
		}
		return o;
	}

	/** JSON text with its data paths (files/...) made URLs. */
	static String urls(String json) {
		return json.replace("\"files/", "\"" + Server.url("files/"));
	}

	static void list(Req q, String table, String key) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> r : Server.table(table)) list.add(object(r));
		q.json(Server.paramset("rt", "success", "rtmsg", "", key, list));
	}

	/** A frame's (options with their picture and photo window, data/frames.tsv) or an accessory's detail. */
	static void detail(Req q, Map<String, String> p, boolean frame) throws Exception {
		if (p == null) {
			q.json(fail("상품이 없습니다."));
			return;
		}
		List<Object> opts = new ArrayList<>();
		if (frame) opts.addAll(GSON.fromJson(urls(p.get("optinfo")), List.class));
		else for (String o : p.get("options").split("\\|")) if (!o.isEmpty()) opts.add(Map.of("opt", o));
		List<Object> imgs = new ArrayList<>();
		imgs.add(Map.of("img", Server.url(p.get("listimg"))));
		q.json(Server.paramset("rt", "success", "rtmsg", "", "prdname", p.get("prdname"), "price", Integer.parseInt(p.get("price")),
				"prddetailimg", Server.url(frame ? p.get("detailimg") : p.get("listimg")), "prdimgcnt", imgs.size(), "prdimginfo", imgs,
				"detailinfo", List.of(Map.of("title", "규격", "content", p.getOrDefault("spec", ""))), "optgb", opts.isEmpty() ? "N" : "Y",
				"optname", "옵션", "optcnt", opts.size(), "optinfo", opts));
	}

	static void goodsDetail(Req q) throws Exception {
		Map<String, String> p = Server.find("goods", "pidx", q.p("pidx"));
		q.json(p == null ? fail("상품이 없습니다.") : Server.paramset(paramset(object(p))));
	}

	static Object[] paramset(Map<String, Object> o) {
		List<Object> kv = new ArrayList<>(List.of("rt", "success", "rtmsg", ""));
		o.forEach((k, v) -> {
			kv.add(k);
			kv.add(v);
		});
		return kv.toArray();
	}

	static Map<String, String> design(Req q) {
		return Server.find("dsbooks", "pidx", q.p("PIdx"));
	}

	static void designDetail(Req q) throws Exception {
		Map<String, String> b = design(q);
		q.json(b == null ? fail("상품이 없습니다.") : Server.paramset("rt", "success", "rtmsg", "", "minpage", b.get("minpage"), "maxpage", b.get("maxpage"),
				"bookinfo", GSON.fromJson(urls(b.get("bookinfo")), List.class)));
	}

	/** The design book's page templates for the size code asked for (every size shares them here). */
	static void designTemplate(Req q) throws Exception {
		Map<String, String> b = design(q);
		boolean known = b != null && GSON.fromJson(b.get("bookinfo"), JsonArray.class).toString().contains("\"code\":\"" + q.p("Code") + "\"");
		q.json(!known ? fail("템플릿이 없습니다.") : Server.paramset("rt", "success", "rtmsg", "", "template", GSON.fromJson(urls(b.get("template")), List.class)));
	}

	static void upload(Req q, String s) throws Exception {
		if (q.files.isEmpty()) {
			q.json(fail("파일이 없습니다."));
			return;
		}
		String table = s.equals("Frame") ? "frames" : s.equals("Goods") ? "goods" : s.equals("SMBook") ? "smbooks" : "dsbooks";
		if (Server.find(table, "pidx", q.p("PIdx")) == null || s.equals("Frame") && !q.p("OrdCnt").matches("[1-9]\\d*")) {
			q.json(fail("상품 정보가 올바르지 않습니다."));
			return;
		}
		String cartno = q.p("CartNo").matches("\\d+") ? q.p("CartNo") : String.valueOf(++seq);
		Server.add("bookframegoodsuploads", "cartno", cartno, "script", s, "privatekey", q.p("PrivateKey"), "pidx", q.p("PIdx"), "option", q.p("Option"),
				"ordcnt", q.p("OrdCnt").isEmpty() ? "1" : q.p("OrdCnt"), "page", q.p("Page").isEmpty() ? q.p("PageNum") : q.p("Page"),
				"type", q.p("Type"), "imgnum", q.p("ImgNum"), "covergb", q.p("CoverGB"), "prologuegb", q.p("PrologueGB"), "epiloguegb", q.p("EpilogueGB"),
				"inner", "Y".equals(q.p("CoverGB")) || "Y".equals(q.p("PrologueGB")) || "Y".equals(q.p("EpilogueGB")) || "true".equals(q.p("IsThumb")) ? "N" : "Y",
				"file", "uploads/" + q.files.values().iterator().next().getName());
		q.json(Server.paramset("rt", "success", "rtmsg", "", "cartno", cartno));
	}

	static List<Map<String, String>> order(Req q, String s) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : Server.rows("bookframegoodsuploads", "cartno", q.p("CartNo"))) if (s.equals(r.get("script"))) rows.add(r);
		return rows;
	}

	/** A frame row's unit price: the frame's price and its option's. */
	static long framePrice(Map<String, String> r) {
		Map<String, String> f = Server.find("frames", "pidx", r.get("pidx"));
		for (JsonElement o : GSON.fromJson(f.get("optinfo"), JsonArray.class))
			if (o.getAsJsonObject().get("opt").getAsString().equals(r.get("option"))) return Long.parseLong(f.get("price")) + o.getAsJsonObject().get("optprice").getAsLong();
		return -1;
	}

	/** A book's price and added pages' price by size and cover: {price, addprice, pages}; null when the size or cover is unknown. */
	static long[] bookPrice(String s, Map<String, String> r0, String size, String cover, List<Map<String, String>> rows) {
		boolean simple = s.equals("SMBook");
		Map<String, String> b = Server.find(simple ? "smbooks" : "dsbooks", "pidx", r0.get("pidx"));
		Set<String> pages = new LinkedHashSet<>();
		for (Map<String, String> r : rows) if ("Y".equals(r.get("inner"))) pages.add(r.get("page"));
		for (JsonElement e : GSON.fromJson(b.get(simple ? "sizeinfo" : "bookinfo"), JsonArray.class)) {
			JsonObject z = e.getAsJsonObject();
			if (!z.get(simple ? "sizenm" : "size").getAsString().equals(size) && !(!simple && z.get("code").getAsString().equals(size))) continue;
			for (JsonElement c : z.getAsJsonArray("coverinfo")) {
				JsonObject co = c.getAsJsonObject();
				if (!co.get("covernm").getAsString().equals(cover)) continue;
				// simple books: the app's count screen rule, inner pages above minpage - 3 (fewer add nothing)
				long min = Long.parseLong(b.get("minpage")), extra = simple ? Math.max(0, pages.size() - (min - 3)) : Math.max(0, pages.size() - min);
				return new long[] {co.get("price").getAsLong(), extra * co.get("addprice").getAsLong(), pages.size()};
			}
		}
		return null;
	}

	/** The order's price. Frames: one printinfo/frameinfo row per photo; goods: the piece at OrdCnt; books: the order's price (book and added pages, times OrdCnt) and addprice. */
	static void uploadEnd(Req q, String s) throws Exception {
		List<Map<String, String>> rows = order(q, s);
		if (rows.isEmpty()) {
			q.json(fail("업로드된 파일이 없습니다."));
			return;
		}
		Map<String, String> r0 = rows.get(0);
		if (s.equals("Frame")) {
			List<Map<String, Object>> info = new ArrayList<>();
			long cnt = 0, sum = 0;
			for (Map<String, String> r : rows) {
				long n = Long.parseLong(r.get("ordcnt")), p = framePrice(r);
				Map<String, Object> i = new LinkedHashMap<>();
				i.put("prdnm", Server.find("frames", "pidx", r.get("pidx")).get("prdname"));
				i.put("option", r.get("option"));
				i.put("img", Server.url(r.get("file")));
				i.put("price", p);
				i.put("ordcnt", n);
				info.add(i);
				cnt += n;
				sum += n * p;
			}
			q.json(Server.paramset("rt", "success", "rtmsg", "", "frameprice", sum, "framecnt", cnt, "frameinfo", info, "printinfo", info));
		} else if (s.equals("Goods")) {
			if (q.p("OrdCnt").matches("[1-9]\\d*")) for (Map<String, String> r : rows) r.put("ordcnt", q.p("OrdCnt"));
			Map<String, String> g = Server.find("goods", "pidx", r0.get("pidx"));
			long sum = Long.parseLong(g.get("price")) * Long.parseLong(r0.get("ordcnt"));
			String img = "";
			for (Map<String, String> r : rows) if ("N".equals(r.get("inner")) && img.isEmpty()) img = Server.url(r.get("file"));
			q.json(Server.paramset("rt", "success", "rtmsg", "", "prdnm", g.get("prdname"), "price", String.valueOf(sum), "disprice", String.valueOf(sum),
					"discountgb", "N", "img", img));
		} else {
			long[] p = bookPrice(s, r0, q.p("Size"), q.p("CoverNM"), rows);
			if (p == null) {
				q.json(fail("포토북 정보가 올바르지 않습니다."));
				return;
			}
			long cnt = q.p("OrdCnt").matches("[1-9]\\d*") ? Long.parseLong(q.p("OrdCnt")) : 1;
			// price: what the order screen shows as the order's price, the added pages' and every copy's included (as the count screen and the cart reckon)
			q.json(Server.paramset("rt", "success", "rtmsg", "", "price", (p[0] + p[1]) * cnt, "addprice", p[1], "pagecnt", p[2]));
		}
	}

	/** Puts the uploaded order into the cart: a frame order as one row per photo, others as one row. */
	static void toCart(Req q, String s) throws Exception {
		List<Map<String, String>> rows = order(q, s);
		if (rows.isEmpty() || Server.find("cart", "cartno", q.p("CartNo")) != null) {
			q.json(fail("장바구니에 담을 수 없습니다."));
			return;
		}
		Map<String, String> r0 = rows.get(0);
		String kind, name, option = "", title = "";
		long cnt, cost, add = 0;
		if (s.equals("Frame")) { // one row per photo, with its option and price, as the frame cart screen lists them
			for (Map<String, String> r : rows)
				Server.add("cart", "cartno", q.p("CartNo"), "privatekey", q.p("PrivateKey"), "userid", q.p("UserId").isEmpty() ? q.p("UserID") : q.p("UserId"),
						"kind", "frame", "prdname", Server.find("frames", "pidx", r.get("pidx")).get("prdname"), "cost", String.valueOf(framePrice(r)),
						"ordcnt", r.get("ordcnt"), "addprice", "0", "ordcntmdgb", "N", "prdimg", r.get("file"), "option", r.get("option"), "booktitle", "",
						"pidx", r.get("pidx"), "tidx", q.p("Tidx"), "ordergb", q.p("OrderGB").equals("Y") ? "Y" : "N");
			q.json(Server.paramset("rt", "success", "rtmsg", "장바구니에 담았습니다.", "cartno", q.p("CartNo")));
			return;
		} else if (s.equals("Goods")) {
			kind = "goods";
			Map<String, String> g = Server.find("goods", "pidx", r0.get("pidx"));
			name = g.get("prdname");
			cnt = Long.parseLong(r0.get("ordcnt"));
			cost = Long.parseLong(g.get("price"));
			option = q.p("Opt");
		} else {
			kind = "album";
			// the pictures arrive in parallel: kept in the book's order, a design book's by kind (Type), page and photo (ImgNum), a simple book's by page
			rows.sort(java.util.Comparator.comparingInt((Map<String, String> r) -> BOOK.indexOf(r.get("type"))).thenComparingLong(r -> MemberOrderHandler.num(r, "page"))
					.thenComparingLong(r -> MemberOrderHandler.num(r, "imgnum")));
			if ("thum".equals(rows.get(0).get("type"))) r0 = rows.remove(0); // a design book's thumbnail is the row's picture, no page of the book
			long[] p = bookPrice(s, r0, q.p("Size"), q.p("CoverNM"), rows);
			if (p == null) {
				q.json(fail("포토북 정보가 올바르지 않습니다."));
				return;
			}
			Map<String, String> b = Server.find(s.equals("SMBook") ? "smbooks" : "dsbooks", "pidx", r0.get("pidx"));
			name = b.getOrDefault("prdname", b.get("prdnm"));
			cnt = q.p("OrdCnt").matches("[1-9]\\d*") ? Long.parseLong(q.p("OrdCnt")) : 1;
			cost = p[0];
			add = p[1];
			option = q.p("Size") + " " + q.p("CoverNM");
			title = q.p("Title");
		}
		Server.add("cart", "cartno", q.p("CartNo"), "privatekey", q.p("PrivateKey"), "userid", q.p("UserId").isEmpty() ? q.p("UserID") : q.p("UserId"),
				"kind", kind, "prdname", name, "cost", String.valueOf(cost), "ordcnt", String.valueOf(cnt), "addprice", String.valueOf(add),
				"ordcntmdgb", "N", "prdimg", r0.get("file"), "option", option, "booktitle", title, "pidx", r0.get("pidx"), "tidx", q.p("Tidx"),
				"ordergb", q.p("OrderGB").equals("Y") ? "Y" : "N", "category", s.equals("DSBook") ? "200" : "100",
				"pics", kind.equals("album") ? rows.stream().map(r -> r.get("file")).collect(java.util.stream.Collectors.joining("|")) : "");
		q.json(Server.paramset("rt", "success", "rtmsg", "장바구니에 담았습니다.", "cartno", q.p("CartNo")));
	}
}
