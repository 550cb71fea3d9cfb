package dalvato;

import android.app.Activity;
import android.content.ContextWrapper;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A lifecycle holder that holds the activity it was created with.
 */
public class LifecycleHolder
{
    /**
     * Always an Activity, since the only constructor that completes stores one.
     */
    private final Object host;

    public LifecycleHolder(Activity activity) {
        Preconditions.checkNotNull(activity, "Activity must not be null");
        host = activity;
    }

    public LifecycleHolder(ContextWrapper wrapper) {
        // Always throws, so no holder ever wraps a plain ContextWrapper.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns true if this holds an <code>Activity</code>.
     *
     * @return true if this holds an <code>Activity</code>, false if it doesn't
     */
    public final boolean isActivity() {
        return host instanceof Activity;
    }

    /**
     * Returns true if this holds a fragment activity.
     *
     * @return true if this holds a fragment activity, false if it doesn't
     */
    public final boolean isFragmentActivity() {
        return host instanceof androidx.fragment.app.FragmentActivity;
    }

    /**
     * Returns the held object cast to an <code>Activity</code>.
     *
     * @return the held <code>Activity</code>
     */
    public final Activity getActivity() {
        // Cannot fail, because the held object is always an Activity.
        return (Activity) host;
    }

    /**
     * Returns the held object cast to a fragment activity.
     *
     * @return the held fragment activity
     */
    public final androidx.fragment.app.FragmentActivity getFragmentActivity() {
        // Throws ClassCastException unless isFragmentActivity returns true.
        return (androidx.fragment.app.FragmentActivity) host;
    }
}
