/*
 * Fetches the Firebase Cloud Messaging registration token asynchronously and hands it to a
 * listener. After a successful fetch, the token is also stored in the static PUSH_TOKEN field so
 * other code can read it later without waiting for a callback.
 */
package app.push;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.editor.TaskListener;

public class PushTokenHelper {

    /**
     * Stays empty until a fetch succeeds; a successful fetch that returns a null token writes an
     * empty string.
     */
    public static String PUSH_TOKEN = "";

    public static void getInstanceId(final TaskListener listener){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // Without a listener the result is dropped entirely, so PUSH_TOKEN is not
                        // updated either.
                        if (listener == null ){
                            return;
                        }

                        String token = "";
                        if (!task.isSuccessful()) {
                            Log.w("GetInstanceId", "Fetching FCM registration token failed", task.getException());
                        }else{
                            // Get new FCM registration token
                            String temp = task.getResult();
                            if ( temp != null ){
                                token = temp;
                            }
                            Log.d("GetInstanceId", "token received");

                            // push token 저장
                            PUSH_TOKEN = token;
                        }
                        // The listener is called on both paths, so a failed fetch delivers an
                        // empty string rather than an error.
                        listener.onTaskComplete(token);
                    }
                });
    }
}
