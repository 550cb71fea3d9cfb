/*
 * Strategy for attaching a suppressed throwable to a primary one.
 */
package telemetry;

abstract class ThrowableSuppressor {
    public abstract void suppress(final Throwable throwable, final Throwable suppressed);
}
