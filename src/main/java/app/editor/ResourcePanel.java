/*
 * Contract for a panel that exposes resource group and item containers and receives selections.
 */
package app.editor;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

public interface ResourcePanel {
	LinearLayout getmResourceGroupContainer();
	FrameLayout getmResourceItemContainer();
	void selectResource(Object selectedObj);
	
}
