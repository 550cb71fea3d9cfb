/*
 * Immutable inference log record. The constructor copies the five fields of an ImageInfoBuilder,
 * and the getters return them unchanged, so any of them may be null. InferenceLogEventEncoder
 * reads these getters to write the record's fields.
 */
package vision.logging;

public final class InferenceLogEvent {
    private final InferenceCommonLogEvent commonLogEvent;
    private final ImageInfo options;
    private final DetectorOptions detectorOptions;
    private final Integer contourDetectedFaces;
    private final Integer nonContourDetectedFaces;

    /**
     * Package-private and reached through ImageInfoBuilder.build(), which passes null for the
     * marker argument that is never read. Builder fields set afterwards do not affect this event.
     */
    InferenceLogEvent(ImageInfoBuilder imageInfoBuilder, ParamMarker paramMarker) {
        this.commonLogEvent = imageInfoBuilder.imageInfo;
        this.options = imageInfoBuilder.options;
        this.detectorOptions = imageInfoBuilder.detectorOptions;
        this.contourDetectedFaces = imageInfoBuilder.contourDetectedFaces;
        this.nonContourDetectedFaces = imageInfoBuilder.nonContourDetectedFaces;
    }

    public final InferenceCommonLogEvent getCommonLogEvent() {
        return this.commonLogEvent;
    }

    public final ImageInfo getOptions() {
        return this.options;
    }

    public final DetectorOptions getDetectorOptions() {
        return this.detectorOptions;
    }

    public final Integer getContourDetectedFaces() {
        return this.contourDetectedFaces;
    }

    public final Integer getNonContourDetectedFaces() {
        return this.nonContourDetectedFaces;
    }
}
