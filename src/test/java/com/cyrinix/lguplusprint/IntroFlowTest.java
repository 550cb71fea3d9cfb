/*
 * Robolectric tests of IntroActivity's start flow up to the main menu. `setUp` grants the runtime
 * permissions and stores a push token in the "imory" preferences; `start()` launches the intro as
 * the launcher would. The tests follow the permission dialog, the event popup and its no-show
 * option, the server's session row, the forced update when the server reports a newer version, and
 * a back press while loading that must prevent any later screen from opening.
 */
package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrinix.lguplusprint.dialog.PermissionDialog;
import com.cyrinix.lguplusprint.dialog.UpdateDlg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server;

/** The start (session key, version gate, event popup with its day rule) up to the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class IntroFlowTest {
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// These permissions are granted up front, yet the first test still expects a
		// PermissionDialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("imory", Activity.MODE_PRIVATE);
		// `commit` writes synchronously, so the token is in place before the intro reads it.
		prefs.edit().putString("fcm_token", "test-token").commit();
	}

	static ActivityController<IntroActivity> start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), IntroActivity.class);
		return Robolectric.buildActivity(IntroActivity.class, launch).setup();
	}

	@Test
	public void firstStartShowsPopupThenMainMenuAndTodayOptionSkipsIt() throws Exception {
		IntroActivity intro = start().get();
		((PermissionDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_ok).performClick();
		Intent popup = ScreenWait.next(intro);
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		// The popup started is the server's row with popgb "M".
		assertEquals(Server.find("popups", "popgb", "M").get("idx"), String.valueOf(popup.getIntExtra("key_popup_idx", -1)));
		// The start has registered a session row for GlobalStat's key.
		assertNotNull(Server.find("sessions", "privatekey", GlobalStat.getInstance().getSessionKey()));

		PopupActivity p = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
		// Idling lets layout run, so the widths checked below are measured values.
		shadowOf(Looper.getMainLooper()).idle();
		// The event image scrolls in its view at the screen's width.
		View image = p.findViewById(R.id.imgPopup);
		assertSame(p.findViewById(R.id.scrollImageView), image.getParent());
		assertEquals(p.getWindow().getDecorView().getWidth(), image.getWidth());
		p.findViewById(R.id.chkNoShow3day).performClick();
		p.findViewById(R.id.txtBtnClose).performClick();
		assertTrue(p.isFinishing());
		// A cancelled result with no data still leads on to the main menu.
		shadowOf(intro).receiveResult(popup, Activity.RESULT_CANCELED, null);
		assertEquals(MainMenuActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		// With the no-show option saved, a fresh start goes straight to the main menu.
		Intent next = ScreenWait.next(start().get());
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());

		// With the saved start time moved 25 hours into the past, the popup shows again.
		prefs.edit().putLong("noshow_date_start", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		assertEquals(PopupActivity.class.getName(), ScreenWait.next(start().get()).getComponent().getClassName());
	}

	@Test
	public void newerMarketVersionForcesTheUpdate() throws Exception {
		prefs.edit().putBoolean("ExistShortcut", true).commit();
		Map<String, String> version = Server.find("settings", "name", "version");
		String old = version.get("value");
		// The server's version row is changed here and restored in the finally block, so other
		// tests see the old value.
		version.put("value", "4.3.0");
		try {
			IntroActivity intro = start().get();
			ScreenWait.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDlg);
			assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDlg);
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("새 버전이 있습니다"));
			// While the update dialog is up, no screen has been started.
			assertNull(shadowOf(intro).getNextStartedActivity());
			// Dismissing the dialog sends the user to the store page for this package and finishes
			// the intro.
			ShadowDialog.getLatestDialog().dismiss();
			Intent market = ScreenWait.next(intro);
			assertEquals("market://details?id=" + intro.getPackageName(), market.getDataString());
			assertTrue(intro.isFinishing());
			// Parts compare as numbers: a two-digit 4.10.0 is newer than the installed 4.2.1 too.
			ShadowDialog.reset();
			version.put("value", "4.10.0");
			start();
			ScreenWait.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDlg);
			assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDlg);
		} finally {
			version.put("value", old);
		}
	}

	/** Back after the first tick, while loading still runs: when loading ends, no popup or main menu opens. */
	@Test
	public void backWhileLoadingOpensNothingAfterward() throws Exception {
		prefs.edit().putBoolean("ExistShortcut", true).commit();
		List<Runnable> loading = new ArrayList<>();
		// Background tasks are collected instead of run, so loading stays unfinished until the
		// test releases them.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		try {
			IntroActivity intro = start().get();
			// 1600 ms gets past the first tick while loading is still held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
			intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(intro.isFinishing());
			// The held tasks run only after the back press, and a further 5 seconds of idling
			// shows that nothing starts.
			loading.forEach(Runnable::run);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertNull(shadowOf(intro).getNextStartedActivity());
		} finally {
			// The default executor is restored even when an assertion fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/**
	 * Depth-first, this joins each TextView's text followed by a newline; any other view adds only
	 * its children's text.
	 */
	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
