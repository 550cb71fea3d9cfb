/*
 * A StyledElement whose tag name is "ellipse", with no other behaviour of its own.
 */
package app.config;

public class EllipseElement extends StyledElement{
    @Override
    public String getTagName() {
        return "ellipse";
    }
}
