/*
 * Background loop that takes phantom references off a queue as they are enqueued and cleans each
 * one, stopping once the shared set of registered references is empty.
 */
package app.concurrent;

import java.lang.ref.ReferenceQueue;
import java.util.Set;

final class ReferenceCleaner implements Runnable {
    private final ReferenceQueue referenceQueue;
    private final Set references;

    public final void run() {
        ReferenceQueue queue = this.referenceQueue;
        Set refs = this.references;

        // The set is checked only between removals; remove() blocks until something is enqueued,
        // so the loop ends right after the last registered reference is cleaned.
        while (!refs.isEmpty()) {
            try {
                ((CleanupPhantomReference)queue.remove()).clean();
            } catch (InterruptedException interruptedException) {
                // interruption is ignored; keep waiting while references remain
            }
        }
    }

    ReferenceCleaner(ReferenceQueue referenceQueue, Set references) {
        this.referenceQueue = referenceQueue;
        this.references = references;
    }
}
