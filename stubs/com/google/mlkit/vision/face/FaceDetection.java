// Stand-in for ML Kit's FaceDetection entry point (ML Kit is served only from Google's Maven, not reachable here).
package com.google.mlkit.vision.face;

public class FaceDetection {
	public static FaceDetector getClient(FaceDetectorOptions options) {
		return new FaceDetector(options);
	}
}
