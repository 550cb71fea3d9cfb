package telemetry;

/**
 * Keeps suppressed throwables in an identity-keyed cache instead of on the Throwable itself.
 */
final class SuppressedExceptionStrategy extends ThrowableSuppressor {
    private final SuppressedExceptionCache suppressedCache;

    SuppressedExceptionStrategy() {
        this.suppressedCache = new SuppressedExceptionCache();
    }

    @Override
    public final void suppress(final Throwable t, final Throwable t2) {
        // Suppressing a throwable with itself is rejected, as Throwable.addSuppressed does.
        if (t2 != t) {
            this.suppressedCache.getSuppressed(t, true).add(t2);
            return;
        }
        throw new IllegalArgumentException("Self suppression is not allowed.", t2);
    }
}
