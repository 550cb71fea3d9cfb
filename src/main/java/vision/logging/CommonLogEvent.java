/*
 * Immutable common log event whose nine fields are copied once from a CommonLogEventBuilder when
 * build() runs. The getters return the stored references unchanged. Any field may be null, since
 * the builder starts with every field unset and the constructor copies without checks.
 */
package vision.logging;

public final class CommonLogEvent {
    private final String sessionId;
    private final String modelName;
    private final String appId;
    private final String deviceId;
    private final SnsImageItem clientInfo;
    private final String eventName;
    private final Boolean sampled;
    private final Boolean enabled;
    private final Integer sampleRate;

    /**
     * Package-private and reached through CommonLogEventBuilder.build(), which passes null for the
     * marker argument that is never read. Builder changes made after this copy do not reach the
     * event.
     */
    CommonLogEvent(CommonLogEventBuilder commonLogEventBuilder, BuilderMarker builderMarker) {
        this.sessionId = commonLogEventBuilder.sessionId;
        this.modelName = commonLogEventBuilder.modelName;
        this.appId = commonLogEventBuilder.appId;
        this.deviceId = commonLogEventBuilder.deviceId;
        this.clientInfo = commonLogEventBuilder.clientInfo;
        this.eventName = commonLogEventBuilder.eventName;
        this.sampled = commonLogEventBuilder.sampled;
        this.enabled = commonLogEventBuilder.enabled;
        this.sampleRate = commonLogEventBuilder.sampleRate;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final String getModelName() {
        return this.modelName;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final SnsImageItem getClientInfo() {
        return this.clientInfo;
    }

    public final String getEventName() {
        return this.eventName;
    }

    public final Boolean getSampled() {
        return this.sampled;
    }

    public final Boolean getEnabled() {
        return this.enabled;
    }

    public final Integer getSampleRate() {
        return this.sampleRate;
    }
}
