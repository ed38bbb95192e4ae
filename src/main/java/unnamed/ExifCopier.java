package unnamed;

import java.io.File;
import java.util.Arrays;

/**
 * Makes a new XMP sidecar that holds the metadata of an image, with ExifTool.
 */
public final class ExifCopier {

	/**
	 * @param sourceImage the image whose metadata is copied
	 * @param newXmp the sidecar to create; it must not exist yet
	 */
	public void copy(File sourceImage, File newXmp) throws Exception {
		StringBuilder out = new StringBuilder();
		// With -tagsfromfile, ExifTool writes the source's tags into a new file at the second
		// path.
		int code = ExifReader.runExifTool(Arrays.asList("-m", "-tagsfromfile", sourceImage.getAbsolutePath(),
				newXmp.getAbsolutePath()), out);
		// Both the exit code and the created file are checked; the output is used as the error
		// text.
		if (code != 0 || !newXmp.isFile()) {
			throw new ExifWriteException("ExifTool could not create " + newXmp + ": " + out.toString().trim());
		}
	}

}
