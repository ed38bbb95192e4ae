package unnamed;

/**
 * The cells of a symbol between neighbouring alignment centres, indexed [x][y].
 */
public class ModuleGrid {
	public final ModuleCell[][] cells;

	public ModuleGrid(int n) {
		// The grid is square, n by n, and every cell starts null.
		cells = new ModuleCell[n][n];
	}
}
