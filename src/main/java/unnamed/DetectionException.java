package unnamed;

// Should be thrown when we get the impression that something is going wrong
public final class DetectionException extends AnalysisException
{
	/**
	 * Checked failure raised when detection cannot continue.
	 */
	public DetectionException()
	{
		super();
	}

	public DetectionException(String s)
	{
		super(s);
	}
	
	public DetectionException(Throwable t)
	{
		super(t);
	}
}
