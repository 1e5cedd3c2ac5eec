/*
 * Gathers facts about the local AIX host by running external commands (oslevel, whoami, groups,
 * sum and the invscout binary) and caches most answers in static fields for the session. It then
 * compares the installed invscout executable, logic DB and microcode catalog with those under the
 * CD root, and copies newer files or microcode images to local directories. Every method is static
 * and logs through one shared Env, which getProperties must set first. runCmd records the last
 * exit code in rcStr and the live process in sysProc so abort can stop it, and copy loops stop
 * once abortCopy is set by an empty answer at a destination prompt. processMDS parses a survey
 * file against the CD catalog and analyzes it.
 */
package zenrelio.mds.cd;

import zenrelio.mds.Catalog;
import zenrelio.mds.Device;
import zenrelio.mds.Host;
import zenrelio.mds.InvUtil;
import zenrelio.mds.IsVersion;
import zenrelio.mds.MDS;
import zenrelio.mds.MdsException;
import zenrelio.mds.Microcode;
import zenrelio.mds.ParseException;
import zenrelio.mds.Version;

import com.ibm.esup.pseries.utility.Files;
import com.ibm.esup.pseries.utility.IBMDate;
import com.ibm.esup.pseries.utility.PushBackBuffRdr;
import com.ibm.esup.pseries.utility.Strings;
import com.ibm.esup.pseries.utility.Sys;
import com.ibm.esup.pseries.utility.VersionNo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

