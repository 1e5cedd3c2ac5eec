/*
 * Formats surveyed devices as plain-text blocks for the command-line tool. Both print overloads
 * walk a Vector of Device objects, writing a blank line and then calling toString for each one.
 * toString writes labelled lines for package, readme, device, installed level, latest level,
 * action and prereqs, and stops after the installed line when the device has no microcode.
 * getAsciiReadmeFn turns the microcode's README entry into a .txt file path under Common.cdHome
 * and the CD path that Common.getCDpath gives for that microcode.
 */
package zenrelio.mds.cd;

import zenrelio.mds.Device;
import zenrelio.mds.Microcode;
import zenrelio.mds.Version;

import com.ibm.esup.pseries.utility.Files;
import com.ibm.esup.pseries.utility.Strings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * adds some html junk specific to the CD version of ZenreLio
 */

public class DeviceCD extends Device {

    /**
     * Returns "" for a null vector. Every element must be a Device, or the cast fails. The writer
     * is closed before the buffered text is returned.
     */
    public static String print ( Vector  v ) {
        if ( v == null ) return "";
        StringWriter sw = new StringWriter ();
        PrintWriter pw = new PrintWriter ( sw );

        for ( int i = 0; i < v.size(); i++ ) {
            Device d = (Device) v.elementAt( i );
            pw.println ();
            toString ( pw, d );
        }
        pw.close ();
        return sw.toString ();
    }


    /**
     * Same output as the String overload, but written to the caller's writer, which is neither
     * flushed nor closed here.
     */
    public static void print ( PrintWriter pw, Vector  v ) {
        if ( v == null ) return;

        for ( int i = 0; i < v.size(); i++ ) {
            Device d = (Device) v.elementAt( i );
            pw.println ();
            toString ( pw, d );
        }
    }

    /**
     * Example: README "pkg/readme.html" gives file part "readme.html", which is joined under
     * cdHome and the CD path, loses ".html" and gains ".txt", ending in ".../readme.txt". Returns
     * null when the device is null or has no README entry.
     */
    public static String getAsciiReadmeFn ( Device d ) {
        if ( d == null ) return null;
        
        Microcode mc = d.getMicrocode ();
        String readme = mc.get ( "README" );
        if ( readme == null ) return null;
        
        String readmeFn = Files.catUnixPaths ( 
                            Files.catUnixPaths ( Common.cdHome, Common.getCDpath (mc) ),
                            Files.getFilePart( readme ) );
        
        // The two suffix checks run one after the other, so "a.htm.html" loses both suffixes and
        // becomes "a.txt", while "a.html" loses only ".html".
        if ( readmeFn.endsWith (".html") )
            readmeFn = readmeFn.substring(0, readmeFn.length()-5 );
        if ( readmeFn.endsWith (".htm") )
            readmeFn = readmeFn.substring(0, readmeFn.length()-4 );
         
        readmeFn += ".txt";
        return readmeFn;
    }
            
    /**
     * Writes nothing if either argument is null. Without microcode the description stays "unknown"
     * and the readme line is skipped.
     */
    public static void toString( PrintWriter pw, Device d ) {
        
        if ( d == null ) return;
        if ( pw == null ) return;
        
        Microcode mc = d.getMicrocode ();
        String description = "unknown";
        if ( mc != null ) {
            String desc = mc.get("DESC");
            if ( desc == null ) desc = "";
            // HTML line breaks in the description become spaces so the package line stays on one
            // line.
            desc = Strings.replace ( desc, "<br>", " " );
            description = desc + " [" + mc.getName() + "]";
        }
        pw.println ("  package : " + description );
        if ( mc != null ) 
            pw.println ("   readme : " + getAsciiReadmeFn ( d ) );
        pw.println ("   device : " + d.getDisplayIds() );
        pw.println ("installed : " + 
                            Version.toText ( Version.getInLvl_display(d.devData),
                                             ";" ) );
        // The latest, action and prereq lines need microcode, so output ends here without it.
        if ( mc == null ) return;
        pw.println ("   latest : " + 
                            Version.toText ( Version.getLtLvl(d.devData),
                                             ";" ) );
        
        // The update action code is used directly as an index into Version.updNameArr.
        String action = Version.updNameArr[d.getUpdateAction()];
        pw.println ("   action : " + action );
        
        // Since we're CD based we can't even pretend to deal with gif
        // or description.  So deal only with the "prereqs" entry.
        // This will deal with either "none" (nothing is printed)
        // or the prereq link(s).
        if ( d.prereqs != null ) {
            if ( d.prereqs.equalsIgnoreCase ( "none" ) ) {
                return;
            }           
            
            pw.print ( "   prereq : " );
            // StringTokenizer treats "++" as a set of delimiter characters, so any single '+'
            // splits tokens and empty tokens are dropped.
            StringTokenizer st = new StringTokenizer ( d.prereqs, "++" );
            for ( int i = 0, n = st.countTokens (); i < n; i++ ) {
                String link = st.nextToken();
                // Example "<a href=X>Name</a>": the url is the text from index 8 up to the first
                // '>', "X", and the name drops the last four characters "</a>", giving "Name:X".
                if ( link.startsWith ("<a href=") ) {
                    int ix = link.indexOf(">");
                    String url = link.substring ( 8, ix );
                    String name = link.substring ( ix + 1, link.length() - 4 );
                    // A space goes before every token except the first.
                    if ( i > 0 ) pw.print ( " " );
                    pw.print ( name + ":" + url );    
                } else {
                    if ( i > 0 ) pw.print ( " " );
                    pw.print ( link );
                }   
            }   
            pw.println ();
        } 
    }
}
