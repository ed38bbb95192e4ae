package unnamed;

/**
 * The operating systems the program tells apart; MACOSG5 is Mac OS on PowerPC.
 */
public enum OsType {
	/**
	 * Callers compare against these four constants only.
	 */
	MACOS, MACOSG5, WINDOWS, OTHER
}
