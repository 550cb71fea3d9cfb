/*
 * Robolectric tests that drive the push service by hand rather than through the messaging library.
 * Messages go straight into onMessageReceived, and the notifications they post are read back from
 * the shadow NotificationManager. A token given to onNewToken is read back later through the web
 * screen's JavaScript interface named "android". Each test builds its own service instance.
 */
package com.zentalin.ilark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.appstart.views.AppStartActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;
import com.zentalin.ilark.service.MyInstanceIDListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push: a message becomes a notification opening the editor app's start; a new token reaches the web shop's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class EditorPushTest {
    @Test
    public void messageShowsNotificationOpeningTheStart() {
        // create() runs the service's onCreate first, so the direct call below finds the service
        // set up as the system would leave it.
        MyInstanceIDListenerService service = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
        Bundle data = new Bundle();
        data.putString("title", "새 소식");
        data.putString("body", "포토북 20% 할인");
        // A notification-key title sits beside the data keys; the assertions expect the data
        // "title" and "body" values to win over it.
        data.putString("gcm.n.title", "무시");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("새 소식", shadowOf(n).getContentTitle());
        assertEquals("포토북 20% 할인", shadowOf(n).getContentText());
        // getSavedIntent unwraps the PendingIntent, so the test can check the component and action
        // that a tap would launch.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppStartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());

        // This message has only notification keys, with "gcm.n.e" set to "1", so its title and
        // body must come from the "gcm.n." entries.
        Bundle notice = new Bundle();
        notice.putString("gcm.n.e", "1");
        notice.putString("gcm.n.title", "알림");
        notice.putString("gcm.n.body", "주문이 접수되었습니다");
        service.onMessageReceived(new RemoteMessage(notice));
        // Still one notification after two messages: the second replaces the first, which with
        // NotificationManager happens only when both are posted under the same tag and id.
        assertEquals(1, shadowOf(nm).size());
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("알림", shadowOf(n).getContentTitle());
        assertEquals("주문이 접수되었습니다", shadowOf(n).getContentText());
    }

    @Test
    public void newTokenReachesWebBridge() throws Exception {
        // The token goes to a throwaway service before the web screen exists, so it must outlive
        // this service object to be read below.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onNewToken("token-42");
        WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, new Intent()).setup().get();
        // The bridge is fetched by its JavaScript name and called by reflection, so the test needs
        // no compile-time type for it.
        Object bridge = shadowOf(web.getBaseWebView()).getJavascriptInterface("android");
        assertEquals("token-42", bridge.getClass().getMethod("getPushToken").invoke(bridge));
    }
}
