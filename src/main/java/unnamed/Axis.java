package unnamed;

/**
 * A local frame of the symbol: the pixel vectors of one module along x and along y.
 */
public class Axis {
	private final double exX, exY;
	private final double eyX, eyY;

	/** ex = (b - a) / nx, ey = (c - a) / ny */
	public Axis(Point a, Point b, Point c, double nx, double ny) {
		// ex divides by nx and ey by ny; a=(10,10), b=(110,10), nx=20 gives ex=(5,0), a module 5
		// pixels wide. A zero count gives infinite or NaN components.
		exX = (b.getX() - a.getX()) / nx;
		exY = (b.getY() - a.getY()) / nx;
		eyX = (c.getX() - a.getX()) / ny;
		eyY = (c.getY() - a.getY()) / ny;
	}

	/** the steps of the two lines as the x and y vectors */
	public Axis(Line xLine, Line yLine) {
		exX = xLine.stepX;
		exY = xLine.stepY;
		eyX = yLine.stepX;
		eyY = yLine.stepY;
	}

	/** a new point dx modules along x and dy along y from p */
	public Point move(Point p, double dx, double dy) {
		return new Point(p.getX() + dx * exX + dy * eyX, p.getY() + dx * exY + dy * eyY);
	}

	public Point offset(Point p, double dx, double dy) {
		return move(p, dx, dy);
	}

	/** the length of the x vector: the module width in pixels */
	public double unitX() {
		return Math.hypot(exX, exY);
	}

	/** the length of the y vector: the module height in pixels */
	public double unitY() {
		return Math.hypot(eyX, eyY);
	}
}
