/*
 * Robolectric tests of the cart, checkout, order history and order detail screens. They run
 * against Server, whose tables (accounts, cart, orders, orderitems) the tests seed with Server.add
 * and read back with find and rows. member() stores a logged-in member in the app's preferences,
 * and most tests then switch the user id so the screens load only the rows seeded for that id. The
 * cart list builds its rows at run time, so find, box and shows walk the view tree and match views
 * by id, tags or text. cartOrdered and fill hold the checkout steps that several tests share.
 */
package com.cyrinix.lguplusprint.info;

import static com.cyrinix.lguplusprint.info.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.WebBrowseActivity;
import com.cyrinix.lguplusprint.payment.PointExchangeActivity;
import com.cyrinix.lguplusprint.payment.SmartXPayActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** Cart and checkout: a new member's cart from the main menu; a row's count changed, another deleted, the rest and two plus products ordered and sent to payment. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartOrderTest {
	/**
	 * Depth-first search from v for the first view with this id whose TAG_CART_NO tag, as a
	 * string, equals cartNo. String.valueOf turns a missing tag into "null", so untagged views
	 * never match a cart number. It returns null when nothing matches, and callers poll it with
	 * until() to know the rows are drawn.
	 */
	static View find(View v, int id, String cartNo) {
		if (v.getId() == id && cartNo.equals(String.valueOf(v.getTag(R.string.TAG_CART_NO)))) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), id, cartNo);
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * Stores login type 1 with user id m0002 and its name and email through UtilsMe, so the
	 * screens treat the app as logged in by a member.
	 */
	static void member() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		UtilsMe.setUserLoginType(c, 1);
		UtilsMe.setUserID(c, "m0002");
		UtilsMe.setUserName(c, "김영희");
		UtilsMe.setUserEmail(c, "kim@example.com");
	}

	@Test
	public void cartRowsAreCountedDeletedAndOrderedThenPaid() throws Exception {
		member();
		Server.add("accounts", "userid", "m0103", "email", "lee@example.com", "pwd", "lee12345", "usernm", "이수진", "mobile", "010-5550-0103", "point", "0",
				"mclass", "BASIC", "mclassimg", "", "jtype", "email");
		UtilsMe.setUserID(RuntimeEnvironment.getApplication(), "m0103");
		Server.add("cart", "cartno", "501", "userid", "m0103", "privatekey", "", "kind", "print", "groupcode", "100", "category", "100", "prdname", "사진 인화",
				"cost", "190", "ordcnt", "20", "option", "3x5", "qtytitle", "20장", "ordcntmdgb", "N", "prdimg", "");
		Server.add("cart", "cartno", "502", "userid", "m0103", "privatekey", "", "kind", "print", "groupcode", "100", "category", "100", "prdname", "사진 인화",
				"cost", "220", "ordcnt", "10", "option", "4x6", "qtytitle", "10장", "ordcntmdgb", "Y", "prdimg", "", "pics", "uploads/a.jpg|uploads/b.jpg");
		// An accessory row as the accessory shop puts it in: no group code of its own.
		Server.add("cart", "cartno", "503", "userid", "m0103", "privatekey", "", "kind", "shop", "category", "100", "qtytitle", "2개", "prdname", "사진 집게 세트",
				"cost", "2500", "ordcnt", "2", "addprice", "0", "ordcntmdgb", "Y", "prdimg", "files/acc_102.png", "option", "");
		// A wall calendar's row as its order puts it in.
		Server.add("cart", "cartno", "504", "userid", "m0103", "privatekey", "", "kind", "calendar", "groupcode", "500", "category", "100", "prdname", "벽걸이 달력",
				"cost", "12000", "ordcnt", "1", "ordcntmdgb", "N", "prdimg", "", "option", "");
		CartListNewActivity cart = start(CartListNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartListNewActivity.class));
		View list = cart.findViewById(R.id.layoutCartList);
		// The cart loads asynchronously; row 502's right button appearing means the rows are
		// drawn.
		until(() -> find(list, R.id.btn_Right, "502") != null);
		assertTrue(shows(list, "벽걸이 달력 1개"));
		// The prints' total is 20 × 190 + 10 × 220 = 3,800 + 2,200 = 6,000, formatted with
		// grouping in the default locale and followed by 원.
		assertEquals(String.format("%,d원", 20 * 190 + 10 * 220), ((TextView) list.findViewById(R.id.text_totalPrint)).getText().toString()); // the prints' total

		// Row 502's right button opens a count dialog; plus then ok raises its count from 10 to 11
		// on the server.
		find(list, R.id.btn_Right, "502").performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		count.findViewById(R.id.btn_plus).performClick();
		count.findViewById(R.id.btn_ok).performClick();
		// The update is sent asynchronously; the dialog closing marks its end.
		until(() -> !count.isShowing());
		assertEquals("11", Server.find("cart", "cartno", "502").get("ordcnt"));
		// Row 502's left button opens the print detail, which lists the row's two pictures.
		find(list, R.id.btn_Left, "502").performClick();
		CartDetailPrintActivity detail = next(cart, CartDetailPrintActivity.class);
		until(() -> ((android.widget.ListView) detail.findViewById(R.id.listPrintShow)).getAdapter() != null);
		android.widget.ListView photos = detail.findViewById(R.id.listPrintShow);
		assertEquals(2, photos.getAdapter().getCount());
		// Each picture's line shows the unit price 220, not the row total.
		assertEquals("220", ((TextView) photos.getAdapter().getView(0, null, photos).findViewById(R.id.txtCost)).getText().toString()); // the unit price

		uncheck(list, 0, 1); // the second print row (502) and the accessory stay, the first (501) and the calendar are deleted
		uncheck(list, 2, 0);
		click(cart, R.id.btnDeleteCart);
		// Confirms the deletion in the alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("삭제되었습니다.", toast());
		// Rows 501 and 504 are gone; 502 and 503 are the cart rows ordered below.
		assertNull(Server.find("cart", "cartno", "501"));
		assertNull(Server.find("cart", "cartno", "504"));

		android.widget.GridView plus = list.findViewById(R.id.plusPrdGridView);
		// Ticks the first two plus products so they join the order.
		for (int i = 0; i < 2; i++) plus.getAdapter().getView(i, null, plus).findViewById(R.id.checkbox_Prd).performClick();
		// Orders the ticked rows; the order screen is started only once the server has created the
		// order, hence the wait.
		click(cart, R.id.btnSelectAllCart);
		until(() -> shadowOf(cart).peekNextStartedActivity() != null);
		InputCarryInfoActivity order = next(cart, InputCarryInfoActivity.class);
		String ordno = order.getIntent().getStringExtra("key_order_no");
		// Four items: rows 502 and 503 and the two plus products.
		assertEquals(4, Server.rows("orderitems", "ordno", ordno).size());
		assertEquals("100", Server.find("orderitems", "cartno", "502").get("groupcode"));
		assertEquals("300", Server.find("orderitems", "cartno", "503").get("groupcode")); // its order detail opens the accessory screen
		// The member has exactly one order.
		assertEquals(1, Server.rows("orders", "userid", "m0103").size());

		// OK캐쉬백 opens the point exchange; coming back without points leaves no pay method chosen.
		order.findViewById(R.id.radioOkCashbag).performClick();
		// Choosing this pay method starts PointExchangeActivity for a result, with
		// key_exchange_kind "okcash".
		org.robolectric.shadows.ShadowActivity.IntentForResult ex = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(PointExchangeActivity.class.getName(), ex.intent.getComponent().getClassName());
		assertEquals("okcash", ex.intent.getStringExtra("key_exchange_kind"));
		// Returning RESULT_CANCELED with no data leaves the pay group with nothing checked (-1).
		shadowOf(order).receiveResult(ex.intent, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(-1, ((RadioGroup) order.findViewById(R.id.radioPayGroup)).getCheckedRadioButtonId());
		while (shadowOf(order).getNextStartedActivity() != null) ;

		// Waits until the orderer name has been filled in, then clears it to get the missing-name
		// toast.
		until(() -> ((android.widget.EditText) order.findViewById(R.id.editOrderName)).length() > 0);
		type(order, R.id.editOrderName, "");
		click(order, R.id.btnOrderOk);
		assertEquals("주문자 이름을 입력 하세요", toast());
		fill(order);
		// Phone payment replaces the card payment that fill() checked.
		order.findViewById(R.id.radioPhonePay).performClick();
		click(order, R.id.btnOrderOk);
		SmartXPayActivity pay = next(order, SmartXPayActivity.class);
		// "M" is the pay kind the phone-payment radio leads to; the loaded URL carries it as
		// PayKind=M.
		assertEquals("M", pay.getIntent().getStringExtra("key_pay_kind"));
		Map<String, String> o = Server.find("orders", "ordno", ordno);
		assertEquals(o.get("orderid"), pay.getIntent().getStringExtra("key_order_id"));
		assertEquals("박철수", o.get("recname"));
		// Row 502 at its new count, 11 × 220 = 2,420, and the accessory, 2 × 2,500 = 5,000, plus
		// 4,000, 8,000 and 2,500: 21,920 in all.
		assertEquals(String.valueOf(11 * 220 + 2 * 2500 + 4000 + 8000 + 2500), o.get("paycost"));
		String url = shadowOf((android.webkit.WebView) pay.findViewById(R.id.webSettle)).getLastLoadedUrl();
		assertTrue(url, url.contains("PayKind=M"));
		// The payment page is loaded as a device's web view loads it (Robolectric's loads nothing).
		try (InputStream in = new URL(url).openStream()) {
			// Reading the whole body makes the request complete before the order's state is
			// checked.
			in.readAllBytes();
		}
		assertEquals("결제대기", o.get("state"));
		// The order's detail shows the pay method it was sent to pay by.
		OrderDetailActivity detail2 = start(OrderDetailActivity.class, new Intent(pay, OrderDetailActivity.class).putExtra("key_order_id", o.get("orderid")).putExtra("key_from_where", 23));
		until(() -> detail2.findViewById(R.id.tv_PayMethod) != null);
		assertEquals("휴대폰 결제", ((TextView) detail2.findViewById(R.id.tv_PayMethod)).getText().toString());
		// The pay method and the delivery address are reached by scrolling the detail.
		for (int id : new int[] {R.id.tv_PayMethod, R.id.tv_ReceiverAddr}) {
			View v = detail2.findViewById(id);
			// With immediate set to true, the parents are asked to scroll the view's whole
			// rectangle onto the screen without animation, before the check.
			v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
			idle();
			Shown.assertWhole(v);
		}
	}

	/** A plus product ticked before a row is deleted is still shown ticked in the redrawn list. */
	@Test
	public void aTickedPlusProductStaysTickedAfterADeletion() {
		member();
		// A fresh user id with two identical print rows, 801 and 802.
		UtilsMe.setUserID(RuntimeEnvironment.getApplication(), "m0104");
		for (String no : new String[] {"801", "802"})
			Server.add("cart", "cartno", no, "userid", "m0104", "privatekey", "", "kind", "print", "groupcode", "100", "category", "100", "prdname", "사진 인화",
					"cost", "220", "ordcnt", "10", "option", "4x6", "qtytitle", "10장", "ordcntmdgb", "Y", "prdimg", "");
		CartListNewActivity cart = start(CartListNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartListNewActivity.class));
		View list = cart.findViewById(R.id.layoutCartList);
		until(() -> find(list, R.id.btn_Right, "802") != null);
		android.widget.GridView plus = list.findViewById(R.id.plusPrdGridView);
		plus.getAdapter().getView(0, null, plus).findViewById(R.id.checkbox_Prd).performClick();
		uncheck(list, 0, 1); // 802 stays, 801 is deleted
		click(cart, R.id.btnDeleteCart);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("삭제되었습니다.", toast());
		// Looked up again because the deletion redraws the list.
		android.widget.GridView redrawn = list.findViewById(R.id.plusPrdGridView);
		assertTrue(((android.widget.CheckBox) redrawn.getAdapter().getView(0, null, redrawn).findViewById(R.id.checkbox_Prd)).isChecked());
	}

	/** Whether a text view under v shows the text. */
	static boolean shows(View v, String text) {
		// Matches only a TextView whose full text equals text; the search goes depth-first through
		// every descendant.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** A member's usable coupon is picked at checkout; the stand-in takes its discount off the amount to pay. */
	@Test
	public void aCouponLowersTheAmountToPay() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		member();
		UtilsMe.setUserID(c, "m0001");
		// Empties the whole cart table, so row 701 is the only row cartOrdered orders.
		Server.table("cart").clear();
		Server.add("cart", "cartno", "701", "userid", "m0001", "privatekey", "", "kind", "goods", "groupcode", "400", "category", "400", "prdname", "머그컵",
				"cost", "6000", "ordcnt", "2", "option", "", "qtytitle", "2개", "ordcntmdgb", "Y", "prdimg", "");
		InputCarryInfoActivity order = next(cartOrdered(c), InputCarryInfoActivity.class);
		String ordno = order.getIntent().getStringExtra("key_order_no");
		// Coupons load asynchronously; two of them are usable.
		until(() -> order.coupon_List.size() == 2); // the expired one is left out
		click(order, R.id.btnCouponSelect);
		android.widget.ListView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.listCouponSelect);
		// Picks the first coupon in the dialog's list, which the order then records as CP1001.
		coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
		fill(order);
		click(order, R.id.btnOrderOk);
		until(() -> shadowOf(order).peekNextStartedActivity() != null);
		Map<String, String> o = Server.find("orders", "ordno", ordno);
		assertEquals("CP1001", o.get("couponcode"));
		// 2 × 6,000 = 12,000, plus 2,500, minus the coupon's 3,000 = 11,500.
		assertEquals(String.valueOf(12000 + 2500 - 3000), o.get("paycost"));
	}

	/**
	 * Starts the cart, waits until any row's right button exists, then orders everything; callers
	 * take the order screen from the returned cart with next().
	 */
	static CartListNewActivity cartOrdered(android.content.Context c) {
		CartListNewActivity cart = start(CartListNewActivity.class, new Intent(c, CartListNewActivity.class));
		until(() -> cart.findViewById(R.id.btn_Right) != null);
		click(cart, R.id.btnSelectAllCart);
		return cart;
	}

	/**
	 * Fills the orderer, receiver and address fields and checks card payment; callers may pick
	 * another pay method afterwards.
	 */
	static void fill(InputCarryInfoActivity order) {
		type(order, R.id.editOrderName, "김영희");
		type(order, R.id.editOrderPhone1, "010");
		type(order, R.id.editOrderPhone2, "5550");
		type(order, R.id.editOrderPhone3, "0102");
		type(order, R.id.editRecvName, "박철수");
		type(order, R.id.editZipCode, "48058");
		type(order, R.id.editOrderDestAddr, "부산광역시 해운대구 샘플길 20");
		type(order, R.id.editOrderDestAddr2, "2층");
		type(order, R.id.editRecvPhone1, "010");
		type(order, R.id.editRecvPhone2, "5550");
		type(order, R.id.editRecvPhone3, "0103");
		((RadioGroup) order.findViewById(R.id.radioPayGroup)).check(R.id.radioCardPay);
	}

	/** A guest's cart: ordering asks to log in; continuing as a guest (name and email) orders the session's rows. */
	@Test
	public void aGuestOrdersAfterGivingNameAndEmail() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// Type 0: nobody is logged in, so the cart is the session's.
		UtilsMe.setUserLoginType(c, 0);
		String key = ((com.cyrinix.lguplusprint.GlobalStat) c).getSessionKey();
		// A guest row has an empty userid and carries the app's session key as privatekey, which
		// is how the cart finds it.
		Server.add("cart", "cartno", "601", "userid", "", "privatekey", key, "kind", "goods", "groupcode", "400", "category", "400", "prdname", "머그컵",
				"cost", "9000", "ordcnt", "1", "option", "", "qtytitle", "1개", "ordcntmdgb", "Y", "prdimg", "");
		CartListNewActivity cart = start(CartListNewActivity.class, new Intent(c, CartListNewActivity.class));
		until(() -> find(cart.findViewById(R.id.layoutCartList), R.id.btn_Right, "601") != null);
		click(cart, R.id.btnSelectAllCart);
		// Ordering without a login opens the cart login screen instead of the order screen.
		CartLoginActivity gate = next(cart, CartLoginActivity.class);
		click(gate, R.id.btn_NonAccount);
		NonAccountLoginActivity guest = next(gate, NonAccountLoginActivity.class);
		type(guest, R.id.Text_Name, "손님");
		type(guest, R.id.Text_Email, "guest@example.com");
		click(guest, R.id.nonacc_btn_Login);
		ShopMyPageTest.back(guest, gate);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(gate).getResultCode());
		ShopMyPageTest.back(gate, cart);
		until(() -> shadowOf(cart).peekNextStartedActivity() != null);
		InputCarryInfoActivity order = next(cart, InputCarryInfoActivity.class);
		// The new order's item is the guest's row 601.
		assertEquals("601", Server.find("orderitems", "ordno", order.getIntent().getStringExtra("key_order_no")).get("cartno"));
	}

	/** The member's sent order in the history (main menu), its detail, and its cancellation (refused once the order moved on). */
	@Test
	public void anUnpaidOrderIsListedShownAndCancelled() {
		member();
		for (int k = 1; k <= 3; k++) { // three earlier orders: four in the history
			// The order numbers differ only in their last digit k; each order gets one print item.
			Server.add("orders", "ordno", "2025120190" + k, "userid", "m0002", "privatekey", "", "state", "배송완료", "orddate", "2025-12-0" + k, "orderid", "P2025120190" + k, "paycost", "4700");
			Server.add("orderitems", "ordno", "2025120190" + k, "cartno", "92" + k, "kind", "print", "groupcode", "100", "prdname", "사진 인화", "cost", "220", "ordcnt", "10");
		}
		// The unpaid order, with a full address and amounts, is the one opened and cancelled
		// below.
		Server.add("orders", "ordno", "20260101900", "userid", "m0002", "privatekey", "", "state", "결제대기", "orddate", "2026-01-01", "orderid", "P20260101900",
				"ordname", "김영희", "ordmobile", "01055500102", "recname", "김영희", "recmobile", "01055500102", "recphone", "-", "recpost", "48058",
				"recaddr", "부산광역시 해운대구 샘플길 20", "recaddrdetail", "2층", "memo", "-", "deliverygb", "2", "paycost", "4700", "deliverycost", "2500", "couponcost", "0", "usepoint", "0");
		Server.add("orderitems", "ordno", "20260101900", "cartno", "901", "kind", "print", "groupcode", "100", "category", "100", "prdname", "사진 인화",
				"cost", "220", "ordcnt", "10", "addprice", "0", "option", "4x6", "prdimg", "");
		OrderHistActivity hist = start(OrderHistActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderHistActivity.class));
		// The history loads asynchronously; the first tv_OrderID is the newest order's.
		until(() -> hist.findViewById(R.id.tv_OrderID) != null);
		View row = hist.findViewById(R.id.tv_OrderID);
		assertEquals("P20260101900", ((android.widget.TextView) row).getText().toString());
		Shown.assertWorded(hist.findViewById(R.id.imageView2)); // the back button stays on screen above the list
		while (!row.hasOnClickListeners()) row = (View) row.getParent();
		// Clicks the nearest ancestor with a click listener, which is the row itself.
		row.performClick();
		OrderDetailActivity detail = next(hist, OrderDetailActivity.class);
		until(() -> detail.findViewById(R.id.btn_ordercancel) != null);
		// Meanwhile the order moved on: the server's refusal shows and the order stays as it is, cancel button and all.
		Map<String, String> order = Server.find("orders", "orderid", "P20260101900");
		// Changes the server's row directly, so the next cancellation request finds the order
		// moved on.
		order.put("state", "상품준비");
		click(detail, R.id.btn_ordercancel);
		assertEquals("취소할 수 없는 주문입니다.", toast());
		// After the refusal the cancel section is still shown.
		assertTrue(detail.findViewById(R.id.layoutOrderCancel).isShown());
		// Back in the cancellable state, the same button now cancels the order.
		order.put("state", "결제대기");
		click(detail, R.id.btn_ordercancel);
		assertEquals(detail.getString(R.string.order_cancel_msg), toast());
		assertEquals("주문취소", Server.find("orders", "orderid", "P20260101900").get("state"));
	}

	/** The test account's shipped order (the stand-in's data): its pay method, its accessory's detail and its tracking page. */
	@Test
	public void aShippedOrderShowsItsAccessoryAndItsTracking() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		member();
		UtilsMe.setUserID(c, "m0001");
		// Order P20251215001 belongs to m0001 in the server's own data; nothing is seeded here.
		OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent(c, OrderDetailActivity.class).putExtra("key_order_id", "P20251215001").putExtra("key_from_where", 23));
		until(() -> detail.findViewById(R.id.btn_showDetail) != null);
		assertEquals("신용카드", ((TextView) detail.findViewById(R.id.tv_PayMethod)).getText().toString());
		// btn_showDetail opens the accessory detail screen for the order's accessory item.
		click(detail, R.id.btn_showDetail);
		CartDetailOtherActivity accessory = next(detail, CartDetailOtherActivity.class);
		// Waits until the accessory list holds its one item, then checks that the screen stayed
		// open.
		until(() -> ((android.widget.ListView) accessory.findViewById(R.id.lstCart)).getAdapter().getCount() == 1);
		assertFalse(accessory.isFinishing());

		// This button starts WebBrowseActivity with the tracking page in Link_Url.
		click(detail, R.id.btn_writeFeedback);
		Intent tracking = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebBrowseActivity.class.getName(), tracking.getComponent().getClassName());
		String url = tracking.getStringExtra("Link_Url");
		// The page is served by the test server, whose base URL is in the system property
		// Server.PROP.
		assertTrue(url, url.startsWith(System.getProperty(Server.PROP)));
	}

	/** Unticks the n-th row's check box of a kind's list (0 prints, 2 accessories). */
	static void uncheck(View list, int kind, int n) {
		// A missing box gives null here, and the click below throws.
		View box = box(list, String.valueOf(kind), String.valueOf(n));
		box.performClick();
	}

	/**
	 * Depth-first search for the first checkBox whose TAG_KIND and TAG_INDEX1 tags equal the given
	 * strings; tags that are not Strings never match.
	 */
	static View box(View v, String kind, String index) {
		if (v.getId() == R.id.checkBox && kind.equals(v.getTag(R.string.TAG_KIND)) && index.equals(v.getTag(R.string.TAG_INDEX1))) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = box(((ViewGroup) v).getChildAt(i), kind, index);
			if (f != null) return f;
		}
		return null;
	}
}
