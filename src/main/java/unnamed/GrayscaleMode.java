package unnamed;

/**
 * How a colour pixel is turned into grey before binarization: weighted mean, darkest or brightest channel.
 */
public enum GrayscaleMode {
	/**
	 * The constants are declared in the order of the class comment: mean, darkest, brightest.
	 */
	DEFAULT, MINRGB, MAXRGB
}
