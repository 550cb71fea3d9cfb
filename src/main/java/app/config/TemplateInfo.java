/*
 * Serializable record of a layout id, a templet string and a preview string, each exposed through
 * a getter and setter with no checks.
 */
package app.config;

import java.io.Serializable;

public class TemplateInfo implements Serializable {
	private String layoutId;
	private String templet;
	private String preview;
	public String getLayoutId() {
		return layoutId;
	}
	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}
	public String getTemplet() {
		return templet;
	}
	public void setTemplet(String templet) {
		this.templet = templet;
	}
	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
}
