/*
 * Robolectric tests of the accessory shop, run on the GlobalStat application. The main test walks
 * one session through the whole path: the category grid opens the product page, the order screen
 * writes a cart row that the test reads back from the `Server` tables, the cart screen shows and
 * changes that row's count, and a guest's direct order passes through login before reaching the
 * cart. Further tests cover the review tab, a landscape recreate, an unknown category and the
 * category handed to the product page. The helper `page()` builds the product-page intent, and
 * `find()` searches a view tree.
 */
package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.cyrinix.lguplusprint.frame.FrameDetailActivity;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import server.Server;

/** Accessory list, then (after the product page) the order screen puts the accessory in the cart, where its row reads its count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class AccessoryShopTest {
	/**
	 * The session key set below is the one the cart rows are filtered by later in this test, so it
	 * is set before any screen starts.
	 */
	@Test
	public void listThenOrderScreenAddsToCartAndDirectOrderAsksGuestsToLogIn() throws Exception {
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // Robolectric does not create the manifest's providers
		GlobalStat.getInstance().setSessionKey("shop-test-key");
		Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), AccessorySubListActivity.class).putExtra("key_category", 100);
		AccessorySubListActivity list = Robolectric.buildActivity(AccessorySubListActivity.class, fromHome).setup().get();
		GridView grid = list.findViewById(R.id.gridItems);
		// The grid fills after its list loads, so the count is awaited before it is checked;
		// category 100 is expected to hold exactly 2 items.
		ScreenWait.until(() -> grid.getAdapter().getCount() > 0);
		assertEquals(2, grid.getAdapter().getCount());
		// `getView` with a null convert view builds a fresh row, and clicking its `layoutItem`
		// records the started intent on the list's shadow.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.layoutItem).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("com.cyrinix.lguplusprint.frame.FrameDetailActivity", detail.getComponent().getClassName());
		// The first item's pidx, 101, is handed on, together with from-where 3, which marks the
		// accessory list as the caller.
		assertEquals(101, detail.getIntExtra("key_pidx", 0));
		assertEquals(3, detail.getIntExtra("key_from_where", 0));

		// What FrameDetailActivity hands on for an accessory (its "select" button).
		Intent order = new Intent(RuntimeEnvironment.getApplication(), AccessoryPrintActivity.class).putExtra("key_pidx", 101).putExtra("key_tidx", 0)
				.putExtra("key_image_url", detail.getStringExtra("key_image_url"));
		// The order screen gets the same pidx, tidx 0 and the image URL the product page received.
		AccessoryPrintActivity print = Robolectric.buildActivity(AccessoryPrintActivity.class, order).setup().get();
		// `m_nOptCnt` turns positive once the product's options have loaded, and only then is the
		// option name set.
		ScreenWait.until(() -> print.m_nOptCnt > 0);
		assertEquals("내추럴", print.m_strOptName);
		// One tap up raises the count by one; the row's ordcnt of "2" below shows the count starts
		// at 1.
		print.findViewById(R.id.imgBtnPrintCountUp).performClick();
		print.findViewById(R.id.btnSaveCart).performClick();
		Intent toCart = ScreenWait.next(print);
		assertEquals("com.cyrinix.lguplusprint.info.CartListNewActivity", toCart.getComponent().getClassName());
		// Only one row is expected, because this is the first add made under this session key.
		List<Map<String, String>> cart = Server.rows("cart", "privatekey", "shop-test-key");
		assertEquals(1, cart.size());
		assertEquals("101", cart.get(0).get("pidx"));
		assertEquals("2", cart.get(0).get("ordcnt"));
		assertEquals("내추럴", cart.get(0).get("option"));

		// The cart row reads its count, also after the count is changed there.
		Activity cartScreen = Robolectric.buildActivity(com.cyrinix.lguplusprint.info.CartListNewActivity.class, toCart).setup().get();
		View rows = cartScreen.findViewById(R.id.layoutCartList);
		// Cart rows are built after the cart loads, so the test waits until a row's `btn_Right`
		// exists.
		ScreenWait.until(() -> find(rows, v -> v.getId() == R.id.btn_Right) != null);
		// The label is matched by its name prefix alone, so the same predicate still finds it
		// after the count suffix changes.
		Predicate<View> name = v -> v.getId() == R.id.txtPrdNameAndCount && ((TextView) v).getText().toString().startsWith("원목 액자 걸이");
		assertEquals("원목 액자 걸이 2개", ((TextView) find(rows, name)).getText().toString());
		// `btn_Right` opens the count dialog; plus and then OK take the count from 2 to 3.
		find(rows, v -> v.getId() == R.id.btn_Right).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		count.findViewById(R.id.btn_plus).performClick();
		count.findViewById(R.id.btn_ok).performClick();
		// The label is only read once the dialog has closed and the new count has been applied.
		ScreenWait.until(() -> !count.isShowing());
		assertEquals("원목 액자 걸이 3개", ((TextView) find(rows, name)).getText().toString());

		// A second order screen built from the same intent tests direct ordering, this time
		// without saving to the cart first.
		AccessoryPrintActivity direct = Robolectric.buildActivity(AccessoryPrintActivity.class, order).setup().get();
		ScreenWait.until(() -> direct.m_nOptCnt > 0);
		while (shadowOf(direct).getNextStartedActivity() != null) ;
		// Earlier started intents are drained first, so the reads after this click see only what
		// the click starts.
		direct.findViewById(R.id.btnGoOrder).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the dialog button start the login.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Login is started for a result, and that result is fed back below.
		ShadowActivity.IntentForResult login = shadowOf(direct).getNextStartedActivityForResult();
		assertEquals("com.cyrinix.lguplusprint.info.LoginActivity", login.intent.getComponent().getClassName());
		// The login's intent also stands in the started list, where the cart's must be looked for next.
		while (shadowOf(direct).getNextStartedActivity() != null) ;
		// `RESULT_OK` stands for a successful login, after which the screen goes on to the cart.
		shadowOf(direct).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Intent directCart = ScreenWait.next(direct);
		assertTrue(directCart.getBooleanExtra("key_directly_order", false));
		// Index 1 is the direct order's row, added after the row saved through the cart button
		// earlier in this test.
		assertEquals("Y", Server.rows("cart", "privatekey", "shop-test-key").get(1).get("ordergb"));
	}

	/** The page's 후기 tab lists a member's review with its date, masked writer and text. */
	@Test
	public void theReviewTabShowsAReviewWithItsDateWriterAndText() throws Exception {
		// The review row is added with an empty img and is removed at the end, so the reviews
		// table is left as it was.
		Map<String, String> review = Server.add("reviews", "ridx", "9401", "idx", "9401", "userid", "m0002", "groupcode", "600", "catenm", "원목 액자 걸이",
				"evaluation", "A", "content", "튼튼하고 예뻐요", "regday", "2026-01-02", "img", "");
		FrameDetailActivity d = Robolectric.buildActivity(FrameDetailActivity.class, page()).setup().get();
		// `reviewList` exists only once the review tab is open, hence the null check in the wait.
		d.findViewById(R.id.btn_feedback).performClick();
		ScreenWait.until(() -> d.findViewById(R.id.reviewList) != null && ((ListView) d.findViewById(R.id.reviewList)).getAdapter().getCount() > 0);
		ListView list = d.findViewById(R.id.reviewList);
		assertEquals(1, list.getAdapter().getCount());
		// The expected text joins date and masked writer with " | ", then a newline and the
		// content.
		assertEquals("2026-01-02 | m**x\n튼튼하고 예뻐요", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_review_content)).getText().toString());
		Server.table("reviews").remove(review);
	}

	/** Turned sideways, the page keeps its detail tab, whose button opens the detail image. */
	@Test
	public void turnedSidewaysThePageStillOpensTheDetailImage() throws Exception {
		// The controller is kept so that the same activity can be recreated.
		ActivityController<FrameDetailActivity> c = Robolectric.buildActivity(FrameDetailActivity.class, page()).setup();
		ScreenWait.until(() -> c.get().findViewById(R.id.btn_showDetail) != null);
		// "+land" adds the landscape qualifier to the current configuration, and `recreate`
		// rebuilds the page under it.
		RuntimeEnvironment.setQualifiers("+land");
		FrameDetailActivity d = c.recreate().get();
		ScreenWait.until(() -> d.findViewById(R.id.btn_showDetail) != null);
		d.findViewById(R.id.btn_showDetail).performClick();
		assertEquals(AccessoryDetailActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	/** What the accessory list starts for its first accessory, over the storage the start (IntroActivity) prepares. */
	static Intent page() {
		// Storage is initialised before the page starts, since the page depends on it.
		UtilsMe.initStorage();
		return new Intent(RuntimeEnvironment.getApplication(), FrameDetailActivity.class).putExtra("key_pidx", 101).putExtra("key_from_where", 3).putExtra("key_category", 400);
	}

	/**
	 * Depth-first, pre-order search that tests the view itself before its children; it returns the
	 * first match, or null when nothing matches.
	 */
	static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void unknownCategoryClosesWithoutRequest() {
		Intent bad = new Intent(RuntimeEnvironment.getApplication(), AccessorySubListActivity.class).putExtra("key_category", 999);
		// Only `create` runs, because an unknown category (999) finishes the screen inside
		// onCreate.
		AccessorySubListActivity list = Robolectric.buildActivity(AccessorySubListActivity.class, bad).create().get();
		assertTrue(list.isFinishing());
		// `m_strUrl` staying empty shows that no request URL was built.
		assertEquals("", list.m_strUrl);
	}

	/** A product's page shows the accessories' reviews (category 400) whether its image or its row is tapped. */
	@Test
	public void imageAndRowOpenThePageWithTheAccessoryReviews() throws Exception {
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
		Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), AccessorySubListActivity.class).putExtra("key_category", 200);
		AccessorySubListActivity list = Robolectric.buildActivity(AccessorySubListActivity.class, fromHome).setup().get();
		GridView grid = list.findViewById(R.id.gridItems);
		ScreenWait.until(() -> grid.getAdapter().getCount() > 0);
		// Each click's intent is taken off the started list, so the second check reads the intent
		// from its own click.
		for (int id : new int[] { R.id.imgItem, R.id.layoutItem }) {
			grid.getAdapter().getView(0, null, grid).findViewById(id).performClick();
			assertEquals(400, shadowOf(list).getNextStartedActivity().getIntExtra("key_category", 0));
		}
	}
}
