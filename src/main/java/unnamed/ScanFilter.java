/*
 * Decides for each walked file whether to record it. Each file that passes the checks becomes a
 * ScannedFile in the shared results vector, and then the listener is notified. Returning true lets
 * the walk go on, so skipped files also return true; only the listener's answer can end the scan.
 */
package unnamed;

import java.io.File;
import java.util.Date;
import java.util.Vector;

final class ScanFilter implements FileAcceptor {

	private File[] excludedFiles;
	private String[] patterns;
	private boolean useXmpSidecar;
	private ExifFileScanner scanner;
	private Vector results;
	private ScanListener listener;

	public ScanFilter(final File[] excludedFiles, final String[] patterns, final boolean useXmpSidecar, final ExifFileScanner scanner, final Vector results, final ScanListener listener) {
		this.excludedFiles = excludedFiles;
		this.patterns = patterns;
		this.useXmpSidecar = useXmpSidecar;
		this.scanner = scanner;
		this.results = results;
		this.listener = listener;
	}

	/**
	 * files beginning with "." are not collected
	 */
	public boolean accept(File f, double progress) {
		File originalFile = f;
		File xmpFile = null;

		// Hidden names are skipped before any other test.
		if (f.getName().startsWith(".")) {
			// do nothing, files starting with "." are ignored
			return true;
		}

		// Sidecars are never recorded on their own; they are only picked up next to their photo
		// further down.
		if (f.getName().toLowerCase().endsWith(".xmp")) {
			// do nothing, we ignore xmp files for now, they will be used as external sources
			return true;
		}

		if (excludedFiles != null) {
			for (int i = 0, n = excludedFiles.length; i < n; i++) {
				if (f.equals(excludedFiles[i])) {
					return true;
				}
			}
		}

		// A name must match at least one pattern; a null pattern array lets every name through.
		if (patterns != null) {
			boolean match_ok = false;
			for (String p : patterns) {
				try {
					// A pattern that still throws as a regex is skipped without failing the file.
					if (f.getName().toLowerCase().matches(p)) {
						match_ok = true;
						break;
					}
				} catch (Exception e) {
				}
			}
			if (match_ok == false) {
				return true;
			}
		}

		boolean type_ok = false;
		// JPEG, PNG, TIFF and both RAW kinds count as supported; every other type leaves the flag
		// false.
		switch (FileTypeDetector.getFileType(originalFile)) {
		case JPEG:
		case PNG:
		case TIFF:
		case RAW_READ_ONLY:
		case RAW_READ_WRITE:
			type_ok = true;
			break;
		}
		final boolean is_accepted = type_ok;

		boolean exiftool_ok = false;
		switch (FileTypeDetector.getFileType(f)) {
		case JPEG:
		case PNG:
		case TIFF:
		case RAW_READ_ONLY:
		case RAW_READ_WRITE:
			exiftool_ok = true;
			break;
		}
		final boolean is_exiftool_ok = exiftool_ok;

		// The sidecar is the same path with an .xmp extension, and it is kept only if it exists on
		// disk.
		if ((useXmpSidecar) && !f.getName().toLowerCase().endsWith(".xmp")) {
			final String xmpPath_ = QrCodeUtils.replaceExtension(f.getAbsolutePath(), "xmp");
			xmpFile = new File(xmpPath_);
			if (xmpFile.exists() == false) {
				xmpFile = null;
			}
		}

		Exception exception = null;

		Date date = null;
		Boolean hasGps = false;
		// EXIF is read only for supported types. A read failure leaves the date null and GPS
		// false, and the exception goes to the listener instead of aborting the scan.
		if (is_exiftool_ok) {
			try {
				final Pair result = ExifFileScanner.readOriginalDate(f, xmpFile);
				date = (Date) result.first;
				hasGps = (Boolean) result.second;
			} catch (final Exception e) {
				exception = e;
			}
		}

		// Every file reaching this point is recorded, even when no date could be read.
		final ScannedFile filedata = new ScannedFile(originalFile, xmpFile, date, is_accepted, is_exiftool_ok, hasGps);
		results.add(filedata);

		boolean cont = true;
		if (listener != null) {
			cont = listener.onFileScanned(results, progress, exception);
		}

		return cont;
	}

}
