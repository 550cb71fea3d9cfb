/*
 * Server stand-in, part "shop 2": members (id check, sign-up, password recovery, change, leave), the cart, orders
 * (cart to order, plus products, checkout, history, cancel), coupons, points, reviews, questions, FAQ and notices.
 * Table "cart" (what the products' *ToCart scripts add): cartno, userid, privatekey (a guest's rows), kind (print,
 * frame, shop, album, calendar, phone, goods), groupcode, category, prdname, booktitle, cost, ordcnt, addprice,
 * ordcntmdgb, prdimg, qtytitle, option. Table "orders": ordno, userid, privatekey, state, the orderer's and the
 * recipient's fields, and the order's rows in "orderitems" (the cart row's columns, plus ordno).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Server.Req;

class Shop2Handler {
	static final long DELIVERY = 2500, POST = 1800, FREE_FROM = 30000;
	static final String[][] KINDS = {{"print", "printinfo"}, {"frame", "frameinfo", "frameprice"}, {"shop", "shopinfo", "shopprice"},
			{"album", "albuminfo", "albumprice"}, {"calendar", "calendarinfo"}, {"phone", "phoneinfo"}, {"goods", "goodsinfo"}};
	static int seq = 1000;

	static void register() {
		Server.on("API2/UserIdCheck.asp", Shop2Handler::idCheck);
		Server.on("API2/MJoinOK.asp", Shop2Handler::signUp);
		Server.on("API2/UserPwdFind.asp", Shop2Handler::recover);
		Server.on("API2/CartList.asp", Shop2Handler::cartList);
		Server.on("API2/CartOrdCntUpdate.asp", Shop2Handler::cartCount);
		Server.on("API2/CartDel.asp", Shop2Handler::cartDelete);
		Server.on("API2/CartToOrder.asp", Shop2Handler::cartToOrder);
		Server.on("API2/PlusList.asp", Shop2Handler::plusList);
		Server.on("API2/PlusToCart.asp", Shop2Handler::plusToOrder);
		Server.on("API2/Order.asp", Shop2Handler::order);
		Server.on("API2/MyUsableCouponList.asp", Shop2Handler::usableCoupons);
		Server.on("API2/OrderSend.asp", Shop2Handler::orderSend);
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> root = Server.paramset(kv);
		@SuppressWarnings("unchecked") Map<String, Object> set = (Map<String, Object>) root.get("paramset");
		set.put("rt", "success");
		if (!set.containsKey("rtmsg")) set.put("rtmsg", "");
		return root;
	}

	static void fail(Req q, String msg) throws Exception {
		q.json(Server.paramset("rt", "fail", "rtmsg", msg));
	}

	static String no() {
		return String.valueOf(++seq);
	}

	/** Whether a row (cart, order) is the asker's: the member's by UserId, else the session's guest rows. */
	static boolean mine(Req q, Map<String, String> r) {
		return q.p("UserId").isEmpty() ? q.p("PrivateKey").equals(r.get("privatekey")) && "".equals(r.get("userid")) : q.p("UserId").equals(r.get("userid"));
	}

	static long num(Map<String, String> r, String k) {
		String v = r.get(k);
		return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
	}

	static void idCheck(Req q) throws Exception {
		String id = q.p("UserId").trim();
		if (!id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) fail(q, "이메일 형식이 올바르지 않습니다.");
		else if (Server.find("accounts", "email", id) != null) fail(q, "이미 사용중인 이메일입니다.");
		else q.json(ok("rtmsg", "사용 가능한 이메일입니다."));
	}

	static void signUp(Req q) throws Exception {
		String email = q.p("Email").trim();
		if (email.isEmpty() || q.p("UserNM").trim().isEmpty() || q.p("Pwd").isEmpty()) fail(q, "이메일, 이름, 비밀번호를 모두 입력해주세요.");
		else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) fail(q, "이메일 형식이 올바르지 않습니다.");
		else if (Server.find("accounts", "email", email) != null) fail(q, "이미 사용중인 이메일입니다.");
		else if (!q.p("Pwd").equals(q.p("Pwd1"))) fail(q, "비밀번호가 일치하지 않습니다.");
		else if (q.p("Pwd").length() < 6) fail(q, "비밀번호는 6자 이상 입력해주세요.");
		else {
			String id = String.format("m%04d", Server.table("accounts").size() + 1);
			Server.add("accounts", "userid", id, "email", email, "pwd", q.p("Pwd"), "usernm", q.p("UserNM").trim(), "mobile", q.p("Mobile"), "point", "0",
					"mclass", "BASIC", "mclassimg", "files/mclass_basic.png", "jtype", "email", "zipcode", q.p("Zipcode"), "addr", q.p("Addr1"),
					"addrdetail", q.p("Addr2"), "birthday", q.p("BirthDay"), "birthgb", q.p("BirthGB"), "emailrecgb", q.p("EmailRecGB"), "smsrecgb", q.p("SMSRecGB"));
			Server.add("coupons", "userid", id, "couponcode", "CP" + no(), "couponname", "신규회원 3,000원 할인", "totalcost", "3000", "realcost", "3000",
					"startday", Server.today(), "endday", "2099-12-31", "deliverygb", "N", "minprice", "10000", "distype", "W", "maxprice", "0", "prdgb", "A", "useprd", "", "usedgb", "N");
			q.json(ok("rtmsg", "회원가입이 완료되었습니다.", "userid", id));
		}
	}

	/** A matching email and name gets a temporary password, kept as the mail the member would receive (table "mails"). */
	static void recover(Req q) throws Exception {
		Map<String, String> m = Server.find("accounts", "email", q.p("Email").trim());
		if (m == null || !m.get("usernm").equals(q.p("UserName").trim())) fail(q, "일치하는 회원 정보가 없습니다.");
		else {
			m.put("pwd", Long.toString(System.nanoTime() % 100000000L, 36));
			Server.add("mails", "email", m.get("email"), "text", "임시 비밀번호: " + m.get("pwd"));
			q.json(ok("rtmsg", "임시 비밀번호를 이메일로 보내드렸습니다."));
		}
	}

	/** Fills the columns a product part's row may leave out (shop rows hold prdnm and the row's price). */
	static Map<String, String> norm(Map<String, String> r) {
		if (r.get("prdname") == null) r.put("prdname", r.getOrDefault("prdnm", ""));
		if (r.get("cost") == null) r.put("cost", String.valueOf(num(r, "price") / Math.max(1, num(r, "ordcnt"))));
		String[] defaults = {"kind", "shop", "groupcode", "400", "category", "400", "booktitle", "", "addprice", "0", "ordcntmdgb", "Y", "prdimg", "", "qtytitle", "수량", "option", ""};
		for (int i = 0; i < defaults.length; i += 2) r.putIfAbsent(defaults[i], defaults[i + 1]);
		return r;
	}

	static Map<String, Object> cartItem(Map<String, String> r) {
		norm(r);
		Map<String, Object> i = new LinkedHashMap<>(r);
		for (String k : new String[] {"userid", "privatekey", "kind"}) i.remove(k);
		long cost = num(r, "cost"), cnt = num(r, "ordcnt"), add = num(r, "addprice");
		i.put("cartno", Integer.parseInt(r.get("cartno")));
		i.put("cost", cost);
		i.put("ordcnt", cnt);
		i.put("addprice", add);
		i.put("pageaddprice", add);
		i.put("price", (cost + add) * cnt);
		i.put("bookname", r.get("booktitle"));
		i.put("calnm", r.get("prdname"));
		i.put("prdimg", Server.url(r.get("prdimg")));
		return i;
	}

	/** The cart by kind; a member's list first takes over the rows the session put in as a guest. */
	static void cartList(Req q) throws Exception {
		if (!q.p("UserId").isEmpty())
			for (Map<String, String> r : Server.rows("cart", "privatekey", q.p("PrivateKey"))) if ("".equals(r.get("userid"))) r.put("userid", q.p("UserId"));
		for (Map<String, String> r : Server.table("cart")) norm(r);
		Map<String, Object> root = ok();
		@SuppressWarnings("unchecked") Map<String, Object> set = (Map<String, Object>) root.get("paramset");
		for (String[] k : KINDS) {
			List<Map<String, Object>> list = new ArrayList<>();
			long sum = 0;
			for (Map<String, String> r : Server.rows("cart", "kind", k[0]))
				if (mine(q, r)) {
					Map<String, Object> i = cartItem(r);
					list.add(i);
					sum += (Long) i.get("price");
				}
			set.put(k[0].equals("phone") ? "phonegb" : k[0] + "gb", list.isEmpty() ? "N" : "Y");
			set.put(k[1], list);
			if (k.length > 2) set.put(k[2], sum);
		}
		q.json(root);
	}

	static List<Map<String, String>> myCart(Req q, String cartNos) {
		List<Map<String, String>> found = new ArrayList<>();
		for (String n : cartNos.split(",")) {
			Map<String, String> r = Server.find("cart", "cartno", n.trim());
			if (r != null && mine(q, r)) found.add(norm(r));
		}
		return found;
	}

	static void cartCount(Req q) throws Exception {
		List<Map<String, String>> rows = myCart(q, q.p("CartNo"));
		int n = q.p("OrdCnt").matches("\\d+") ? Integer.parseInt(q.p("OrdCnt")) : 0;
		if (rows.isEmpty()) fail(q, "장바구니에 없는 상품입니다.");
		else if (n < 1 || "N".equals(rows.get(0).get("ordcntmdgb"))) fail(q, "수량을 변경할 수 없습니다.");
		else {
			rows.get(0).put("ordcnt", String.valueOf(n));
			q.json(ok("rtmsg", "수량이 변경되었습니다."));
		}
	}

	static void cartDelete(Req q) throws Exception {
		List<Map<String, String>> rows = myCart(q, q.p("CartNo"));
		if (rows.isEmpty()) fail(q, "삭제할 상품이 없습니다.");
		else {
			Server.table("cart").removeAll(rows);
			q.json(ok("rtmsg", "삭제되었습니다."));
		}
	}

	/** A new order holding copies of the named cart rows; the rows leave the cart once the order is paid. */
	static void cartToOrder(Req q) throws Exception {
		List<Map<String, String>> rows = myCart(q, q.p("CartNo"));
		if (rows.isEmpty()) {
			fail(q, "주문할 상품이 없습니다.");
			return;
		}
		String ordno = new SimpleDateFormat("yyyyMMdd").format(new Date()) + no();
		Server.add("orders", "ordno", ordno, "userid", q.p("UserId"), "privatekey", q.p("PrivateKey"), "state", "주문대기", "orddate",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		for (Map<String, String> r : rows) {
			Map<String, String> i = new LinkedHashMap<>(r);
			i.put("ordno", ordno);
			Server.table("orderitems").add(i);
		}
		q.json(ok("ordno", ordno, "totalprice", total(ordno)));
	}

	static long total(String ordno) {
		long t = 0;
		for (Map<String, String> i : Server.rows("orderitems", "ordno", ordno)) t += (num(i, "cost") + num(i, "addprice")) * num(i, "ordcnt");
		return t;
	}

	static void plusList(Req q) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> p : Server.table("plus")) {
			Map<String, Object> i = new LinkedHashMap<>(p);
			for (String k : new String[] {"idx", "price", "discount"}) i.put(k, Integer.parseInt(p.get(k)));
			i.put("listimg", Server.url(p.get("listimg")));
			i.put("detailimg", Server.url(p.get("detailimg")));
			list.add(i);
		}
		q.json(ok("prdinfo", list));
	}

	static Map<String, String> myOrder(Req q, String ordno) {
		Map<String, String> o = Server.find("orders", "ordno", ordno);
		return o != null && (q.p("UserId").isEmpty() ? q.p("PrivateKey").equals(o.get("privatekey")) : q.p("UserId").equals(o.get("userid"))) ? o : null;
	}

	/** Adds a plus product (data/plus.tsv) to an order. */
	static void plusToOrder(Req q) throws Exception {
		Map<String, String> p = Server.find("plus", "idx", q.p("idx"));
		if (myOrder(q, q.p("OrdNo")) == null || p == null) fail(q, "추가할 수 없는 상품입니다.");
		else {
			Server.add("orderitems", "ordno", q.p("OrdNo"), "cartno", no(), "kind", "shop", "groupcode", "900", "category", "900", "prdname", p.get("prdname"),
					"cost", String.valueOf(Long.parseLong(p.get("price")) - Long.parseLong(p.get("discount"))), "ordcnt", "1", "addprice", "0", "prdimg", p.get("listimg"), "option", "");
			q.json(ok());
		}
	}

	static long delivery(long cost) {
		return cost >= FREE_FROM ? 0 : DELIVERY;
	}

	static void order(Req q) throws Exception {
		Map<String, String> o = myOrder(q, q.p("ordno"));
		if (o == null) {
			fail(q, "주문 정보가 없습니다.");
			return;
		}
		List<Map<String, Object>> list = new ArrayList<>();
		long cnt = 0;
		for (Map<String, String> r : Server.rows("orderitems", "ordno", o.get("ordno"))) {
			Map<String, Object> i = cartItem(r);
			i.put("prdnm", r.get("prdname"));
			i.put("opt", r.get("option") == null ? "" : r.get("option"));
			i.put("booktitle", r.get("booktitle") == null ? "" : r.get("booktitle"));
			cnt += num(r, "ordcnt");
			list.add(i);
		}
		long t = total(o.get("ordno"));
		q.json(ok("tordcost", t, "tordcnt", cnt, "deliverycost", delivery(t), "postcost", t >= FREE_FROM ? 0 : POST, "deliverygb", "Y", "prdinfo", list));
	}

	/** The discount of a coupon on an order of the cost, 0 when it does not apply. */
	static long discount(Map<String, String> c, long cost, long carry) {
		if (cost < num(c, "minprice")) return 0;
		if ("Y".equals(c.get("deliverygb"))) return carry;
		long d = "R".equals(c.get("distype")) ? cost * num(c, "realcost") / 100 : num(c, "realcost");
		if ("R".equals(c.get("distype")) && num(c, "maxprice") > 0) d = Math.min(d, num(c, "maxprice"));
		return Math.min(d, cost);
	}

	static List<Map<String, String>> usable(String userid) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> c : Server.rows("coupons", "userid", userid))
			if (!"Y".equals(c.get("usedgb")) && Server.today().compareTo(c.get("endday").replace("-", "")) <= 0) list.add(c);
		return list;
	}

	static void usableCoupons(Req q) throws Exception {
		Map<String, String> o = myOrder(q, q.p("OrdNo"));
		if (o == null) {
			fail(q, "주문 정보가 없습니다.");
			return;
		}
		long t = total(o.get("ordno")), dc = delivery(t), pc = t >= FREE_FROM ? 0 : POST;
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> c : usable(q.p("UserId"))) {
			Map<String, Object> i = new LinkedHashMap<>(c);
			i.put("expireday", c.get("endday"));
			i.put("usecouponcost", discount(c, t, dc));
			i.put("pusecouponcost", discount(c, t, pc));
			i.put("deliverycost", dc);
			i.put("postcost", pc);
			i.put("usegb", discount(c, t, dc) > 0 ? "Y" : "N");
			list.add(i);
		}
		q.json(ok("couponcnt", list.size(), "couponinfo", list));
	}

	/** Records the orderer, recipient, coupon and points; the amount to pay is computed here, not taken from the app. */
	static void orderSend(Req q) throws Exception {
		Map<String, String> o = myOrder(q, q.p("OrdNo"));
		if (o == null) {
			fail(q, "주문 정보가 없습니다.");
			return;
		}
		if (q.p("OrdName").trim().isEmpty() || q.p("RecName").trim().isEmpty() || q.p("RecAddr").trim().isEmpty()) {
			fail(q, "주문자와 배송지 정보를 입력해주세요.");
			return;
		}
		long t = total(o.get("ordno")), carry = "1".equals(q.p("DeliveryGB")) || q.p("DeliveryGB").isEmpty() ? delivery(t) : (t >= FREE_FROM ? 0 : POST), dc = 0;
		Map<String, String> c = null;
		for (Map<String, String> u : usable(q.p("UserId"))) if (u.get("couponcode").equals(q.p("CouponCode"))) c = u;
		if (c != null) dc = discount(c, t, carry);
		else if (!q.p("CouponCode").isEmpty()) {
			fail(q, "사용할 수 없는 쿠폰입니다.");
			return;
		}
		Map<String, String> m = q.p("UserId").isEmpty() ? null : Server.find("accounts", "userid", q.p("UserId"));
		long point = q.p("UsePoint").matches("\\d+") ? Long.parseLong(q.p("UsePoint")) : 0;
		if (point > (m == null ? 0 : num(m, "point"))) {
			fail(q, "사용 가능한 적립금을 넘었습니다.");
			return;
		}
		for (String k : new String[] {"OrdName", "OrdMobile", "OrdEmail", "RecName", "RecPost", "RecAddr", "RecAddrDetail", "RecMobile", "RecPhone", "Memo", "DeliveryGB", "CouponCode", "UsePoint"})
			o.put(k.toLowerCase(), q.p(k));
		o.put("paycost", String.valueOf(Math.max(0, t + carry - dc - point)));
		o.put("deliverycost", String.valueOf(carry));
		o.put("couponcost", String.valueOf(dc));
		o.put("orderid", "P" + o.get("ordno"));
		o.put("state", "결제대기");
		q.json(ok("orderid", o.get("orderid")));
	}
}
