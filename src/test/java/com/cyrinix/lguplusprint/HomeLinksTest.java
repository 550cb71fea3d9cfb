package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrinix.lguplusprint.fancy.FancySettingActivity;
import com.cyrinix.lguplusprint.frame.FrameDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The storefront's app links open each product's screen; the drawer opens the member and info screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class HomeLinksTest {
	/**
	 * Label format: the simple class name, then "/from_where" and "#category" when those extras
	 * exist; a frame page with from-where 1 and category 100 gives "FrameDetailActivity/1#100".
	 */
	private static String screen(Intent i) {
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (i.hasExtra("key_from_where") ? "/" + i.getIntExtra("key_from_where", 0) : "")
				+ (i.hasExtra("key_category") ? "#" + i.getIntExtra("key_category", 0) : "");
	}

	@Test
	public void storefrontLinksAndDrawerOpenTheirScreens() throws Exception {
		GlobalStat.getInstance().setSessionKey("home-test-key");
		Intent fromIntro = new Intent().putExtra("key_action", 0);
		MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class, fromIntro.setClass(GlobalStat.getInstance(), MainMenuActivity.class)).setup().get();
		// The storefront's menu and cart buttons each show their word.
		Shown.assertWorded(home.findViewById(R.id.imgBtnMenu), home.findViewById(R.id.imgBtnCart));
		WebView web = home.findViewById(R.id.content_frame);
		String page = shadowOf(web).getLastLoadedUrl();
		// The loaded URL starts with `URL_MAIN` followed by the session key as PrivateKey.
		assertTrue(page, page.startsWith(GlobalConst.URL_MAIN + "?PrivateKey=home-test-key"));

		String html;
		// Fetching the same URL means the links tested are exactly the ones the storefront page
		// holds.
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> opened = new LinkedHashMap<>();
		Map<String, Intent> intents = new LinkedHashMap<>();
		// Only single-quoted hrefs with the app scheme are picked up, and "&amp;" is turned back
		// into "&" before the client gets the link.
		Matcher m = Pattern.compile("href='(imoryapp://[^']+)'").matcher(html);
		while (m.find()) {
			String link = m.group(1).replace("&amp;", "&");
			// Returning true means the client handles the link and the WebView does not load it.
			assertTrue(link, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
			Intent next = ScreenWait.next(home);
			// Keys drop the scheme; LinkedHashMap keeps page order, and a repeated link would
			// overwrite the earlier entry.
			intents.put(link.replace("imoryapp://", ""), next);
			opened.put(link.replace("imoryapp://", ""), screen(next));
		}
		assertEquals("FolderGalleryWithUboxActivity/4", opened.get("product?groupcode=100&category=100&sizeid=2"));
		assertEquals("FolderGalleryWithUboxActivity/6", opened.get("product?groupcode=100&category=300&sizeid=22"));
		assertEquals("FolderGalleryWithUboxActivity/13", opened.get("product?groupcode=100&category=700"));
		assertEquals("FolderGalleryWithUboxActivity/31", opened.get("product?groupcode=100&category=802"));
		assertEquals("CollageActivity", opened.get("product?groupcode=100&category=500&sizeid=15"));
		assertEquals("FrameDetailActivity/1#100", opened.get("product?groupcode=200&category=100&pidx=201"));
		assertEquals("AccessorySubListActivity#200", opened.get("product?groupcode=300&category=200"));
		assertEquals("AlbumFPSizeSettingActivity", opened.get("product?groupcode=400&category=300"));
		assertEquals("CalendarDetailNewActivity/34", opened.get("product?groupcode=500&category=100&cidx=1"));
		assertEquals("FancySettingActivity/36#100", opened.get("product?groupcode=700&category=100&pidx=301"));
		// The prddetail link spells its query keys with capital letters.
		assertEquals("PrdDetailActivity", opened.get("prddetail?GroupCode=600&Category=100"));
		// The frame and fancy-goods links name products the server holds: their screens show them.
		Activity frame = Robolectric.buildActivity(FrameDetailActivity.class, intents.get("product?groupcode=200&category=100&pidx=201")).setup().get();
		TextView frameName = frame.findViewById(R.id.txtName);
		// Names appear only after the product loads, so the test waits for non-empty text.
		ScreenWait.until(() -> frameName.getText().length() > 0);
		assertEquals("원목 액자 5x7", frameName.getText().toString());
		Activity fancy = Robolectric.buildActivity(FancySettingActivity.class, intents.get("product?groupcode=700&category=100&pidx=301")).setup().get();
		TextView fancyName = fancy.findViewById(R.id.tvTempleteName);
		ScreenWait.until(() -> fancyName.getText().length() > 0);
		assertEquals("포토 머그컵", fancyName.getText().toString());

		home.findViewById(R.id.mnuUsageLayout).performClick();
		Intent terms = ScreenWait.next(home);
		assertEquals("PrivacyUsageActivity", screen(terms));
		PrivacyUsageActivity usage = Robolectric.buildActivity(PrivacyUsageActivity.class, terms).setup().get();
		WebView termsView = usage.findViewById(R.id.web_view);
		// The terms arrive through `loadDataWithBaseURL`, so the test waits until that call has
		// happened.
		ScreenWait.until(() -> shadowOf(termsView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(termsView).getLastLoadDataWithBaseURL().data.contains("서비스 이용약관"));

		home.findViewById(R.id.btn_login).performClick();
		assertEquals("LoginActivity/10", screen(ScreenWait.next(home)));
		home.findViewById(R.id.mnuCartLayout).performClick();
		assertEquals("CartListNewActivity", screen(ScreenWait.next(home)));
	}

	@Test
	public void linkWithoutItsCategoryOpensNothing() throws Exception {
		MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class, new Intent(GlobalStat.getInstance(), MainMenuActivity.class).putExtra("key_action", 0)).setup().get();
		WebView web = home.findViewById(R.id.content_frame);
		// Each link carries only its group code, with no category.
		for (String link : new String[] {"imoryapp://product?groupcode=300", "imoryapp://prddetail?GroupCode=600"}) {
			assertTrue(link, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
			// The client still claims the link but starts no screen.
			assertNull(link, shadowOf(home).getNextStartedActivity());
		}
	}
}
