package unnamed;

/**
 * Raised when a QR code belongs to a trip already decoded in another form.
 */
public final class OtherFormError extends Exception {

	/**
	 * This form has no message; the class name alone says what happened.
	 */
	public OtherFormError() {
		super();
	}

	public OtherFormError(String msg) {
		super(msg);
	}

}
