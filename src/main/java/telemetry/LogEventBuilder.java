/*
 * Fluent builder for a LogEventRecord in which each setter stores its value and returns the same
 * builder, so calls chain. The fields are package-private so the record's constructor can read
 * them, and any field left unset stays null.
 */
package telemetry;

public final class LogEventBuilder {
    Integer modelType;
    Integer eventCode;
    Integer errorCode;
    Integer status;
    Long timestamp;
    ClientInfo clientInfo;
    ModelInfo modelInfo;

    public final LogEventBuilder setTimestamp(final Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public final LogEventBuilder setClientInfo(final ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public final LogEventBuilder setModelInfo(final ModelInfo modelInfo) {
        this.modelInfo = modelInfo;
        return this;
    }

    public final LogEventBuilder setEventCode(final Integer eventCode) {
        this.eventCode = eventCode;
        return this;
    }

    public final LogEventBuilder setErrorCode(final Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public final LogEventBuilder setStatus(final Integer status) {
        this.status = status;
        return this;
    }

    public final LogEventBuilder setModelType(final Integer modelType) {
        this.modelType = modelType;
        return this;
    }

    /**
     * Passes the builder itself to the record constructor. The builder is not reset, so a later
     * build sees the same values plus any later setter changes.
     */
    public final LogEventRecord build() {
        return new LogEventRecord(this, null);
    }
}
