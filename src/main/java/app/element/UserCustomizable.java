/*
 * Marks objects that can report whether a user customized them.
 */
package app.element;

public interface UserCustomizable {
	public boolean isUserCustom();
}
