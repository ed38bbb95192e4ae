package unnamed;

/**
 * One cell of a ModuleGrid: the lines through its module centres, one per column and one per row.
 */
public class ModuleCell {
	/** one line per column, from the top edge of the cell to the bottom edge */
	public final PointSpan[] horizontalSpans;
	/** one line per row, from the left edge of the cell to the right edge */
	public final PointSpan[] verticalSpans;

	/**
	 * owner is not kept. The spans start null until they are set.
	 */
	public ModuleCell(ModuleGrid owner, int cols, int rows) {
		horizontalSpans = new PointSpan[cols];
		verticalSpans = new PointSpan[rows];
	}
}
