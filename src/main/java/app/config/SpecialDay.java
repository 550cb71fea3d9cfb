/*
 * Holds a special day's type, start date and anniversary as plain strings, with only getters and
 * setters and no parsing or checks.
 */
package app.config;

import java.io.Serializable;

public class SpecialDay implements Serializable {
	private String type;
	private String startdate;
	private String anniversary;

	public String getAnniversary() {
		return anniversary;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getType() {
		return type;
	}

	public void setAnniversary(String anniversary) {
		this.anniversary = anniversary;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public void setType(String type) {
		this.type = type;
	}
}
