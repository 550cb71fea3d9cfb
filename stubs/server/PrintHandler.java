/*
 * Server stand-in: prints, polaroid / square singles, ID photos, collage, sticker frames, packs,
 * daily and wall calendars and phone cases. Each *Upload script stores the sent file and a row of table "uploads"
 * (cartno, script, sizeid, ordcnt, gloss, cidx, pidx, option, a calendar page's month name as sent, file) under the order's cart number (a new one when
 * CartNo is empty); *UploadEnd sums the order's rows at the prices of data/sizes.tsv (sized products) or
 * data/products.tsv (the others; phone cases: data/cases.tsv); *ToCart puts the order into table "cart", one row per size.
 * Sticker frames (data/stickers.tsv), daily calendars (data/mcalendars.tsv), polaroid pack frames
 * (data/polaroidpacks.tsv), phone case categories (data/casemenu.tsv), makers, models and layouts
 * (data/cases.tsv) are listed from the data files.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Server.Req;

class PrintHandler {
	/** script, kind of data/sizes.tsv ("" none), groupcode/category of data/products.tsv */
	static final String[][] SCRIPTS = {{"Print", "print", "100/100"}, {"Polaroid", "polaroid", "100/200"}, {"Square", "square", "100/300"}, {"Collage", "collage", "100/500"},
			{"PrintID", "", "100/400"}, {"Sticker", "", "100/803"}, {"SquarePack", "", "100/800"}, {"PolaroidPack", "", "100/700"},
			{"GiftPack", "", "100/802"}, {"MCalendar", "", "100/600"}, {"Calendar", "", "500/100"}, {"PhoneCase", "", ""}};
	static int seq = 5000;

	static void register() {
		for (String[] s : SCRIPTS) {
			Server.on("API2/" + s[0] + "Upload.asp", q -> upload(q, s));
			if (!s[0].equals("PhoneCase")) Server.on("API2/" + s[0] + "UploadEnd.asp", q -> uploadEnd(q, s));
			Server.on("API2/" + s[0] + "ToCart.asp", q -> toCart(q, s));
		}
		Server.on("API2/StickerList.asp", q -> list(q, "stickers", "stickerinfo"));
		Server.on("API2/MCalendar.asp", q -> list(q, "mcalendars", "calendarinfo"));
		Server.on("API2/PolaroidPack.asp", q -> list(q, "polaroidpacks", "polaroidpackinfo"));
		Server.on("API/PhoneCaseMain.asp", PrintHandler::caseMain);
		Server.on("API2/PhoneCaseModel.asp", PrintHandler::caseModels);
		Server.on("API2/PhoneCaseList.asp", PrintHandler::caseLayouts);
	}

	static Map<String, Object> fail(String msg) {
		return Server.paramset("rt", "fail", "rtmsg", msg);
	}

	/** The unit price of an upload row, or -1 when the row names no product that is sold. */
	static long price(String[] s, Map<String, String> r) {
		if (!s[1].isEmpty()) {
			for (Map<String, String> z : Server.rows("sizes", "sizeid", r.get("sizeid"))) if (s[1].equals(z.get("kind"))) return Long.parseLong(z.get("price"));
			return -1;
		}
		if (s[0].equals("PhoneCase")) {
			Map<String, String> c = Server.find("cases", "pidx", r.get("pidx"));
			return c == null ? -1 : Long.parseLong(c.get("price"));
		}
		if (s[0].equals("PrintID") && !r.get("sizeid").matches("[0-3]")) return -1;
		if (s[0].equals("Sticker") && !(r.get("sizeid").matches("\\d{1,3}") && Integer.parseInt(r.get("sizeid")) < Server.table("stickers").size())) return -1;
		String[] g = product(s, r);
		for (Map<String, String> p : Server.rows("products", "groupcode", g[0])) if (g[1].equals(p.get("category"))) return Long.parseLong(p.get("price"));
		return -1;
	}

	/** The groupcode and category of data/products.tsv that an upload row names (a phone case: its case's category); the gray square (25) and polaroid (24) packs are the next category. */
	static String[] product(String[] s, Map<String, String> r) {
		String[] g = (s[2].isEmpty() ? "600/" + Server.find("cases", "pidx", r.get("pidx")).get("category") : s[2]).split("/");
		if (s[0].equals("SquarePack") && "25".equals(r.get("sizeid")) || s[0].equals("PolaroidPack") && "24".equals(r.get("sizeid"))) g[1] = String.valueOf(Integer.parseInt(g[1]) + 1);
		return g;
	}

	static void upload(Req q, String[] s) throws Exception {
		Map<String, String> r = new LinkedHashMap<>();
		String[] cols = {"sizeid", "SizeId", "ordcnt", "OrdCnt", "gloss", "Gloss", "cidx", "Cidx", "midx", "MIdx", "pidx", "PIdx", "option", "Option", "tidx", "Tidx"};
		for (int i = 0; i < cols.length; i += 2) r.put(cols[i], q.p(cols[i + 1]));
		r.put("monthnm", q.p("MonthNm").isEmpty() ? q.p("MonthNM") : q.p("MonthNm")); // the wall calendar's upload sends MonthNm, the square pack's MonthNM
		if (s[0].equals("Calendar") && r.get("ordcnt").isEmpty()) r.put("ordcnt", "1"); // the wall calendar's pages are sent without OrdCnt: one calendar
		if (q.files.isEmpty()) {
			q.json(fail("파일이 없습니다."));
			return;
		}
		if (price(s, r) < 0 || !r.get("ordcnt").matches("[1-9]\\d*")) {
			q.json(fail("상품 정보가 올바르지 않습니다."));
			return;
		}
		String cartno = q.p("CartNo").matches("\\d+") ? q.p("CartNo") : String.valueOf(++seq);
		r.put("cartno", cartno);
		r.put("script", s[0]);
		r.put("privatekey", q.p("PrivateKey"));
		r.put("file", "uploads/" + q.files.values().iterator().next().getName());
		Server.table("uploads").add(r);
		List<Map<String, Object>> prd = new ArrayList<>();
		Map<String, String> c = Server.find("cases", "pidx", r.get("pidx"));
		if (c != null) {
			Map<String, Object> i = new LinkedHashMap<>();
			i.put("prdname", c.get("model") + " " + c.get("layout"));
			i.put("pic", Server.url(r.get("file")));
			i.put("price", price(s, r));
			i.put("ordcnt", Integer.parseInt(r.get("ordcnt")));
			prd.add(i);
		}
		q.json(Server.paramset("rt", "success", "rtmsg", "", "cartno", cartno, "prdinfo", prd));
	}

	static List<Map<String, String>> order(Req q, String[] s) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : Server.rows("uploads", "cartno", q.p("CartNo"))) if (s[0].equals(r.get("script"))) rows.add(r);
		return rows;
	}

	static String name(String[] s, Map<String, String> r) {
		Map<String, String> c = s[0].equals("PhoneCase") ? Server.find("cases", "pidx", r.get("pidx")) : null;
		if (c != null) return c.get("model") + " " + c.get("layout");
		for (Map<String, String> z : Server.rows("sizes", "sizeid", r.get("sizeid"))) if (s[1].equals(z.get("kind"))) return z.get("sizenm");
		String[] g = product(s, r);
		for (Map<String, String> p : Server.rows("products", "groupcode", g[0])) if (g[1].equals(p.get("category"))) return p.get("prdnm");
		return s[0];
	}

	/** The order's summary: one printinfo row per size (unit price, count), totals; packs and calendars are one piece. */
	static void uploadEnd(Req q, String[] s) throws Exception {
		List<Map<String, String>> rows = order(q, s);
		if (rows.isEmpty()) {
			q.json(fail("업로드된 사진이 없습니다."));
			return;
		}
		boolean piece = s[1].isEmpty() && !s[0].equals("PrintID") && !s[0].equals("Sticker");
		if ((s[0].equals("MCalendar") || s[0].equals("Calendar")) && !q.p("Cidx").equals(rows.get(0).get("cidx"))) {
			q.json(fail("달력 정보가 올바르지 않습니다."));
			return;
		}
		Map<String, Map<String, Object>> sizes = new LinkedHashMap<>();
		long cnt = 0, sum = 0;
		for (Map<String, String> r : rows) {
			long n = piece ? 1 : Long.parseLong(r.get("ordcnt")), p = price(s, r);
			Map<String, Object> i = sizes.computeIfAbsent(name(s, r), k -> {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("size", k);
				m.put("img", Server.url(r.get("file")));
				m.put("price", p);
				m.put("ordcnt", 0L);
				return m;
			});
			if (piece) {
				cnt = 1;
				sum = p;
				i.put("ordcnt", 1L);
				continue;
			}
			i.put("ordcnt", (Long) i.get("ordcnt") + n);
			cnt += n;
			sum += n * p;
		}
		Map<String, Object> first = sizes.values().iterator().next();
		q.json(Server.paramset("rt", "success", "rtmsg", "", "discountgb", "N", "printcnt", cnt, "printprice", sum, "printdisprice", sum,
				"printinfo", new ArrayList<>(sizes.values()), "prdnm", first.get("size"), "img", first.get("img"), "price", String.valueOf(sum), "disprice", String.valueOf(sum)));
	}

	/**
	 * Puts the uploaded order into the cart: one row per size (its name, size id, count, unit price and photos; the first under the
	 * order's cart number, the others under new ones); a pack or calendar is one piece. OrderGB=Y is a direct order.
	 */
	static void toCart(Req q, String[] s) throws Exception {
		List<Map<String, String>> rows = order(q, s);
		if (rows.isEmpty() || Server.find("cart", "cartno", q.p("CartNo")) != null) {
			q.json(fail("장바구니에 담을 수 없습니다."));
			return;
		}
		boolean piece = s[1].isEmpty() && !s[0].equals("PrintID") && !s[0].equals("Sticker");
		if (s[0].equals("Calendar")) rows.sort(java.util.Comparator.comparingLong(r -> MemberOrderHandler.num(r, "midx"))); // its pages arrive in parallel: kept in the calendar's order, the cover (MIdx 0) first
		Map<String, Map<String, String>> sizes = new LinkedHashMap<>();
		Map<String, Long> counts = new LinkedHashMap<>();
		Map<String, String> pics = new LinkedHashMap<>();
		for (Map<String, String> r : rows) {
			String k = piece ? "" : r.get("sizeid");
			sizes.putIfAbsent(k, r);
			counts.merge(k, Long.parseLong(r.get("ordcnt")), Long::sum);
			pics.merge(k, r.get("file"), (a, b) -> a + "|" + b);
		}
		String cartno = q.p("CartNo");
		for (Map.Entry<String, Map<String, String>> e : sizes.entrySet()) {
			Map<String, String> r0 = e.getValue();
			String[] g = product(s, r0);
			long cnt = !piece ? counts.get(e.getKey()) : s[0].equals("PhoneCase") ? Long.parseLong(r0.get("ordcnt")) : 1;
			Server.add("cart", "cartno", cartno, "privatekey", q.p("PrivateKey"), "userid", q.p("UserId").isEmpty() ? q.p("UserID") : q.p("UserId"),
					"kind", s[0].equals("PhoneCase") ? "phone" : s[0].equals("Calendar") ? "calendar" : "print", "groupcode", g[0], "category", g[1], "prdname", name(s, r0), "cost", String.valueOf(price(s, r0)),
					"ordcnt", String.valueOf(cnt), "ordcntmdgb", "N", "prdimg", r0.get("file"), "option", q.p("Opt").isEmpty() ? r0.get("option") : q.p("Opt"),
					"sizeid", r0.get("sizeid"), "cidx", r0.get("cidx"), "pidx", r0.get("pidx"), "tidx", q.p("Tidx"), "pics", pics.get(e.getKey()),
					"ordergb", q.p("OrderGB").equals("Y") ? "Y" : "N");
			cartno = String.valueOf(++seq);
		}
		q.json(Server.paramset("rt", "success", "rtmsg", "장바구니에 담았습니다.", "cartno", q.p("CartNo")));
	}

	/** A list of data rows as objects; columns holding JSON (a list or object) are sent as such, numbers as numbers. */
	static List<Map<String, Object>> objects(List<Map<String, String>> rows) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> r : rows) {
			Map<String, Object> o = new LinkedHashMap<>();
			for (Map.Entry<String, String> e : r.entrySet()) {
				String v = e.getValue();
				o.put(e.getKey(), v.startsWith("[") || v.startsWith("{") ? new com.google.gson.Gson().fromJson(v, Object.class)
						: v.matches("-?\\d{1,9}") ? (Object) Integer.parseInt(v) : e.getKey().endsWith("img") ? Server.url(v) : v);
			}
			list.add(o);
		}
		return list;
	}

	static void list(Req q, String table, String key) throws Exception {
		q.json(Server.paramset("rt", "success", "rtmsg", "", key, objects(Server.table(table))));
	}

	/** Phone case categories (the menu): name and price of data/products.tsv, details and banner of data/casemenu.tsv. */
	static void caseMain(Req q) throws Exception {
		List<Map<String, Object>> cates = new ArrayList<>();
		for (Map<String, String> c : Server.rows("products", "groupcode", "600")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("category", c.get("category"));
			m.put("catenm", c.get("prdnm"));
			m.put("price", c.get("price"));
			Map<String, String> d = Server.find("casemenu", "category", c.get("category"));
			if (d != null) {
				m.putAll(objects(List.of(d)).get(0));
				m.put("imginfo", List.of(Map.of("img", m.remove("img"))));
			}
			cates.add(m);
		}
		q.json(Server.paramset("rt", "success", "rtmsg", "", "catedata", cates));
	}

	/** The makers and their models of a category (data/cases.tsv: one row per layout). */
	static void caseModels(Req q) throws Exception {
		Map<String, Map<String, Object>> makers = new LinkedHashMap<>();
		for (Map<String, String> c : Server.rows("cases", "category", q.p("Category"))) {
			Map<String, Object> m = makers.computeIfAbsent(c.get("mcode"), k -> {
				Map<String, Object> n = new LinkedHashMap<>();
				n.put("mcode", k);
				n.put("maker", c.get("maker"));
				n.put("modelinfo", new ArrayList<Map<String, Object>>());
				return n;
			});
			@SuppressWarnings("unchecked") List<Map<String, Object>> models = (List<Map<String, Object>>) m.get("modelinfo");
			if (models.stream().noneMatch(x -> c.get("midx").equals(x.get("midx")))) {
				Map<String, Object> x = new LinkedHashMap<>();
				x.put("midx", c.get("midx"));
				x.put("model", c.get("model"));
				models.add(x);
			}
		}
		q.json(makers.isEmpty() ? fail("모델이 없습니다.") : Server.paramset("rt", "success", "rtmsg", "", "makerdata", new ArrayList<>(makers.values())));
	}

	/** The case layouts of a model. */
	static void caseLayouts(Req q) throws Exception {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> c : Server.rows("cases", "midx", q.p("MIdx"))) {
			if (!c.get("category").equals(q.p("Category"))) continue;
			Map<String, String> r = new LinkedHashMap<>(c);
			for (String k : new String[] {"mcode", "maker", "midx", "model", "category"}) r.remove(k);
			rows.add(r);
		}
		q.json(rows.isEmpty() ? fail("케이스가 없습니다.") : Server.paramset("rt", "success", "rtmsg", "", "phonedata", objects(rows)));
	}
}
