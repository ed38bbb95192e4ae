package unnamed;

/**
 * 
 * ProcessingMode
 *
 * defines the different processing mode with which the loop can start.
 * 
 * UNDEFINED when no mode has been decided yet
 *
 * AT_THE_END stops the loop at the first error once a trip is decoded
 * and no file is pending
 *
 * STANDARD skips the files falling in the timeframe of the last decoded trip
 *
 * CHOSEN allows files without a date, whose date is then read from the file
 * 
 */


public enum ProcessingMode {
	/**
	 * Only AT_THE_END, STANDARD and CHOSEN change decodeFiles; UNDEFINED follows none of their
	 * branches.
	 */
	UNDEFINED, AT_THE_END, STANDARD, CHOSEN
}
