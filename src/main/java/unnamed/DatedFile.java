package unnamed;

import java.io.File;
import java.util.Date;

/**
 * A file with the date its photo was taken (null when unknown).
 */
public interface DatedFile {

	File getFile();

	Date getDate();

}
