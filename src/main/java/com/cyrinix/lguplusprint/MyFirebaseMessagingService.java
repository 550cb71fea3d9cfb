/*
 * Turns incoming push data messages into system notifications that open IntroActivity, and records
 * each new push token. onMessageReceived hands the data map to sendNotification, which reads the
 * "title", "message" and "image" entries and builds the notification. With no image the
 * notification is posted at once; with one, notify downloads the picture on a new thread and posts
 * from there. Each notification gets a random id, so new messages are added beside earlier ones
 * rather than replacing them. onNewToken stores the token in GlobalStat and in shared preferences
 * under "fcm_token".
 */
package com.cyrinix.lguplusprint;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    //Called when message is received.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            if ( remoteMessage.getData().size() > 0 ) {
                // Only the data map drives what is shown; a message that has no data entries
                // produces no notification.
                sendNotification(remoteMessage.getData());
            }
        }

        remoteMessage.getNotification();
    }
    //Called when the FCM token is generated or updated.
    @Override
    public void onNewToken(String s) {
        sendRegistrationToServer(s);
    }
    /* Placeholder for handling short lived tasks; only logs. */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }
    //Stores the registration token globally and in the preferences.
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "FCM Token " + token);

        // The token is kept in memory for the running process and also persisted; commit writes to
        // disk synchronously on the calling thread.
        GlobalStat.firebaseToken = token;
        SharedPreferences pref = getSharedPreferences(GlobalConst.PREFERENCE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("fcm_token", token);
        editor.commit();
    }
    //This method is only generating push notification
    private void sendNotification(Map<String, String> messData){
        String strMessage = "";
        String strTitle = "";
        String strImage = "";
        // On API 26 and later a notification is only shown if this id names an existing channel,
        // which is why the same id is passed to the channel created further down.
        String NOTIFICATION_CHANNEL_ID = "noti-imory";
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(this, IntroActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent. Because the intent has no extras, any notification simply brings up the
        // launcher entry.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A missing key yields null. A null message gives a notification with no body text, and a
        // null or empty title falls back to the app name below.
        strMessage = messData.get("message");
        strTitle = messData.get("title");
        strImage = messData.get("image");

        if (TextUtils.isEmpty(strTitle))
        {
            strTitle = getString(R.string.app_name_new);
        }

        int iNotiIcon;
        // Below Lollipop the full launcher icon is used as the small icon. From Lollipop on, small
        // icons are drawn as a single-colour silhouette, so a separate icon is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            iNotiIcon = R.drawable.icon_lanuncher;
        }else{
            iNotiIcon = R.drawable.icon_noti;
        }
        final int color = 0xFFF27A76;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(iNotiIcon)
                .setColor(color)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.icon_lanuncher))
                .setContentTitle(strTitle)
                .setContentText(strMessage)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationCompat.BigPictureStyle bigPictureStyle = null;
        // The style object exists only when the "image" value is non-empty, and its presence alone
        // chooses the path at the bottom.
        bigPictureStyle = !TextUtils.isEmpty(strImage) ? new NotificationCompat.BigPictureStyle() : null;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists keeps the existing channel, so
        // repeating this for every message is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        if (bigPictureStyle == null) {
            int id = Math.abs(new Random().nextInt());
            notificationManager.notify(id , notificationBuilder.build());
        } else {
            notify(notificationManager,notificationBuilder, bigPictureStyle, strImage);
        }
    }
    /**
     * Runs on a new thread because opening the URL stream is blocking network I/O. It captures the
     * builder and manager, then posts the notification when the download ends.
     */
    private void notify(final NotificationManager notificationManager, final NotificationCompat.Builder notificationBuilder, final NotificationCompat.BigPictureStyle finalBigPictureStyle, final String image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream inputStream = null;
                // Any failure, such as a malformed URL, a network error or data BitmapFactory
                // cannot decode, leaves bitmap null.
                try {
                    inputStream = new URL(image).openStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    // 오류 발생 / 처리 안함
                }
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        // 예외처리 안함
                    }
                }
                // bigPicture 있다면 setup
                if (bitmap != null) {
                    // The downloaded picture becomes the large icon when collapsed. When expanded,
                    // it fills the big-picture area, and bigLargeIcon(null) hides the large icon.
                    notificationBuilder.setLargeIcon(bitmap).setStyle(finalBigPictureStyle
                            .bigPicture(bitmap)
                            .bigLargeIcon(null));
                }

                // The notification is posted even if the download failed, falling back to the
                // plain text layout.
                int id = Math.abs(new Random().nextInt());
                // notify
                notificationManager.notify(id , notificationBuilder.build());
            }
        }).start();
    }
}
