/*
 * Geometry helpers that measure the distance and the direction angle between two points, given as
 * ints, doubles or indices 0 and 1 of a PwMotion.
 */
package cn.garrilix.lib;

public class PointsCaculation {
	public static double caculateTwoPointsDis(double x1, double y1,
			double x2, double y2) {
		// Truncates to int first, so (0.9, 0) to (2.1, 0) becomes (0, 0) to (2, 0) and gives 2.0.
		return caculateTwoPointsDis((int) x1, (int) y1, (int) x2, (int) y2);
	}
	
	public static double caculateTwoPointsDis(int x1, int y1, int x2, int y2) {
		int disX = x1 - x2;
		int disY = y1 - y2;
		return Math.sqrt(disX * disX + disY * disY);
	}
	
	public static double caculateTwoPointsDis(PwMotion motion) {
		return caculateTwoPointsDis(motion.getX(0), motion.getY(0), motion.getX(1), motion.getY(1));
	}
	
	/**
	 * Degrees per radian.
	 */
	private static final double DEGREES_PER_RADIAN = 180 / Math.PI;
	public static double caculateTwoPointsAngle(int x1, int y1, int x2, int y2) {
		// Result is in degrees from -180 to 180; for example, (0, 0) to (0, 10) gives 90.
		return Math.atan2(y2 - y1, x2 - x1) * DEGREES_PER_RADIAN;
	}
	
	public static double caculateTwoPointsAngle(double x1, double y1,
			double x2, double y2) {
		return caculateTwoPointsAngle((int)x1, (int)y1, (int)x2, (int)y2);
	}
	
	public static double caculateTwoPointsAngle(PwMotion motion) {
		return caculateTwoPointsAngle(motion.getX(0), motion.getY(0), motion.getX(1), motion.getY(1));
	}
}
