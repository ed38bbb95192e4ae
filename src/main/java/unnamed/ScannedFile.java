/*
 * Holds what a scan learned about one file: the file, its optional XMP sidecar, the EXIF date, a
 * type-support flag, an ExifTool flag and whether GPS is already present. The date is null when
 * reading it failed.
 */
package unnamed;

import java.io.File;
import java.util.Date;

final public class ScannedFile implements DatedFileEntry {
	File file = null;
	File xmpFile = null;
	Date date = null;
	boolean supported = false;
	boolean exifSupported = false;
	boolean hasGps = false;

	ScannedFile(File f, File xmp, Date d, boolean accepted, boolean exiftool, boolean gps) {
		file = f;
		xmpFile = xmp;
		date = d;
		supported = accepted;
		exifSupported = exiftool;
		hasGps = gps;
	}

	public File getFile() {
		return file;
	}

	public Date getDate() {
		return date;
	}

	/** the photo has GPS already */
	public boolean hasGps() {
		return hasGps;
	}

	/** ExifTool can write the photo */
	public boolean isExifToolSupported() {
		return exifSupported;
	}

}
