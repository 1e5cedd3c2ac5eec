/*
 * Text-mode driver for the survey and copy tool. run checks the catalog date, loads properties,
 * offers to copy the Inventory Scout package when the version check fails, and checks privilege.
 * It then gets a survey file, from Common.runIS or from the -M test file, and turns it into an MDS
 * model with Common.processMDS. Devices needing an update that have microcode go into a
 * recommended list, and mainDialog loops over the menu until it returns true. The class implements
 * Env so Common can report through stdout banners and prompts. Many paths end the JVM directly:
 * status 0 on a normal user exit, 4 on failure.
 */
package zenrelio.mds.cd;

import zenrelio.mds.Device;
import zenrelio.mds.Host;
import zenrelio.mds.MDS;
import zenrelio.mds.MdsException;
import zenrelio.mds.Microcode;
import zenrelio.mds.Version;

import com.ibm.esup.pseries.utility.IBMDate;
import com.ibm.esup.pseries.utility.Prompt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

/**
 * Command-line version of Microcode Survey and Copy Tool. 
 */

public class MdtText implements Env {

    /**
     * Always false here, so the trace prints it guards stay silent.
     */
    private static boolean debug = false;
    /**
     * Static, so each new instance overwrites the test file for all instances.
     */
    private static String testMup = null;
            
    
    /**
     * Shared writer used by reviewDialog, promptForDst and promptYN. run uses its own local writer
     * instead. Both wrap System.out and buffer separately, so text written to either appears only
     * once that writer is flushed.
     */
    private static PrintWriter out = new PrintWriter ( System.out );    
    
    public MdtText (String testFile) {
        testMup = testFile;
    }
    
    public void run () {
        
        Date catalogDate = null;
        MDS mds = null;
        
        System.out.println ( "CD-ROM Microcode Survey and Copy Tool:");
        System.out.println ( "command-line mode" );
        System.out.println ( "CD Home: '" + Common.cdHome + "'" );
        

        // This local shadows the static field inside run. mainDialog, more and moreFile receive it
        // as a parameter, while reviewDialog writes to the static one.
        PrintWriter out = null;
        try {
            out = new PrintWriter ( new OutputStreamWriter ( System.out ) );
        } catch ( Exception e ) {
            err ( Common.failMsg + "\n"
                    + e );
            System.exit (4);
        }

        // A catalog date is required. If reading it throws IOException, the CD is reported invalid
        // and the program exits 4.
        try {
            catalogDate = Common.getCatalogDate();
        } catch ( IOException e ) {
            err ( "Invalid CD: no date in microcode catalog file:\n" + e );
            System.exit (4);
        }
        System.out.println ( "Microcode catalog date : " 
                                + IBMDate.toYMD (catalogDate)
        ); 
        
        try {
            
            // Passes this instance as the Env so Common can log and prompt through it.
            Common.getProperties (this);

            // When the version check fails, answering yes copies the install package, prints
            // instructions and exits 0. Answering no carries on with the survey.
            if ( ! Common.checkIsVersion () ) {
                boolean copyIt = Prompt.getBoolean ( out, "Do you wish to copy the Inventory Scout install "
                                            + "package to your disk (y/n) ? ");
                if ( copyIt ) {
                    Common.copyInvscout();
                    System.out.println ("You must now use SMIT or "
                                        + "installp to install Inventory Scout." );
                    System.out.println ("Instructions for doing this can be found"
                                        + " in file : " 
                                        + Common.toAbsCdPath("info/invs_install.txt") );
                    System.out.println( "After installing Inventory Scout you "
                                        + "must run MDT again." );
                    System.exit( 0 );
                }               
            }
           
            String user = System.getProperty ( "user.name", "" );
            if ( debug ) System.out.println ("user = " + user );
            // A failed privilege check does not stop the program by itself; only a "no" answer
            // exits, with status 0.
            if ( ! Common.checkPriv ( user ) ) {
                boolean cont = Prompt.getBoolean ( out, "Do you wish to continue (y/n) ? ");
                if ( ! cont ) System.exit ( 0 );                
            }
            
            // A -M test file skips running Inventory Scout and is processed directly.
            String testFile;
            if ( testMup == null ) testFile = Common.runIS (); 
            else testFile = testMup;
            
            if ( debug ) System.out.println ("survey file: '" + testFile + "'" );
            mds = Common.processMDS (testFile);
        } catch ( MdsException e ) {
            err ( Common.failMsg + "\n"
                    + e.getMessage() );
            System.exit (4);

        } catch ( Exception e ) {
            err ( Common.failMsg + "\n"
                    + e );
            System.exit (4);
        } 
        
        // mds is non-null here because every failure above exits. Error devices are listed per
        // host before the menu appears.
        Vector hosts = mds.getHosts();
        for ( int i = 0; i < hosts.size(); i++ ) {
            Host h = (Host) hosts.elementAt ( i );
            printDevErrs ( out, h );
        }
        out.flush();
        
        Vector devices = mds.getDevices();
        // With no devices at all, the program prints a notice and exits 0 without showing the
        // menu.
        if ( devices.size() <= 0 ) {
            System.out.println ("\nNo microcode packages were detected on " +
                                    "this host.");               
            System.exit ( 0 );
        }
        
        // keep devices with microcode that need an update
        Vector recommended = new Vector ();
        // Example: of three devices with actions UPD_NO, an update with microcode, and an update
        // without microcode, only the second goes into recommended.
        for ( int i = 0; i < devices.size(); i++ ) {
            Device d = (Device) devices.elementAt(i);
            Microcode mc = d.getMicrocode();
            if ( ( d.getUpdateAction() != Version.UPD_NO ) && 
                 ( mc != null ) ) 
                    recommended.addElement ( d );
        } 
        
        boolean exit = false;
        // Repeats until mainDialog returns true. An IOException whose message is "ESC" just
        // redisplays the menu; any other IOException is reported and exits 4.
        while ( ! exit ) {
            try {
                exit = mainDialog ( out, devices, recommended ); 
            } catch ( IOException e ) {
                if ( e.getMessage().equals ("ESC") ) continue;
                err ( Common.failMsg + "\n"
                        + e );
                System.exit (4);
            }
        }       
        
        out.println ("Exit.");
        out.flush();
    }

