package unnamed;

/**
 * Working state of one relative move while its grid cell is turned into a plane offset.
 */
public final class DeltaChecker {
	public boolean valid;
	public int cellIndex;
	public Grid grid;
	public double x, y;
	public int column, row, sectorColumn, sectorRow, sector;

	/**
	 * Only the cell and its grid are set here; the caller works out the rest.
	 */
	public DeltaChecker(int delta, Grid g) {
		grid = g;
		cellIndex = delta;
		// With no grid or a negative cell, valid is false and the other fields stay zero.
		valid = g != null && delta >= 0;
	}

}
