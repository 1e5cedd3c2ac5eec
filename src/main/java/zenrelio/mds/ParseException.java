package zenrelio.mds;

/**
 * Thrown when a catalog line has neither PKGNAME nor DEVTYPE.
 */
public class ParseException extends Exception {
	
	/**
	 * Constructor for ParseException.
	 */
	public ParseException() {
		super();
	}

	/**
	 * Constructor for ParseException.
	 * @param arg0 the string to display.
	 */
	public ParseException(String arg0) {
		super(arg0);
	}

}
