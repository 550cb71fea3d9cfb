/*
 * Named node in a tree of groups: each group holds a list of items and a list of child groups.
 * Both lists are created empty and returned live, so callers fill them through the getters; there
 * are no setters for them.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

public class PageGroup implements Serializable{
	private String name;
	private ArrayList items = new ArrayList();
	private ArrayList subGroups = new ArrayList();
	
	public ArrayList<ItemInfo2> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public ArrayList<PageGroup> getSubGroups() {
		return subGroups;
	}
	public void setName(String name) {
		this.name = name;
	}

}
