package com.cyrinix.lguplusprint.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Drives the shop's screens in tests: start from a caller's intent, type, click, wait for the server's answer. */
class Drive {
	static <T extends Activity> T start(Class<T> c, Intent i) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each task's work is done when it is started: no test leaves work running
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** Waits for the activity to start a screen, and starts that one with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> c) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(c.getName()));
		return start(c, i);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the AsyncTasks' answers come back through it). */
	static void until(BooleanSupplier c) {
		for (long end = System.currentTimeMillis() + 30000; !c.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		idle();
	}

	/** Waits for a toast and returns its text. */
	static String toast() {
		until(() -> ShadowToast.getLatestToast() != null);
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		idle();
	}
}
