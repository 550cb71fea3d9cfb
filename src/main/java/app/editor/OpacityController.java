/*
 * Lets a seek bar edit the opacity of one image element taken from a page model, and undo those
 * edits. init() backs up the element's opacity, sets the bar to the current value and only then
 * attaches the listener. Each move writes progress / 100 to the element, marks a change and
 * notifies the optional listener, and restoreOpacity() puts back the backup if anything changed.
 */
package app.editor;

import android.content.Context;
import android.widget.SeekBar;

import app.config.ImageElement2;
import app.model3.PageModel;

public class OpacityController {

	public static final int OPACITY_SEEKBAR_MAX = 100;
	private boolean opacityChanged;

	// temporary data
	private ImageElement2 opacityTarget;

	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			selectOpacity(progress);
			opacityChanged = true;
			if (opacityListener != null) {
				opacityListener.changedOpacity();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	private Context context;
	private OpacityListener opacityListener;
	private SeekBar seekBar;
	private PageModel editData;

	public OpacityController(Context context, SeekBar seekBar, PageModel editData) {
		this.context = context;
		this.seekBar = seekBar;
		this.editData = editData;
		init();
	}

	public void init() {
		opacityChanged = false;
		this.opacityTarget = editData.getBackground(2);
		if (opacityTarget == null) {
			this.seekBar.setEnabled(false);
			return;
		}
		opacityTarget.backupOpacity();
		this.seekBar.setEnabled(true);
		this.seekBar.setMax(OPACITY_SEEKBAR_MAX);

		float opacity = this.opacityTarget.getOpacity();
		// 0.5 gives 50. The quotient is rounded, so a float lying just below a whole percent lands
		// on that percent.
		this.seekBar.setOnSeekBarChangeListener(null);
		this.seekBar.setProgress(Math.round(opacity / .01f));
		this.seekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	public void restoreOpacity() {
		if (this.opacityTarget != null && opacityChanged) {
			this.opacityTarget.restoreOpacity();
		}
	}

	public void selectOpacity(int progress) {
		float opacity = (float) (0.01 * progress);
		if (this.opacityTarget != null) {
			this.opacityTarget.setOpacity(opacity);
		}
	}

	public void setOpacityChangeListener(OpacityListener listener) {
		this.opacityListener = listener;
	}

	/**
	 * Reruns init, which clears opacityChanged and takes a new backup, so a later restore only
	 * undoes changes made after this call.
	 */
	public void init(PageModel editData) {
		this.editData = editData;
		init();
	}

}
