/*
 * Server stand-in: the accessory shop (list, product options, add to cart / direct order) and the
 * terms pages. Accessories are data/shop.tsv (options separated by '|'), put into table "cart" as kind "shop" with a
 * quantity title such as "2개" (see MemberOrderHandler); the terms are data/terms/*.html.
 */
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Server.Req;

class AccessoryHandler {
	static void register() {
		Server.on("API2/ShopList.asp", AccessoryHandler::shopList);
		Server.on("API2/PRDDetail.asp", AccessoryHandler::productDetail);
		Server.on("API2/ShopToCart.asp", AccessoryHandler::shopToCart);
		Server.on("API2/AccessTerms.asp", q -> terms(q, "accessterms"));
		Server.on("API2/PersonalInfo.asp", q -> terms(q, "personalinfo"));
	}

	/** The accessories of a category (GET, Category). */
	static void shopList(Req q) throws Exception {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> p : Server.rows("shop", "category", q.p("Category"))) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("pidx", Integer.parseInt(p.get("pidx")));
			item.put("prdname", p.get("prdname"));
			item.put("price", Long.parseLong(p.get("price")));
			item.put("listimg", Server.url(p.get("listimg")));
			item.put("stockgb", p.get("stockgb"));
			item.put("spec", p.get("spec"));
			list.add(item);
		}
		if (list.isEmpty()) q.json(Server.paramset("rt", "fail", "rtmsg", "상품이 없습니다."));
		else q.json(Server.paramset("rt", "success", "rtmsg", "", "prdinfo", list));
	}

	/** A product's options (PIdx). */
	static void productDetail(Req q) throws Exception {
		Map<String, String> p = Server.find("shop", "pidx", q.p("PIdx"));
		if (p == null) {
			q.json(Server.paramset("rt", "fail", "rtmsg", "상품이 없습니다."));
			return;
		}
		List<Map<String, Object>> opts = new ArrayList<>();
		for (String o : p.get("options").split("\\|")) {
			if (o.isEmpty()) continue;
			Map<String, Object> opt = new LinkedHashMap<>();
			opt.put("idx", opts.size() + 1);
			opt.put("opt", o);
			opt.put("optimg", Server.url(p.get("listimg")));
			opts.add(opt);
		}
		q.json(Server.paramset("rt", "success", "rtmsg", "", "prdname", p.get("prdname"), "price", Long.parseLong(p.get("price")),
				"optgb", p.get("optgb"), "optcnt", opts.size(), "optinfo", opts));
	}

	/** Adds the product to the cart of the member (UserId) or of the guest's session; OrderGB=Y is a direct order. */
	static void shopToCart(Req q) throws Exception {
		Map<String, String> p = Server.find("shop", "pidx", q.p("PIdx"));
		int cnt = q.p("OrdCnt").matches("\\d+") ? Integer.parseInt(q.p("OrdCnt")) : 0;
		if (p == null || cnt < 1) {
			q.json(Server.paramset("rt", "fail", "rtmsg", "주문 정보가 올바르지 않습니다."));
			return;
		}
		if (!"Y".equals(p.get("stockgb"))) {
			q.json(Server.paramset("rt", "fail", "rtmsg", "품절된 상품입니다."));
			return;
		}
		String cartno = MemberOrderHandler.no();
		Server.add("cart", "cartno", cartno, "privatekey", q.p("PrivateKey"), "userid", q.p("UserId"), "kind", "shop",
				"category", p.get("category"), "qtytitle", cnt + "개", "prdname", p.get("prdname"), "cost", p.get("price"), "ordcnt", String.valueOf(cnt), "addprice", "0", "ordcntmdgb", "Y", "prdimg", p.get("listimg"),
				"option", q.p("Option"), "booktitle", "", "pidx", p.get("pidx"), "tidx", q.p("Tidx"), "ordergb", q.p("OrderGB").equals("Y") ? "Y" : "N");
		q.json(Server.paramset("rt", "success", "rtmsg", "장바구니에 담았습니다.", "cartno", cartno));
	}

	/** The terms of use or the privacy policy as HTML. */
	static void terms(Req q, String name) throws Exception {
		String html = new String(Files.readAllBytes(new File(Server.data, "terms/" + name + ".html").toPath()), StandardCharsets.UTF_8);
		q.json(Server.paramset("rt", "success", "rtMsg", "", name, html));
	}
}
