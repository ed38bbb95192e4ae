package unnamed;

/**
 * The alignment centres of a symbol: where each lies in the image (outer, pixels) and in the symbol (inner,
 * modules), indexed [x][y] over the positions of AlignmentTable.
 */
public class PointGrid {
	/** pixel centres of the alignment positions */
	public final Point[][] outer;
	/** module coordinates of the alignment positions */
	public final Point[][] inner;

	private PointGrid(Point[][] outer, Point[][] inner) {
		this.outer = outer;
		this.inner = inner;
	}

	/**
	 * Predicts every alignment centre from the three finder centres (finder 0 is module (3, 3), finder 1 is
	 * (S - 4, 3), finder 2 is (3, S - 4)), then looks for each real alignment pattern near its prediction,
	 * shifted as much as its already located neighbours were. The three corners next to the finders stay
	 * predictions, as does everything of version 1, which has no alignment pattern.
	 */
	public static PointGrid build(BitMatrix img, QrDetection d) throws InvalidVersionException {
		int version = d.getVersion();
		if (version < 1 || version > 40)
			throw new InvalidVersionException("Invalid version: " + version);
		// Modules per side; version 2 gives 17 + 8 = 25.
		int size = 17 + 4 * version;
		int[] pos = AlignmentTable.getAlignmentPositions(version);
		int n = pos.length;
		Point[] patterns = d.getPatterns();

		// Finder centres sit at modules 3 and S - 4, so they lie S - 7 modules apart; version 2
		// gives 18.
		double span = size - 7;
		AffineModuleTransform predictor = new AffineModuleTransform(d.getTrendsX()[0], d.getTrendsY()[0],
				patterns[0].distanceTo(patterns[1]) / span, patterns[0].distanceTo(patterns[2]) / span, patterns[0]);
		Axis axis = new Axis(patterns[0], patterns[1], patterns[2], span, span);
		double moduleSize = (axis.unitX() + axis.unitY()) / 2.0;
		// Search limits grow with the module size; a module of 12 pixels gives minMax 2, and a
		// unitX of 8 gives radiusX 2.
		int minMax = (int) Math.floor(moduleSize / 12.0 + 1);
		int radiusX = (int) Math.floor(axis.unitX() / 8.0 + 1);
		int radiusY = (int) Math.floor(axis.unitY() / 8.0 + 1);

		Point[][] inner = new Point[n][n];
		Point[][] outer = new Point[n][n];
		Point[][] predicted = new Point[n][n];
		boolean[][] located = new boolean[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				inner[i][j] = new Point(pos[i], pos[j]);
				// The predictor has finder 0 at its origin, which is module (3, 3), so module
				// coordinates are shifted by 3 first.
				predicted[i][j] = predictor.transform(pos[i] - 3, pos[j] - 3);
				outer[i][j] = predicted[i][j];
			}
		}
		if (version == 1)
			return new PointGrid(outer, inner);

		// nearest the finders first, so that every centre can lean on located neighbours
		for (int sum = 0; sum <= 2 * (n - 1); sum++) {
			// These bounds keep j = sum - i within 0 to n - 1 on each anti-diagonal.
			for (int i = Math.max(0, sum - n + 1); i <= Math.min(sum, n - 1); i++) {
				int j = sum - i;
				// The finder corners keep their predictions and are never marked located.
				if ((i == 0 && j == 0) || (i == n - 1 && j == 0) || (i == 0 && j == n - 1))
					continue;
				double dx = 0.0, dy = 0.0;
				int nb = 0;
				int[][] neighbours = { { i - 1, j }, { i, j - 1 }, { i - 1, j - 1 }, { i + 1, j - 1 } };
				for (int[] nbr : neighbours) {
					int a = nbr[0], b = nbr[1];
					// Only a can leave the grid, as i + 1; b is j or j - 1, so it never reaches n.
					if (a >= 0 && b >= 0 && a < n && located[a][b]) {
						dx += outer[a][b].getX() - predicted[a][b].getX();
						dy += outer[a][b].getY() - predicted[a][b].getY();
						nb++;
					}
				}
				Point guess = new Point(predicted[i][j]);
				if (nb > 0)
					guess.move(dx / nb, dy / nb);
				Point found = MarkerLocator.locateCenter(img, guess, axis, 1.0, 1.0, minMax, radiusX, radiusY);
				// a located centre carries the scale that refineCenter measured on it
				if (found.hasScaleX() && found.distanceTo(guess) <= 2.0 * moduleSize) {
					outer[i][j] = found;
					located[i][j] = true;
				} else {
					outer[i][j] = guess;
				}
			}
		}
		return new PointGrid(outer, inner);
	}
}
