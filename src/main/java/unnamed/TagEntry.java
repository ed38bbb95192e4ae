package unnamed;

import java.io.File;
import java.util.Date;

/**
 * 
 * For each file we have one additional record containing the relevant tagging data
 * if the file does have a time label associated
 * 
 */

public final class TagEntry {
	public TagEntry(TagPlanner owner) {}
	
	/*
	 * package data
	 */
	File file;
	Date date;
	FileProcessor timeframe;
	/**
	 * Starts as UNDEFINED until the planner sets an action.
	 */
	TagAction action = TagAction.UNDEFINED;
	
	/**
	 * Set only when file is an XMP sidecar or temp file, pointing at the image it belongs to.
	 */
	File sourceFile;
	boolean useXmp;
}
