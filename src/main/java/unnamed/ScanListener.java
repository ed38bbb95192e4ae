package unnamed;

import java.util.Vector;

/**
 * Callback told about each scanned file and any error.
 */
public interface ScanListener {

	/**
	 * @param e is null if no error has occured
	 * @return true to continue
	 */
	boolean onFileScanned(Vector newdata, double progress, Exception e);

}
