package unnamed;

/**
 * A dated file as the tagging plan sees it: whether it has GPS already and whether ExifTool can write it.
 */
public interface DatedFileEntry extends DatedFile {

	boolean hasGps();

	boolean isExifToolSupported();

}
