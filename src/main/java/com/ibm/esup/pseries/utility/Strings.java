package com.ibm.esup.pseries.utility;

import java.util.StringTokenizer;

public class Strings {
    /***************************************************************************/
    // true for null, "" or white space only
    public static boolean isBlank(String s) {
	return s == null  ||  s.trim().length() <= 0;
    }

    /***************************************************************************/
    // replace every occurrence of 'from' by 'to', literally (no regular expression)
    public static String replace(String s, String from, String to) {
	if( s == null )
	    return null;
	return s.replace(from, to);
    }

    /***************************************************************************/
    // tokens between delimiter characters; runs of delimiters merge, so no token is empty:
    // split("s1|s2~~v1|v2", "~") gives {"s1|s2", "v1|v2"}, split("", "|") gives {}
    public static String[] split(String s, String delims) {
	StringTokenizer tok = new StringTokenizer(s, delims);
	String arr[] = new String[tok.countTokens()];
	for( int i = 0; i < arr.length; i++ )
	    arr[i] = tok.nextToken();
	return arr;
    }

    /***************************************************************************/
    public static String join(String parts[], String sep) {
	StringBuffer sb = new StringBuffer();
	for( int i = 0; i < parts.length; i++ ) {
	    if( i > 0 )
		sb.append(sep);
	    sb.append(parts[i]);
	}
	return sb.toString();
    }

} // end of class Strings
