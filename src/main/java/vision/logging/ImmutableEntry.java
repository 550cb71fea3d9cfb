/*
 * Read-only key/value pair whose references may be null. setValue always throws
 * UnsupportedOperationException, and both fields are final, so the entry never changes after
 * construction.
 */
package vision.logging;

import java.io.Serializable;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

final class ImmutableEntry extends CaptureInfo implements Serializable {
    final Object key;
    final Object value;

    /**
     * Stores both references without copying or null checks.
     */
    ImmutableEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    @NullableDecl
    public final Object getKey() {
        return this.key;
    }

    @Override
    @NullableDecl
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final Object setValue(Object newValue) {
        throw new UnsupportedOperationException();
    }
}
