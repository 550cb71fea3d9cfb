/*
 * Feeds data-only RemoteMessages built from a Bundle into
 * MyFirebaseMessagingService.onMessageReceived and inspects the NotificationManager. Each message
 * posts one notification that shows the message as its text. Its content PendingIntent wraps an
 * ACTION_MAIN intent for IntroActivity. The second test posts two messages, checks that both stay
 * listed, then sends each PendingIntent in turn.
 */
package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A pushed message becomes a notification that opens the app at its start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class PushNotificationTest {
	@Test
	public void messageShowsNotificationOpeningTheIntro() {
		Bundle data = new Bundle();
		data.putString("title", "이벤트");
		data.putString("message", "오늘만 인화 50% 할인");
		// create() runs the service's onCreate before the message is handled.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("오늘만 인화 50% 할인", shadowOf(n).getContentText());
		// getSavedIntent reads the intent inside the PendingIntent without sending it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, open.getAction());
	}

	@Test
	public void eachOfTwoNotificationsOpensTheApp() throws Exception {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		for (String message : new String[] {"주문하신 사진이 발송되었습니다", "새 쿠폰이 도착했습니다"}) {
			Bundle data = new Bundle();
			// Only a message is set here, with no title.
			data.putString("message", message);
			service.onMessageReceived(new RemoteMessage(data));
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Two entries means the second notification did not replace the first; posting under the
		// same id would have left one.
		assertEquals(2, shadowOf(nm).size());
		// The user taps one, then the other: each opens the app.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// send() fires the PendingIntent, and Robolectric records the launch on the
			// application.
			n.contentIntent.send();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only its own launch.
			Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
		}
	}
}
