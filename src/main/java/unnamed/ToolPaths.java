package unnamed;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * The paths of dcraw and ExifTool. An empty path stands for the tool of that name found on the PATH;
 * any other path is used as given. The paths saved last are the ones the program runs.
 */
public final class ToolPaths {
	/**
	 * Guarded by the class lock, since saveToolPaths and the static synchronized current() both
	 * lock ToolPaths.class.
	 */
	private static ToolPaths current = null;

	private final String dcrawPath;
	private final String exifToolPath;

	public ToolPaths(String dcrawPath, String exifToolPath) {
		// A null path is kept as the empty path, so it means a lookup on the PATH.
		this.dcrawPath = dcrawPath == null ? "" : dcrawPath;
		this.exifToolPath = exifToolPath == null ? "" : exifToolPath;
	}

	public boolean hasDcraw() {
		return locate(dcrawPath, "dcraw") != null;
	}

	public boolean isDcrawExecutable() {
		File f = locate(dcrawPath, "dcraw");
		return f != null && f.canExecute();
	}

	public boolean hasExifTool() {
		return locate(exifToolPath, "exiftool") != null;
	}

	public boolean isExifToolExecutable() {
		File f = locate(exifToolPath, "exiftool");
		return f != null && f.canExecute();
	}

	/** the path as given, or the tool's name when it is looked up on the PATH */
	public String getDcrawPath() {
		return dcrawPath.isEmpty() ? "dcraw" : dcrawPath;
	}

	public String getExifToolPath() {
		return exifToolPath.isEmpty() ? "exiftool" : exifToolPath;
	}

	/** Makes these paths the ones the program runs from now on; the preferences are not written. */
	public void saveToolPaths() {
		synchronized (ToolPaths.class) {
			current = this;
		}
	}

	/** the paths saved last, else the stored preferences */
	static synchronized ToolPaths current() {
		// Until a save, every call reads the preferences again and returns a new object.
		if (current == null) {
			Preferences prefs = Preferences.userNodeForPackage(AppPrefs.class);
			return new ToolPaths(prefs.get("PREF_DCRAW_PATH", AppPrefs.defaultDcrawPath),
					prefs.get("PREF_EXIFTOOL_PATH", AppPrefs.defaultExifToolPath));
		}
		return current;
	}

	/** the command that starts dcraw */
	static String dcraw() {
		return current().getDcrawPath();
	}

	/** the command that starts ExifTool */
	static String exifTool() {
		return current().getExifToolPath();
	}

	private static File locate(String path, String name) {
		if (!path.isEmpty()) {
			File f = new File(path);
			// A given path must be an existing regular file; it is never looked up on the PATH.
			return f.isFile() ? f : null;
		}
		String dirs = System.getenv("PATH");
		if (dirs != null) {
			for (String dir : dirs.split(File.pathSeparator)) {
				// An empty PATH entry stands for the working directory.
				File f = new File(dir.isEmpty() ? "." : dir, name);
				if (f.isFile()) {
					return f;
				}
			}
		}
		return null;
	}

}
