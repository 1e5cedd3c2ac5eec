/*
 * Entry point for the CD tool. It parses the command-line flags, sets Common.verbose and
 * Common.cdHome for later code to read, and then runs either the text interface or the Swing
 * frame. If the frame cannot open an X11 display, it falls back to text mode. Every failure path
 * ends with exit status 4.
 */
package zenrelio.mds.cd;

import com.ibm.esup.pseries.utility.Files;

import java.io.File;

/**
 * Graphical and command-line tool for CD-ROM version of Microcode Survey and Copy Tool.
 */

public class Mdt {
    public static final String sccsId = "@(#) zenrelio/mds/cd/Mdt.java, cdrom, InvscoutCGI, 2006/03/21 12:00:00";

    /**
     * Prints the documented flags only. The -M option is not listed.
     */
    private static void usage () {
        System.out.println ("usage:" );
        System.out.println ("    Mdt [-v] [-x] [-d CD-ROM_home_dir]" );
        System.out.println ("         -v : verbose" );
        System.out.println ("         -x : text mode" );
        System.out.println ("         -d : CD mount point" );
    }
    
    public static void main ( String[] args ) {
        boolean textMode = false;
        String testMup = null;
        boolean cdHomeSet = false;
        
        // Flags match case-insensitively. -d and -M consume the next argument, which must exist
        // and must not start with "-". Otherwise usage is printed and the program exits with
        // status 4, as it also does for any unknown flag.
        for ( int i = 0; i < args.length; i++ ) {
            if (args[i].equalsIgnoreCase ("-v")) {
                Common.verbose = true;
            } else if (args[i].equalsIgnoreCase ("-x")) {
                textMode = true;
            } else if (args[i].equalsIgnoreCase ("-d")) {
            	i++;
            	if ( i >= args.length ) {
            		usage ();
            		System.exit (4);
            	}
            	if ( args[i].startsWith("-") ) {
                    usage ();
                    System.exit (4);
                }
            	Common.cdHome = args[i];
            	cdHomeSet = true;
            } else if (args[i].equalsIgnoreCase ("-M")) { 
                // hidden option for test/debug
                i++;
                if ( i >= args.length ) {
                    usage ();
                    System.exit (4);
                }
                if ( args[i].startsWith("-") ) {
                    usage ();
                    System.exit (4);
                }
                testMup = args[i];
            } else {
                System.out.println ( "Unknown option: " + args[i] );
                usage ();
                System.exit (4);
            }
        }       
        
        String progname = System.getProperty ("progname", "/cdrom/MDT" );
        // cdHome is the -d directory, else the path part of the progname property, which
        // defaults to "/cdrom/MDT"; either is made absolute.
        if (!cdHomeSet) Common.cdHome = Files.getPathPart(progname);
        Common.cdHome = (new File(Common.cdHome)).getAbsolutePath();
                
        // Text mode exits with status 0 after MdtText.run returns, so the frame code below is
        // never reached.
        if (textMode) {
            (new MdtText (testMup)).run ();
            System.exit (0);
        }

        MdtFrame mdtFrame = null;
        // Any Throwable from building the frame is caught. If its text contains "Can't connect to
        // X11", the program switches to text mode and exits 0. Otherwise it prints the stack trace
        // and a hint to use -x, then exits 4.
        try {
            mdtFrame = new MdtFrame (testMup);
            } catch ( Throwable e ) {
                if ( e.toString().indexOf("Can't connect to X11") >= 0 ) {
                    System.out.println ();
                    System.out.println ( "Can't open X-Window on local host.");
                    System.out.println ( "MDT is running in text-only mode.");
                    System.out.println ();
                    (new MdtText (testMup)).run ();
                    System.exit (0);
                } else {
                    System.err.println ("Exception creating X-Window version of 'MDT'." );
                    e.printStackTrace ();
                    System.err.println ("For command-line version of 'MDT' use '-x' option." );
                }
                System.exit (4);
            }
        // Only reached when the frame was built. run hands the frame to the panel's init.
        mdtFrame.run ();
    }
}
