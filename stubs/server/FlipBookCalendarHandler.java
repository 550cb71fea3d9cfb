/*
 * Server stand-in: the flip-book and the wall calendar's product data.
 * FPBookInfo lists themes (data/fpthemes.tsv), sizes with prices and sample spreads (data/fpsizes.tsv), covers and
 * the page limits; FPBookUpload stores each page image / text layer under the book's number (table "fpfiles", with
 * the stored file's path);
 * FPBookSave checks that every file the book names was uploaded, prices it (size price, added pages beyond the basic
 * ones at the size's addprice) and keeps it (table "fpbooks") under a new cart number; FPBookToCart puts that book
 * into table "cart". CalendarDetail / CalendarDataNew describe a wall calendar of data/calendars.tsv.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Server.Req;

class FlipBookCalendarHandler {
	static final int MAXPAGE = 60, BASICPAGE = 40;
	static int seq = 7000;

	static void register() {
		Server.on("API2/FPBookInfo.asp", FlipBookCalendarHandler::info);
		Server.on("API2/FPBookUpload.asp", FlipBookCalendarHandler::upload);
		Server.on("API2/FPBookSave.asp", FlipBookCalendarHandler::save);
		Server.on("API2/FPBookToCart.asp", FlipBookCalendarHandler::toCart);
		Server.on("API2/CalendarDetail.asp", FlipBookCalendarHandler::calendarDetail);
		Server.on("API2/CalendarDataNew.asp", FlipBookCalendarHandler::calendarData);
	}

	static void info(Req q) throws Exception {
		List<Map<String, Object>> themes = new ArrayList<>(), sizes = new ArrayList<>(), covers = new ArrayList<>();
		for (Map<String, String> t : Server.table("fpthemes"))
			themes.add(obj("idx", Integer.parseInt(t.get("idx")), "icon", Server.url(t.get("icon")), "img", Server.url(t.get("img"))));
		for (Map<String, String> s : Server.table("fpsizes")) {
			List<Map<String, Object>> samples = new ArrayList<>();
			for (String p : s.get("samples").split(" ")) samples.add(obj("ptype", p.split(":")[0], "imgurl", Server.url("files/flipbookcalendar/" + p.split(":")[1])));
			sizes.add(obj("size", s.get("size"), "price", Integer.parseInt(s.get("price")), "addprice", Integer.parseInt(s.get("addprice")), "sampleinfo", samples));
		}
		covers.add(obj("cidx", 1, "img", Server.url("files/flipbookcalendar/fp_cover.png")));
		q.json(Server.paramset("rt", "success", "rtmsg", "", "themeinfo", themes, "sizeinfo", sizes, "coverinfo", covers, "maxpage", MAXPAGE, "basicpage", BASICPAGE));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** One file of a book: "I" a photo, "T" a page's text layer. The answer lists the book's files, the new one last. */
	static void upload(Req q) throws Exception {
		if (q.files.isEmpty() || q.files.values().iterator().next().length() == 0 || !q.p("ImgGB").matches("[IT]")) {
			q.json(PrintHandler.fail("파일이 없습니다."));
			return;
		}
		String bookno = q.p("BookNo").isEmpty() ? String.valueOf(++seq) : q.p("BookNo");
		List<Map<String, String>> files = Server.rows("fpfiles", "bookno", bookno);
		String idx = String.valueOf(files.size() + 1);
		Server.add("fpfiles", "bookno", bookno, "idx", idx, "imggb", q.p("ImgGB"), "privatekey", q.p("PrivateKey"), "filename", q.files.values().iterator().next().getName(),
				"file", "uploads/" + q.files.values().iterator().next().getName());
		List<Map<String, Object>> info = new ArrayList<>();
		for (Map<String, String> f : Server.rows("fpfiles", "bookno", bookno)) info.add(obj("filename", f.get("filename"), "idx", f.get("idx")));
		q.json(Server.paramset("rt", "success", "rtmsg", "", "bookno", bookno, "fileinfo", info));
	}

	static void save(Req q) throws Exception {
		JsonObject b = JsonParser.parseString(q.body).getAsJsonObject();
		String bookno = b.get("BookNo").getAsString();
		Map<String, String> size = Server.find("fpsizes", "size", b.get("size").getAsString());
		JsonArray pages = b.getAsJsonArray("bookInfo");
		int ordcnt = b.get("ordcnt").getAsString().matches("[1-9]\\d*") ? Integer.parseInt(b.get("ordcnt").getAsString()) : 0;
		if (size == null || ordcnt == 0 || pages.size() < 2) {
			q.json(PrintHandler.fail("상품 정보가 올바르지 않습니다."));
			return;
		}
		for (JsonElement e : pages) {
			JsonObject p = e.getAsJsonObject();
			List<String> names = new ArrayList<>();
			if ("true".equals(p.get("haveText").getAsString())) names.add(p.get("TextFileName").getAsString());
			for (JsonElement i : p.getAsJsonArray("imgInfo")) names.add(i.getAsJsonObject().get("fileName").getAsString());
			for (String n : names)
				if (Server.rows("fpfiles", "bookno", bookno).stream().noneMatch(f -> f.get("filename").equals(n))) {
					q.json(PrintHandler.fail("업로드되지 않은 파일이 있습니다."));
					return;
				}
		}
		int addpage = Math.max(0, (pages.size() - 1) * 2 - BASICPAGE);
		long price = Long.parseLong(size.get("price")), addprice = addpage * Long.parseLong(size.get("addprice"));
		String cartno = String.valueOf(++MemberOrderHandler.seq);
		Server.add("fpbooks", "cartno", cartno, "bookno", bookno, "privatekey", b.get("privateKey").getAsString(), "title", b.get("title").getAsString(),
				"size", size.get("size"), "ordcnt", String.valueOf(ordcnt), "pages", String.valueOf(pages.size() - 1), "cost", String.valueOf(price), "addprice", String.valueOf(addprice));
		q.json(Server.paramset("rt", "success", "rtmsg", "", "cartno", cartno, "price", price, "addpage", addpage, "addprice", addprice));
	}

	static void toCart(Req q) throws Exception {
		Map<String, String> book = Server.find("fpbooks", "cartno", q.p("CartNo"));
		if (book == null || Server.find("cart", "cartno", q.p("CartNo")) != null) {
			q.json(PrintHandler.fail("장바구니에 담을 수 없습니다."));
			return;
		}
		Server.add("cart", "cartno", book.get("cartno"), "privatekey", q.p("PrivateKey"), "userid", q.p("UserID"), "kind", "album", "groupcode", "400",
				"category", "300", "prdname", "포토플립북 " + book.get("size"), "booktitle", q.p("Title").isEmpty() ? book.get("title") : q.p("Title"),
				"cost", book.get("cost"), "ordcnt", book.get("ordcnt"), "addprice", book.get("addprice"), "ordcntmdgb", "Y", "prdimg", "", "tidx", q.p("Tidx"));
		q.json(Server.paramset("rt", "success", "rtmsg", "장바구니에 담았습니다.", "cartno", book.get("cartno")));
	}

	static Map<String, String> calendar(Req q) throws Exception {
		Map<String, String> c = Server.find("calendars", "cidx", q.p("CIdx"));
		if (c == null) q.json(PrintHandler.fail("없는 달력입니다."));
		return c;
	}

	static void calendarDetail(Req q) throws Exception {
		Map<String, String> c = calendar(q);
		if (c == null) return;
		String img = Server.url("files/flipbookcalendar/cal_banner.png");
		q.json(Server.paramset("rt", "success", "rtmsg", "", "prdnm", c.get("prdnm"), "price", Long.parseLong(c.get("price")), "size", c.get("size"),
				"pageinfo", c.get("pageinfo"), "img1", img, "img2", img, "img3", img, "img4", img));
	}

	/** The cover and twelve month pages, each with the photo's area on it. */
	static void calendarData(Req q) throws Exception {
		Map<String, String> c = calendar(q);
		if (c == null) return;
		List<Map<String, Object>> months = new ArrayList<>();
		for (int m = 1; m <= 12; m++)
			months.add(obj("midx", String.valueOf(m), "monthnm", String.valueOf(m), "sx", c.get("sx"), "sy", c.get("sy"), "ex", c.get("ex"), "ey", c.get("ey"), "img", Server.url(c.get("month"))));
		q.json(Server.paramset("rt", "success", "rtmsg", "", "version", "1", "cover", Server.url(c.get("cover")), "cover_yn", "Y", "csx", c.get("csx"), "csy", c.get("csy"),
				"cex", c.get("cex"), "cey", c.get("cey"), "totalmonth", "", "totalmonth_yn", "N", "background", "", "pagefront_yn", "N", "pagetail_yn", "N",
				"memo", "", "memo_yn", "N", "nextyear_yn", "N", "calendarinfo", months));
	}
}
