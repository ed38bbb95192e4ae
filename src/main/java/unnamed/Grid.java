package unnamed;

/**
 * The hexagonal grid of cells that a relative move is chosen from: cell 0 is the origin, then
 * rings of cells out to the limit radius.
 *
 * The cells are the points of a hexagonal lattice of side step within limitRadius, in axial coordinates (column,
 * row), split into six 60-degree sectors. In the first sector (column >= 1, row >= 0) ring R
 * holds the points whose smaller coordinate is R. Ring 0 lists the six rays cell by cell
 * (coordinate 1 + offset / 6, sector offset % 6); a later ring lists first its six corners
 * (R, R), then blocks of 12 cells (6 sectors, 2 axes) with the other coordinate counting up
 * from R + 1.
 */
public final class Grid {
	public double baseRadius;
	public double limitRadius;
	public double step;
	public double baseStep;

	/**
	 * The last two arguments, true and 0, mean "cell 0 is the centre" and "no rotation", which is
	 * the only layout this grid has.
	 */
	public Grid(int baseStep, int baseRadius, boolean centred, int rotation) {
		// step and limitRadius start at the base values. The int arguments are widened to double.
		this.baseStep = baseStep;
		this.baseRadius = baseRadius;
		this.step = baseStep;
		this.limitRadius = baseRadius;
	}

	/** the number of cells, the centre included */
	public int cellCount() {
		int count = 1 + ringSize(0);
		// This stops at the first empty ring. Later rings are empty too, since the corner distance
		// 3R² only grows.
		for (int ring = 1; ringSize(ring) > 0; ring++)
			count += ringSize(ring);
		return count;
	}

	public int ringSize(int ring) {
		// rho is the limit measured in steps. For example, limitRadius 48 and step 16 give rho 3,
		// so ring 0 holds 18 cells.
		double rho = limitRadius / step;
		if (ring == 0)
			return 6 * (int) Math.floor(rho);
		// The corner (R, R) lies 3R² squared steps away. A ring whose corner is past the limit is
		// therefore empty.
		if (3.0 * ring * ring > rho * rho)
			return 0;
		int n = 0;
		// c*c + c*R + R*R is the squared distance of (c, R) in steps
		for (int c = ring + 1; (double) c * c + (double) c * ring + (double) ring * ring <= rho * rho; c++)
			n++;
		// With rho 3, ring 1 counts only c = 2 (7 <= 9), giving 6 + 12 = 18 cells. Ring 2 is empty
		// (12 > 9), so cellCount is 1 + 18 + 18 = 37.
		return 6 + 12 * n;
	}

	/**
	 * The coordinate along the ring's axis of the cell: 1 + offset / 6 in ring 0, R for a corner,
	 * else R + 1 + (offset - 6) / 12.
	 */
	public int ringCoordinate(int cellIndex, int ring, int ringStart) {
		// ringStart is the index of the ring's first cell. For example, offset 7 in ring 1 gives 1
		// + 1 + 0 = 2.
		int offset = cellIndex - ringStart;
		if (ring == 0)
			return 1 + offset / 6;
		if (offset < 6)
			return ring;
		return ring + 1 + (offset - 6) / 12;
	}

}
