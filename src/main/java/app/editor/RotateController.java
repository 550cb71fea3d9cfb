/*
 * Connects four groups of buttons on a crop and rotate screen to the activity's imageRotate, each
 * group passing one fixed CropView.RotateOption: LEFT90, RIGHT90, CHANGE_LEFT_RIGHT or
 * CHANGE_TOP_BOOTOM.
 */
package app.editor;

import android.view.View;

import com.zentalin.ilark.presentation.activities.CropRotateActivity;

public class RotateController {

	private CropRotateActivity activity;
	private View[] leftButtons;
	private View[] rightButtons;
	private View[] flipHorizontalButtons;
	private View[] flipVerticalButtons;

	/**
	 * Each array and every element in it must be non-null, since the loops dereference both; an
	 * empty array attaches nothing. The listener fields are initialized before this body runs, so
	 * no button gets a null listener.
	 */
	public RotateController(CropRotateActivity activity, View[] leftButtons, View[] rightButtons, View[] flipHorizontalButtons, View[] flipVerticalButtons) {
		this.activity = activity;
		this.leftButtons = leftButtons;
		this.rightButtons = rightButtons;
		this.flipHorizontalButtons = flipHorizontalButtons;
		this.flipVerticalButtons = flipVerticalButtons;

		for (View btn : leftButtons) {
			btn.setOnClickListener(leftRotateListener);
		}

		for (View btn : rightButtons) {
			btn.setOnClickListener(rightRotateListener);
		}

		for (View btn : flipHorizontalButtons) {
			btn.setOnClickListener(flipHorizontalListener);
		}

		for (View btn : flipVerticalButtons) {
			btn.setOnClickListener(flipVerticalListener);
		}

	}

	/**
	 * All buttons in one group share this single listener, so they act the same; the tapped view
	 * is ignored.
	 */
	View.OnClickListener rightRotateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			activity.imageRotate(CropView.RotateOption.RIGHT90);
		}

	};

	View.OnClickListener leftRotateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			activity.imageRotate(CropView.RotateOption.LEFT90);

		}

	};

	View.OnClickListener flipVerticalListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.imageRotate(CropView.RotateOption.CHANGE_TOP_BOOTOM);
		}

	};

	View.OnClickListener flipHorizontalListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			activity.imageRotate(CropView.RotateOption.CHANGE_LEFT_RIGHT);

		}

	};

}
