/*
 * Declares what an image-editing screen exposes: the bitmap being edited, the panel containers,
 * seek bars and text views for crop/rotate, retouch, effect and opacity, and setters that apply
 * each adjustment.
 */
package app.editor;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public interface ImageEditControls {

	public Bitmap getBitmap();
	
	public LinearLayout getCropRotateColumnContainer();
	public LinearLayout getRetouchColumnContainer();
	public LinearLayout getEffectColumnContainer();
	public LinearLayout getOpacityColumnContainer();
	public LinearLayout getEffectColumns();
	
	public SeekBar getContrastSeekBar();
	public SeekBar getBrightnessSeekBar();
	public SeekBar getSaturationSeekBar();
	public SeekBar getOpacitySeekBar();
	
	public TextView getAutoRetouchView();
	public TextView getCropRotateView();
	public TextView getRetouchView();
	public TextView getEffectView();
	public TextView getOpacityView();

	
	/**
	 * Opacity takes a float, while contrast, brightness and saturation take ints, and the effect
	 * filter is picked by its position.
	 */
	public void setOpacity(float opacity);
	public void setContrast(int contrast);
	public void setAutoRetouch();
	public void setBrightness(int value);
	public void setSaturation(int value);
	public void setEffectFilter(int position);

}
