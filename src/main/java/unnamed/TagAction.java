package unnamed;

/**
 * Defines the different choices which can be associated to a tag task
 * related to each photo shot.
 * 
 * UNDEFINED 				undefined, as a common practice
 * EXT_NOT_SUPPORTED_BY_EXIFTOOL	file format which cannot be tagged
 * ALREADY_GPS_INFO			file already contains GPS data with respect to 'please keep existing' option
 * TO_BE_TAGGED_GPS			file which needs to be tagged with GPS data
 * TO_BE_TAGGED_DATE		file which needs to be tagged with the timestamp
 * TO_BE_TAGGED_ALL			file which needs to be tagged with GPS data and timestamp
 * TO_BE_COPIED_TO_TAGGED	file to be copied to the tagged files
 * XMP_FILE_TO_BE_CREATED 	when a dummy XMP file needs to be created
 * OUT_OF_TIMEFRAME 		associated timestamp falls outside any decoded trip
 * 
 */

public enum TagAction {	
	UNDEFINED,
	EXT_NOT_SUPPORTED_BY_EXIFTOOL,
	ALREADY_GPS_INFO,
	TO_BE_TAGGED_GPS,
	TO_BE_TAGGED_DATE,
	TO_BE_TAGGED_ALL,
	TO_BE_COPIED_TO_TAGGED,
	XMP_FILE_TO_BE_CREATED,
	OUT_OF_TIMEFRAME;
	
	// convenience method
    public static TagAction[] cloneValues() {
        // values() already returns a new array on every call, so the extra clone adds a second
        // copy.
        return values().clone();
    }
}
