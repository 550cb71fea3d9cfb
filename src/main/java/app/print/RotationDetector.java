package app.print;

import android.view.MotionEvent;

/**
 * Two-finger rotation: when the second finger goes down the listener sets the start angle, and
 * each move reports the start angle plus the turn of the line between the two fingers.
 */
public class RotationDetector {

	public interface RotationListener {
		void onRotateInit(RotationDetector detector);

		void onRotation(RotationDetector detector);
	}

	private final RotationListener listener;
	private float mInitAngle;
	private float startFingerAngle;
	private float angle;
	private boolean rotating;

	public RotationDetector(RotationListener listener) {
		this.listener = listener;
	}

	private static float fingerAngle(MotionEvent event) {
		double dx = event.getX(1) - event.getX(0);
		double dy = event.getY(1) - event.getY(0);
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					mInitAngle = 0;
					listener.onRotateInit(this);
					startFingerAngle = fingerAngle(event);
					angle = mInitAngle;
					rotating = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (rotating && event.getPointerCount() >= 2) {
					angle = mInitAngle + fingerAngle(event) - startFingerAngle;
					listener.onRotation(this);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				rotating = false;
				break;
		}
		return rotating;
	}

	public float getAngle() {
		return angle;
	}

	public void setmInitAngle(float initAngle) {
		this.mInitAngle = initAngle;
	}
}
