package unnamed;

import java.io.File;
import java.util.Vector;

/**
 * FileProgressListener
 * 
 */

public interface FileProgressListener {

	/**
	 * called each time a file has been processed, with or without error
	 * @param processed the file just being processed
	 * @param processedTrips the processing results of type DecodeResult up to this file
	 * @param progress the progress among one (completed process)
	 * @param exc the exception occurred while processing the file (null if no errors)
	 * @return true if no interruption is to be requested
	 */
	public boolean onFileProcessed(File processed, Vector processedTrips, double progress, Exception exc);

}
