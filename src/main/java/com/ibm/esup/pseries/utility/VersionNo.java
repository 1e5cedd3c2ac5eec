package com.ibm.esup.pseries.utility;

/**
 * A dotted level such as "5.3.0.0". Parts compare numerically and a missing part counts as 0, so
 * "5.0" equals "5" and "1.10" is above "1.9". An empty string is the zero level.
 */
public class VersionNo {

    private int parts[] = null;

    public VersionNo (String v_str) throws NumberFormatException {
	if( v_str == null )
	    throw new NumberFormatException("null version string");
	v_str = v_str.trim();
	// The limit -1 keeps empty parts, so "5..3" or "5." are rejected by parseInt.
	String strs[] = (v_str.length() <= 0) ? new String[0] : v_str.split("\\.", -1);
	parts = new int[strs.length];
	for( int i = 0; i < strs.length; i++ ) {
	    try { parts[i] = Integer.parseInt(strs[i]); }
	    catch( NumberFormatException ex ) {
		throw new NumberFormatException("invalid version: '"+v_str+"'");
	    }
	}
    }

    private int part (int i) {
	return (i < parts.length) ? parts[i] : 0;
    }

    public int compareTo (VersionNo v) {
	int n = Math.max(parts.length, v.parts.length);
	for( int i = 0; i < n; i++ ) {
	    if( part(i) != v.part(i) )
		return (part(i) < v.part(i)) ? -1 : 1;
	}
	return 0;
    }

    public int compareTo (String v_str) throws NumberFormatException {
	return compareTo( new VersionNo(v_str) );
    }

    public boolean equals (VersionNo v) {
	if( v == null )
	    return false;
	return compareTo(v) == 0;
    }

    public String toString () {
	return toString( parts.length );
    }

    /**
     * The first n parts, padded with ".0": "5.3.0.0" gives "5.3" for n=2, "1.5" gives "1.5.0.0"
     * for n=4.
     */
    public String toString (int n) {
	StringBuffer sb = new StringBuffer();
	for( int i = 0; i < n; i++ ) {
	    if( i > 0 )
		sb.append('.');
	    sb.append( part(i) );
	}
	return sb.toString();
    }
}
