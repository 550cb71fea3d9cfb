/*
 * Fluent builder whose build() produces an InferenceLogEvent from the current field values. Every
 * setter stores its argument as is, null included, and returns this. setImageInfo stores the
 * InferenceCommonLogEvent that the event exposes as getCommonLogEvent, while setOptions stores the
 * ImageInfo exposed as getOptions.
 */
package vision.logging;

public final class ImageInfoBuilder {
    InferenceCommonLogEvent imageInfo;
    ImageInfo options;
    DetectorOptions detectorOptions;
    Integer contourDetectedFaces;
    Integer nonContourDetectedFaces;

    public final ImageInfoBuilder setImageInfo(InferenceCommonLogEvent imageInfo) {
        this.imageInfo = imageInfo;
        return this;
    }

    public final ImageInfoBuilder setOptions(ImageInfo options) {
        this.options = options;
        return this;
    }

    public final ImageInfoBuilder setDetectorOptions(DetectorOptions detectorOptions) {
        this.detectorOptions = detectorOptions;
        return this;
    }

    public final ImageInfoBuilder setContourDetectedFaces(Integer contourDetectedFaces) {
        this.contourDetectedFaces = contourDetectedFaces;
        return this;
    }

    public final ImageInfoBuilder setNonContourDetectedFaces(Integer nonContourDetectedFaces) {
        this.nonContourDetectedFaces = nonContourDetectedFaces;
        return this;
    }

    public final InferenceLogEvent build() {
        return new InferenceLogEvent(this, null);
    }
}
