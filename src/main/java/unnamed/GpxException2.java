package unnamed;

/**
 * Checked exception carrying an optional message.
 */
public final class GpxException2 extends Exception {

	public GpxException2() {
		super();
	}

	public GpxException2(String msg) {
		super(msg);
	}

}
