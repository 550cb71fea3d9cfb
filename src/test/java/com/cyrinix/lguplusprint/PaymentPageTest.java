/*
 * Drives the order payment screen under Robolectric. SmartXPayActivity is built with the extras
 * its caller sets, and the test checks the URL its WebView loads. It reads that page, finds the
 * app-scheme link on it and feeds it to the WebViewClient: that closes the screen and starts
 * nothing. A paid redirect on a fresh screen sends a finish broadcast and opens the order's detail
 * with origin 25. A last check has PointExchangeActivity load the exchange URL carrying the order
 * id and exchange kind.
 */
package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cyrinix.lguplusprint.payment.PointExchangeActivity;
import com.cyrinix.lguplusprint.payment.SmartXPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The order's payment page; the gateway stand-in answers unpaid, a paid redirect opens the order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class PaymentPageTest {
	/**
	 * Each call builds a new screen, because the unpaid step leaves the first one finishing.
	 */
	private static SmartXPayActivity pay() {
		// As InputCarryInfoActivity.startPayActivity builds it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SmartXPayActivity.class).putExtra("key_pay_kind", "C").putExtra("key_order_id", "O-77").putExtra("key_order_no", "77");
		// setup() runs create, start and resume, so the WebView has already been given its URL
		// when this returns.
		return Robolectric.buildActivity(SmartXPayActivity.class, i).setup().get();
	}

	@Test
	public void unpaidAnswerClosesThePagePaidRedirectOpensTheOrder() throws Exception {
		GlobalStat.getInstance().setSessionKey("pay-test-key");
		SmartXPayActivity a = pay();
		WebView web = a.findViewById(R.id.webSettle);
		String url = shadowOf(web).getLastLoadedUrl();
		// Only the prefix is pinned, so whatever follows versionName= can vary without failing the
		// check.
		assertTrue(url, url.startsWith(GlobalConst.URL_PAYMENT + "?OrderID=O-77&OrderNo=77&PayKind=C&versionName="));
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Takes the first single-quoted href whose target uses the imoryapp scheme; find() fails
		// the test if the page has none.
		Matcher m = Pattern.compile("href='(imoryapp://[^']+)'").matcher(html);
		assertTrue(m.find());
		// Calling the client directly stands for the WebView following the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
		assertTrue(a.isFinishing());
		// Null here means the unpaid answer starts no screen at all.
		assertNull(shadowOf(a).getNextStartedActivity());

		SmartXPayActivity b = pay();
		WebView web2 = b.findViewById(R.id.webSettle);
		shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "imoryapp://payment?successgb=Y&orderid=O-77");
		// Index 0 is the first broadcast the application recorded in this test, so the unpaid step
		// must not have sent one before it.
		assertEquals("com.cyrinix.lguplusprint.payment_Finish", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		Intent order = shadowOf(b).getNextStartedActivity();
		assertEquals("com.cyrinix.lguplusprint.info.OrderDetailActivity", order.getComponent().getClassName());
		assertEquals("O-77", order.getStringExtra("key_order_id"));
		// The default of 0 keeps a missing extra from passing as 25.
		assertEquals(25, order.getIntExtra("key_from_where", 0));

		Intent ex = new Intent(RuntimeEnvironment.getApplication(), PointExchangeActivity.class).putExtra("key_order_id", "O-77").putExtra("key_exchange_kind", "okcash");
		PointExchangeActivity p = Robolectric.buildActivity(PointExchangeActivity.class, ex).setup().get();
		// The exchange screen needs no session step here; only the start of its URL, with OrderID
		// and gubun in that order, is checked.
		assertTrue(shadowOf((WebView) p.findViewById(R.id.webSettle)).getLastLoadedUrl().startsWith(GlobalConst.URL_EXCHANGE + "?OrderID=O-77&gubun=okcash"));
	}
}
