/*
 * Static helpers shared by the server code: a process-wide Properties table and MdsEnv that are
 * set once and read everywhere, HTML page scaffolding, logic database version checks, and small
 * sort and file lookup routines. setProperties must run before the property-based methods; until
 * then getProperty returns null or the given default. getLtLdbVer finds the newest LDB file
 * through getLatest, caches its version and writes it into the properties as version.db, which
 * getLdbVer and checkDbVer then compare uploaded versions against. printHtmlHead with JavaScript
 * emits the doHelpWin function that the non-file links from getHelpHref and getHelpHref2 call.
 */
package zenrelio.mds;

import com.ibm.esup.pseries.utility.Files;
import com.ibm.esup.pseries.utility.PushBackBuffRdr;
import com.ibm.esup.pseries.utility.VersionNo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class InvUtil
{
  /**
   * Shared by every caller: null until setProperties runs, and getLtLdbVer writes version.db into
   * it.
   */
  private static Properties props;
   /**
    * Held only for other classes, through setMdsEnv and getMdsEnv.
    */
   private static MdsEnv mdsEnv = null;
// error levels
  public static final int LVL_OK = 0;			  // no error
  public static final int LVL_DL = 1;		        // download is desired
  public static final int LVL_ERR = 2;		      // error
  public static final int LVL_X = 3;		        // internal error
  public static final int LVL_UNKNOWN = 4;      // level unknown

  /**
   * Tries the full path first and then the name from Files.getFilePart; every failure, whether the
   * file is unreadable or loading fails, reaches the caller as an IOException that names the
   * requested file.
   */
  public static Properties readPropertiesNoExit (String propsFname)
                                                                   throws IOException
  {
                                // read properties file, falling back to the
                                // file part of the given name
    File f = new File (propsFname);
    if (!f.canRead ())
    {
      String filePart = Files.getFilePart (propsFname);
      f = new File (filePart);
      if (!f.canRead ())
      {
        String msg = "Properties file '"+propsFname+"' not found.";
        throw new IOException (msg);
      }
    }
    Properties props1 = new Properties ();
    try (FileInputStream fis = new FileInputStream (f))
    {
      props1.load (fis);
    } catch (IOException e)
    {
      String msg = "Can't read '"+propsFname+"':\n" + e.toString ();
      throw new IOException (msg);
    }
    return props1;
  }

  public static void setProperties (Properties props1)
      throws IOException
  {
    // The shared table is replaced before the check runs, so it stays in place even if
    // checkProperties throws.
    props = props1;
    checkProperties ();
  }

  public static void checkProperties ()
  throws IOException
  {
  }

  public static Properties getProperties ()
  {
    return props;
  }

  public static void setMdsEnv (MdsEnv mdsEnv1)
  {
    mdsEnv = mdsEnv1;
  }

  public static MdsEnv getMdsEnv ()
  {
    return mdsEnv;
  }

                          // true when a CDHOME property is set
  public static boolean isCDROM ()
  {
    // Any non-null value counts, including one that trims to empty.
    String cdhome = getProperty ("CDHOME");
    if (cdhome != null) return true;
    return false;
  }

                               // throw data away until buf.equals (endStr);
  public static void purgeData (PushBackBuffRdr buf, String endStr)
      throws IOException
  {
    // The line equal to endStr is consumed as well; reaching end of input without a match just
    // stops.
    String line = buf.readLine ();
    while (line != null)
    {
      if (line.equals (endStr)) break;
      line = buf.readLine ();
    }
  }

  public static void prnFeedback (PrintWriter out)
  {
    String href = "http://help.example/server/feedback";
    out.print ("please send us a <a href='"+href+"'>feedback</a>.\n");
  }
  public static void prnHtmlTail (PrintWriter wrt)
  {
    wrt.print ("</body></html>\n");
  }

  public static String getIsDownloadUrl ()
  {
    // Appends the download anchor to the url.mdsfiles prefix, so that property must end with a
    // separator.
    String s = getProperty ("url.mdsfiles") + "invreadme.html#download";
    return s;
  }
  /**
   * The emitted doHelpWin(topic) opens the help page at #topic in one popup named popWin, and on
   * later calls reuses that window and focuses it instead of opening another.
   */
  private static void prnJavaScript (PrintWriter out)
  {
    int width = 780, height = 600;
    out.println ("\n<script language='JavaScript' type='text/JavaScript'>");
    out.println ("<!-- Hide from browsers\n");
                                        // function to display help text
    String invreport_help = "invreport_help.html";
    out.println ("function doHelpWin (topic)");
    out.println ("{");
    String prefix = getProperty ("url.mdsfiles");
    out.println ("  sfname = '"+prefix+invreport_help+"#' + topic;");
    out.println ("  if((!window.helpWin) || (window.helpWin.closed))");
    out.println ("    helpWin = window.open(sfname,'popWin','height="+height+
                                       ",width="+width+
        ",toolbar=no,directories=no,status=no,menubar=yes,"+
        "scrollbars=yes,resizable=yes,copyhistory=no,"+
                                       "location=no');");
    out.println ("else {");
    out.println ("  window.helpWin.location = sfname;");
    out.println ("  window.helpWin.focus(); }");
    out.println ("}\n");
    out.println ("// Stop Hiding -->");
    out.println ("</script>\n");
  }

                // return an anchor href= for a given help topic defined in
                // invreport_help.html
  public static String getHelpHref (String topic)
  {
    String prefix = getProperty ("url.mdsfiles");
    // A file: prefix links straight to the page in the popWin window, the same name the script
    // uses; any other prefix calls doHelpWin, which exists only if the page head was printed with
    // withJavaScript true. Only the opening tag is returned, so the caller closes it with </A>.
    if (prefix.startsWith ("file:"))
    {
                                // used when there is no javascript support
      String href =
          "<A style='color: white' href='"+prefix + "invreport_help.html#" +topic +
      "' target='popWin'>";
      return href;
    } else
                              // web server type, use preferred javascript
    {
      String href =
          "<A style='color: white' href='javascript:doHelpWin(\""+topic + "\");'>";
      return href;
    }
  }

                // return an anchor href= for a given help topic defined in
                // invreport_help.html
  public static String getHelpHref2 (String topic)
  {
    String prefix = getProperty ("url.mdsfiles");
    // Same choice as getHelpHref, but without the white link colour, so the stylesheet decides it.
    if (prefix.startsWith ("file:"))
    {
                                // used when there is no javascript support
      String href =
          "<A href='" + prefix + "invreport_help.html#" + topic +
                      "' target='popWin'>";
      return href;
    } else
                              // web server type, use preferred javascript
    {
      String href =
          "<A href='javascript:doHelpWin(\"" + topic + "\");'>";
      return href;
    }
  }

  public static void printHtmlHead (PrintWriter out, String mstr,
                                    boolean withJavaScript)
  {
    out.println ("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
    out.println ("<html><head>");
    out.println ("<meta http-equiv='Content-Type' content='text/html; charset=iso-8859-1'>");
    // The title is written only for a non-empty string; the stylesheet is always written.
    if (mstr != null && mstr.length () > 0)
      out.print ("<title>" + mstr + "</title>\n");
    if (withJavaScript) prnJavaScript (out);
    
    prnStyleSheet (out);
    // The body is left open, so the page must be finished with prnHtmlTail.
    out.println ("</head>\n");
                                                                     // body tag
    out.print (    "<body>\n");
  }

  public static void printHtmlHead (PrintWriter out, String mstr)
  {
    printHtmlHead (out, mstr, false);
  }

  public static void printErrorHead (PrintWriter out)
  {
    printHtmlHead (out, "Inventory Scout Error: ");
  }

  public static void prnStyleSheet (PrintWriter out)
  {
    out.println ();
    out.println ("<style type='text/css'>");
    out.println ("body {color: black; background-color: white; margin: 4px;}");
    out.println (     "a:link {color: #0000FF}");
    out.println (     "a:active {color: #00FF00}");
    out.println (     "a:visited {color: #8800FF}");
    out.println (     "th a:link {color: white}");
    out.println (     "th a:active {color: white}");
    out.println (     "th a:visited {color: white}");

    out.println (     "h1, h2, h3, p {font-family : Helvetica, Arial}");
    out.println (     "table {background-color: white; margin: 2px;}");

    out.println (     "td {FONT-family: Helvetica,Arial; margin: 1px; text-align: center; background-color: #C8D8F8}");
    out.println (     "th {FONT-family: Helvetica,Arial; margin: 1px; text-align: center; background-color: #006699; color: white}");

    out.println ("</style>\n");
  }

  public static String getProperty (String name)
  {
    if (props == null) return null;
    // Values are trimmed, so trailing spaces in the properties file do not leak into URLs or
    // versions.
    String s = props.getProperty (name);
    if (s != null) s = s.trim ();
    return s;
  }

  public static String getProperty (String name, String defaultVal)
  {
    if (props == null) return defaultVal;
    // The default is trimmed as well when the table exists, but is returned untrimmed while no
    // table is set.
    String s = props.getProperty (name, defaultVal);
    if (s != null) s = s.trim ();
    return s;
  }

  public static String getErrCode(String errCode)
  {
    // Unknown codes come back as the code followed by ": Reason Unknown".
    return IsErrorMsgs.getMessage(errCode);
  }

// ------------------------ simple sort utilities ----------------------------
  // a simple bubble sort
  public static void bubbleSort (int[] nums, int n)
  {
    int tmp = 0;
    // Sorts only the first n entries ascending; each pass moves the smallest remaining value down
    // to position i, e.g. {3,1,2}: pass 0 gives {1,3,2}, pass 1 gives {1,2,3}. With n of 0 or 1
    // nothing changes.
    for (int i = 0; i < (n - 1); i++)
      for (int j = (n - 1); j > i; j--)
        if (nums[j - 1] > nums[j])
        {
          tmp = nums[j - 1];
          nums[j - 1] = nums[j];
          nums[j] = tmp;
        }
  }

  public static void bubbleSort (String[] strs, int n)
  {
    String tmp = null;
    // Same passes as the int version, ordered by String.compareTo, so it is a character order in
    // which "10" sorts before "9".
    for (int i = 0; i < (n - 1); i++)
      for (int j = (n - 1); j > i; j--)
        if (strs[j - 1].compareTo (strs[j]) > 0)
        {
          tmp = strs[j - 1];
          strs[j - 1] = strs[j];
          strs[j] = tmp;
        }
  }

  public static void prnCorruptedMsg (PrintWriter out, boolean flg)
  {
    String isDownloadHref =
        InvUtil.getIsDownloadUrl ();
    out.print(
      "<p>Corrupted data could be the result of:<ul>\n"+
      "<li>Network problems\n"+
      "<li>An error in handling the data before uploading\n"+
      "<li>A downlevel version of Inventory Scout ");
    // flg adds the logic database wording at the three places where the program is named.
    if (flg)
      out.print("or its logic database ");
    
    out.print(
      "is installed on the system.\n"+
      "If the problem persists, your Inventory Scout program ");
    if (flg)
      out.print("or its logic database ");
    out.print(
        "is probably a downlevel version.  Please <a href='"+isDownloadHref+
        "'>download</a> and install the latest level of the "+
      "Inventory Scout program ");
    if (flg)
      out.print("and its logic database.");
    out.println(
      " Run the newly installed  program, and then upload the data.");
    out.println(
      "</ul></p>");
  }

                // substitute &nbsp; for null or blank strings
  public static String nbsp (String s)
  {
    // Only null and zero-length strings are replaced; a string of spaces is returned unchanged.
    if (s == null) return "&nbsp;";
    if (s.length () <= 0) return "&nbsp;";
    return s;
  }

  private static VersionNo ltLdbVer = null;

  public static VersionNo getLtLdbVer (File dir) throws IOException
  {
    // The first result is cached for the whole process, so later calls return it whatever
    // directory they pass.
    if (ltLdbVer != null) return ltLdbVer;
                                // return major.minor.release of latest ldb file
                                // in the given directory
    final String prefix = "invscout.ldb.";
    String fname = getLatest (dir, prefix, ".bff");
    if (fname == null)
      throw new IOException ("fatal error: no LDB files found in directory '"+dir+
                                     "'");
    int plen = prefix.length ();

    ltLdbVer = new VersionNo (fname.substring (plen, plen + 7));
                                        // store it in case others ask for it
    props.put ("version.db", ltLdbVer.toString (4));
    return ltLdbVer;
  }

  public static VersionNo getLdbVer ()
  {
    // Reads the value stored by getLtLdbVer, with an empty string as the default when it is
    // missing.
    String x = getProperty ("version.db", "");
    VersionNo v = new VersionNo (x);
    return v;
  }

  public static int checkDbVer (VersionNo dbVer)
  {
    // A null version is an error; one below 1.3 is an error; one below the server's version.db
    // asks for a download; anything else is OK.
    if (dbVer == null) return LVL_ERR;
    int i = dbVer.compareTo ("1.3");
    if (i < 0)                          // logic database 1.2 or lower
      return LVL_ERR;

    VersionNo serverVer = getLdbVer ();
    i = dbVer.compareTo (serverVer);
    if (i < 0) return LVL_DL;           // logic database is too low
    return LVL_OK;                      // logic database is OK
  }

  public static int checkDbVer (String version)
  {
    VersionNo uploadVer = new VersionNo (version);
    return checkDbVer (uploadVer);
  }

  public static String getLatest (File dir, final String prefix,
                                  final String suffix)
      throws IOException
  {
    if (!dir.exists ())
      throw new IOException ("directory '" +dir.getPath () +
                                     "' does not exist");
    if (!dir.isDirectory ())
      throw new IOException ("'" +dir.getPath () +
                                     "' is not a directory");

    String[] names = dir.list(
                                new FilenameFilter ()
    {
      public boolean accept (File dir, String name)
      {
        if (name.startsWith (prefix) && name.endsWith (suffix)) return true;
        return false;
      }
    }
    );

    // Both a failed listing and an empty match list give null, which getLtLdbVer turns into an
    // IOException.
    if (names == null) return null;
    if (names.length < 1) return null;

    // Sorted by character order, so the last name is the latest, e.g. of "p.1.bff" and "p.2.bff"
    // the result is "p.2.bff".
    bubbleSort (names, names.length);
                                        // latest is last one in sorted list
    return names[names.length - 1];
  }

}
