/*
 * Runnable that carries one event and its key onto the worker executor and delivers them to
 * MlLogger.logEvent on that thread.
 */
package telemetry;

final class LogEventTask implements Runnable {
    private final MlLogger logger;
    private final LogRecord event;
    private final EventKey eventKey;

    LogEventTask(final MlLogger logger, final LogRecord event, final EventKey eventKey, final byte[] array) {

        this.logger = logger;
        this.event = event;
        this.eventKey = eventKey;
    }

    @Override
    public final void run() {
        logger.logEvent(this.event, this.eventKey);
    }
}