    /**
     * Prints message in cases where IS could not process
     * some devices on specified host.
     */
    public void printDevErrs ( PrintWriter pw, Host h ) {
        // Returns without printing anything when the host has no error devices, so the header
        // appears only when at least one device failed.
        if ( h.countErrDevices () <= 0 ) return;
        
        Vector devices = h.getDevices();
        pw.println ( "\nDevices that Inventory Scout could not survey:" );     

        for ( int i = 0; i < devices.size(); i++ ) {
            Device d = (Device) devices.elementAt(i);
            // device could not be surveyed
            if ( d.status == Device.STAT_ERR ) {
                String devnm = Microcode.nullToVoid ( d.get ( "DEVNM" ) );
                String reason = Microcode.nullToVoid ( d.get ( "STATDETAIL" ) );
                pw.println ( devnm + ":  " + reason ); 
            }
        }
    }
    
    /**
     * Returns true to leave the run loop and false to show the menu again. With no recommended
     * packages, only L and X are offered: L lists all devices and comes back, X exits.
     */
    private boolean mainDialog ( PrintWriter out, Vector allDevices, Vector recommended ) 
            throws IOException {
        int nRecommended = recommended.size();
        out.println();
        if ( nRecommended <= 0 ) {
            out.println ( "No microcode packages are out of date on this host.");
            String res = Prompt.getChoice ( out, "Enter: L=List all, "
                    + "X=eXit : ", "LX" );
            if ( res.equals("L") ) {
                more ( out, allDevices ); 
                return false;
            }
            return true;
        } else if ( nRecommended == 1 ) {
            out.println ( "There is one  microcode package which may be downlevel." );        
        } else {
            out.println ( "There are " + nRecommended + 
                            " microcode packages which may be downlevel." );
        }
        out.flush();
        String prompt = "\tH : show Help page explaining recommended actions\n" +
                        "\tN : show list of Non-detectable devices\n" +
                        "\tL : List all microcode packages found (downlevel or not)\n" +
                        "\tR : Review all downlevel microcode pkgs. individually\n" +
                        "\tC : Copy all recommended microcode files to disk\n" +  
                        "\tX : eXit\n" +
                        "Enter choice : ";
        String res = Prompt.getChoice ( out, prompt, "CRXLNH" );
        if ( res.equals("C") ) {
            // Copies every recommended package in one pass, then returns to the menu.
            Common.copyAll ( recommended );
            return false;
        }
        if ( res.equals("X") ) return true;
        if ( res.equals("R") ) { 
            review ( out, recommended );
            return false;
        }
        if ( res.equals("N") ) {
            out.println ("\n");
            // The list of non-detectable devices is read from the CD. A read failure is reported
            // but does not end the program.
            String f = Common.toAbsCdPath ("lib/html/y_packages.txt");
            try {
                moreFile ( out, f );
            } catch ( IOException e ) {
                err ( "Error, can't read file '" + f + "' :\n" + e.toString () );
            }           
            out.println ("\n");
            return false;
        }
        if ( res.equals("L") ) {
            more ( out, allDevices );
            return false;
        }
        if ( res.equals("H") ) {
            showHelp ( out );
            return false;
        }
        return true;
    }
    
