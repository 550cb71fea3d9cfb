/*
 * Push stand-in for Firebase Cloud Messaging's FirebaseMessagingService (FCM is not rebuilt here): a plain service
 * whose hooks the app's services override; nothing delivers messages or tokens to it but the app itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
