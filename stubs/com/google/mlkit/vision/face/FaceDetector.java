// Stand-in for ML Kit's on-device face detector (ML Kit is served only from Google's Maven, not
// reachable here): it has no model, so it reports no faces, through the same Task callbacks.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

public class FaceDetector {
	FaceDetector(FaceDetectorOptions options) {
	}

	public Task<List<Face>> process(InputImage image) {
		return Tasks.forResult(Collections.<Face>emptyList());
	}

	public void close() {
	}
}
