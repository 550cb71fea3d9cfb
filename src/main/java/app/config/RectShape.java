/*
 * Rectangle shape element whose tag name is "rect", adding a target and a corner radius, both kept
 * as unparsed strings.
 */
package app.config;

public class RectShape extends StyledElement{
	private String target;
	private String radius;
	
	public String getRadius() {
		return this.radius;
	}

	@Override
	public String getTagName() {
		return "rect";
	}

	public String getTarget() {
		return target;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public void setTarget(String target) {
		this.target = target;
	}
	
	

}
