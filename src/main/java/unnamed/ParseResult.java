package unnamed;

/**
 * Result of parsing incoming data.
 */
public enum ParseResult {
	/**
	 * Outcomes a parser can report for one chunk of incoming data.
	 */
	undefined, needMoreData, invalidData, redundantData, otherTripData, initComplete, sameTripWithAnotherForm
}
