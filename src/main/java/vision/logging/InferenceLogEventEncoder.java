package vision.logging;

import java.io.IOException;

final class InferenceLogEventEncoder implements j5.e_2 {
    static final InferenceLogEventEncoder INSTANCE = new InferenceLogEventEncoder();

    @Override
    public final void encode(Object value, Object target) throws IOException {
        // The keys written here are the output field names, so renaming one changes the encoded
        // form; a value of another type fails with ClassCastException.
        InferenceLogEvent inferenceLogEvent = (InferenceLogEvent) value;
        j5.f_2 context = (j5.f_2) target;
        context.add("inferenceCommonLogEvent", inferenceLogEvent.getCommonLogEvent());
        context.add("options", null);
        context.add("imageInfo", inferenceLogEvent.getOptions());
        context.add("detectorOptions", inferenceLogEvent.getDetectorOptions());
        context.add("contourDetectedFaces", inferenceLogEvent.getContourDetectedFaces());
        context.add("nonContourDetectedFaces", inferenceLogEvent.getNonContourDetectedFaces());
    }

    private InferenceLogEventEncoder() {
    }
}
