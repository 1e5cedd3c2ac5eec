/*
 * Splits a string into words and quoted strings with StreamTokenizer and returns each one as a
 * String. It returns null at the end of a line or of the text.
 */
package com.ibm.esup.pseries.utility;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

public class QuoteStrTokenizer {

    private StreamTokenizer ST         = null;
    private int             quoteChar  = -1;

    public QuoteStrTokenizer(String chunk, int quoteChar, String extraOrdChars) {

	this.quoteChar  = quoteChar;

	// Order matters, because each call resets or adds to the classes of the characters it names.
	// Digits, '-' and '.' lose their numeric meaning. wordChars('!', '~') then makes all printable
	// non-space ASCII part of words, so "a-1.5" is one word. quoteChar and extraOrdChars come
	// last, so their characters end up as quotes or single-character tokens.
	ST         = new StreamTokenizer( new StringReader(chunk) );
	ST.ordinaryChar('-');
	ST.ordinaryChar('.');
	ST.ordinaryChars('0', '9');    // numbers are NOT interpreted
 	ST.wordChars('!', '~');
	ST.quoteChar(quoteChar);
	ST.eolIsSignificant(true);
	for( int i = 0; i < extraOrdChars.length(); i++ )
	    ST.ordinaryChar( extraOrdChars.charAt(i) );
    }

    public QuoteStrTokenizer(String chunk, int quoteChar) {
	this(chunk, quoteChar, "");
    }

    public String nextToken() {

	int thisTokType = -1;
	try {
	    thisTokType = ST.nextToken();
	}
	catch( IOException ex ) {
	    System.err.println("QuoteStrTokenizer.nextToken ex=\n"+
		ex.toString());
	    return null;
	}
	// For a quoted token sval holds the text without the quotes.
	if( thisTokType == this.quoteChar     ||
	    thisTokType == StreamTokenizer.TT_WORD ) {
	    return ST.sval;
	}
	else if( thisTokType == StreamTokenizer.TT_EOF ||
		 thisTokType == StreamTokenizer.TT_EOL    ) {
	    return null;
	}
	else if( thisTokType == StreamTokenizer.TT_NUMBER ) {
	    System.err.println("TT_NUMBER="+ST.nval);
	    return null;
	}
	else {
	    // Any other token is an ordinary character: with extraOrdChars "=", "a=b" gives "a", "=",
	    // "b".
	    char ch[] = new char[1];
	    ch[0] = (char) thisTokType;
	    return new String(ch);
	}
    }
    public boolean hasMoreTokens() {
	// Reads one token and pushes it back, so the next nextToken returns the same token again.
	String tok = nextToken();
	ST.pushBack();
	if( tok != null )
	    return true;
	else return false;
    }

}
