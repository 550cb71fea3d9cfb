/*
 * A ResourceItem carrying a Skin; getFrameCount delegates to that skin and returns 0 while none is
 * set.
 */
package app.model3;

import app.config.Skin;

public class SkinItem extends ResourceItem {
	private Skin skinTagObj;

	public int getFrameCount() {
		if (skinTagObj != null)
			return skinTagObj.getFrameCount();
		return 0;
	}

	public Skin getSkinTagObj() {
		return skinTagObj;
	}

	public void setSkinTagObj(Skin skinTagObj) {
		this.skinTagObj = skinTagObj;
	}

}
