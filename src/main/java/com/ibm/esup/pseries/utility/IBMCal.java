/*
 * A GregorianCalendar that takes dates as year, 1-based month and day, optionally with hour and
 * minute. It parses them from strings and prints them as "yyyy.mm.dd" and "hh:mm:ss". The string
 * constructors fetch each field through getComponent, which either splits on a separator or reads
 * fixed digit positions, then range-checks the field. The five ints go to the numeric constructor,
 * which makes the month 0-based and rejects dates that roll over into another month. parse and
 * parseYMD take only a date, leaving the time at zero.
 */
package com.ibm.esup.pseries.utility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class IBMCal extends GregorianCalendar {
    ///////////////////////////////////////////////////////////////////////
    public IBMCal () {
	super();
    }
    public IBMCal (Calendar cal) {
	// Copies only year, month and day; hour, minute and second start at zero.
	super( cal.get( Calendar.YEAR  ),
	    cal.get( Calendar.MONTH ),
	    cal.get( Calendar.DAY_OF_MONTH )
	);
    }
    public IBMCal (Date  date) {
	// The implicit super() first sets the current time, which setTime then replaces.
	setTime( date );
    }
    public IBMCal (int year, int month, int mday, int hour, int min)
		throws NumberFormatException {

	// The calendar is lenient, so an overlong day rolls forward; the month check catches this. For
	// example (2001, 2, 30) becomes 2 March, MONTH is 2 rather than 1, and the constructor throws.
	// Day 0 rolls back a month and is rejected the same way.
	super( year, month-1, mday, hour, min );
	if( get( Calendar.MONTH ) != month-1 )
	    throw new NumberFormatException("invalid date: '"+
			year+"."+month+"."+mday+"'");
    }
    public IBMCal (int year, int month, int mday)
		throws NumberFormatException {

	this( year, month, mday, 0, 0 );
    }


	public IBMCal (String d_str, String separator) throws NumberFormatException {
	// Each call re-parses the whole string for one field. Missing hour and minute become 0.
	this(
	    getComponent(d_str, separator, 0) ,
	    getComponent(d_str, separator, 1) ,
	    getComponent(d_str, separator, 2) ,
	    getComponent(d_str, separator, 3) ,
	    getComponent(d_str, separator, 4)
	);
    }
	public IBMCal (String d_str) throws NumberFormatException {
	// For example "2001.01.31.14.30" gives 31 Jan 2001, 14:30.
	this( d_str, "." );
    }
    
	private static int getComponent (String d_str, String separator, int index)
					throws NumberFormatException {
    
	if( d_str == null )
	    throw new NumberFormatException("null input string");
	String component = "";
	String err_mess = "invalid IBM date: '"+d_str+"'";
	if( separator == null )
	    separator = "";
	
	// With no separator the digits sit at fixed positions, "yyyyMMdd[HH[mm]]". "200101311430"
	// gives 2001, 1, 31, 14, 30, and "2001013114" gives minute 0 because the string is shorter
	// than 12.
	if( separator.length() <= 0 ) {
	    if( d_str.length() < 8 )
		throw new NumberFormatException(err_mess);
	    if( index == 0 ) component = d_str.substring( 0, 4 );
	    if( index == 1 ) component = d_str.substring( 4, 6 );
	    if( index == 2 ) component = d_str.substring( 6, 8 );
	    if( index == 3 ) {
		if( d_str.length() < 10) component = "0";
		else component = d_str.substring( 8, 10 );
	    }
	    if( index == 4 ) {
		if( d_str.length() < 12) component = "0";
		else component = d_str.substring( 10, 12 );
	    }
	}
	else {
	    // Each character of separator is a delimiter and empty tokens are skipped, so
	    // "2001..01.31" still yields three fields.
	    StringTokenizer tok = new StringTokenizer(d_str, separator);
	    // A missing year, month or day throws; a missing hour or minute becomes "0".
	    if( tok.countTokens() >= index+1 ) {
		// skip the preceding components
		for( int i = index; i > 0; i-- )
		    tok.nextToken();
		component = tok.nextToken();
	    }
	    else
		if( index <= 2 )
		    throw new NumberFormatException(err_mess);
		else component = "0";
	}
	
	int comp = 0;
	try { comp = Integer.parseInt(component); }
	catch( NumberFormatException ex ) {
	    throw new NumberFormatException(err_mess);
	}
	// Index 0 to 4 are year, month, day, hour and minute. Day 31 passes here for any month, and
	// the constructor's month check rejects impossible dates.
	if( ( index == 0 ) && ( comp < 1900 || comp > 2099 ))
	    throw new NumberFormatException(err_mess);
	if( ( index == 1 ) && ( comp < 1    || comp > 12   ))
	    throw new NumberFormatException(err_mess);
	if( ( index == 2 ) && ( comp < 1    || comp > 31   ))
	    throw new NumberFormatException(err_mess);
	if( ( index == 3 ) && ( comp < 0    || comp > 23   ))
	    throw new NumberFormatException(err_mess);
	if( ( index == 4 ) && ( comp < 0    || comp > 59   ))
	    throw new NumberFormatException(err_mess);
	return comp;
    }
    
    //////////////////////////////////////////////////////////////////////////
    /*  parse("2001.01.31") */
    public static IBMCal parse (String d_str, String separator) 
	throws NumberFormatException {

	if( separator == null )
	    separator = ".";
	StringTokenizer	tok = new StringTokenizer( d_str, separator );
	// Only the first three tokens are used; later ones are ignored. Unlike getComponent, no year
	// range is checked here.
	if( tok.countTokens() < 3 )
	    throw new NumberFormatException("invalid IBM date: '"+d_str+"'");
	int year = 0;
	int  mon = 0;
	int mday = 0;
	try {
	    year  = Integer.parseInt( tok.nextToken() );
	     mon  = Integer.parseInt( tok.nextToken() );
	    mday  = Integer.parseInt( tok.nextToken() );
	}
	catch( NumberFormatException ex ) {
	    throw new NumberFormatException("invalid IBM date: '"+d_str+"'");
	}
	return new IBMCal( year, mon, mday );
    }
    public static IBMCal parse (String d_str) 
	throws NumberFormatException {

	return parse( d_str, "." );
    }
    
    //////////////////////////////////////////////////////////////////////////
    /*  toString() -> "yyyy.mm.dd" */
    public String toString() {
	return toDate();
    }
    public String toDate() {
	String sep = ".";
	// MONTH is 0-based, hence the +1. The year is not padded.
	return  this.get(Calendar.YEAR)  + sep +
		   fmt2( this.get(Calendar.MONTH) + 1 ) + sep +
		   fmt2( this.get(Calendar.DAY_OF_MONTH) );
    }
    public String toTime() {
	String sep = ":";
	return  fmt2( this.get(Calendar.HOUR_OF_DAY) ) + sep +
		   fmt2( this.get(Calendar.MINUTE)      ) + sep +
		   fmt2( this.get(Calendar.SECOND)      );
    }
    public String toTimestamp() {
	return toDate() + " " + toTime();
    }
    /**
     * Pads to two digits: 7 gives "07", and 12 stays "12".
     */
    private static String fmt2(int i) {
	if( i == 0 )
	    return "00";
	if( i < 10 )
	    return "0" + i;
	return Integer.toString(i);
    }

    //////////////////////////////////////////////////////////////////////////
    /*  parse("2001/01/31")(YMD), "2001.01.31" */
    public static IBMCal parseYMD (String d_str)
	throws NumberFormatException {

	// Any of '/', '.' or '-' separates the fields, and there must be exactly three. Two-digit
	// years map 0-49 to 2000-2049 and 50-99 to 1950-1999, so "99-12-31" is 1999. Bad numbers throw
	// Integer.parseInt's own NumberFormatException.
	StringTokenizer	tok = new StringTokenizer( d_str, "/.-" );
	if( tok.countTokens() != 3 )
	    throw new NumberFormatException("invalid YMD date: '"+d_str+"'");
	int year = Integer.parseInt( tok.nextToken() );
	if( 0 <= year  &&  year < 50 )
	    year += 2000;
	if( 50 <= year  &&  year < 100 )
	    year += 1900;
	int  mon = Integer.parseInt( tok.nextToken() );
	int mday = Integer.parseInt( tok.nextToken() );
	return new IBMCal( year, mon, mday );
    }
}
