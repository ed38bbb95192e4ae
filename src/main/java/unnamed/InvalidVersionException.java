package unnamed;

/**
 * The version is invalid for the QR code
 */
public final class InvalidVersionException extends Exception
{
	/**
	 * Raised when the deduced version falls outside 1 to 40.
	 */
	public InvalidVersionException()
	{
		super();
	}

	public InvalidVersionException(String s)
	{
		super(s);
	}
}
