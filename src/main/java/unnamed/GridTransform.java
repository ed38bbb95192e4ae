package unnamed;

/**
 * Maps the modules of a symbol onto the lines of its ModuleGrid; neighbouring cells share their boundary column
 * and row.
 */
public class GridTransform {
	public final ModuleGrid grid;
	/** mean module size in pixels */
	public double sizeX;
	public double sizeY;

	public GridTransform(ModuleGrid grid) {
		this.grid = grid;
	}

	/** the line of column cx of cell (gx, gy) */
	public PointSpan horizontalSpan(int gx, int gy, int cx) {
		// Indexing is [gx][gy], then the column within the cell. An index out of range throws
		// ArrayIndexOutOfBoundsException.
		return grid.cells[gx][gy].horizontalSpans[cx];
	}

	/** the line of row cy of cell (gx, gy) */
	public PointSpan verticalSpan(int gx, int gy, int cy) {
		return grid.cells[gx][gy].verticalSpans[cy];
	}

	/** the symbol column of column cx of the cells in grid column gx */
	public int columnIndex(int gx, int cx) {
		int index = cx;
		for (int k = 0; k < gx; k++)
			index += grid.cells[k][0].horizontalSpans.length - 1;
		return index;
	}

	/** the symbol row of row cy of the cells in grid row gy */
	public int rowIndex(int gy, int cy) {
		int index = cy;
		for (int k = 0; k < gy; k++)
			index += grid.cells[0][k].verticalSpans.length - 1;
		return index;
	}
}
