package com.cyrinix.lguplusprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

/** Runs the main looper (and so the screens' AsyncTasks and timers) until a screen starts the next one. */
final class ScreenWait {
	static Intent next(Activity a) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(20);
		}
		return null;
	}

	/** Runs the main looper until the condition holds (background requests answer on it). */
	static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
