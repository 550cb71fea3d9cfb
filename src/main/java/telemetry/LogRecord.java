package telemetry;

/**
 * The record a LogEventSupplier hands to MlLogger. MlLogger, which fills and writes it, stays out of the build with
 * the other ML Kit internals, so the record declares nothing of its own here.
 */
public abstract class LogRecord {
}