    /**
     * Pages the file between blank lines. Read errors go to err instead of being thrown, so the
     * caller's dialog continues.
     */
    private void showFile ( PrintWriter out, String f ) {
        out.println ("\n");
        try {
            moreFile ( out, f );
        } catch ( IOException e ) {
            err ( "Error, can't read file '" + f + "' :\n" + e.toString () );
        }
        out.println ("\n");
    }
    
    private void showHelp ( PrintWriter out ) {
        showFile ( out, Common.toAbsCdPath ("info/action_help.txt" ) );
    }
    
    /**
     * Keeps an index into recommended, which mainDialog only passes when it is non-empty. P and N
     * clamp the index to [0, size-1]; with 3 items at index 2, N stays at 2. C, V and H leave the
     * index unchanged, so the same device is shown again. B returns to the menu and X exits 0.
     */
    public void review ( PrintWriter pw, Vector recommended )
            throws IOException {
        pw.println ( "\nThe following microcode packages are out of date on this host.");
        pw.flush();
        
        int index = 0;
        while ( true ) {
            boolean first = ( index == 0 );
            boolean last = ( index == recommended.size()-1 );
            String res = reviewDialog ( (Device) recommended.elementAt(index),
                                        first, last );
            if ( res.equals ("P") ) {
                index--;
                if ( index < 0 ) index = 0;
            } 
            if ( res.equals ("N") ) { 
                index++;
                if ( index > recommended.size()-1 ) index = recommended.size()-1;
            }
            if ( res.equals ("B") ) return;
            if ( res.equals ("X") ) {
                pw.println ("Exit.");
                pw.flush();
                System.exit ( 0 );
            }
        }
        
    }
    
    /**
     * Offers P only when not first and N only when not last. Example: the first of several devices
     * allows "HVCNXB". Returns the choice so review can move the index.
     */
    private String reviewDialog ( Device d, boolean first, boolean last ) 
            throws IOException {

        out.println();
        DeviceCD.toString ( out, d );

        out.flush();
        
        String prompt = "Enter: H=Help, V=View_Readme, C=Copy";
        String choices = "HVC";
        if ( ! first ) {
            prompt += ", P=Previous";
            choices += "P";
        }
        if ( ! last ) {
            prompt += ", N=Next";
            choices += "N";
        }
        prompt += ", B=Back_To_Main_Menu, X=eXit : ";
        choices += "XB";
        
        String res = Prompt.getChoice ( out, prompt, choices );
        if ( res.equals ( "C" ) ) { // copy it
            out.println ( "----------------------------------------------------");
            out.flush();
            try {
                // A failed copy is reported through err and the dialog carries on with the same
                // device.
                Common.copyToDisk ( d.getMicrocode() );
                out.println ( "----------------------------------------------------");
            } catch ( IOException e ) {
                err ( e.getMessage() );
            }
            return res;
        } else if ( res.equals ("V") ) {// view readme file
            String f = DeviceCD.getAsciiReadmeFn ( d );
            showFile ( out, f );
            return res;
        } else if ( res.equals ("H") ) {// show help
            showHelp ( out );
            return res;
        }
                
        return res;
    }

