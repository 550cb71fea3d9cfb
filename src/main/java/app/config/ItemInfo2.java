/*
 * Serializable holder for seven string attributes of one item (type, value, name, id, source type,
 * link, last update), with plain accessors and no parsing or validation.
 */
package app.config;

import java.io.Serializable;

public class ItemInfo2 implements Serializable {
	private String type;
	private String value;
	private String name;
	private String id;
	private String podSourceType;
	private String link;
	/**
	 * Kept as raw text; nothing here interprets it as a date.
	 */
	private String lastUpdate;
	
	public String getId() {
		return id;
	}
	
	public String getLastUpdate() {
		return lastUpdate;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public String getPodSourceType() {
		return podSourceType;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPodSourceType(String podSourceType) {
		this.podSourceType = podSourceType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
