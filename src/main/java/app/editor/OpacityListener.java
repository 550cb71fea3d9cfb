/*
 * Single-method callback, changedOpacity, with no arguments or result.
 */
package app.editor;

public interface OpacityListener
{
	public void changedOpacity();
}
