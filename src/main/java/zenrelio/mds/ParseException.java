package zenrelio.mds;

/**
 * Thrown when survey or catalog data cannot be parsed.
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
	 * @param msg the string to display.
	 */
	public ParseException(String msg) {
		super(msg);
	}

}
