package app.config;

import java.io.Serializable;
import java.util.ArrayList;

import app.belrarel.PageSectionType;

/** One skinset of theme.xml: its skins and the mapset linking it to other skinsets. */
public class Template implements Serializable {
	private String id;
	private String type;
	private String name;
	private MapSet mapset;
	private SizeInfo templateEditor;
	private ArrayList<Skin> skins = new ArrayList<Skin>();

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public MapSet getMapset() { return mapset; }
	public void setMapset(MapSet mapset) { this.mapset = mapset; }
	public SizeInfo getTemplateEditor() { return templateEditor; }
	public void setTemplateEditor(SizeInfo templateEditor) { this.templateEditor = templateEditor; }
	public ArrayList<Skin> getSkins() { return skins; }

	/** The smallest frame count of the skins that have one, 0 if none has. */
	public int getMinFrameCount() {
		int min = 0;
		for (Skin s : skins)
			if (s != null && s.getFrameCount() > 0 && (min == 0 || s.getFrameCount() < min))
				min = s.getFrameCount();
		return min;
	}

	public boolean equalsType(PageSectionType sectionType) {
		return type != null && sectionType != null && type.equalsIgnoreCase(sectionType.name());
	}
}
