/*
 * A java.util.Date with helpers to parse "MM/dd/yy" text, to format as "MM/dd/yyyy", "yyyy-MM-dd"
 * or "yyyy-MM-dd HH:mm:ss", and to clear the time of day. The formatters are shared static
 * SimpleDateFormat objects. SimpleDateFormat is not thread-safe, so each static method that uses
 * one is synchronized on the class.
 */
package com.ibm.esup.pseries.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class IBMDate extends Date {

    private static SimpleDateFormat mdyInFormatter = new SimpleDateFormat("MM/dd/yy");
    private static SimpleDateFormat mdyOutFormatter;
    private static SimpleDateFormat tsFormatter;
    private static SimpleDateFormat ymdFormatter;
    private static SimpleDateFormat timeFormatter;
    
    static {
	// Non-lenient, so "02/30/01" throws ParseException instead of rolling into March.
	mdyInFormatter.setLenient(false);
	mdyOutFormatter = new SimpleDateFormat("MM/dd/yyyy");
	mdyOutFormatter.setLenient(false);
	tsFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	ymdFormatter = new SimpleDateFormat("yyyy-MM-dd");
	timeFormatter = new SimpleDateFormat("HH:mm:ss");
    }

    public IBMDate() {
	this( new Date() );
    }

	public IBMDate(Date date) {
	// Copies the millisecond value, so later changes to date do not affect this object.
	super( date.getTime() );
    }

	public IBMDate(Calendar gc) {
	super( gc.getTime().getTime() );
    }
    //////////////////////////////////////////////////////////////////////////
    public static synchronized IBMDate parseMDY(String d_str) throws ParseException {
	if( d_str == null ) return null;
	d_str = d_str.trim();
	if( d_str.length() <= 0 ) return null;
	if( ! Character.isDigit(d_str.charAt(0)) )
	    throw new ParseException("invalid date: '"+d_str+"'", 0);

	Date date = mdyInFormatter.parse(d_str);
	return new IBMDate(date);
    }
    //////////////////////////////////////////////////////////////////////////
    public static synchronized String toMDY (Date date) {
	if( date == null ) return null;
	return mdyOutFormatter.format(date);
    }
    public String toMDY () {
	return toMDY(this);
    }

    //////////////////////////////////////////////////////////////////////////
	public static IBMDate parseYMD (String d_str) throws NumberFormatException {
	// Uses the same two-digit year window as IBMCal.parseYMD. The calendar starts at the current
	// time and set() changes only the date, so the result keeps the current hour, minute, second
	// and millisecond. An invalid day makes the non-lenient getTime() throw
	// IllegalArgumentException.
	StringTokenizer	tok = new StringTokenizer( d_str, "/.-" );
	if( tok.countTokens() != 3 )
	    throw new NumberFormatException("invalid YMD date: '"+d_str+"'");
	int year = Integer.parseInt( tok.nextToken() );
	if( 0 <= year  &&  year < 50 )
	    year += 2000;
	if( 50 <= year  &&  year < 100 )
	    year += 1900;
	int month  = Integer.parseInt( tok.nextToken() );
	int day    = Integer.parseInt( tok.nextToken() );
	Calendar gc = new GregorianCalendar();
	gc.setLenient(false);
	gc.set(year, month-1, day);
	return new IBMDate(gc.getTime());
    }
    //////////////////////////////////////////////////////////////////////////
    public static synchronized String toYMD (Date  date) {
	if( date == null ) return null;
	return ymdFormatter.format(date);
    }
    public String toYMD () {
	return toYMD(this);
    }
    //////////////////////////////////////////////////////////////////////////
    public static synchronized String toTimeStamp (Date  date) {
	// Unlike toMDY and toYMD, there is no null check here.
	return tsFormatter.format(date);
    }
    public String toTimeStamp () {
	return toTimeStamp(this);
    }
    public void clearTime () {
	clearTime(this);
    }
    //////////////////////////////////////////////////////////////////////////
    public static void clearTime (Date date) {
	if( date == null )
	    return;
	// Midnight is computed in the default time zone, and the passed Date is changed in place.
	Calendar newCal = new GregorianCalendar();
	newCal.setTime(date);
	newCal.set( Calendar.HOUR_OF_DAY, 0 );
	newCal.set( Calendar.MINUTE,      0 );
	newCal.set( Calendar.SECOND,      0 );
	newCal.set( Calendar.MILLISECOND, 0 );
	date.setTime( newCal.getTime().getTime() );
    }
}
