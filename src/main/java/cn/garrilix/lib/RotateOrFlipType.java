/*
 * Fixed set of rotate and flip kinds, with a private constructor so that only these five instances
 * exist and they are compared by identity.
 */
package cn.garrilix.lib;

public class RotateOrFlipType {
	private RotateOrFlipType() {
	};

	public static final RotateOrFlipType CLOCKWISE = new RotateOrFlipType();
	public static final RotateOrFlipType ANTICLOCKWISE = new RotateOrFlipType();
	public static final RotateOrFlipType LEFT_RIGHT = new RotateOrFlipType();
	public static final RotateOrFlipType UP_DOWN = new RotateOrFlipType();
	public static final RotateOrFlipType UP_DOWN_AND_LEFT_RIGHT = new RotateOrFlipType();
}