    /**
     * show devices (pageable).
     */
    private static void more ( PrintWriter out,  Vector devices) 
            throws IOException {
        // Prints two devices per page, then prompts. Example with 5 devices: it shows 1 and 2,
        // prompts "2 of 5", shows 3 and 4, prompts "4 of 5", then shows 5 and stops without a
        // prompt. Any reply except Q continues.
        if ( devices == null ) return;
        if ( devices.size() <= 0 ) return;
        
        out.println();
        
        int index = 0;
        while ( true ) {
            out.println();
            DeviceCD.toString ( out, (Device) devices.elementAt(index) );
            index++;
            if ( index >= devices.size() ) break;
            out.println();
            DeviceCD.toString ( out, (Device) devices.elementAt(index) );
            index++;
            if ( index >= devices.size() ) break;
            
            String res = Prompt.getString ( out, index + " of " 
                        + devices.size() + " : Q=Quit,  <return> for more ");
            if ( res.equalsIgnoreCase("Q") ) break;
        }
        out.println();
    }
    
    /**
     * show file (pageable).
     */
    private static void moreFile ( PrintWriter out, String f ) 
            throws IOException {

        Vector v = fileToVec (f);
        
        int nLines = 20;
        int start = 0;
        while ( true ) {
            int stop = Math.min ( start+nLines, v.size() );
            while ( start < stop ) {
                out.println ( (String) v.elementAt(start) );
                start++;
            }
            if ( start >= v.size() ) break;
            String res = Prompt.getString ( out, "---- line " + start + " of " 
            		+ v.size()
                    + " ---- : B=Back, Q=Quit, <return>=next "  );
            if ( res.equalsIgnoreCase("Q") ) break;
            if ( res.equalsIgnoreCase("B") ) {
                start -= nLines*2;
                if ( start < 0 ) start = 0;
                out.println();
            }
        }
    }
    
    /**
     * Counts the characters in s equal to c, e.g. "a.b.c" with '.' gives 2. s must not be null.
     */
    public static int countChars ( String s, char c ) {
        int n = 0;
        for ( int i = 0; i < s.length(); i++ ) 
            if ( c == s.charAt(i) ) n++;
        return n;
    }

    public void log ( String msg ) {
        System.out.println ( msg );
    }

    /**
     * Warnings and errors are framed by dashed lines on stdout so they stand out among prompt
     * output.
     */
    public void warn ( String msg ) {
        System.out.println ( "----------------------------------------------------");
        System.out.println ( "WARNING: " + msg);
        System.out.println ( "----------------------------------------------------");
    }
    
    public void err ( String msg ) {
        System.out.println ( "----------------------------------------------------");
        System.out.println ( "ERROR: " + msg);
        System.out.println ( "----------------------------------------------------");
    }

    /**
     * Returns true unconditionally.
     */
    public boolean execOk () {
        return true;
    }
    
    /**
     * Only msg is shown; the first two arguments are not used. The prompt tells the user that
     * <return> aborts the copy.
     */
    public String promptForDst ( String dstDir, String fileNm, String msg )
                throws IOException {
        // Only msg is shown, written through the shared static writer.
        return Prompt.getString ( out, msg + "\nor <return> to abort copy ? ");
    }

    public boolean promptYN ( String ques, String title) 
                throws IOException {
        // The title is printed before the question.
        return Prompt.getBoolean ( out, title + ": " + ques);
    }

    /**
     * convert BufferedReader to vector of strings.
     */
    private static Vector fileToVec ( BufferedReader r ) 
            throws IOException {
        // Reads until end of stream. Each element is one line without its terminator.
        Vector v = new Vector ();
        String line = null;
        while ( (line = r.readLine()) != null ) {
            v.addElement ( line );
        }
        return v;
    }
    
    /**
     * open file or stdin if filename is null, convert to String Vector.
     *
     */
    private static Vector fileToVec ( String fn ) throws IOException {
        BufferedReader r = null;
        // A null name reads stdin until end of input. Otherwise the file must be readable, or an
        // IOException naming it is thrown. The reader is closed after reading in both cases.
        if ( fn == null ) {
            r = new BufferedReader ( new InputStreamReader ( System.in ) );
        } else {
            File f = new File ( fn );
            if ( ! f.canRead() ) throw new IOException ( "fileToVec: can't read file " + fn );
            
            r = new BufferedReader ( new FileReader (f) );
        }
            
        Vector v = fileToVec ( r );
        r.close ();
        return v;
    }
}
