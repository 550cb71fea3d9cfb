/*
 * Server stand-in: members (id check, sign-up, password recovery, change, leave), the cart, orders
 * (cart to order, plus products, checkout, history, cancel), coupons, points, reviews, questions, FAQ and notices.
 * Table "cart" (what the products' *ToCart scripts add): cartno, userid, privatekey (a guest's rows), kind (print,
 * frame, shop, album, calendar, phone, goods), groupcode, category, prdname, booktitle, cost, ordcnt, addprice,
 * ordcntmdgb, prdimg, qtytitle, option, pics (the pictures, '|' between paths). Table "orders": ordno, userid, privatekey, state, the orderer's and the
 * recipient's fields, the pay kind the payment page was asked for (paykind), once shipped the carrier (expressnm), invoice and deliverydate, and the order's rows in "orderitems" (the cart row's columns,
 * plus ordno). data/orders.tsv and data/orderitems.tsv hold the orders the stand-in starts with.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import server.Server.Req;

class MemberOrderHandler {
	static final long DELIVERY = 2500, POST = 1800, FREE_FROM = 30000;
	static final String[][] KINDS = {{"print", "printinfo"}, {"frame", "frameinfo", "frameprice"}, {"shop", "shopinfo", "shopprice"},
			{"album", "albuminfo", "albumprice"}, {"calendar", "calendarinfo"}, {"phone", "phoneinfo"}, {"goods", "goodsinfo"}};
	/** The group code of each kind of cart row (data/products.tsv), which picks the order detail's screen. */
	static final Map<String, String> GROUPS = Map.of("print", "100", "frame", "200", "shop", "300", "album", "400", "calendar", "500", "phone", "600", "goods", "700");
	/** The pay kinds the checkout sends to the payment page (PayKind) and their names. */
	static final Map<String, String> PAYKINDS = Map.ofEntries(Map.entry("C", "신용카드"), Map.entry("A", "실시간 계좌이체"), Map.entry("M", "휴대폰 결제"),
			Map.entry("B", "무통장 입금"), Map.entry("V", "가상계좌"), Map.entry("K", "카카오페이"), Map.entry("N", "네이버페이"), Map.entry("T", "토스"),
			Map.entry("S", "문화상품권"), Map.entry("Q", "스마트문화상품권"), Map.entry("Y", "도서문화상품권"), Map.entry("H", "해피머니"), Map.entry("E", "에그머니"),
			Map.entry("F", "틴캐시"));
	static int seq = 1000;

	static void register() {
		Server.on("API2/UserIdCheck.asp", MemberOrderHandler::idCheck);
		Server.on("API2/MJoinOK.asp", MemberOrderHandler::signUp);
		Server.on("API2/UserPwdFind.asp", MemberOrderHandler::recover);
		Server.on("API2/CartList.asp", MemberOrderHandler::cartList);
		Server.on("API2/CartOrdCntUpdate.asp", MemberOrderHandler::cartCount);
		Server.on("API2/CartDel.asp", MemberOrderHandler::cartDelete);
		Server.on("API2/CartDetail.asp", q -> { List<Map<String, String>> r = myCart(q, q.p("CartNo")); rowDetail(q, r.isEmpty() ? null : r.get(0)); });
		Server.on("API2/MyOrderGoodsDetail.asp", q -> {
			Map<String, String> o = sentOrder(q), i = Server.find("orderitems", "cartno", q.p("Idx"));
			rowDetail(q, o != null && i != null && o.get("ordno").equals(i.get("ordno")) ? i : null);
		});
		Server.on("API2/CartToOrder.asp", MemberOrderHandler::cartToOrder);
		Server.on("API2/PlusList.asp", MemberOrderHandler::plusList);
		Server.on("API2/PlusToCart.asp", MemberOrderHandler::plusToOrder);
		Server.on("API2/Order.asp", MemberOrderHandler::order);
		Server.on("API2/MyUsableCouponList.asp", MemberOrderHandler::usableCoupons);
		Server.on("API2/OrderSend.asp", MemberOrderHandler::orderSend);
		Server.on("API2/MyOrderList.asp", MemberOrderHandler::orders);
		Server.on("API2/MyOrderDetail.asp", MemberOrderHandler::orderDetail);
		Server.on("API2/MyOrderCancel.asp", MemberOrderHandler::orderCancel);
		Server.on("API2/DeliveryTrace.asp", MemberOrderHandler::tracking);
		Server.on("API2/ReviewList.asp", q -> reviews(q, false));
		Server.on("API2/MyReviewList.asp", q -> reviews(q, true));
		Server.on("API2/MyReviewWriteList.asp", MemberOrderHandler::reviewable);
		Server.on("API2/ReviewWrite.asp", MemberOrderHandler::reviewWrite);
		Server.on("API2/ReviewUpdate.asp", MemberOrderHandler::reviewUpdate);
		Server.on("API2/MyReviewDel.asp", MemberOrderHandler::reviewDelete);
		Server.on("API2/MemberPwdModify.asp", MemberOrderHandler::passwordChange);
		Server.on("API2/MemberModifyNew.asp", MemberOrderHandler::memberChange);
		Server.on("API2/MemberLeave.asp", MemberOrderHandler::leave);
		Server.on("API2/MyPoint.asp", MemberOrderHandler::points);
		Server.on("API2/CouponRegOk.asp", MemberOrderHandler::couponRegister);
		Server.on("API2/AddressInfo.asp", MemberOrderHandler::addresses);
		Server.on("API2/Post.asp", MemberOrderHandler::postPage);
		Server.on("API2/FAQ.asp", MemberOrderHandler::faq);
		Server.on("API2/FAQDetail.asp", q -> page(q, "faq", "질문"));
		Server.on("API2/Notice.asp", MemberOrderHandler::notices);
		Server.on("API2/NoticeDetail.asp", q -> page(q, "notices", "공지"));
		Server.on("API2/QNA.asp", MemberOrderHandler::questions);
		Server.on("API2/QNARegWithFilesOk.asp", MemberOrderHandler::questionWrite);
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
			String code;
			do code = "CP" + no(); while (Server.find("coupons", "couponcode", code) != null); // a number not yet given
			Server.add("coupons", "userid", id, "couponcode", code, "couponname", "신규회원 3,000원 할인", "totalcost", "3000", "realcost", "3000",
					"startday", day(), "endday", "2099-12-31", "deliverygb", "N", "minprice", "10000", "distype", "W", "maxprice", "0", "prdgb", "A", "useprd", "", "usedgb", "N");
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

	/** Fills the columns a product handler's row may leave out (shop rows hold prdnm and the row's price). */
	static Map<String, String> norm(Map<String, String> r) {
		if (r.get("prdname") == null) r.put("prdname", r.getOrDefault("prdnm", ""));
		if (r.get("cost") == null) r.put("cost", String.valueOf(num(r, "price") / Math.max(1, num(r, "ordcnt"))));
		r.putIfAbsent("kind", "shop");
		String[] defaults = {"groupcode", GROUPS.getOrDefault(r.get("kind"), "400"), "category", "100", "booktitle", "", "addprice", "0", "ordcntmdgb", "Y", "prdimg", "", "qtytitle", num(r, "ordcnt") + "개", "option", ""};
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
		i.put("caltype", r.get("category"));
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
		for (String n : new LinkedHashSet<>(Arrays.asList(cartNos.split(","))))
			for (Map<String, String> r : Server.rows("cart", "cartno", n.trim())) if (mine(q, r)) found.add(norm(r));
		return found;
	}

	static void cartCount(Req q) throws Exception {
		List<Map<String, String>> rows = myCart(q, q.p("CartNo"));
		int n = q.p("OrdCnt").matches("\\d+") ? Integer.parseInt(q.p("OrdCnt")) : 0;
		if (rows.isEmpty()) fail(q, "장바구니에 없는 상품입니다.");
		else if (n < 1 || "N".equals(rows.get(0).get("ordcntmdgb"))) fail(q, "수량을 변경할 수 없습니다.");
		else {
			Map<String, String> r = rows.get(0);
			if (r.get("qtytitle").startsWith(r.get("ordcnt"))) r.put("qtytitle", n + r.get("qtytitle").substring(r.get("ordcnt").length()));
			r.put("ordcnt", String.valueOf(n));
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

	/** Adds the plus products (data/plus.tsv; idx: their numbers, ',' between) to an order not yet sent, at their sale price (discount). */
	static void plusToOrder(Req q) throws Exception {
		Map<String, String> o = myOrder(q, q.p("OrdNo"));
		List<Map<String, String>> plus = new ArrayList<>();
		for (String idx : q.p("idx").split(",")) plus.add(Server.find("plus", "idx", idx.trim()));
		if (o == null || o.get("orderid") != null || plus.contains(null)) {
			// The app makes a new order on its next try: the one the plus products were for goes.
			if (o != null && o.get("orderid") == null) {
				Server.table("orders").remove(o);
				Server.table("orderitems").removeAll(Server.rows("orderitems", "ordno", o.get("ordno")));
			}
			fail(q, "추가할 수 없는 상품입니다.");
			return;
		}
		for (Map<String, String> p : plus)
			Server.add("orderitems", "ordno", o.get("ordno"), "cartno", no(), "kind", "shop", "groupcode", GROUPS.get("shop"), "category", "900", "prdname", p.get("prdname"),
					"cost", p.get("discount"), "ordcnt", "1", "addprice", "0", "prdimg", p.get("listimg"), "option", "", "qtytitle", "1개");
		q.json(ok());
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

	/** Records the orderer, recipient, carry (DeliveryGB 1 post, 2 delivery), coupon and points; the amount to pay is computed here, not taken from the app. */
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
		long t = total(o.get("ordno")), carry = "1".equals(q.p("DeliveryGB")) ? (t >= FREE_FROM ? 0 : POST) : delivery(t), dc = 0;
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

	/** The sent orders of the member, or of the guest by the orderer's email and name. */
	static List<Map<String, String>> sentOrders(Req q) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> o : Server.table("orders"))
			if (o.get("orderid") != null && (q.p("UserId").isEmpty() ? "".equals(o.get("userid")) && q.p("Email").equals(o.get("ordemail")) && q.p("UserName").equals(o.get("ordname"))
					: q.p("UserId").equals(o.get("userid")))) list.add(0, o);
		return list;
	}

	static void orders(Req q) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> o : sentOrders(q)) {
			List<Map<String, Object>> prds = new ArrayList<>();
			for (Map<String, String> i : Server.rows("orderitems", "ordno", o.get("ordno")))
				prds.add(new LinkedHashMap<>(Map.of("prdnm", i.get("prdname"), "deliverytype", "택배", "deliverydate", shipped(o, "deliverydate"), "invoice", shipped(o, "invoice"),
						"express", shipped(o, "expressnm"), "state", o.get("state"))));
			list.add(new LinkedHashMap<>(Map.of("orderid", o.get("orderid"), "ordday", o.get("orddate"), "realcost", num(o, "paycost"), "prdinfo", prds)));
		}
		q.json(ok("ordcnt", list.size(), "orderinfo", list));
	}

	static Map<String, String> sentOrder(Req q) {
		for (Map<String, String> o : Server.rows("orders", "orderid", q.p("OrderId")))
			if (q.p("UserId").isEmpty() ? q.p("PrivateKey").equals(o.get("privatekey")) || "".equals(o.get("userid")) : q.p("UserId").equals(o.get("userid"))) return o;
		return null;
	}

	/** A shipping column of the order (carrier, invoice, date), once it is on its way: else "". */
	static String shipped(Map<String, String> o, String col) {
		boolean out = ("배송중".equals(o.get("state")) || "배송완료".equals(o.get("state"))) && !o.getOrDefault("invoice", "").isEmpty();
		return out ? o.getOrDefault(col, "") : "";
	}

	/** The tracking page of an invoice: the carrier, the order's state and where it goes. */
	static void tracking(Req q) throws Exception {
		Map<String, String> o = Server.find("orders", "invoice", q.p("invoice"));
		html(q, o == null || shipped(o, "invoice").isEmpty() ? "<p>조회할 운송장이 없습니다.</p>" : String.format("<h3>배송조회</h3><p>%s 운송장 %s</p><p>%s (%s)</p><p>받는 분: %s, %s</p>",
				o.get("expressnm"), o.get("invoice"), o.get("state"), o.get("deliverydate"), o.get("recname"), o.get("recaddr")));
	}

	static boolean cancellable(Map<String, String> o) {
		return "결제대기".equals(o.get("state")) || "주문접수".equals(o.get("state"));
	}

	static void orderDetail(Req q) throws Exception {
		Map<String, String> o = sentOrder(q);
		if (o == null) {
			fail(q, "주문 정보가 없습니다.");
			return;
		}
		List<Map<String, Object>> prds = new ArrayList<>();
		long cnt = 0;
		for (Map<String, String> i : Server.rows("orderitems", "ordno", o.get("ordno"))) {
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("idx", Integer.parseInt(i.get("cartno")));
			for (String k : new String[] {"groupcode", "category"}) p.put(k, i.get(k));
			p.put("groupnm", i.get("kind"));
			p.put("categorynm", i.get("prdname"));
			p.put("prdnm", i.get("prdname"));
			p.put("option", i.get("option"));
			p.put("ordcost", num(i, "cost") + num(i, "addprice"));
			p.put("ordcnt", num(i, "ordcnt"));
			p.put("ordprice", (num(i, "cost") + num(i, "addprice")) * num(i, "ordcnt"));
			p.put("img", Server.url(i.get("prdimg")));
			p.put("state", o.get("state"));
			for (String k : new String[] {"expressnm", "invoice", "deliverydate"}) p.put(k, shipped(o, k));
			p.put("deliveryurl", shipped(o, "invoice").isEmpty() ? "" : Server.url("API2/DeliveryTrace.asp?invoice=" + o.get("invoice")));
			cnt += num(i, "ordcnt");
			prds.add(p);
		}
		q.json(ok("ordcnt", cnt, "ordprice", total(o.get("ordno")), "couponprice", num(o, "couponcost"), "deliveryprice", num(o, "deliverycost"),
				"usesavedmoney", num(o, "usepoint"), "realprice", num(o, "paycost"), "deliverygb", "1".equals(o.get("deliverygb")) ? "N" : "Y", "paytype", PAYKINDS.getOrDefault(o.getOrDefault("paykind", ""), ""),
				"ordname", o.get("ordname"), "ordmobile", o.get("ordmobile"), "recname", o.get("recname"), "recmobile", o.get("recmobile"), "recphone", o.get("recphone"),
				"recpost", o.get("recpost"), "recaddr", o.get("recaddr") + " " + o.get("recaddrdetail"), "cancelgb", cancellable(o) ? "Y" : "N", "recmemo", o.get("memo"),
				"bankgb", "N", "bankname", "", "accountnumber", "", "accountholder", "", "amount", o.get("paycost"), "prdinfo", prds));
	}

	static void orderCancel(Req q) throws Exception {
		Map<String, String> o = sentOrder(q);
		if (o == null || !cancellable(o)) fail(q, "취소할 수 없는 주문입니다.");
		else {
			o.put("state", "주문취소");
			q.json(ok("rtmsg", "주문이 취소되었습니다."));
		}
	}

	static String day() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static Map<String, String> member(Req q) {
		return q.p("UserId").isEmpty() ? null : Server.find("accounts", "userid", q.p("UserId"));
	}

	/** The review categories (100 사진인화, 200 포토북, 300 액자, 400 액세서리) of the product groups (data/products.tsv: 100 prints, 400 photobooks, 200 frames). */
	static final Map<String, String> REVIEWKINDS = Map.of("100", "100", "400", "200", "200", "300");

	/** A product's review category by its group code; other groups count as 400. */
	static boolean inCategory(Req q, String groupcode) {
		String c = q.p("Category");
		return c.isEmpty() || "0".equals(c) || c.equals(REVIEWKINDS.getOrDefault(String.valueOf(groupcode), "400"));
	}

	/** The write form's rating buttons, in the order of the codes A to E it sends. */
	static final String[] RATINGS = { "최고의 만족", "후회없는 선택", "추천합니다", "다음엔 잘해주세요", "생각해볼께요" };

	/** The reviews of a category (0: all), all members' or the member's own; each rating in words. */
	static void reviews(Req q, boolean mine) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> r : Server.table("reviews"))
			if ((!mine || q.p("UserId").equals(r.get("userid"))) && inCategory(q, r.get("groupcode"))) {
				Map<String, Object> i = new LinkedHashMap<>(r);
				i.put("ridx", Long.parseLong(r.get("ridx")));
				i.put("img", Server.url(r.get("img")));
				i.put("evaluation", RATINGS[r.get("evaluation").charAt(0) - 'A']);
				if (mine) i.remove("userid");
				else i.put("userid", r.get("userid").isEmpty() ? "" : r.get("userid").charAt(0) + "***");
				list.add(0, i);
			}
		q.json(ok("reviewcnt", list.size(), "reviewinfo", list));
	}

	/** The products of a category in the member's sent, not cancelled orders that have no review yet. */
	static void reviewable(Req q) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> o : sentOrders(q))
			if (!"주문취소".equals(o.get("state")))
				for (Map<String, String> i : Server.rows("orderitems", "ordno", o.get("ordno")))
					if (Server.find("reviews", "idx", i.get("cartno")) == null && inCategory(q, i.get("groupcode")))
						list.add(new LinkedHashMap<>(Map.of("idx", Long.parseLong(i.get("cartno")), "catenm", i.get("kind"), "prdnm", i.get("prdname"), "opt", i.get("option"),
								"title", i.get("prdname"), "cost", num(i, "cost"), "ordcnt", num(i, "ordcnt"), "price", num(i, "cost") * num(i, "ordcnt"), "img", Server.url(i.get("prdimg")))));
		q.json(ok("reviewwritecnt", list.size(), "reviewwriteinfo", list));
	}

	static boolean reviewText(Req q) throws Exception {
		if (!q.p("Evaluation").matches("[A-E]")) fail(q, "만족도를 선택해주세요.");
		else if (q.p("Content").trim().length() < 5) fail(q, "후기를 5자 이상 입력해주세요.");
		else return true;
		return false;
	}

	static void reviewWrite(Req q) throws Exception {
		Map<String, String> item = Server.find("orderitems", "cartno", q.p("Idx"));
		Map<String, String> o = item == null ? null : Server.find("orders", "ordno", item.get("ordno"));
		if (o == null || q.p("UserId").isEmpty() || !q.p("UserId").equals(o.get("userid"))) fail(q, "후기를 쓸 수 있는 주문이 아닙니다.");
		else if (Server.find("reviews", "idx", q.p("Idx")) != null) fail(q, "이미 후기를 작성했습니다.");
		else if (reviewText(q)) {
			Server.add("reviews", "ridx", no(), "idx", q.p("Idx"), "userid", q.p("UserId"), "groupcode", item.get("groupcode"), "catenm", item.get("prdname"),
					"evaluation", q.p("Evaluation"), "content", q.p("Content").trim(), "regday", day(), "img", item.get("prdimg"));
			q.json(ok("rtmsg", "후기가 등록되었습니다."));
		}
	}

	static Map<String, String> myReview(Req q) {
		Map<String, String> r = Server.find("reviews", "ridx", q.p("RIdx"));
		return r != null && !q.p("UserId").isEmpty() && q.p("UserId").equals(r.get("userid")) ? r : null;
	}

	static void reviewUpdate(Req q) throws Exception {
		Map<String, String> r = myReview(q);
		if (r == null) fail(q, "후기가 없습니다.");
		else if (reviewText(q)) {
			r.put("evaluation", q.p("Evaluation"));
			r.put("content", q.p("Content").trim());
			q.json(ok("rtmsg", "후기가 수정되었습니다."));
		}
	}

	static void reviewDelete(Req q) throws Exception {
		Map<String, String> r = myReview(q);
		if (r == null) fail(q, "후기가 없습니다.");
		else {
			Server.table("reviews").remove(r);
			q.json(ok("rtmsg", "후기가 삭제되었습니다."));
		}
	}

	static void passwordChange(Req q) throws Exception {
		Map<String, String> m = member(q);
		if (m == null || !m.get("pwd").equals(q.p("UserPwd"))) fail(q, "현재 비밀번호가 일치하지 않습니다.");
		else if (q.p("UserPwdN").length() < 6) fail(q, "새 비밀번호는 6자 이상 입력해주세요.");
		else {
			m.put("pwd", q.p("UserPwdN"));
			q.json(ok("rtmsg", "비밀번호가 변경되었습니다."));
		}
	}

	static void memberChange(Req q) throws Exception {
		Map<String, String> m = member(q);
		if (m == null) fail(q, "회원 정보가 없습니다.");
		else if (!q.p("UserPwdN").isEmpty() && !m.get("pwd").equals(q.p("UserPwd"))) fail(q, "현재 비밀번호가 일치하지 않습니다.");
		else if (!q.p("UserPwdN").equals(q.p("CUserPwdN"))) fail(q, "새 비밀번호가 일치하지 않습니다.");
		else {
			if (!q.p("UserPwdN").isEmpty()) m.put("pwd", q.p("UserPwdN"));
			String[][] cols = {{"BirthDay", "birthday"}, {"Zipcode", "zipcode"}, {"Addr1", "addr"}, {"Addr2", "addrdetail"}, {"Mobile", "mobile"}, {"SMSRecGB", "smsrecgb"}, {"EmailRecGB", "emailrecgb"}};
			for (String[] c : cols) if (q.params.containsKey(c[0])) m.put(c[1], q.p(c[0]));
			q.json(ok("rtmsg", "회원정보가 수정되었습니다."));
		}
	}

	/** Leaving: an email member confirms with the password; a Naver or Kakao member (gubun) with none. */
	static void leave(Req q) throws Exception {
		Map<String, String> m = member(q);
		if (m == null) fail(q, "회원 정보가 없습니다.");
		else if ("email".equals(m.get("jtype")) && !m.get("pwd").equals(q.p("UserPwd"))) fail(q, "비밀번호가 일치하지 않습니다.");
		else {
			Server.table("accounts").remove(m);
			for (Map<String, String> s : Server.rows("sessions", "userid", m.get("userid"))) s.put("userid", "");
			q.json(ok("rtmsg", "탈퇴되었습니다. 그동안 이용해 주셔서 감사합니다."));
		}
	}

	static void points(Req q) throws Exception {
		List<Map<String, String>> list = new ArrayList<>(Server.rows("points", "userid", q.p("UserId")));
		Map<String, String> m = member(q);
		q.json(ok("pointcnt", list.size(), "pointinfo", list, "point", m == null ? "0" : m.get("point")));
	}

	/** Registers a coupon code (data/couponcodes.tsv) once per member. */
	static void couponRegister(Req q) throws Exception {
		Map<String, String> c = Server.find("couponcodes", "couponcode", q.p("CouponCode").trim().toUpperCase());
		if (member(q) == null) fail(q, "로그인이 필요합니다.");
		else if (c == null) fail(q, "존재하지 않는 쿠폰 번호입니다.");
		else {
			for (Map<String, String> had : Server.rows("coupons", "userid", q.p("UserId")))
				if (had.get("couponcode").equals(c.get("couponcode"))) {
					fail(q, "이미 등록된 쿠폰입니다.");
					return;
				}
			Map<String, String> row = Server.add("coupons", "userid", q.p("UserId"));
			for (Map.Entry<String, String> e : c.entrySet()) row.put(e.getKey(), e.getValue());
			row.put("startday", day());
			row.put("usedgb", "N");
			q.json(ok("rtmsg", "쿠폰이 등록되었습니다."));
		}
	}

	/** Addresses the member sent orders to, newest first, each once. */
	static void addresses(Req q) throws Exception {
		List<Map<String, String>> list = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (Map<String, String> o : sentOrders(q))
			if (!seen.contains(o.get("recaddr") + o.get("recaddrdetail"))) {
				seen.add(o.get("recaddr") + o.get("recaddrdetail"));
				list.add(new LinkedHashMap<>(Map.of("name", o.get("recname"), "post", o.get("recpost"), "addr", o.get("recaddr"), "addrdetail", o.get("recaddrdetail"),
						"mobile", o.get("recmobile"), "phone", o.get("recphone"))));
			}
		q.json(ok("addrcnt", list.size(), "addrinfo", list));
	}

	/** The address search page: finds addresses (data/addresses.tsv) by a word and hands the pick to the app's bridge TestApp.setAddress. */
	static void postPage(Req q) throws Exception {
		StringBuilder b = new StringBuilder("<form><input name='q' value='" + q.p("q").replace("'", "") + "'><input type='submit' value='검색'></form><ul>");
		if (!q.p("q").trim().isEmpty())
			for (Map<String, String> a : Server.table("addresses"))
				if (a.get("addr").contains(q.p("q").trim()))
					b.append(String.format("<li><a href='#' onclick=\"TestApp.setAddress('%s','%s','');return false;\">[%1$s] %2$s</a></li>", a.get("zipcode"), a.get("addr")));
		q.page("<!DOCTYPE html><html><head><meta charset='utf-8'><title>주소 검색</title></head><body>" + b + "</ul></body></html>");
	}

	static void faq(Req q) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> f : Server.table("faq"))
			list.add(new LinkedHashMap<>(Map.of("title", f.get("title"), "detailurl", Server.url("API2/FAQDetail.asp?idx=" + f.get("idx")))));
		q.json(ok("totalnum", list.size(), "faqinfo", list));
	}

	static void notices(Req q) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> n : Server.table("notices"))
			list.add(new LinkedHashMap<>(Map.of("title", n.get("title"), "regday", n.get("regdate"), "detailurl", Server.url("API2/NoticeDetail.asp?idx=" + n.get("idx")))));
		q.json(ok("noticeinfo", list));
	}

	static void page(Req q, String table, String what) throws Exception {
		Map<String, String> r = Server.find(table, "idx", q.p("idx"));
		html(q, r == null ? what + "이 없습니다." : "<h3>" + r.get("title") + "</h3><p>" + r.get("body") + "</p>");
	}

	/** Answers an HTML page in EUC-KR, the charset the shop app reads these pages in (as json() answers). */
	static void html(Req q, String body) throws Exception {
		q.send(200, "text/html; charset=EUC-KR", ("<!DOCTYPE html><html><head><meta charset='euc-kr'></head><body>" + body + "</body></html>").getBytes("EUC-KR"));
	}

	static void questions(Req q) throws Exception {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : Server.rows("questions", "userid", q.p("UserId"))) list.add(0, r);
		q.json(ok("cnt", list.size(), "qnainfo", list));
	}

	/** A member's question with an optional picture (multipart field FileData), kept unanswered. */
	static void questionWrite(Req q) throws Exception {
		if (member(q) == null) fail(q, "로그인이 필요합니다.");
		else if (q.p("Title").trim().isEmpty() || q.p("Content").trim().isEmpty()) fail(q, "제목과 내용을 입력해주세요.");
		else {
			java.io.File f = q.files.get("FileData");
			Server.add("questions", "idx", no(), "userid", q.p("UserId"), "title", q.p("Title").trim(), "qcontent", q.p("Content").trim(), "mobile", q.p("Mobile"),
					"regday", day(), "angb", "N", "acontent", "", "file", f == null ? "" : "uploads/" + f.getName());
			q.json(ok("rtmsg", "문의가 등록되었습니다."));
		}
	}

	/** A cart or order row's pictures (column pics, '|' between paths, else the row's image), each with the row's options; a photobook's named as
	 * uploaded (BookFrameGoodsHandler: a simple book's by CoverGB / PrologueGB / EpilogueGB, a design book's by Type and ImgNum), another's first picture as its cover;
	 * a calendar's pages by the month names they were uploaded with (PrintHandler), else the product's name. */
	static void rowDetail(Req q, Map<String, String> r) throws Exception {
		if (r == null) {
			fail(q, "상품 정보가 없습니다.");
			return;
		}
		List<Map<String, Object>> list = new ArrayList<>();
		String pics = r.getOrDefault("pics", "");
		for (String p : (pics.isEmpty() ? r.getOrDefault("prdimg", "") : pics).split("\\|")) {
			Map<String, Object> i = new LinkedHashMap<>();
			Map<String, String> b = pics.isEmpty() ? null : Server.find("bookframegoodsuploads", "file", p); // a photobook's picture as it was uploaded
			String type = b == null ? (list.isEmpty() ? "cover" : "page") : b.get("type");
			// a design book's pages by their number (its cover, prologue and epilogue have none), a simple book's by its Page
			i.put("pagenum", b == null ? list.size() + 1 : type.matches("|page") ? num(b, "page") : 0);
			i.put("size", r.getOrDefault("option", ""));
			if (b != null && !b.get("covergb").isEmpty()) for (String k : new String[] {"covergb", "prologuegb", "epiloguegb"}) i.put(k, b.get(k));
			else {
				i.put("typenm", Map.of("cover", "커버", "prol", "프롤로그", "epil", "에필로그").getOrDefault(type, "내지"));
				i.put("imgnum", b == null ? 1 : num(b, "imgnum"));
			}
			i.put("prdname", r.get("prdname"));
			Map<String, String> u = pics.isEmpty() ? null : Server.find("uploads", "file", p); // a print's photo has its own count, a calendar page its month name
			i.put("monthnm", u == null || u.get("monthnm").isEmpty() ? r.get("prdname") : u.get("monthnm"));
			i.put("ordcnt", u == null ? num(r, "ordcnt") : num(u, "ordcnt"));
			i.put("ordprice", num(r, "cost") + num(r, "addprice")); // the unit price: the screens multiply it by the count
			i.put("pic", Server.url(p));
			i.put("opt", r.getOrDefault("option", ""));
			i.put("option", r.getOrDefault("option", ""));
			for (String k : new String[] {"gloss", "border", "retouch"}) i.put(k, r.getOrDefault(k, ""));
			list.add(i);
		}
		q.json(ok("prdcnt", list.size(), "groupcode", r.get("groupcode"), "category", r.get("category"), "prdinfo", list));
	}
}
