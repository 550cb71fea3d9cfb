/*
 * Sets a toolbar's height to the landscape or portrait dimension resource, in pixels.
 */
package app.editor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.resources.Dimen;

public class ToolbarResizer {
	
	public static void resizeToolbar(Activity activity, View toolbar, boolean isLandScape) {
		if (toolbar == null) return;
		int height = activity.getResources().getDimensionPixelSize(isLandScape ? Dimen.toolbar_landscape_height : Dimen.toolbar_portrait_height);
		ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
		// Without layout params the height is not applied.
		if (lp != null) {
			lp.height = height;
		}
		toolbar.setLayoutParams(lp);
	}

}
