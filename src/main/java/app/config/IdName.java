/*
 * Serializable pair of an id string and a name string, read and written through plain accessors
 * with no checks.
 */
package app.config;

import java.io.Serializable;

public class IdName implements Serializable {
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	private String id;
	private String name;
}
