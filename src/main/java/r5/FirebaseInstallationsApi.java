/*
 * Firebase Installations contract: tasks that return the installation id, return an auth token
 * (optionally forcing a refresh) or delete the installation, plus registration of an installation
 * id change listener.
 */
package r5;

import com.google.android.gms.tasks.Task;

import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.internal.FidListenerHandle;

public interface FirebaseInstallationsApi {
    Task getId();

    Task getToken(boolean forceRefresh);

    Task delete();

    FidListenerHandle registerFidListener(FidListener idListener);
}
