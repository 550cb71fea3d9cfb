/*
 * Wraps a progress container, title and seek bar that already live in an Activity's layout,
 * toggling the container's visibility and tracking it in isShow. The context must be that
 * Activity, and after destroy drops the views, the view methods become no-ops.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.resources.ViewIds;

public class ProgressPanel {
	
	private TextView title;
	private SeekBar seekBar;
	private ViewGroup container;
	private boolean isShow = false;
	
	public ProgressPanel(Context dialogContext, String title) {
		ViewGroup rootView = (ViewGroup)((Activity)dialogContext).findViewById(ViewIds.percentRootContainer);
		container = rootView;
		this.title = (TextView) ((Activity)dialogContext).findViewById(ViewIds.title);
		seekBar = (SeekBar) ((Activity)dialogContext).findViewById(ViewIds.seekbar);
		this.title.setText(title);
	}
	
	public void destroy() {
		container = null;
		title = null;
		seekBar = null;
	}
	
	public void dismiss() {
		// isShow changes only here and in show, and only when the visibility actually changes.
		if(container != null && container.getVisibility() != View.GONE){
			container.setVisibility(View.GONE);
			isShow = false;
		}
	}
	
	public boolean isShowing() {
		return isShow;
	}
	
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		if(seekBar != null){
			seekBar.setOnSeekBarChangeListener(listener);
		}
	}
	
	public void setProgress(int percent) {
		if(seekBar != null){
			seekBar.setProgress(percent);
		}
	}
	
	public void setVisibility(int visible) { 
		// Ignored while the panel is not shown, so it cannot reveal a dismissed panel.
		if(isShow && container != null){
			container.setVisibility(visible);
		}
	}
	
	public void show() {
		if(container != null && container.getVisibility() != View.VISIBLE){
			container.setVisibility(View.VISIBLE);
			isShow = true;
		}
	}

}
