package unnamed;

/**
 * The kinds of file the program tells apart, as FileTypeDetector gives them.
 */
enum ImageFormat {
    JPEG, PNG, TIFF,
    /** a raw photo that ExifTool reads but cannot write */
    RAW_READ_ONLY,
    /** a raw photo that ExifTool can write */
    RAW_READ_WRITE,
    /** another raw format dcraw reads; only an XMP sidecar can be written for it */
    CUSTOM_FILE_WITH_XMP,
    /**
     * UNKOWN covers a missing extension and any extension not listed.
     */
    XMP, UNKOWN
}
