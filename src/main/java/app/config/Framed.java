package app.config;

import java.util.ArrayList;

/** A page element that frames content: an image frame or a text frame. */
public interface Framed {
	String getAngle();

	SvgElement getChildDrawTagObj();

	ImageElement getFrame();

	ArrayList<StyledElement> getShapes();

	boolean isUserCustom();

	void setUserCustom(boolean userCustom);
}
