/*
 * Bundles a manifest's description, version, raw XML text and a list of Template entries. Lookups
 * scan that list in order, matching type or id case-insensitively. The class has no add method, so
 * callers fill the list through the live reference returned by getSkinset.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class SkinManifest implements Serializable {
	private EditorInfo description;
	private String version;
	private String xmlStringData;
	private ArrayList skinSets = new ArrayList();

	public EditorInfo getDescription() {
		return this.description;
	}

	/**
	 * Returns the earliest entry whose type matches, skipping null entries; a null filterType
	 * never matches, so it yields null.
	 */
	public Template getFirstSkinSet(String filterType) {
		Template md = null;
		Iterator it = this.skinSets.iterator();
		while (it.hasNext()) {
			md = (Template) it.next();
			if ((md != null) && (md.getType() != null)
					&& (md.getType().equalsIgnoreCase(filterType))) {
				return md;
			}
		}
		return null;
	}

	/**
	 * Keeps the smallest minimum frame count among matching entries, e.g. matches with 5 then 3
	 * give 3. Returns 0 when nothing matches.
	 */
	public int getMinframeCount(String paramType) {
		int tsum = 0;
		boolean found = false;
		Iterator it = this.skinSets.iterator();
		while (it.hasNext()) {
			Template ss = (Template) it.next();
			if (paramType.equalsIgnoreCase(ss.getType())) {
				tsum = found ? Math.min(tsum, ss.getMinFrameCount()) : ss.getMinFrameCount();
				found = true;
			}
		}
		return tsum;
	}

	/**
	 * A null id returns null at once; entries whose id is null are passed over.
	 */
	public Template getSkinSet(String paramId) {
		Iterator it;
		String id;
		if (paramId == null)
			return null;
		it = this.skinSets.iterator();
		while (it.hasNext()) {
			Template md = (Template) it.next();
			id = md.getId();
			if ((id != null) && (paramId.equalsIgnoreCase(id))) {
				return md;
			}
		}
		return null;
	}

	public ArrayList<Template> getSkinset() {
		return this.skinSets;
	}

	public String getVersion() {
		return this.version;
	}

	public String getXmlStringData() {
		return this.xmlStringData;
	}

	public void setDescription(EditorInfo paramInfo) {
		this.description = paramInfo;
	}

	public void setVersion(String paramString) {
		this.version = paramString;
	}

	public void setXmlStringData(String paramString) {
		this.xmlStringData = paramString;
	}
}
