package unnamed;

/**
 * A segment between two points: a run of a finder pattern found by a row or column scan, or a line of module
 * centres of the sampling grid.
 */
public class PointSpan implements Comparable {
	private final Point start;
	private final Point end;
	private boolean discarded;
	private int count;

	public PointSpan(Point start, Point end) {
		this.start = start;
		this.end = end;
	}

	public PointSpan(double x0, double y0, double x1, double y1) {
		this(new Point(x0, y0), new Point(x1, y1));
	}

	public Point getStart() {
		return start;
	}

	public Point getEnd() {
		return end;
	}

	public double getLength() {
		return start.distanceTo(end);
	}

	public double length() {
		return getLength();
	}

	public Point getCenter() {
		return new Point((start.getX() + end.getX()) / 2.0, (start.getY() + end.getY()) / 2.0);
	}

	public boolean isDiscarded() {
		return discarded;
	}

	public void setDiscarded(boolean discarded) {
		this.discarded = discarded;
	}

	/** True for a span found by a row scan: it lies on one row (start and end have the same y). */
	public boolean isHorizontal() {
		// Exact double comparison, so a row span must keep an identical y at both ends.
		return start.getY() == end.getY();
	}

	/** True for a span found by a column scan: it lies on one column (start and end have the same x). */
	public boolean isVertical() {
		return start.getX() == end.getX();
	}

	/** the number of scan lines grouped under this span */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Stays 0 until setCount is called.
	 */
	public int getWeight() {
		return count;
	}

	/** the longest of the spans */
	public static PointSpan outerSpan(PointSpan[] spans) {
		// An empty array throws ArrayIndexOutOfBoundsException; on equal lengths the earlier span
		// is kept.
		PointSpan longest = spans[0];
		for (int i = 1; i < spans.length; i++) {
			if (spans[i].getLength() > longest.getLength())
				longest = spans[i];
		}
		return longest;
	}

	/**
	 * True when the two spans lie on the same row (or column) and one covers the other wholly, so that all the
	 * pixels of the shorter one are counted twice. Two run windows that merely touch or cross each other on a
	 * line, as a finder next to the format information gives, do not overlap.
	 */
	public static boolean overlaps(PointSpan a, PointSpan b) {
		// Rows are matched by the integer y of the starts only.
		if (a.isHorizontal() && b.isHorizontal() && a.start.getIntY() == b.start.getIntY()) {
			return (a.minX() <= b.minX() && b.maxX() <= a.maxX()) || (b.minX() <= a.minX() && a.maxX() <= b.maxX());
		}
		if (a.isVertical() && b.isVertical() && a.start.getIntX() == b.start.getIntX()) {
			return (a.minY() <= b.minY() && b.maxY() <= a.maxY()) || (b.minY() <= a.minY() && a.maxY() <= b.maxY());
		}
		return false;
	}

	/** True when the row span h and the column span v intersect (ends included). */
	public static boolean crosses(PointSpan h, PointSpan v) {
		double vx = v.start.getX();
		double hy = h.start.getY();
		// Reads h as a row span and v as a column span and uses only their starts for the fixed
		// coordinate.
		return vx >= h.minX() && vx <= h.maxX() && hy >= v.minY() && hy <= v.maxY();
	}

	private double minX() {
		return Math.min(start.getX(), end.getX());
	}

	private double maxX() {
		return Math.max(start.getX(), end.getX());
	}

	private double minY() {
		return Math.min(start.getY(), end.getY());
	}

	private double maxY() {
		return Math.max(start.getY(), end.getY());
	}

	/** Ascending by the number of grouped scan lines. */
	public int compareTo(Object o) {
		// Throws ClassCastException for anything but a PointSpan.
		return Integer.compare(count, ((PointSpan) o).count);
	}
}
