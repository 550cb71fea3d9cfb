package app.print;

/** Plane geometry for the editors: distances and rotation about a centre (degrees, clockwise on screen like Canvas.rotate). */
public class GeometryUtils {
	public static double getDistance(float x1, float y1, float x2, float y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	public static float rotateX(float angle, float cx, float cy, float x, float y) {
		double r = Math.toRadians(angle);
		return (float) (cx + (x - cx) * Math.cos(r) - (y - cy) * Math.sin(r));
	}

	public static float rotateY(float angle, float cx, float cy, float x, float y) {
		double r = Math.toRadians(angle);
		return (float) (cy + (x - cx) * Math.sin(r) + (y - cy) * Math.cos(r));
	}

	public static PointData rot(short angle, float cx, float cy, float x, float y) {
		PointData p = new PointData();
		p.x = rotateX(angle, cx, cy, x, y);
		p.y = rotateY(angle, cx, cy, x, y);
		return p;
	}
}
