package app.config;

import java.io.Serializable;

/** A page's bleed (margin) values as read from the page XML, four strings each. */
public class BleedSettings implements Serializable {
	private String[] bleed = new String[4];
	private String[] realBleed = new String[4];

	public String[] getBleed() { return bleed; }
	public String[] getRealBleed() { return realBleed; }
}
