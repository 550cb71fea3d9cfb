/*
 * Maps each Throwable, by identity, to a synchronized Vector of the throwables it suppressed. Keys
 * are held weakly, so an entry can be purged once its primary throwable is collected.
 */
package telemetry;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class SuppressedExceptionCache {
    private final ConcurrentHashMap cache;
    private final ReferenceQueue referenceQueue;

    SuppressedExceptionCache() {
        // Initial capacity 16, load factor 0.75, concurrency level 10.
        this.cache = new ConcurrentHashMap(16, 0.75f, 10);
        this.referenceQueue = new ReferenceQueue();
    }

    public final List<Throwable> getSuppressed(final Throwable referent, final boolean b) {
        // Drop entries whose throwables have been collected
        while (true) {
            final Reference poll = this.referenceQueue.poll();
            if (poll == null) {
                break;
            }
            this.cache.remove(poll);
        }
        // This lookup key gets no queue, so it is never enqueued and cannot later purge a live
        // entry.
        final IdentityWeakReference identityWeakReference = new IdentityWeakReference(referent, null);
        final List list = (List)this.cache.get(identityWeakReference);
        if (list != null) {
            return list;
        }
        final Vector<Throwable> vector = new Vector<Throwable>(2);
        // putIfAbsent settles races between threads: if another thread stored a list first, that
        // list is returned and this Vector is dropped.
        final List list2 = (List)this.cache.putIfAbsent(new IdentityWeakReference(referent, this.referenceQueue), vector);
        if (list2 == null) {
            return vector;
        }
        return list2;
    }
}
