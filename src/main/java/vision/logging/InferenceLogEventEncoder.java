/*
 * Writes an InferenceLogEvent into the encoder context as six named fields. The common event, the
 * image info and the detector options are nested objects, each written by the encoder registered
 * for its class.
 */
package vision.logging;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class InferenceLogEventEncoder implements ObjectEncoder {
    static final InferenceLogEventEncoder INSTANCE = new InferenceLogEventEncoder();

    @Override
    public final void encode(Object value, Object target) throws IOException {
        InferenceLogEvent inferenceLogEvent = (InferenceLogEvent) value;
        ObjectEncoderContext context = (ObjectEncoderContext) target;
        context.add("inferenceCommonLogEvent", inferenceLogEvent.getCommonLogEvent());
        // The options field is always written with a null value; the ImageInfo returned by
        // getOptions goes under the imageInfo name on the next line.
        context.add("options", null);
        context.add("imageInfo", inferenceLogEvent.getOptions());
        context.add("detectorOptions", inferenceLogEvent.getDetectorOptions());
        context.add("contourDetectedFaces", inferenceLogEvent.getContourDetectedFaces());
        context.add("nonContourDetectedFaces", inferenceLogEvent.getNonContourDetectedFaces());
    }

    private InferenceLogEventEncoder() {
    }
}
