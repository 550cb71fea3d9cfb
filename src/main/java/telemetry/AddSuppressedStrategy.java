/*
 * Suppression strategy that records the suppressed throwable with the platform's own
 * Throwable.addSuppressed list.
 */
package telemetry;

final class AddSuppressedStrategy extends ThrowableSuppressor {
    @Override
    public final void suppress(final Throwable throwable, final Throwable suppressed) {
        throwable.addSuppressed(suppressed);
    }
}
