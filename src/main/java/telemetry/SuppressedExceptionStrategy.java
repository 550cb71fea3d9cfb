/*
 * Keeps suppressed throwables in a side cache instead of on the throwable itself.
 */
package telemetry;

final class SuppressedExceptionStrategy extends ThrowableSuppressor {
    private final SuppressedExceptionCache suppressedCache;

    SuppressedExceptionStrategy() {
        this.suppressedCache = new SuppressedExceptionCache();
    }

    @Override
    public final void suppress(final Throwable throwable, final Throwable suppressed) {
        // A throwable cannot suppress itself; that case throws IllegalArgumentException with the
        // rejected throwable as its cause.
        if (suppressed != throwable) {
            this.suppressedCache.getSuppressed(throwable, true).add(suppressed);
            return;
        }
        throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
    }
}
