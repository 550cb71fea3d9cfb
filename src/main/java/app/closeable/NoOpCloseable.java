/*
 * Supplies one shared Closeable whose close does nothing; create ignores both arguments and always
 * returns that same instance.
 */
package app.closeable;

import java.io.Closeable;

public final class NoOpCloseable implements Closeable {
    private static final NoOpCloseable EMPTY;

    static {
        EMPTY = new NoOpCloseable(false, null);
    }

    private NoOpCloseable(boolean enabled, CloseHandler handler) {
    }

    public static NoOpCloseable create(boolean enabled, CaptureInfo captureInfo) {
        return EMPTY;
    }

    @Override
    public final void close() {
    }
}
