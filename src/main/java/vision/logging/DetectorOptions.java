/*
 * Immutable face-detector settings copied from a DetectorOptionsBuilder. The class gives value
 * equality over all six fields, so equal settings compare and hash alike. Any field may be null,
 * and Objects.equal and Objects.hashCode accept nulls.
 */
package vision.logging;

import com.google.android.gms.common.internal.Objects;

public final class DetectorOptions {
    private final LandmarkMode landmarkMode;
    private final ClassificationMode classificationMode;
    private final PerformanceMode performanceMode;
    private final ContourMode contourMode;
    private final Boolean trackingEnabled;
    private final Float minFaceSize;

    /**
     * Copies the builder's six fields; the marker argument is not read.
     */
    DetectorOptions(DetectorOptionsBuilder builder, OptionsMarker marker) {
        this.landmarkMode = builder.landmarkMode;
        this.classificationMode = builder.classificationMode;
        this.performanceMode = builder.performanceMode;
        this.contourMode = builder.contourMode;
        this.trackingEnabled = builder.trackingEnabled;
        this.minFaceSize = builder.minFaceSize;
    }

    @Override
    public final boolean equals(Object other) {
        // An object compared with itself returns at once, skipping the field checks.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof DetectorOptions)) {
            return false;
        }
        DetectorOptions detectorOptions = (DetectorOptions) other;
        // Fields are compared pairwise, so options differing only in minFaceSize, 0.1f against
        // 0.2f, are unequal. Float.equals makes NaN equal NaN and 0.0f differ from -0.0f.
        return Objects.equal(this.landmarkMode, detectorOptions.landmarkMode) && Objects.equal(this.classificationMode, detectorOptions.classificationMode) && Objects.equal(this.performanceMode, detectorOptions.performanceMode) && Objects.equal(this.contourMode, detectorOptions.contourMode) && Objects.equal(this.trackingEnabled, detectorOptions.trackingEnabled) && Objects.equal(this.minFaceSize, detectorOptions.minFaceSize);
    }

    @Override
    public final int hashCode() {
        // Hashes the same six fields that equals compares, so equal options always get equal hash
        // codes and work as map keys.
        return Objects.hashCode(this.landmarkMode, this.classificationMode, this.performanceMode, this.contourMode, this.trackingEnabled, this.minFaceSize);
    }

    public final LandmarkMode getLandmarkMode() {
        return this.landmarkMode;
    }

    public final ClassificationMode getClassificationMode() {
        return this.classificationMode;
    }

    public final PerformanceMode getPerformanceMode() {
        return this.performanceMode;
    }

    public final ContourMode getContourMode() {
        return this.contourMode;
    }

    public final Boolean getTrackingEnabled() {
        return this.trackingEnabled;
    }

    public final Float getMinFaceSize() {
        return this.minFaceSize;
    }
}
