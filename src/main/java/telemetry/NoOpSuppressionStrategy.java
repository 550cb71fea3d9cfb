package telemetry;

/**
 * Drops the second throwable. Nothing is recorded and self-suppression is not checked.
 */
final class NoOpSuppressionStrategy extends ThrowableSuppressor {
    @Override
    public final void suppress(final Throwable t, final Throwable t2) {
    }
}
