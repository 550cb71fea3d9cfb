/*
 * Server stand-in for the shop's start and home: the scripts IntroActivity, MainMenuActivity and the login screen call
 * (session key, version, login, member info, coupons, cart count, event popup, print sizes, events, the storefront
 * page), and the payment gateway's stand-in, which always answers unpaid.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.Server.Req;

class ShopStartHandler {
	static void register() {
		Server.on("API2/SessionKey.asp", ShopStartHandler::sessionKey);
		Server.on("API2/Version.asp", ShopStartHandler::version);
		Server.on("API2/LoginOK.asp", ShopStartHandler::login);
		Server.on("API2/MemberInfo.asp", ShopStartHandler::memberInfo);
		Server.on("API2/CouponList.asp", ShopStartHandler::coupons);
		Server.on("API2/MyCartCnt.asp", ShopStartHandler::cartCount);
		Server.on("API2/Popup.asp", ShopStartHandler::popup);
		Server.on("API2/SizeInfo.asp", ShopStartHandler::sizes);
		Server.on("API2/EventList.asp", ShopStartHandler::events);
		Server.on("Event/EventList.asp", ShopStartHandler::eventPage);
		Server.on("Event/EventDetail.asp", ShopStartHandler::eventDetail);
		Server.on("main/index.asp", ShopStartHandler::mainPage);
		Server.on("Main/PrdDetail.asp", ShopStartHandler::productPage);
		Server.on("Order2/Payment.asp", ShopStartHandler::unpaid);
		Server.on("Order2/transPoint.asp", ShopStartHandler::unpaid);
	}

	/** A new session key, or the same one when the app still holds a known key. */
	static void sessionKey(Req q) throws Exception {
		Map<String, String> s = q.p("PrivateKey").isEmpty() ? null : Server.find("sessions", "privatekey", q.p("PrivateKey"));
		if (s == null) s = Server.add("sessions", "privatekey", UUID.randomUUID().toString().replace("-", ""), "userid", "");
		s.put("deviceid", q.p("DeviceId"));
		q.json(Server.paramset("rt", "success", "privatekey", s.get("privatekey")));
	}

	/** The market version (settings: version); IntroActivity reads it outside the paramset. */
	static void version(Req q) throws Exception {
		Map<String, Object> root = Server.paramset("rt", "success");
		root.put("version", Server.find("settings", "name", "version").get("value"));
		q.json(root);
	}

	/** Email login against the stored accounts: the session becomes the member's. */
	static void login(Req q) throws Exception {
		Map<String, String> m = Server.find("accounts", "email", q.p("Email"));
		if (m == null) q.json(Server.paramset("rt", "fail", "rtmsg", "등록되지 않은 이메일입니다."));
		else if (!m.get("pwd").equals(q.p("Pwd"))) q.json(Server.paramset("rt", "fail", "rtmsg", "비밀번호가 일치하지 않습니다."));
		else {
			signIn(q, m);
			q.json(Server.paramset("rt", "success", "rtmsg", "", "userid", m.get("userid")));
		}
	}

	private static void signIn(Req q, Map<String, String> m) {
		Server.session(q).put("userid", m.get("userid"));
		if (!q.p("Token").isEmpty()) m.put("token", q.p("Token"));
	}

	/** The member's profile; also the auto-login at start, which sends the stored UserId with a new session. */
	static void memberInfo(Req q) throws Exception {
		Map<String, String> m = Server.find("accounts", "userid", q.p("UserId"));
		if (m == null) {
			q.json(Server.paramset("rt", "fail", "rtmsg", "회원 정보가 없습니다."));
			return;
		}
		signIn(q, m);
		Map<String, Object> root = Server.paramset("rt", "success", "rtmsg", "");
		@SuppressWarnings("unchecked") Map<String, Object> set = (Map<String, Object>) root.get("paramset");
		set.putAll(m);
		set.remove("pwd");
		set.put("mclassimg", Server.url(m.get("mclassimg")));
		q.json(root);
	}

	/** The member's usable coupons: not used and not expired. */
	static void coupons(Req q) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> c : Server.rows("coupons", "userid", q.p("UserId"))) {
			if ("Y".equals(c.get("usedgb")) || Server.today().compareTo(c.get("endday").replace("-", "")) > 0) continue;
			Map<String, Object> item = new LinkedHashMap<>(c);
			List<Map<String, String>> prds = new ArrayList<>();
			for (String p : c.get("useprd").split("\\|")) if (!p.isEmpty()) prds.add(Collections.singletonMap("prdnm", p));
			item.put("useprdcnt", prds.size());
			item.put("useprd", prds);
			list.add(item);
		}
		q.json(Server.paramset("rt", "success", "rtmsg", "", "couponcnt", list.size(), "couponinfo", list));
	}

	/** Rows in the cart (table "cart": the member's by userid, a guest's by privatekey) and the notices. */
	static void cartCount(Req q) throws Exception {
		int n = 0;
		for (Map<String, String> r : Server.table("cart"))
			if (q.p("UserId").isEmpty() ? q.p("PrivateKey").equals(r.get("privatekey")) && "".equals(r.get("userid")) : q.p("UserId").equals(r.get("userid"))) n++;
		q.json(Server.paramset("rt", "success", "rtmsg", "", "cartcnt", n, "noticecnt", Server.table("notices").size()));
	}

	/** The popups of the kind asked (POPGB) that run today. */
	static void popup(Req q) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> p : Server.rows("popups", "popgb", q.p("POPGB"))) {
			if (!Server.current(p.get("sdate"), p.get("edate"))) continue;
			Map<String, Object> item = new LinkedHashMap<>(p);
			for (String k : new String[] {"topimg", "imgurl", "htmlurl"}) item.put(k, Server.url(p.get(k)));
			list.add(item);
		}
		q.json(Server.paramset("rt", "success", "rtmsg", "", "popupinfo", list));
	}

	/** Print, polaroid, square and collage sizes with their prices (data/sizes.tsv, column kind). */
	static void sizes(Req q) throws Exception {
		Map<String, Object> root = Server.paramset("rt", "success", "rtmsg", "");
		@SuppressWarnings("unchecked") Map<String, Object> set = (Map<String, Object>) root.get("paramset");
		String[][] kinds = {{"print", "printinfo"}, {"polaroid", "polaroidinfo"}, {"square", "squareinfo"}, {"collage", "collage"}};
		for (String[] k : kinds) {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> s : Server.rows("sizes", "kind", k[0])) {
				Map<String, Object> item = new LinkedHashMap<>(s);
				item.remove("kind");
				item.put("sizeid", Integer.parseInt(s.get("sizeid")));
				list.add(item);
			}
			set.put(k[1], list);
		}
		q.json(root);
	}

	private static List<Map<String, String>> runningEvents() {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> e : Server.table("events")) if (Server.current(e.get("sdate"), e.get("edate"))) list.add(e);
		return list;
	}

	static void events(Req q) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> e : runningEvents()) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("idx", Integer.parseInt(e.get("idx")));
			item.put("eventimg", Server.url(e.get("eventimg")));
			item.put("detailurl", Server.url("Event/EventDetail.asp?idx=" + e.get("idx")));
			list.add(item);
		}
		q.json(Server.paramset("rt", "success", "rtmsg", "", "eventcnt", list.size(), "eventinfo", list));
	}

	private static String html(String title, CharSequence body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	static void eventPage(Req q) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Map<String, String> e : runningEvents())
			b.append(String.format("<p><a href='EventDetail.asp?idx=%s'><img src='%s' width='100%%'><br>%s</a> (%s ~ %s)</p>", e.get("idx"), Server.url(e.get("eventimg")), e.get("title"), e.get("sdate"), e.get("edate")));
		q.page(html("이벤트", b.length() > 0 ? b : "진행 중인 이벤트가 없습니다."));
	}

	static void eventDetail(Req q) throws Exception {
		Map<String, String> e = Server.find("events", "idx", q.p("idx"));
		if (e == null) q.page(html("이벤트", "이벤트가 없습니다."));
		else q.page(html(e.get("title"), String.format("<img src='%s' width='100%%'><p>%s</p>", Server.url(e.get("eventimg")), e.get("body"))));
	}

	/** The storefront: each product as an app-scheme link that MainMenuActivity routes to its screen. */
	static void mainPage(Req q) throws Exception {
		Map<String, String> s = Server.find("sessions", "privatekey", q.p("PrivateKey"));
		Map<String, String> m = s == null ? null : Server.find("accounts", "userid", s.get("userid"));
		StringBuilder b = new StringBuilder(m == null ? "" : "<p>" + m.get("usernm") + "님 반갑습니다.</p>").append("<ul>");
		for (Map<String, String> p : Server.table("products"))
			b.append(String.format("<li><a href='imoryapp://product?groupcode=%s&category=%s%s'>%s</a> %s원 <a href='imoryapp://prddetail?GroupCode=%1$s&Category=%2$s'>상세</a></li>",
					p.get("groupcode"), p.get("category"), p.get("param").isEmpty() ? "" : "&" + p.get("param"), p.get("prdnm"), p.get("price")));
		q.page(html("포토프린트", b.append("</ul><p><a href='../Event/EventList.asp'>이벤트</a></p>")));
	}

	static void productPage(Req q) throws Exception {
		for (Map<String, String> p : Server.rows("products", "groupcode", q.p("groupcode")))
			if (p.get("category").equals(q.p("category"))) {
				q.page(html(p.get("prdnm"), String.format("<p>%s</p><p>%s원</p><a href='imoryapp://product?groupcode=%s&category=%s%s'>주문하기</a>",
						p.get("info"), p.get("price"), p.get("groupcode"), p.get("category"), p.get("param").isEmpty() ? "" : "&" + p.get("param"))));
				return;
			}
		q.page(html("상품", "상품이 없습니다."));
	}

	/** The payment gateway is not rebuilt: its page answers unpaid, the redirect the payment screens read (successgb=N); the order keeps the pay kind asked for. */
	static void unpaid(Req q) throws Exception {
		Map<String, String> o = q.p("PayKind").isEmpty() ? null : Server.find("orders", "orderid", q.p("OrderID"));
		if (o != null) o.put("paykind", q.p("PayKind")); // the pay method the order was sent to pay by
		String back = "imoryapp://payment?successgb=N&orderid=" + q.p(q.p("OrderID").isEmpty() ? "orderid" : "OrderID");
		q.page(html("결제", "<p>결제 서비스에 연결할 수 없습니다. 결제되지 않았습니다.</p><a href='" + back + "'>돌아가기</a><script>location.href='" + back + "';</script>"));
	}
}
