package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Hands the files lying directly in a folder, sorted by name, to a FileAcceptor; subfolders are
 * not entered.
 */
public final class DirectoryWalker {

	/**
	 * @return true when every file was accepted, false when the acceptor stopped the walk
	 */
	public boolean walk(File root, FileAcceptor acceptor) {
		// Children are kept as listFiles builds them (root + name), never made canonical, so
		// callers can compare them with new File(root, name).
		File[] children = root.listFiles();
		// listFiles gives null when root is not a readable folder, and the walk then counts as
		// complete.
		if (children == null) {
			return true;
		}
		// Sorting is by plain String order, so case matters.
		Arrays.sort(children, (a, b) -> a.getName().compareTo(b.getName()));
		Vector files = new Vector();
		for (File child : children) {
			if (child.isFile()) {
				files.add(child);
			}
		}
		for (int i = 0, n = files.size(); i < n; i++) {
			// The second argument is the share done after this file; with 4 files it runs 0.25,
			// 0.5, 0.75, 1.0.
			if (!acceptor.accept((File) files.elementAt(i), (i + 1.0) / n)) {
				return false;
			}
		}
		return true;
	}

}
