/*
 * Runs the CD tool in text mode as a child JVM, with menu answers on standard input and settings
 * such as INVSCOUT_LDB_LEVEL or INVSCOUT_SURVEY in the environment, then checks exit code and
 * printed output. mdt() always puts -x before the test's own options. Some tests write outside
 * temp space, to /var/adm/invscout and /tmp/invs, and clear those first with deleteTree. copyCd
 * makes a writable copy of the sample CD tree with extra property lines such as MICDEST, and
 * MdtWindowTest reuses it.
 */
package zenrelio.mds.cd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

import org.junit.Test;

import zenrelio.mds.RunJava;

/**
 * The text mode of the CD tool, run as its users do: as root, with the stand-ins linked and the
 * answers on standard input.
 */
public class MdtTextTest {

    private static final String MDT = "zenrelio.mds.cd.Mdt";

    private static RunJava mdt(String answers, String[] env, String... args) throws Exception {
        // The class name comes first and -x second, so RunJava passes no JVM options and the
        // tool's main gets -x followed by args.
        String[] all = new String[args.length + 2];
        all[0] = MDT;
        all[1] = "-x";
        System.arraycopy(args, 0, all, 2, args.length);
        return RunJava.run(answers, env, all);
    }

    /** A copy of the sample CD whose properties get the extra lines. */
    static File copyCd(String props) throws Exception {
        // Files.walk lists each directory before its contents, so every target directory exists
        // before files are copied into it; the first path is src itself, which maps onto dst, and
        // REPLACE_EXISTING lets that copy go over the empty directory just created.
        Path dst = Files.createTempDirectory("cd");
        Path src = new File("cdrom").toPath();
        try (Stream<Path> s = Files.walk(src)) {
            for (Iterator<Path> it = s.iterator(); it.hasNext(); ) {
                Path p = it.next();
                Files.copy(p, dst.resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The second argument true appends, so the copied property file keeps its lines and gets
        // props at its end.
        FileWriter w = new FileWriter(dst.resolve("lib/invscout.prop").toFile(), true);
        w.write(props);
        w.close();
        return dst.toFile();
    }

    /**
     * Children are deleted before their directory, since File.delete fails on a non-empty one;
     * listFiles gives null for a plain file or a missing path, which stops the recursion.
     */
    private static void deleteTree(File f) {
        File[] sub = f.listFiles();
        for (int i = 0; sub != null && i < sub.length; i++) deleteTree(sub[i]);
        f.delete();
    }

    @Test
    public void surveyThroughStandIn() throws Exception {
        // Removing the local tree first means the files checked below must have been created by
        // this run.
        deleteTree(new File("/var/adm/invscout"));
        // The answers L, an empty line and X are read in turn; INVSCOUT_LDB_LEVEL goes only into
        // the child's environment.
        RunJava r = mdt("L\n\nX\n", new String[] {"INVSCOUT_LDB_LEVEL=2.2.0.1"}, "-d", "cdrom");
        assertEquals(r.out, 0, r.rc);
        // The CD home is printed as an absolute path even though -d gave the relative cdrom.
        assertTrue(r.out, r.out.contains("CD Home: '" + new File("cdrom").getAbsolutePath() + "'"));
        assertTrue(r.out, r.out.contains("Microcode catalog date : 2026-12-01"));
        assertTrue(r.out, r.out.contains("Updating microcode catalog on local disk.\ncopied catalog.mic"));
        assertTrue(new File("/var/adm/invscout/microcode/catalog.mic").exists());
        assertTrue(r.out, r.out.contains("Updating Logic DB on local disk.\ncopied invs.ldb"));
        assertTrue(new File("/var/adm/invscout/invs.ldb").exists());
        assertTrue(r.out, r.out.contains("Analyzing survey file '/tmp/invscout.mup'"));
        assertTrue(r.out, r.out.contains(
            "Devices that Inventory Scout could not survey:\nhdisk1:  device busy, level not read"));
        // Two of the four devices checked below, ent0-1 and hdisk1, have an action other than
        // None.
        assertTrue(r.out, r.out.contains("There are 2 microcode packages which may be downlevel."));
        assertTrue(r.out, r.out.contains("  package : PCI Gigabit Ethernet Adapter (1410ff01) [pci-ethernet-1410ff01]\n"
            + "   readme : " + new File("cdrom").getAbsolutePath() + "/microcode/1410ff01/1410ff01.txt\n"
            + "   device : ent0-1\ninstalled : 0.0.2.5\n   latest : 0.0.2.8\n   action : Update"));
        assertTrue(r.out, r.out.contains("   device : system\ninstalled : SF240_320\n   latest : SF240_320\n   action : None"));
        assertTrue(r.out, r.out.contains("   device : hdisk0\ninstalled : 43353048\n   latest : 43353048\n   action : None"));
        // hdisk1's installed level is empty, so nothing follows the colon, and its action is
        // Research.
        assertTrue(r.out, r.out.contains("   device : hdisk1\ninstalled : \n   latest : 43353048\n   action : Research"));
    }

    @Test
    public void surveyFileOfEitherFormat() throws Exception {
        // INVSCOUT_SURVEY points at a missing path while -M names a survey file, so the run can
        // succeed only by reading the -M file.
        String[] noSurvey = {"INVSCOUT_SURVEY=/nonexistent/survey.mup"};
        RunJava r = mdt("L\n\nX\n", noSurvey, "-d", "cdrom", "-M", "stubs/survey.mup");
        assertEquals(r.out, 0, r.rc);
        // No survey run line appears when -M is given.
        assertFalse(r.out, r.out.contains("Running InvScout"));
        assertTrue(r.out, r.out.contains("   device : ent0-1\ninstalled : 0.0.2.5\n   latest : 0.0.2.8\n   action : Update"));

        // The same answers on the count-prefixed sample give the firmware Update, where the
        // record-format sample gives None.
        r = mdt("L\n\nX\n", noSurvey, "-d", "cdrom", "-M", "src/test/data/survey-v1.mup");
        assertEquals(r.out, 0, r.rc);
        assertTrue(r.out, r.out.contains("There are 2 microcode packages which may be downlevel."));
        assertTrue(r.out, r.out.contains("  package : 9113-550 System Firmware [9113-550-system]\n"
            + "   readme : " + new File("cdrom").getAbsolutePath() + "/microcode/9113-550-system/sf240.txt\n"
            + "   device : system\ninstalled : SF240_201\n   latest : SF240_320\n   action : Update"));
        assertTrue(r.out, r.out.contains("   device : ent0\ninstalled : 0.0.2.5\n   latest : 0.0.2.8\n   action : Update"));
        assertTrue(r.out, r.out.contains("   device : hdisk0\ninstalled : 43353048\n   latest : 43353048\n   action : None"));
    }

    @Test
    public void reviewViewsCopiesAndMoves() throws Exception {
        File dst = Files.createTempDirectory("mic").toFile();
        File cd = copyCd("MICDEST=" + dst + "\n");
        // The answers R, V, C, N, P, B and X are read in turn; the indexes below require their
        // outputs in that same order.
        RunJava r = mdt("R\nV\nC\nN\nP\nB\nX\n", null, "-d", cd.getPath());
        assertEquals(r.out, 0, r.rc);
        // Output before the out-of-date list is cut off, so the first searches start in the review
        // section.
        String out = r.out.substring(r.out.indexOf("The following microcode packages are out of date"));
        int view = out.indexOf("Microcode level 0.0.2.8\n\nCopy the files 1410ff01*.0028");
        int copy = out.indexOf("Copied pci-ethernet-1410ff01 to " + dst);
        // Each later search starts at the previous find, so an earlier printing of the same text
        // can't satisfy the order.
        int next = out.indexOf("   device : hdisk1", copy);
        int prev = out.indexOf("   device : ent0-1", next);
        int back = out.indexOf("There are 2 microcode packages which may be downlevel.", prev);
        // 0 < view also rejects -1, so a missing step fails as well as a misplaced one.
        assertTrue(out, 0 < view && view < copy && copy < next && next < prev && prev < back);
        assertTrue(new File(dst, "1410ff01.0028").exists());
        assertTrue(new File(dst, "1410ff01.txt").exists());
        // The run ends with the exit message after the final X.
        assertTrue(r.out.endsWith("Exit.\n"));
    }

    @Test
    public void copyAllAsksForAnotherDirectory() throws Exception {
        File file = File.createTempFile("notadir", "");
        File other = Files.createTempDirectory("mic").toFile();
        // MICDEST lies below an ordinary file, so its directory can't be created and the tool asks
        // for another.
        File cd = copyCd("MICDEST=" + file + "/mic\n");
        // the first package goes to the directory answered, the empty answer aborts the second
        RunJava r = mdt("C\n" + other + "\n\nX\n", null, "-d", cd.getPath());
        assertEquals(r.out, 0, r.rc);
        assertTrue(r.out, r.out.contains("can't create directory: " + file + "/mic\n"
            + "Please choose another destination directory for 'image' microcode files.\n"
            + "or <return> to abort copy ? "));
        // All four files of the first package reach the answered directory.
        String[] files = {"1410ff01.0028", "1410ff01-boot.0028", "1410ff01.html", "1410ff01.txt"};
        for (int i = 0; i < files.length; i++)
            assertTrue(files[i], new File(other, files[i]).exists());
        // The empty answer aborts the second package's copy and with it the whole Copy All, so
        // st318.43353048 is never copied.
        assertTrue(r.out, r.out.contains("Copy aborted.\nCopy All aborted."));
        assertFalse(new File(other, "st318.43353048").exists());
    }

    @Test
    public void olderSurveyProgramCopiesInstallPackages() throws Exception {
        deleteTree(new File("/tmp/invs"));
        RunJava r = mdt("y\n", new String[] {"INVSCOUT_LEVEL=2.2.0.0"}, "-d", "cdrom");
        assertEquals(r.out, 0, r.rc);
        assertTrue(r.out, r.out.contains("You should be running version 2.2.0.1."));
        assertTrue(new File("/tmp/invs/invscout.rte.2.2.0.1.bff").exists());
        assertTrue(new File("/tmp/invs/invscout.ldb.2.2.0.5.bff").exists());
        // The install notes are named by absolute path under the CD home.
        assertTrue(r.out, r.out.contains("in file : " + new File("cdrom").getAbsolutePath() + "/info/invs_install.txt"));
    }

    @Test
    public void userWithoutPrivilegeIsAsked() throws Exception {
        // -Duser.name=nobody is a JVM option, so it goes before the class name and mdt() can't be
        // used; answering n leaves the question as the last output.
        RunJava r = RunJava.run("n\n", null, "-Duser.name=nobody", MDT, "-x", "-d", "cdrom");
        assertEquals(r.out, 0, r.rc);
        assertTrue(r.out, r.out.contains("WARNING: You are not logged in as root"));
        assertTrue(r.out, r.out.endsWith("Do you wish to continue (y/n) ? "));
    }

    @Test
    public void endOfInputEndsQuestionAndMenu() throws Exception {
        // With empty stdin the question hits end of input, prints --- after the prompt and exits
        // 4.
        RunJava r = RunJava.run("", null, "-Duser.name=nobody", MDT, "-x", "-d", "cdrom");
        assertEquals(r.out, 4, r.rc);
        assertTrue(r.out, r.out.contains("Do you wish to continue (y/n) ? ---"));
        // The menu behaves the same, and the end of input exception appears in the output.
        r = mdt("", null, "-d", "cdrom", "-M", "stubs/survey.mup");
        assertEquals(r.out, 4, r.rc);
        assertTrue(r.out, r.out.contains("Enter choice : ---"));
        assertTrue(r.out, r.out.contains("java.io.IOException: end of input"));
    }

    @Test
    public void helpAndNonDetectableLists() throws Exception {
        // H and N each print a list before X ends the run.
        RunJava r = mdt("H\nN\nX\n", null, "-d", "cdrom", "-M", "stubs/survey.mup");
        assertEquals(r.out, 0, r.rc);
        assertTrue(r.out, r.out.contains("Suggested actions\n-----------------\nNone     :"));
        assertTrue(r.out, r.out.contains("Microcode packages that the survey cannot detect\n"));
    }

    @Test
    public void mistakesExit4() throws Exception {
        // An unknown option starts the usage text and exits 4.
        RunJava r = mdt("", null, "-z");
        assertEquals(4, r.rc);
        assertTrue(r.out, r.out.startsWith("Unknown option: -z\nusage:"));
        // -d with no value and -M followed by another option also exit 4.
        assertEquals(4, mdt("", null, "-d").rc);
        assertEquals(4, mdt("", null, "-M", "-v").rc);
        // An empty directory as CD home has no catalog, so it is rejected with exit 4.
        File empty = Files.createTempDirectory("nocd").toFile();
        r = mdt("", null, "-d", empty.getPath());
        assertEquals(4, r.rc);
        assertTrue(r.out, r.out.contains("ERROR: Invalid CD: no date in microcode catalog file:"));
    }
}
