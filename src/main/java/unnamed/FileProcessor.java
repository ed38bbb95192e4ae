package unnamed;

import java.io.File;
import java.util.Date;

/**
 * One decoded trip as the tagging sees it: its time frame, and the writing of its positions and
 * corrected dates into photos.
 */
public interface FileProcessor {

	/**
	 * @return true when the photo date, shifted to UTC, falls within the trip (ends included); false for null
	 */
	boolean covers(Date date);

	/**
	 * @return true when the trip has no time-shift data, so dates cannot be corrected
	 */
	boolean hasNoTimeShift();

	/**
	 * Writes the position at the photo's time (and the corrected date) into targetFile, a copy of
	 * file unless both are the same.
	 */
	void processFile(File file, File targetFile, boolean updateXmp, Date date, boolean useOriginalTime,
			boolean preserveAttributes, boolean changeCreationDate, boolean correctLocalTime, boolean gpsNeeded,
			boolean dateNeeded) throws NoTimeShiftException, ExifWriteException;

}
