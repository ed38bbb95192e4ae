package unnamed;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The one undo history of the photo edits. The edits call themselves insignificant, which a plain
 * UndoManager never undoes, so each one is kept as a significant step of its own.
 */
public final class UndoHistory extends UndoManager {

	/**
	 * Built eagerly, so every caller shares the same history.
	 */
	private static final UndoHistory instance = new UndoHistory();

	private UndoHistory() {
	}

	public static UndoHistory getInstance() {
		return instance;
	}

	public synchronized boolean addEdit(UndoableEdit edit) {
		if (edit.isSignificant()) {
			return super.addEdit(edit);
		}
		// Wrapping makes the insignificant edit undoable as a step of its own.
		Step step = new Step();
		step.addEdit(edit);
		// Ending the compound makes it undoable and stops it from absorbing later edits.
		step.end();
		return super.addEdit(step);
	}

	/** one undoable step made of an insignificant edit */
	private static final class Step extends CompoundEdit {
		public boolean isSignificant() {
			return true;
		}
	}

}
