/*
 * Receives push messages and new registration tokens from Firebase Cloud Messaging and turns each
 * message into a local notification. onMessageReceived picks a title and body, preferring the data
 * payload and falling back to the notification payload, then passes them to showNotification.
 * showNotification builds a high-priority notification whose tap opens AppStartActivity.
 * onNewToken keeps the latest token in the static PushTokenHelper.PUSH_TOKEN field.
 */
package com.zentalin.ilark.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentalin.ilark.presentation.appstart.views.AppStartActivity;

import app.push.PushTokenHelper;
import app.resources.Mipmap;

public class MyInstanceIDListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyInstanceIDLS", "From: " + remoteMessage.getFrom());

        // A key missing from the data map yields null, which both the isEmpty check and the null
        // guards in showNotification accept. For data {title: "Hi"} with no body, title is "Hi"
        // and body is null, so the notification payload is not consulted and the body shows as
        // empty.
        String title = "", body = "";

        if (remoteMessage.getData() != null) {
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("body");
        }

        // The notification payload replaces both values only when both data values are empty or
        // null.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
                body = remoteMessage.getNotification().getBody();
            }
        }

        showNotification(title, body);
    }

    @Override
    public void onNewToken(String s) {
        Log.d("MyInstanceIDLS", "Refreshed token");

        storeToken(s);

    }

    private void storeToken(String token) {
        PushTokenHelper.PUSH_TOKEN = token;
    }

    private void showNotification(String title, String body) {

        Intent intent = new Intent(this, AppStartActivity.class);
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final String NOTIFICATION_CHANNEL_ID = "채널 ID";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(Mipmap.notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), Mipmap.app_icon))
                        .setContentTitle(title == null ? "" : title)
                        .setContentText(body == null ? "" : body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .setBigContentTitle(title == null ? "" : title)
                                .bigText(body == null ? "" : body));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Notification channels exist only from API 26, so the channel is registered before
        // posting on those versions, and older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another one.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
