/*
 * Suppression strategy that discards the suppressed throwable and leaves the primary one
 * unchanged.
 */
package telemetry;

final class NoOpSuppressionStrategy extends ThrowableSuppressor {
    @Override
    public final void suppress(final Throwable throwable, final Throwable suppressed) {
    }
}
