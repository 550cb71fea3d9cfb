/*
 * Holds a plain mutable x/y pair with no behavior.
 */
package app.print;

public class PointData {
	public float x;
	public float y;
}
