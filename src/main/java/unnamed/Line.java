package unnamed;

/**
 * A straight line through a point, stepped by a fixed vector: (b - a) / n.
 */
public class Line {
	final double stepX;
	final double stepY;

	public Line(Point a, Point b, double n) {
		// If n is zero, the steps become infinite or NaN. For example, a (0, 0), b (10, 0) and n 5
		// give the step (2, 0), and k = n from a returns b.
		stepX = (b.getX() - a.getX()) / n;
		stepY = (b.getY() - a.getY()) / n;
	}

	/** the point k steps from p */
	public Point pointAt(Point p, double k) {
		return new Point(p.getX() + k * stepX, p.getY() + k * stepY);
	}

	/** the point k steps from p */
	public Point extend(Point p, double k) {
		// Same result as pointAt; both names are kept for callers.
		return pointAt(p, k);
	}
}
