package com.ibm.esup.pseries.utility;

import java.io.IOException;
import java.io.PrintWriter;

//////////////////////////////////////////////////////////////////
//
public class Prompt {
    
/*--------------------------------------------------------------------------*/
public static String getString(PrintWriter out, String prompt) 
			    throws IOException {


    out.print( prompt );
    // Flushes so the prompt shows before the blocking read.
    out.flush();
    
    // Reads raw bytes from System.in. A line longer than 1024 bytes is cut, and the rest is left
    // for the next call. '\n' is not stored, but a '\r' before it is.
    byte buf[]	= new byte[1024];
    int i      = 0;
    int ch     = 0;
    boolean escape = false;
    while( (ch=System.in.read()) >= 0 ) {
	if( ((byte)ch) == '\n' )
	    break;
	else if( ((byte)ch) == 27 ) // ESC
	    escape = true;
	buf[i++] = (byte) ch;
	if( i >= buf.length )
	    break;
    }
    // ESC anywhere in the line throws only after the whole line is read. End of input returns what
    // was read, or throws when nothing was read, so that no question is asked forever.
    if( escape == true ) // ESC
	throw new IOException("ESC");
    if( ch < 0 && i == 0 )
	throw new IOException("end of input");

    return new String(buf, 0, i);
}
/*--------------------------------------------------------------------------*/
public static boolean getBoolean( PrintWriter out, String prompt ) 
			    throws IOException {

    String answer = "";
    // Loops until the answer is exactly y or n, in any case. There is no trimming, so " y" asks
    // again.
    while( ! answer.equalsIgnoreCase("y") &&
	   ! answer.equalsIgnoreCase("n")    ){
	
	answer = getString( out, prompt );
    }
    if( answer.equalsIgnoreCase("y") ) return true;
				  else return false;
}
/*--------------------------------------------------------------------------*/
public static String getChoice( PrintWriter out, String prompt, String choices ) 
			    throws IOException {

    if( choices == null || prompt == null )
	throw new IOException("promptChoice: invalid arguments.");

    String answer = "";
    // The upper-cased answer passes if it is any non-empty substring of choices. With "YNQ", both
    // "Y" and "YN" pass, so choices must be upper case.
    while( answer.length() <= 0  ||
	   choices.indexOf(answer) < 0  )
	answer = getString( out, prompt ).toUpperCase();
    
    return answer;
}
/*--------------------------------------------------------------------------*/
} // end of class Prompt
