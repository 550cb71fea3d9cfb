package com.cyrinix.lguplusprint.album;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.AbsSpinner;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.contents.PrintContents;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of this part's job tests: a session, test photos, waiting for background work and the next screen. */
public final class Shop4Flow {
	public static final String KEY = "shop4-test-key";

	/** A session without the Wi-Fi notice, and n test photos (JPEG files). */
	public static File[] photos(int n) throws Exception {
		GlobalStat.getInstance().setSessionKey(KEY);
		com.cyrinix.lguplusprint.UtilsMe.initStorage(); // as the start (IntroActivity) does
		RuntimeEnvironment.getApplication().getSharedPreferences("imory", 0).edit().putBoolean("noshow_wifi_alert", true).commit();
		File[] f = new File[n];
		for (int i = 0; i < n; i++) {
			f[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop4_" + i + ".jpg");
			Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(60 * i, 140, 90));
			try (FileOutputStream o = new FileOutputStream(f[i])) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
		}
		return f;
	}

	/** The photos as the relay gallery leaves them picked (PrintContents). */
	public static void pick(File[] f) {
		PrintContents.lstPrintFiles.clear();
		for (File x : f) {
			PrintContents.PrintFile p = new PrintContents.PrintFile();
			p.setImagePathInfo(x.getPath());
			p.m_lThumbnailId = 100 + PrintContents.lstPrintFiles.size(); // the gallery's media id
			PrintContents.lstPrintFiles.add(p);
		}
	}

	public static void until(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			if (c.getAsBoolean()) return;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	public static Intent next(Activity a) throws InterruptedException {
		Intent[] n = new Intent[1];
		until(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
		return n[0];
	}

	/** AbsSpinner as on a device: setSelection(int) notifies the listener only through layout, when the position changed. */
	@Implements(AbsSpinner.class)
	public static class QuietSpinner extends ShadowAbsSpinner {
		@RealObject AbsSpinner real;

		@ForType(AbsSpinner.class)
		interface Direct {
			@org.robolectric.util.reflector.Direct void setSelection(int position);
		}

		@Implementation
		@Override
		protected void setSelection(int position) {
			reflector(Direct.class, real).setSelection(position);
		}
	}

	/** The uploaded image (a path under the stand-in's state) shows the colour c at (fx, fy) of its width and height, give or take JPEG's loss. */
	public static void shows(String upload, float fx, float fy, int c) {
		Bitmap b = android.graphics.BitmapFactory.decodeFile(new File(server.Server.state, upload).getPath());
		int x = (int) (fx * b.getWidth()), y = (int) (fy * b.getHeight()), p = b.getPixel(x, y);
		if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) > 30)
			throw new AssertionError(String.format("%s at (%d,%d) is #%06X, not #%06X", upload, x, y, p & 0xFFFFFF, c & 0xFFFFFF));
	}

	public static <T extends Activity> T start(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}
}
