package app.config;

import java.io.Serializable;

/** One map of a mapset: a skin id of a type, in a skinset. */
public class SkinMap implements Serializable {
	private String id;
	private String type;
	private String skinSet;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getSkinSet() { return skinSet; }
	public void setSkinSet(String skinSet) { this.skinSet = skinSet; }
}
