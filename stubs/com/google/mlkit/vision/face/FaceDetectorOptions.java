// Stand-in for ML Kit's FaceDetectorOptions (ML Kit is served only from Google's Maven, not reachable here).
package com.google.mlkit.vision.face;

/**
 * Holds three builder-set modes (default 1); this stub's detector ignores them, unlike ML Kit's.
 */
public class FaceDetectorOptions {
	final int performanceMode, landmarkMode, classificationMode;

	FaceDetectorOptions(int performanceMode, int landmarkMode, int classificationMode) {
		this.performanceMode = performanceMode;
		this.landmarkMode = landmarkMode;
		this.classificationMode = classificationMode;
	}

	public static class Builder {
		private int performanceMode = 1, landmarkMode = 1, classificationMode = 1;

		public Builder setPerformanceMode(int mode) { performanceMode = mode; return this; }
		public Builder setLandmarkMode(int mode) { landmarkMode = mode; return this; }
		public Builder setClassificationMode(int mode) { classificationMode = mode; return this; }
		public FaceDetectorOptions build() { return new FaceDetectorOptions(performanceMode, landmarkMode, classificationMode); }
	}
}
