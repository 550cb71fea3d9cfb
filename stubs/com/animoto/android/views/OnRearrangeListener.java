// Stand-in for the Animoto DraggableGridView library's rearrange callback (not served by any registry).
package com.animoto.android.views;

public interface OnRearrangeListener extends com.cyrinix.lguplusprint.ui.OnRearrangeListener {
}
