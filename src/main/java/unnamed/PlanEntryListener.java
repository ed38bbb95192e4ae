package unnamed;

import java.util.Vector;

/**
 * 
 * PlanEntryListener
 * 
 */

public interface PlanEntryListener {

	/**
	 * called when the next tag entry has been correctly created
	 * @param entries the currently processed files array
	 * @param progress the current progress (from zero to one)
	 * @return true if no interruption is to be requested
	 */
	public boolean onPlanEntry(Vector entries, double progress);

}
