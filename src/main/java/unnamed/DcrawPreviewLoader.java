/*
 * Loads a preview image for a file, choosing one of two extractors from a user preference that is
 * read again on every call.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.prefs.Preferences;

public final class DcrawPreviewLoader extends PreviewLoader {

	public DcrawPreviewLoader(File file) {
		super(file);
	}

	public final BufferedImage load() {
		Preferences prefs = Preferences.userNodeForPackage(AppPrefs.class);
		// The preference defaults to true, so DcrawExtractor is used unless the key has been
		// stored as false.
		boolean useDcraw = prefs.getBoolean("PREF_USE_DCRAW_FOR_PREVIEW_IMAGE_EXTRACT", true);
		BufferedImage image;
		if (useDcraw) {
			image = DcrawExtractor.extract(file);
		} else {
			image = ThumbnailExtractor.extract(file);
		}
		return image;
	}

}
