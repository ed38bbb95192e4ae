package unnamed;

/**
 * A pair of values: a photo's date and whether it has GPS, or a trip and its decode result.
 */
public final class Pair {
	public Object first;
	public Object second;

	/**
	 * The fields are untyped, so callers cast first and second to what they stored.
	 */
	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

}
