/*
 * The three modes of ArgumentTokenizer: outside quotes, inside single quotes and inside double
 * quotes; copyValues returns a fresh array.
 */
package unnamed;

enum TokenizerState {
	NORMAL, SINGLE_QUOTE, DOUBLE_QUOTE;

	public static TokenizerState[] copyValues() {
		return values().clone();
	}
}
