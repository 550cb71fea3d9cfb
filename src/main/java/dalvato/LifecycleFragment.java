package dalvato;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

/**
 * Common interface for a LifecycleFragment.
 */
public interface LifecycleFragment
{
    /**
     * Get the activity this fragment was added to.
     *
     * @return      the {@link Activity} of this fragment.
     */
    Activity getLifecycleActivity();

    /**
     * Add a callback to this fragment under the given name.
     *
     * @param name      The unique name of the callback
     * @param callback  The {@link LifecycleCallback} to add.
     */
    void addCallback(String name, LifecycleCallback callback);

    /**
     * Get the callback with the given name from the fragment as the
     * given type, or null if it could not be found.
     *
     * @param name  The unique name of the callback to return
     * @param type  The {@link Class} type of the LifecycleCallback.
     * @param <T>   The type of the LifecycleCallback.
     * @return      Callback or null if it could not be found;
     */
    <T extends LifecycleCallback> T getCallbackOrNull(String name, Class<T> type);

    /**
     * Determine if the fragment has been created.
     *
     * @return  boolean.
     */
    boolean isCreated();

    /**
     * Determine if the fragment is currently started.
     *
     * @return  boolean.
     */
    boolean isStarted();

    /**
     * Starts a new activity represented by the given Intent under the specific
     * request code in the fragment.
     *
     * @param intent       the {@link Intent} to start the new activity.
     * @param requestCode  the request code to identify the result intent
     */
    void startActivityForResult(Intent intent, int requestCode);
}
