package unnamed;

import java.io.File;

/**
 * Told about each file a DirectoryWalker finds.
 */
public interface FileAcceptor {

	/**
	 * @param f the file found
	 * @param progress the part of the folder walked so far, from zero to one
	 * @return false to stop the walk
	 */
	boolean accept(File f, double progress);

}
