/*
 * Phantom reference that runs a cleanup action when it is cleaned, either by the queue thread
 * after its referent is collected or by a direct call, using a shared set so the action runs at
 * most once.
 */
package app.concurrent;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

final class CleanupPhantomReference extends PhantomReference implements PhantomCleaner.Cleanable {
    private final Runnable cleanupAction;
    private final Set references;

    public final void clean() {
        // Removal from the shared set decides which caller runs the cleanup; a second call finds
        // the reference gone and returns without running the action again.
        if (!this.references.remove(this)) {
            return;
        }

        this.clear();
        this.cleanupAction.run();
    }

    CleanupPhantomReference(Object referent, ReferenceQueue referenceQueue, Set references, Runnable cleanupAction, ReferenceToken token) {
        super(referent, referenceQueue);
        this.references = references;
        this.cleanupAction = cleanupAction;
    }
}
