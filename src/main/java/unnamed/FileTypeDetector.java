package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells the kind of a file from its extension (case ignored).
 */
final class FileTypeDetector {
    /** raws that ExifTool writes (exiftool -listwf) */
    private static final Set<String> RAW_WRITABLE = new HashSet<String>(Arrays.asList(
            "arq", "arw", "ciff", "cr2", "cr3", "crw", "cs1", "dng", "erf", "fff", "gpr", "iiq", "mef",
            "mos", "mrw", "nef", "nrw", "orf", "ori", "pef", "raf", "raw", "rw2", "rwl", "sr2", "srw",
            "x3f"));
    /** raws that ExifTool reads but does not write */
    private static final Set<String> RAW_READ_ONLY = new HashSet<String>(Arrays.asList(
            "3fr", "dcr", "k25", "kdc", "rwz", "srf"));
    /** other raws that dcraw reads */
    private static final Set<String> RAW_OTHER = new HashSet<String>(Arrays.asList(
            "bay", "bmq", "cap", "cine", "dc2", "drf", "dsc", "ia", "mdc", "ptx", "pxn", "qtk", "rdc",
            "sti"));

    /**
     * Only static methods; no instances are made.
     */
    private FileTypeDetector() {
    }

    /** the kind of the file, never null */
    static ImageFormat getFileType(File file) {
        // A null extension means the name has none, which gives UNKOWN.
        String ext = QrCodeUtils.getFileExtension(file.getName());
        if (ext == null) {
            return ImageFormat.UNKOWN;
        }
        // The fixed names are tested first, then the three raw sets in turn. An extension found
        // nowhere falls through to UNKOWN, so the result is never null.
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("jpe")) {
            return ImageFormat.JPEG;
        }
        if (ext.equals("png")) {
            return ImageFormat.PNG;
        }
        if (ext.equals("tif") || ext.equals("tiff")) {
            return ImageFormat.TIFF;
        }
        if (ext.equals("xmp")) {
            return ImageFormat.XMP;
        }
        // If an extension were in more than one set, the writable set would win, as it is tested
        // first.
        if (RAW_WRITABLE.contains(ext)) {
            return ImageFormat.RAW_READ_WRITE;
        }
        if (RAW_READ_ONLY.contains(ext)) {
            return ImageFormat.RAW_READ_ONLY;
        }
        if (RAW_OTHER.contains(ext)) {
            return ImageFormat.CUSTOM_FILE_WITH_XMP;
        }
        return ImageFormat.UNKOWN;
    }
}
