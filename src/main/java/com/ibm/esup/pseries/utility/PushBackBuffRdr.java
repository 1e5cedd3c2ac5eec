/*
 * A line reader with an unlimited push-back stack: readLine returns lines given to unreadLine
 * before reading on. The source is either a Reader or another PushBackBuffRdr. A chained reader's
 * own pushed-back lines come after this one's.
 */
package com.ibm.esup.pseries.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

public class PushBackBuffRdr {

    private Vector pbVec = new Vector();
    private BufferedReader source = null;
    private PushBackBuffRdr sourcePBR = null;

    public PushBackBuffRdr (PushBackBuffRdr pbr) {
	sourcePBR = pbr;
    }
    public PushBackBuffRdr (Reader rdr) {
	if( rdr instanceof BufferedReader )
	    source = (BufferedReader) rdr;
	else
	    source = new BufferedReader(rdr);
    }
    
    /**
     * Includes lines pushed back into any chained reader.
     */
    public int getNoPushedBackLines() {
        if( sourcePBR != null )
	    return sourcePBR.getNoPushedBackLines() + pbVec.size();
	else
	    return pbVec.size();
    }

    public void unreadLine(String line) {

	// Lines come back newest first: after unreadLine("a") and then unreadLine("b"), readLine gives
	// "b" and then "a".
	pbVec.insertElementAt( line, 0 );
    }

    public String readLine() throws IOException {

	if( pbVec.size() > 0 ) {
	    String line = (String) pbVec.elementAt(0);
	    pbVec.removeElementAt(0);
	    return line;
	}
	else if( sourcePBR != null )
	    return sourcePBR.readLine();
	else if( source != null )
	    return source.readLine();
	else
	    return null;
    }
    public void close() throws IOException {

	// Closes the chained reader too, down to the underlying Reader.
	if( sourcePBR != null ) sourcePBR.close();
	if( source    != null ) source.close();
    }
}