// CD-MDT Common Utility Methods
public class Common {
  /**
   * Root of the mounted CD; toAbsCdPath joins CD-relative paths onto it, and getProperties also
   * publishes it as the CDHOME property.
   */
  static String cdHome = "/cdrom";
  static boolean verbose = false;
  static boolean debug = false;
  /**
   * Set by getProperties; methods that log need it set before they are called.
   */
  private static Env env = null;
  /**
   * Cleared at the start of each runCmd and set by abort; callers check it after a command so they
   * can drop the output of an interrupted run.
   */
  private static boolean abortCmd = false;
  /**
   * Set when the user enters an empty path at a destination prompt; the copy loops test it after
   * each file or device and stop.
   */
  private static boolean abortCopy = false;
  /**
   * The process started by runCmd, kept so abort can stop it; it is reset to null once its output
   * has been read.
   */
  private static Sys sysProc = null;
  /**
   * Set to true by checkPriv for the root user; the LDB and catalog updates run only when it is
   * true.
   */
  private static boolean isRoot = false;
  /**
   * True for root or for members of primary group system; getDstDir uses it to choose the default
   * image directory.
   */
  private static boolean havePriv = false;
  /**
   * Exit code of the most recent runCmd, as a decimal string; getIsVersions reads it after running
   * invscout -g.
   */
  private static String rcStr = null;
  private static final String isBin = "/usr/sbin/invscout";
  private static final String catalogDir ="/var/adm/invscout/microcode";
  private static Catalog catalog = null;  // Catalog on CD
  private static Catalog userCat = null;  // Catalog on disk
  //
  // Private variables used to speedup per-session data retrieval:
  //
  private static VersionNo exeVer = null;
  /**
   * This field and exeVer are cleared by reset, which makes the next getIsVersions run invscout -g
   * again; the other cached values below stay cached.
   */
  private static VersionNo ldbVer = null;
  private static VersionNo exeVerPrev = null;  // To display ver once per session
  private static VersionNo ldbVerPrev = null;
  /**
   * Filled once by getOsVersion and used for the version checks on the CD's invscout packages and
   * RPM files.
   */
  private static VersionNo aixVer = null;
  private static String group = null;
  private static String userId = null;
  private static String osRelease = null;
  /**
   * Built in getProperties from the loaded properties, after CDHOME has been added.
   */
  private static IsVersion isVersion = null;
  /**
   * Public text that callers can show above an error report.
   */
  public static final String failMsg =
    "The operation has failed.  Please see below for details.\n" +
    "You must correct the situation and try again.\n" +
    "Note that many file operations require root privilege.\n";
    //
    // Destination directories for copies of microcode files from CD to
    // local system:
  private static Hashtable dstDirMap = new Hashtable();
  /**
   * For each copy category (RPM, MIC, AIX, DEFAULT), the words used when prompting for a new
   * destination; it is filled in the static block together with dstDirMap.
   */
  private static Hashtable typeDescrMap = new Hashtable();
  /**
   * Drops only the cached invscout versions, so the next version check queries the installed tool
   * again.
   */
  public static void reset() {
    if (verbose)
      env.log("MDT reset");
    exeVer = null;
    ldbVer = null;
  }
  /**
   * Must be called before anything that logs: it stores env, loads lib/invscout.prop from the CD,
   * installs the properties and a CD environment into InvUtil, and builds isVersion.
   */
  public static void getProperties(Env env) throws Exception {
    Common.env = env;
    if (verbose)
      Common.env.log("CD home dir : '" + cdHome + "'");
    String propsPath = toAbsCdPath("lib/invscout.prop");
    Properties p = InvUtil.readPropertiesNoExit(propsPath);
    InvUtil.setProperties(p);
    InvUtil.setMdsEnv(new MdsEnvCd());
    if (verbose)
      Common.env.log("Read properties from '" + propsPath + "'");
    // CDHOME is put into p after InvUtil.setProperties has received it, and before IsVersion is
    // built from p.
    p.put("CDHOME", cdHome);
    isVersion = new IsVersion(p);
  }
    // Get the AIX release from the oslevel cmd:
  public static String getAixRelease() throws Exception {
    // Cached only after a valid answer; a failed call leaves it null, so the next call runs
    // oslevel again.
    if (osRelease != null)
      return osRelease;
    String outS = runCmd(new String[]{"/usr/bin/oslevel", "-r"}).trim();
    // Only output of exactly seven characters after trimming is accepted, for example a release
    // string such as 5300-04; empty or longer output throws.
    if (outS.length() != 7)
      throw new MdsException("invalid output from 'oslevel -r' cmd: '"
                             + outS + "'");
    osRelease = outS;
    env.log("Aix release=" + osRelease);
    return osRelease;
  }
  /**
   * Fills aixVer from the oslevel output. Empty output throws here, and any stderr output throws
   * inside runCmd.
   */
  public static void getOsVersion() throws IOException {
    if (aixVer != null)
      return;
    String outS = runCmd(new String[]{"/usr/bin/oslevel"}).trim();
    if (outS.length() <= 0)
      throw new IOException("no output from 'oslevel' cmd.");
    aixVer = new VersionNo(outS);
    env.log("Aix version=" + aixVer.toString());
  }
  /**
   * Returns the cached id if checkPriv or an earlier call has set one; otherwise it runs whoami
   * once and caches the result.
   */
  public static String getUser() throws IOException {
    if (userId != null)
      return userId;
    String outS = runCmd(new String[]{"/usr/bin/whoami"}).trim();
    if (outS.length() <= 0)
      throw new IOException("no output from 'whoami' cmd.");
    userId = outS;
    return userId;
  }
  /**
   * The primary group is taken as the first word of the groups output. If the command fails, group
   * becomes the empty string; because that is not null, the failure is cached and groups is not
   * run again.
   */
  public static void getGroup() throws IOException {
    if (group != null)
      return;
    String[] cmd = new String[]{"/usr/bin/groups"};
    String outS = null;
    try {
      outS = runCmd(cmd);
    } catch (IOException e) {
      env.warn("Your primary group cannot be determined.");
      e.printStackTrace();
      group = "";
      return;
    }
    outS = outS.trim();
    if (outS.length() <= 0)
      throw new IOException("no output from 'groups' cmd.");
    // For example, output "system staff" gives the primary group "system".
    StringTokenizer st = new StringTokenizer(outS);
    if (st.countTokens() <= 0)
      throw new IOException("invalid output from 'groups' cmd: '" + outS
                            + "'.");
    group = st.nextToken();
  }
  // Get versions of any existing InvScout executable and LDB:
  public static void getIsVersions() throws IOException {
    // The cache is used only when both versions are set; reset clears them to force a fresh query.
    if (exeVer != null && ldbVer != null)
      return;
    File is = new File(isBin);
    if (!is.exists())
      throw new IOException("Inventory Scout is not installed on this system.");
    String outS = runCmd(new String[]{isBin, "-g"});
    // runCmd has already thrown on stderr output; here any exit code other than 0, or an unknown
    // one, is also treated as failure.
    int rc = 1;
    if (rcStr != null && rcStr.equals("0"))
      rc = 0;
    if (rc != 0) {
      throw new IOException("Inventory Scout does not run as expected on this system.\n" +
                            "It may be an unsupported version.");
    }
    // After an abort during the run the versions stay unset, so a later call runs the command
    // again.
    if (abortCmd)
      return;
    BufferedReader buf =
      new BufferedReader(new StringReader(outS));
    // The first output line holds the executable version and the second the LDB version; any
    // further lines are ignored.
    String l1 = buf.readLine();
    String l2 = buf.readLine();
    buf.close();
    if (l1 == null || l2 == null)
      throw new IOException("Invalid output from 'invscout -g' cmd.: '" +
                            outS + "'.\n" +
                            "You must update Inventory Scout before proceeding.");
    exeVer = new VersionNo(l1);
    ldbVer = new VersionNo(l2);
    // The versions are logged only when they differ from the last logged pair, so repeated checks
    // after reset do not repeat the message.
    if (!exeVer.equals(exeVerPrev) ||
        !ldbVer.equals(ldbVerPrev)) {
      env.log("installed Inventory Scout version=" +
              exeVer.toString(4));
      env.log("installed Logic Data Base version=" +
              ldbVer.toString(4));
      exeVerPrev = exeVer;
      ldbVerPrev = ldbVer;
    }
    // Executables below version 2 skip the disk-catalog lookup and report below.
    if (exeVer != null &&
        exeVer.compareTo("2") < 0) {
      return;
    }
    String  catInUse = "\nOne will be copied from the CD.";
    getUserCatalog();
    Date d = null;
    // getUserCatalog returns null when the catalog file on disk cannot be read.
    if (userCat != null) {
      d = userCat.getDate();
      env.log("Microcode catalog on host: " + IBMDate.toYMD(d));
    } else
      env.err("No microcode catalog found on host." +
                    catInUse);
  }
  /**
   * Decides whether local copies are likely to succeed. A null newUserId is replaced by the whoami
   * result. For example, user admin with primary group staff gets a warning and false, while user
   * root sets isRoot and gets true whatever the group. isRoot is only ever set to true here.
   */
  public static boolean checkPriv(String newUserId) throws IOException {
    userId = newUserId;
    if (userId == null)
      userId = getUser();
    if (userId == null)
      userId = "nobody";
    getUser();
    getGroup();
    if (userId.equals("root"))
      isRoot = true;
    // If we are not root, and our group is not 'system', warn user.
    if (!group.equals("system") && !userId.equals("root")) {
              env.warn("You are not logged in as root and your primary" +
               " group is not 'system'.\n" + 
               "This means that certain file copys to your local disk may" +
               " fail.");
      havePriv = false;
    } else
      havePriv = true;
    return havePriv;
  }
    // Check whether the version of the InvScout exe resident on disk is
    // downlevel from the version included on the CD.  Tell the user if no
    // updating is to be done:
  public static boolean checkIsVersion() throws Exception {
    try {
      getIsVersions();
    } catch (IOException e) {
      env.err(e.getMessage());
    }
    // Without an installed version of IS there is nothing to compare:
    if (exeVer == null)
      return false;
    // Unlike the version query above, a failure of oslevel here propagates to the caller.
    getOsVersion();
    VersionNo newVer = IsVersion.getLatestIsVRMF(new File(toAbsCdPath("invscout")),
                                 aixVer);
    boolean ret = exeVer.compareTo(newVer) >= 0;
    if (!ret) {
      env.warn("Your version of the Inventory Scout executable is " +
               "downlevel.\n" +
               "You should be running version " + newVer.toString() + ".");
    }
    
    if (ret)
      env.log("Inventory Scout does not need to be updated on this host.");
    return ret;
  }
  /**
   * Newest LDB version found under the CD invscout directory, as reported by InvUtil.getLtLdbVer.
   */
  private static VersionNo getLtLdbVer() throws IOException {
    return InvUtil.getLtLdbVer(new File(toAbsCdPath("invscout")));
  }
  /**
   * Throws if the installed versions cannot be read. It returns quietly when the installed LDB is
   * current. Otherwise it warns a non-root user, or as root copies invs.ldb from the CD into
   * /var/adm/invscout under the same name.
   */
  public static void checkLdbVersion() throws IOException {
    getIsVersions();
    if (exeVer == null || ldbVer == null)
      throw new IOException("can't determine if LDB is current");
    VersionNo ltLdbVer = getLtLdbVer();
    if (debug)
      System.err.println("Latest LDB: " + ltLdbVer.toString());
    if (ldbVer.compareTo(ltLdbVer) >= 0) {
      env.log("Logic DB is current on this host.");
      return;
    }
    // fn1 is CD-relative and fn2 the local target; both only appear in the warning, while the copy
    // below passes the directory and file name separately.
    String filePart = "invs.ldb";
    String fn1 = "invscout" + "/" + filePart;
    String fn2 = "/var/adm/invscout" + "/" + filePart;
    // A non-root user gets a warning, and the method returns without throwing.
    if (!isRoot) {
      env.warn("The Inventory Scout Logic DB on this host is downlevel.\n" +
               "It cannot be updated because you are not the root user.\n\n" +
               "To ensure an accurate report, please copy file '" + fn1 +
               "'\n" + "from the CD to '" + fn2 + "' on this host,\n" +
               "or run the CD-MDT command-line tool as root.");
      return;
    }
    env.log("Updating Logic DB on local disk.");
    try {
      // copyFile may prompt for another destination if /var/adm/invscout cannot be written to.
      copyFile(toAbsCdPath(fn1), "/var/adm/invscout", filePart);
    } catch (IOException e) {
      throw new IOException("can't update Logic DB on local disk:\n" +
                            e.getMessage());
    }
    env.log("Update successful.");
  }
  /**
   * Loads the CD catalog on first use; an unreadable catalog raises IOException instead of
   * returning a date.
   */
  public static Date getCatalogDate() throws IOException {
    getCdCatalog();
    return catalog.getDate();
  }
  /**
   * Reads the catalog from catalogDir once. A read failure prints the stack trace and returns null
   * without caching anything, so the next call tries again.
   */
  private static Catalog getUserCatalog() {
      if (userCat != null)
          return userCat;
    String fn = Files.catUnixPaths(catalogDir, Catalog.catalogName);
    try {
      userCat = new Catalog(new File(fn));
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return userCat;
  }
  /**
   * Loads microcode/catalog.mic under the CD root once; a read failure propagates as IOException.
   */
  public static void getCdCatalog() throws IOException {
      if (catalog != null)
          return;
      String fn = toAbsCdPath("microcode/catalog.mic");
      if (catalog == null)
        catalog = new Catalog(new File(fn));
  }
  // Compare user catalog with CD catalog, return true if user catalog should
  // be downloaded to disk from CD,  false if no download is needed, and
  // throw an exception if download is needed but installed download is more
  // recent than the one on the CD being run from.
  private static boolean isCatalogDL() throws IOException {
    // Four outcomes: no disk catalog gives true; equal dates give false; an older disk catalog
    // gives true; a newer disk catalog throws. For example, a disk catalog dated a month after the
    // CD's makes the whole catalog update fail with the obsolete-CD message.
    getCdCatalog();
    getUserCatalog();
    // No catalog on disk: the one on the CD must be copied.
    if (userCat == null)
      return true;
    if (catalog.sameDate(userCat))
      return false;
    if (userCat.getDate().before(catalog.getDate()))
      return true;
    IBMDate usrDate = new IBMDate(userCat.getDate());
    throw new IOException("The microcode catalog on the CD is older than\n" + 
                          "the microcode catalog on the local host (" +
                          usrDate.toYMD() + ").\n" +
                          "This microcode CD is probably obsolete!");
  }
  /**
   * Skipped on AIX below 5 and for invscout below version 2. Otherwise catalog.mic is copied from
   * the CD into catalogDir only when isCatalogDL asks for it, and only as root. A missing
   * invscout, or a disk catalog newer than the CD's, ends in an exception.
   */
  public static void checkUserCatalog() throws IOException {
    getOsVersion();
    if (aixVer != null &&
        aixVer.compareTo("5") < 0) {
      return;
    }
    getIsVersions();
    if (exeVer != null && exeVer.compareTo("2") < 0) {
      return;
    }
    if (!isCatalogDL())
      return;
    String fn1 = "microcode/catalog.mic";
    String fn2 = catalogDir;
    if (!isRoot) {
      env.warn("The Inventory Scout catalog on this host is downlevel.\n" +
        "It cannot be updated because you are not the root user.\n\n" +
        "To ensure an accurate report, please copy file '" + fn1 + "'\n" +
        " from the CD to '" + fn2 + "' on this host,\n" +
        "or run the CD-MDT command-line tool as root.");
      return;
    }
    env.log("Updating microcode catalog on local disk.");
    try {
      // The CD-relative name is resolved against the CD root, and the file keeps the name
      // catalog.mic in catalogDir.
      copyToDisk(fn1, catalogDir);
    } catch (IOException e) {
      throw new IOException("can't update microcode catalog on local disk:\n" +
                            e.getMessage());
    }
    env.log("Update successful.");
  }
  // Get checksum of file f
  public static String getSum(String f) {
    // Because runCmd throws on any stderr output, a missing or unreadable file ends in the catch
    // branch.
    String[] x = new String[]{"/usr/bin/sum", f};
    String cs = null;
    try {
      cs = runCmd(x);
    } catch (IOException e) {
      env.err("error getting checksum of file '" +
                    f + "':\n" + e.toString());
      // return bogus result, hopefully detectable:
      return f;
    }
    StringTokenizer st = new StringTokenizer(cs);
    if (st.countTokens() < 2 || st.countTokens() > 3)
      // return bogus result, hopefully detectable:
      return f;
    // A usable result has checksum, block count and, on AIX, the file name (GNU sum leaves it
    // out for one file). Only the first two are returned, so a source and its copy compare equal
    // despite different names. A path containing spaces gives more tokens and falls back to
    // returning the path.
    return st.nextToken() + " " + st.nextToken();
  }
  /**
   * First brings the disk catalog and logic DB up to date, and either step may throw. It then runs
   * invscout with no arguments. It returns the path printed after "Upload file:", or null if the
   * run was aborted or no such line appeared.
   */
  public static String runIS() throws IOException {
    checkUserCatalog();
    checkLdbVersion();
    String TITLE = "InvScout";
    env.log("\nRunning " + TITLE + ":");
    String survey = runCmd(new String[]{isBin});
    if (abortCmd)
      return null;
    String uplFn = extractUplFileNm(survey, "Upload file:");
    if (uplFn == null) {
        // Let user see results, aid in debugging:
      env.log(survey);
      return null;
    }
    env.log(TITLE + " run finished.");
    return uplFn;
  }
  /**
   * Returns the trimmed rest of the first line that starts with key. For example, "Upload file:
   * /tmp/survey.mup" with key "Upload file:" gives "/tmp/survey.mup". It returns null when no line
   * matches and an empty string if reading fails.
   */
  public static String extractUplFileNm(String txt, String key) {
    String uplFn = null;
    BufferedReader br = new BufferedReader(new StringReader(txt));
    try{
      String l = null;
      while ((l = br.readLine()) != null) {
        if (!l.startsWith(key))
          continue;
        uplFn = l.substring(key.length()).trim();
        break;
      }
    } catch (IOException e) {
      return "";
    }
    return uplFn;
  }
    // Run command in array 'cmd' as an external process and return
    // capture stdout as result; fail on stderr output.
  public static String runCmd(String[] cmd) throws IOException {
      abortCmd = false;
      // Checksum runs are left out of the verbose echo, since copyFile makes two of them for every
      // file.
      if (verbose && !cmd[0].equals("/usr/bin/sum"))
          env.log("   [" + Strings.join(cmd, " ") + "]");
      sysProc = new Sys(cmd, null);
      rcStr = Integer.toString(sysProc.getRc());
      String stdout = sysProc.getStdout();
      String stderr = sysProc.getStderr();
      // Cleared once the output has been read, so a later abort has no process to stop.
      sysProc = null;
      if (stderr.trim().length() > 0)
          throw
          new IOException("error output from command: \"" +
                          Strings.join(cmd, " ") + "\":\n" + stderr);
    return stdout;
  }
  /**
   * Sets abortCmd so that callers drop the pending result, and stops the process held in sysProc,
   * if there is one.
   */
  public static void abort() {
      abortCmd = true;
      if (sysProc != null) {
          sysProc.abort();
          sysProc = null;
      }
  }
  /**
   * Joins rel onto cdHome with Files.catUnixPaths; every CD file access in this class goes through
   * here.
   */
  public static String toAbsCdPath(String rel) {
      return Files.catUnixPaths(cdHome, rel);
  }
  /**
   * Creates dirNm along with any missing parents, then throws if it is still absent or cannot be
   * written to. When fn is given, it also throws if a file with fn's name part already exists
   * there and cannot be written. Only the name part of fn is used, so passing a full path checks
   * the same target as passing the bare name.
   */
  public static void dstWritable(String dirNm, String fn) throws IOException {
    // If the destination dir doesn't exist, make an attempt to create it:
    File dfile = new File(dirNm);
    dfile.mkdirs();
      if (!dfile.exists())
          throw new IOException("can't create directory: " + dfile.toString());
      if (dfile.exists() && !dfile.canWrite())
          throw new IOException("can't write to directory: " + dfile.toString());
      if (fn == null)
          return;
      String dstFn = Files.catUnixPaths(dirNm, Files.getFilePart(fn));
      dfile = new File(dstFn);
      if (dfile.exists() && !dfile.canWrite())
          throw new IOException("can't write to file: " + dstFn);
  }
  /**
   * Copies fn into dirNm, using newFileNm as the name or, when that is null, fn's own name. The
   * loop repeats until the destination passes dstWritable. An empty answer sets abortCopy and
   * returns without copying, and a relative path prompts again. An absolute path is split and
   * checked anew: for example, answering /home/u/cat.mic retries with directory /home/u and name
   * cat.mic.
   */
  public static void copyFile(String fn, String dirNm,
                              String newFileNm) throws IOException {
    String fileNm = newFileNm;
    if (fileNm == null)
      fileNm = Files.getFilePart(fn);
    for (;;) {
      try {
        dstWritable(dirNm, fileNm);
      } catch (IOException e) {
        String msg = e.getMessage() + "\n" +
          "Please enter a new absolute path on local disk for file '" +
          fileNm + "'";
        String newPath = env.promptForDst(dirNm, fileNm, msg);
        if (newPath.length() <= 0) {
          env.log("Copy aborted.");
          abortCopy = true;
          return;
        }
        if (newPath.charAt(0) != '/') {
          env.err("Path entered is not absolute.");
          continue;
        }
        dirNm = Files.getPathPart(newPath);
        fileNm = Files.getFilePart(newPath);
        continue;
      }
      break;
    }
    String fullDstNm = Files.catUnixPaths(dirNm, fileNm);
    if (verbose)
      env.log("   [cp " + fn + " " + fullDstNm + "]");
    InputStream fi = null;
    OutputStream fo = null;
    try {
      fi = new FileInputStream(fn);
      fo = new FileOutputStream(fullDstNm);
      // Copies in 4 KB blocks; read returns -1 at end of file, which ends the loop.
      byte[] block = new byte[1024 * 4];
      int sz = 0;
      while ((sz = fi.read(block)) > 0)
      fo.write(block, 0, sz);
    } catch (IOException e) {
      throw new IOException("can't copy '" + fn + "' to '" + fullDstNm +
                            "':\n" + e.toString());
    } finally {
      // Streams are closed, also after a failure, before checksums are taken, so the destination
      // is fully written when summed.
      try {
        if (fi != null) fi.close();
        if (fo != null) fo.close();
      } catch (IOException e) {
      }
    }
    // A mismatch, including one caused by getSum returning the path itself, is reported through
    // env.err and not thrown.
    String lastChkSum = getSum(fn);
    String newChkSum  = getSum(fullDstNm);
      if (lastChkSum.equals(newChkSum))
          env.log("copied " + fileNm + " to " + (fn.endsWith(fileNm) ? dirNm : fullDstNm));
      else
          env.err("Invalid file copy: checksum mismatch between\n" +
                        fn + "  and\n" + fullDstNm);
      }
  /**
   * Keeps the source file's own name at the destination.
   */
  public static void copyFile(String fn, String dirNm) throws IOException {
      copyFile(fn, dirNm, null);
  }
  /**
   * fn is relative to the CD root; a null destination directory copies nothing.
   */
  private static void copyToDisk(String fn, String dstDir) throws IOException {
      if (dstDir == null)
          return;
      copyFile(toAbsCdPath(fn), dstDir);
  }
  /**
   * Resets abortCopy, then copies each CD-relative name in turn. A failure is logged and the loop
   * moves on, but it stops after a file whose destination prompt was left empty.
   */
  private static void copyToDisk(Vector fnV, String dirNm) {
      abortCopy = false;
      for (int i = 0; i < fnV.size(); i++) {
          String fn = (String) fnV.elementAt(i);
          try {
              copyToDisk(fn, dirNm);
          } catch (IOException e) {
              env.log(e.getMessage());
          }
          if (abortCopy)
              return;
      }
  }
  /**
   * A missing or failing invscout only produces a warning here, and copying goes ahead. The rte
   * and ldb packages for the newest CD versions are copied to /tmp/invs, with each version written
   * into the file name by toString(4).
   */
  public static void copyInvscout() throws Exception {
      try {
          getIsVersions();
      } catch (IOException e) {
          env.warn("No version of InvScout is detected on this system,\n" +
                  "therefore the latest supported version will be copied.");
      }
      getOsVersion();
      File f = new File(toAbsCdPath("invscout"));
      VersionNo ver = IsVersion.getLatestIsVRMF(f, aixVer);
      // This local variable holds the CD's newest LDB version and hides the field that holds the
      // installed one.
      VersionNo ldbVer = getLtLdbVer();
      String TITLE = "InvScout";
      env.log("\nCopying " + TITLE + " install files to local disk:");
      // These directory checks throw before either package is copied.
      if (!f.exists())
          throw
          new IOException("directory '" + f.getPath() + "' does not exist");
      if (!f.isDirectory())
          throw
          new IOException("'" + f.getPath() + "' is not a directory");
      String pkgName = "invscout.rte." + ver.toString(4) +
          ".bff";
      copyToDisk("invscout" + "/" + pkgName, "/tmp/invs");
      pkgName = "invscout.ldb." + ldbVer.toString(4)
          + ".bff";
      copyToDisk("invscout" + "/" + pkgName, "/tmp/invs");
  }
  private static Vector toVector(String fn) {
      Vector v = new Vector(1);
      v.addElement(fn);
      return v;
  }
    // Return a Vector of Strings constructed from String array 'names',
    // or return null if input array is null:
  public static Vector toVector(String[] names) {
      if (names == null)
          return null;
      Vector v = new Vector(names.length);
      for (int i = 0; i < names.length; i++)
          v.addElement(names[i]);
      return v;
  }
  /**
   * Source files, relative to the CD root, are picked in this order of precedence: RPMFILE, used
   * only on AIX 5.0 or later; then MICFILE; then AIXFILE. If none applies, the method returns
   * null. When RPMFILE is set but AIX is older, the MICFILE and AIXFILE fields are tried next.
   */
  public static Vector getSrcFn(Microcode rec) throws IOException {
      String cdSubDir = getCDpath(rec);
      
      if (rec.get("RPMFILE") !=  null) {
          String fn = rec.get("RPMFILE");
          getOsVersion();
          if (aixVer != null && aixVer.compareTo("5.0") >= 0)
            return toVector(Files.catUnixPaths(cdSubDir, fn));
    }
      if (rec.get("MICFILE") != null) {
      String fn = rec.get("MICFILE");
      if (!fn.equals("*"))
        return toVector(Files.catUnixPaths(cdSubDir, fn));
      // '*' means all microcode files in the microcode directory:
        File mDir = new File(toAbsCdPath(cdSubDir));
        if (!mDir.exists()) {
            throw new IOException("microcode directory '" + 
                    toAbsCdPath(cdSubDir) + "' does not exist");
        }
        if (!mDir.isDirectory()) {
            throw new IOException("'" + toAbsCdPath(cdSubDir) + 
                "' is not a microcode directory");
        }
        // Case-insensitive suffix test without a dot, so README.HTML and notes.txt are excluded,
        // and so is any name that merely ends in "bin", "htm" or "rpm" letters.
        FilenameFilter filter = 
        new FilenameFilter() {
            // Skip readme, bin and rpm files:
            public boolean accept(File dir, String name)  {
                String fnLc = name.toLowerCase();
                if (fnLc.endsWith("html") || fnLc.endsWith("htm") ||
                    fnLc.endsWith("bin") ||
                    fnLc.endsWith("txt") ||
                    fnLc.endsWith("rpm")
                   ) {
                    return false;
                }
                return true;
            }
        };
        // list returns bare names, so each one is prefixed with cdSubDir to stay CD-relative for
        // copyToDisk.
        String[] mFiles = mDir.list(filter);
        for (int i = 0; i < mFiles.length; i++)
            mFiles[i] = Files.catUnixPaths(cdSubDir, mFiles[i]);
          return toVector(mFiles);
      }
      if (rec.get("AIXFILE") != null) {
        return toVector(Files.catUnixPaths(cdSubDir, rec.get("AIXFILE")));
      }
    return null;
  }
    // Return a Vector of Strings that are the relative paths of readme
    // html and text files that pertain to microcode 'rec' and which reside in
    // microcode directories.
  private static Vector getReadmeFn(Microcode rec)
      throws IOException  {
      // Keeps exactly the html, htm and txt names that getSrcFn leaves out when it lists a
      // directory for '*'.
      String mDirNm = getCDpath(rec);
      File mDir = new File(toAbsCdPath(mDirNm));
      if (!mDir.exists()) {
          throw new IOException("microcode directory '" + 
                  toAbsCdPath(mDirNm) + "' does not exist");
      }
      if (!mDir.isDirectory()) {
          throw new IOException("'" + toAbsCdPath(mDirNm) + 
              "' is not a microcode directory");
      }
      FilenameFilter filter = new FilenameFilter() {
        public boolean accept(File dir, String name)  {
            String fnLc = name.toLowerCase();
            if (fnLc.endsWith("html") || fnLc.endsWith("htm") || fnLc.endsWith("txt"))
          return true;
            return false;
        }
    };
      String[] rFiles = mDir.list(filter);
      for (int i = 0; i < rFiles.length; i++)
          rFiles[i] = Files.catUnixPaths(mDirNm, rFiles[i]);
      return toVector(rFiles);
  }
    // Return the relative path to the directory on the CD containing the
    // file defined in record 'r':
  public static String getCDpath(Microcode r) {
      String cdPath = "microcode";
      if (InvUtil.getProperty("CDPATH") != null) {
          cdPath = InvUtil.getProperty("CDPATH");
      }
      if (r.get("CDPATH") != null) {
          cdPath = r.get("CDPATH");
      }
      String devType = "";
      if (r.get("DEVTYPE") != null)
          devType = r.get("DEVTYPE");
      if (r.get("CDDIR") != null)
          devType = r.get("CDDIR");
      return Files.catUnixPaths(cdPath, devType);
  }
  static {
      // Default destination per copy category; getDstDir may store a user-chosen directory in
      // place of any of them.
      dstDirMap.put("RPM", "/tmp/microcode/RPM");
      dstDirMap.put("MIC", "/usr/lib/microcode");
      dstDirMap.put("AIX", "/tmp/fwupdate");
      dstDirMap.put("DEFAULT", "/tmp/microcode");
    typeDescrMap.put("RPM", "RPM");
      typeDescrMap.put("MIC", "image");
      typeDescrMap.put("AIX", "*.bin");
      typeDescrMap.put("DEFAULT", "unknown");
  }
    //
    // Get the default directory to put microcode files into if it is not
    // defined in the microcode catalog.  Allow user to enter a new one if
    // the default cannot be written:
  public static String getDstDir(Microcode r) throws IOException {
      // Without privilege the image default moves to a directory under /tmp, before any property
      // or record override is applied.
      if (!havePriv)
          dstDirMap.put("MIC", "/tmp/microcode");
      String ret = null;
      String changeDstKey = null;
      // The category follows the same field order as getSrcFn, but here RPMFILE is chosen whatever
      // the AIX version. For MIC and AIX, the property and then the record field override the map
      // value.
      if (r.get("RPMFILE") !=null) {
          changeDstKey = "RPM";
          ret = (String) dstDirMap.get("RPM");
      } else if (r.get("MICFILE") != null) {
          changeDstKey = "MIC";
          ret = (String) dstDirMap.get("MIC");
          if (InvUtil.getProperty("MICDEST") != null) {
              ret = InvUtil.getProperty("MICDEST");
          }
          if (r.get("MICDEST") != null) {
              ret = r.get("MICDEST");
          }
      } else if (r.get("AIXFILE") != null) {
          changeDstKey = "AIX";
          ret = (String) dstDirMap.get("AIX");
          if (InvUtil.getProperty("AIXDEST") != null) {
              ret = InvUtil.getProperty("AIXDEST");
          }
          if (r.get("AIXDEST") != null) {
              ret = r.get("AIXDEST");
          }
      }
      if (changeDstKey == null) {
          changeDstKey = "DEFAULT";
          ret = (String) dstDirMap.get(changeDstKey);
      }
      // Each accepted directory is stored back for its category, so a later record of the same
      // category that has no override starts from it. An empty answer at the prompt sets abortCopy
      // and returns null.
      for (;;) {
          try {
              dstWritable(ret, null);
              dstDirMap.put(changeDstKey, ret);
              return ret;
          } catch (IOException e) {
              String msg = e.getMessage() + "\n" +
                  "Please choose another destination directory for '" +
                  typeDescrMap.get(changeDstKey) +
                  "' microcode files.";
              ret = env.promptForDst(ret, null, msg);
              if (ret.length() <= 0) {
                  abortCopy = true;
                  env.log("Copy aborted.");
                  return null;
              }
          }
      }
  }
  /**
   * Throws when the record names no source file. A null destination, meaning the user cancelled,
   * returns quietly. Source files and then readme files go to the same directory, and per-file
   * errors are only logged.
   */
  public static void copyToDisk(Microcode r) throws IOException {
      if (r == null)
          throw new IOException("no microcode information: nothing copied.");
      env.log("\nCopying " + r.get("DESC") + " (" + r.getName() + ") to disk:");
      Vector srcV = getSrcFn(r);
      String err = "can't copy '" + r.get("DESC") + "' to disk:\n" +
          "no microcode file available.";
      if (srcV == null)
          throw new IOException(err);
      if (srcV.size() <= 0)
          throw new IOException(err);
      String dstDir = getDstDir(r);
      if (dstDir == null)
          return;
      copyToDisk(srcV, dstDir);
      copyToDisk(getReadmeFn(r), dstDir);
      env.log("Copied " + r.getName() + " to " + dstDir);
  }
    // Copy microcode files from CD to local system for all microcode
    // referenced by 'v'.
  public static void copyAll(Vector v) {
    env.log("\nCopying recommended files to local disk.");
      abortCopy = false;
      for (int i = 0; i < v.size(); i++) {
          Device d = (Device) v.elementAt(i);
          // Devices that need no update are skipped.
          if (d.getUpdateAction() == Version.UPD_NO)
              continue;
          Microcode r = d.getMicrocode();
          if (r == null) {
              if (debug)
                  env.warn("no microcode for device(s) '" + d.deviceId + "'");
              continue;
          }
          try {
              copyToDisk(r);
          } catch (IOException e) {
              env.err("Error copying " + d.getMicrocode().get("DESC") +
                    " to disk:\n" + e.getMessage());
          }
          if (abortCopy) {
              env.log("Copy All aborted.");
              return;
          }
      }
    env.log("Copy All Recommended finished");
  }
  /**
   * Every failure reaches the caller as an IOException whose prefix names the stage: reading,
   * parsing or analyzing.
   */
  public static MDS processMDS(String surveyFn) throws IOException {
      if (surveyFn == null)
          throw new IOException("null survey file from " + "invscout");
      env.log("Analyzing survey file '" + surveyFn + "'");
      getCdCatalog();
      PushBackBuffRdr sin = null;
      try {
          sin = new PushBackBuffRdr(new FileReader(surveyFn));
      } catch (Exception e) {
          throw new IOException("can't read survey file '" + surveyFn +
                                "':\n" + e.toString());
      }
      // Use the catalog read from the CD as the current catalog:
      Catalog.setCurrCatalog(catalog);
      MDS mds = new MDS();
      try {
      // Use MDT facilities to do parsing and analysis work:
      mds.parse(sin);
      } catch (ParseException e) {
        throw new IOException("MDS parse error : " + e.getMessage());
      } catch (IOException e) {
        throw new IOException("MDS file error : " + e.getMessage());
      } catch (Exception e) {
        e.printStackTrace();
        throw new IOException("MDS parse exception : " + e.toString());
      } finally {
        // The reader is closed whether or not parsing succeeds.
        close(sin);
      }
      Vector hosts = mds.getHosts();
      for (int i = 0; i < hosts.size(); i++) {
        Host h = (Host) hosts.elementAt(i);
        // Before analysis, each host's instDbVer is set to the newest LDB version on the CD;
        // getLtLdbVer is queried once per host.
        h.instDbVer = getLtLdbVer();
      }
      try {
          mds.analyze();
      } catch (IOException e) {
          throw new IOException("MDS analyze error : " + e.getMessage());
      }
      return mds;
  }
  /**
   * Errors on close are ignored, so they cannot replace an exception already being thrown.
   */
  private static void close(PushBackBuffRdr f) {
    try {
      if (f != null)
        f.close();
    } catch (IOException closee) {}
  }
}
