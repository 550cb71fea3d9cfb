/*
 * Shows and hides a guide overlay view; a null view counts as not shown and makes exitGuideLayer
 * do nothing.
 */
package editor;

import android.view.View;

/** 편집 화면 위에 겹쳐 보이는 안내(가이드) 층. */
public class CatalogGroup {
	private final View guideLayer;

	public CatalogGroup(View guideLayer) {
		this.guideLayer = guideLayer;
	}

	public boolean isEnableGuidelayer() {
		return guideLayer != null && guideLayer.getVisibility() == View.VISIBLE;
	}

	public void exitGuideLayer() {
		if (guideLayer != null) guideLayer.setVisibility(View.GONE);
	}
}
