/*
 * Push stand-in for Firebase Cloud Messaging's RemoteMessage (FCM is not rebuilt here): a message read from the
 * Bundle it is made of. "from" is the sender, "gcm.n.title" / "gcm.n.body" the notification part, the other
 * plain keys the data payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
				Object v = bundle.get(key);
				if (v instanceof String) data.put(key, (String) v);
			}
		}
		return data;
	}

	public Notification getNotification() {
		return bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body") ? new Notification(bundle) : null;
	}

	public static class Notification {
		private final String title, body;

		Notification(Bundle b) {
			title = b.getString("gcm.n.title");
			body = b.getString("gcm.n.body");
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
