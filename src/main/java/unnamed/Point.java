package unnamed;

/**
 * A point of an image in pixels (or of a symbol in modules), with the weight, finder spans and module scales
 * that the finder pattern search attaches to a centre.
 */
public class Point implements Comparable {
	private double x;
	private double y;
	private int weight;
	private PointSpan spanX;
	private PointSpan spanY;
	private double scaleX;
	private double scaleY;
	private boolean hasScaleX;
	private boolean hasScaleY;

	public Point() {
		this(0.0, 0.0);
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** Full copy: position, weight, spans and scales. */
	public Point(Point p) {
		this.x = p.x;
		this.y = p.y;
		this.weight = p.weight;
		// The spans are shared with p, not copied.
		this.spanX = p.spanX;
		this.spanY = p.spanY;
		this.scaleX = p.scaleX;
		this.scaleY = p.scaleY;
		this.hasScaleX = p.hasScaleX;
		this.hasScaleY = p.hasScaleY;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	/** the pixel column, rounded */
	public int xi() {
		// Math.round rounds half up: 2.5 gives 3, and -2.5 gives -2.
		return (int) Math.round(x);
	}

	/** the pixel row, rounded */
	public int yi() {
		return (int) Math.round(y);
	}

	public int getIntX() {
		return xi();
	}

	public int getIntY() {
		return yi();
	}

	/** Translates this point in place. */
	public void move(double dx, double dy) {
		x += dx;
		y += dy;
	}

	public void moveBy(double dx, double dy) {
		move(dx, dy);
	}

	/**
	 * Whole-pixel positions only.
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean isSameAs(Point p) {
		// The doubles are compared exactly, with no tolerance.
		return x == p.x && y == p.y;
	}

	public double distanceTo(Point p) {
		double dx = x - p.x;
		double dy = y - p.y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** True when p lies in the same pixel as this point. */
	public boolean isInside(Point p) {
		// For example, (1.4, 2) and (0.6, 2) lie in the same pixel.
		return xi() == p.xi() && yi() == p.yi();
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public PointSpan getSpanX() {
		return spanX;
	}

	public void setSpanX(PointSpan spanX) {
		this.spanX = spanX;
	}

	public PointSpan getSpanY() {
		return spanY;
	}

	public void setSpanY(PointSpan spanY) {
		this.spanY = spanY;
	}

	/** the row span through this centre: the finder's width along x */
	public PointSpan neighborX() {
		return spanX;
	}

	/** the column span through this centre: the finder's height along y */
	public PointSpan neighborY() {
		return spanY;
	}

	public boolean hasScaleX() {
		return hasScaleX;
	}

	public boolean hasScaleY() {
		return hasScaleY;
	}

	/** module size along x, in pixels */
	public double scaleX() {
		return scaleX;
	}

	/** module size along y, in pixels */
	public double scaleY() {
		return scaleY;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
		// The flag is set even for a scale of 0, so hasScaleX tells a set 0 from an unset one.
		hasScaleX = true;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
		hasScaleY = true;
	}

	/** Ascending by weight, so that a sorted list holds the strongest centre last. */
	public int compareTo(Object o) {
		// Points of equal weight compare as equal, whatever their position.
		return Integer.compare(weight, ((Point) o).weight);
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
