/*
 * Mutable fluent builder for CommonLogEvent. Each setter stores its argument, null included, and
 * returns this so calls can be chained. Fields are package-private because the CommonLogEvent
 * constructor reads them directly, and any field never set stays null.
 */
package vision.logging;

public final class CommonLogEventBuilder {
    String sessionId;
    String modelName;
    String appId;
    String deviceId;
    SnsImageItem clientInfo;
    String eventName;
    Boolean sampled;
    Boolean enabled;
    Integer sampleRate;

    public final CommonLogEventBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public final CommonLogEventBuilder setModelName(String modelName) {
        this.modelName = modelName;
        return this;
    }

    public final CommonLogEventBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public final CommonLogEventBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public final CommonLogEventBuilder setClientInfo(SnsImageItem clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public final CommonLogEventBuilder setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public final CommonLogEventBuilder setSampled(Boolean sampled) {
        this.sampled = sampled;
        return this;
    }

    public final CommonLogEventBuilder setEnabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public final CommonLogEventBuilder setSampleRate(Integer sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /**
     * Can be called more than once: each call copies the values set so far into a separate event,
     * so later setter calls affect only events built afterwards.
     */
    public final CommonLogEvent build() {
        return new CommonLogEvent(this, null);
    }
}
