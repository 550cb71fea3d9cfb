/*
 * Adds a selection flag, false by default, to a search item.
 */
package app.model3;

public class SelectableItem extends SearchItem {
	boolean selected = false;
	
	public boolean isSelect() {
		return selected;
	}

	public void setIsSelect(boolean isSelect) {
		this.selected = isSelect;
	}

	
}
