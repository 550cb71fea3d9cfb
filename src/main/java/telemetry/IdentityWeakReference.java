/*
 * Weak reference to a Throwable, used as a map key that matches by identity rather than by equals.
 * Distinct but equal throwables stay separate, and the key never keeps its throwable alive.
 */
package telemetry;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class IdentityWeakReference extends WeakReference {
    private final int identityHash;

    public IdentityWeakReference(final Throwable referent, final ReferenceQueue<Throwable> q) {
        super(referent, q);
        identityHash = System.identityHashCode(referent);
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == null || o.getClass() != IdentityWeakReference.class) {
            return false;
        }
        // A queued reference whose referent is gone still equals itself here, which lets the cache
        // remove it by that same object.
        if (this == o) {
            return true;
        }
        final IdentityWeakReference identityWeakReference = (IdentityWeakReference)o;
        return identityHash == identityWeakReference.identityHash && get() == identityWeakReference.get();
    }

    @Override
    public final int hashCode() {
        return identityHash;
    }
}
