/*
 * Lazily supplies an event, so throttled calls never build one.
 */
package telemetry;

public interface LogEventSupplier {
    LogRecord getEvent();
}
