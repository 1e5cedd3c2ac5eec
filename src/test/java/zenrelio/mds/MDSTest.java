/*
 * Drives the report library in-process as its caller does: setUp installs properties, an MdsEnv
 * and the current catalog before each test, then report() parses a survey, analyzes it and renders
 * HTML. url.mdsfiles and CDHOME are overridden to /cd, so links expected in the HTML start with
 * file:/cd. assertRow checks only the order of cells within one table row, not exact markup, so
 * attribute or spacing changes don't break it.
 */
package zenrelio.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import com.ibm.esup.pseries.utility.PushBackBuffRdr;

import zenrelio.mds.cd.MdsEnvCd;

/**
 * The report library as its caller joins it: properties, MdsEnv and current catalog set, then
 * parse, analyze and display.
 */
public class MDSTest {

    @Before
    public void setUp() throws Exception {
        Properties p = InvUtil.readPropertiesNoExit("cdrom/lib/invscout.prop");
        p.put("url.mdsfiles", "file:/cd/lib/html/");
        p.put("CDHOME", "/cd");
        // The property file from the CD tree is loaded first, then two keys are overridden before
        // the set is installed.
        InvUtil.setProperties(p);
        // The IsVersion object is built from the same properties and not kept.
        new IsVersion(p);
        InvUtil.setMdsEnv(new MdsEnvCd());
        // Each test gets a freshly read current catalog, so no test sees one set by an earlier
        // test.
        Catalog.setCurrCatalog(new Catalog(new File("cdrom/microcode/catalog.mic")));
    }

    /**
     * parse must return true or the test fails before analyze and display run; the HTML is read
     * back from the StringWriter under the PrintWriter.
     */
    private static String report(Reader in, String hostname) throws Exception {
        MDS mds = new MDS();
        assertTrue(mds.parse(new PushBackBuffRdr(in), hostname));
        mds.analyze();
        StringWriter sw = new StringWriter();
        mds.display(new PrintWriter(sw));
        return sw.toString();
    }

    /** Some table row holds the cells in this order. */
    private static void assertRow(String html, String... cells) {
        // Splitting on "<tr" gives one piece per row start plus the text before the first row; a
        // piece runs past its </tr> up to the next row.
        String[] rows = html.split("<tr");
        for (int i = 0; i < rows.length; i++) {
            int at = 0;
            // Each cell is searched from where the previous one was found, so cells must appear in
            // the given order; at turns -1 when one is missing, which ends the loop. Example:
            // cells "hdisk1", "Research" match a piece holding "hdisk1 ... Research" but not
            // "Research ... hdisk1".
            for (int j = 0; j < cells.length && at >= 0; j++) {
                at = rows[i].indexOf(cells[j], at);
            }
            // A non-negative at means this piece held every cell in order; with no cells given, at
            // stays 0 and the first piece matches.
            if (at >= 0) return;
        }
        throw new AssertionError("no row with " + java.util.Arrays.toString(cells) + " in:\n" + html);
    }

    @Test
    public void recordFormatReport() throws Exception {
        // The hostname argument is surveyhost, yet the header is expected to show aixhost1.
        String html = report(new FileReader("stubs/survey.mup"), "surveyhost");
        assertTrue(html.contains("Hostname: &nbsp;&nbsp;<b>aixhost1 </b>"));
        // host view: device, action, installed, latest
        assertRow(html, "ent0-1", "Update", "0.0.2.5", "0.0.2.8");
        assertRow(html, "hdisk0", "None", "43353048", "43353048");
        // hdisk1 has no installed level, rendered as &nbsp;, and its action is Research.
        assertRow(html, "hdisk1", "Research", "&nbsp;", "43353048");
        // microcode view: installed, latest with its copy link, action
        assertRow(html, "9113-550 System Firmware", "system", "SF240_320",
                  "<a href='copy:9113-550-system'>SF240_320</a>", "None");
        // The readme URL starts with file:/cd, the CDHOME set in setUp.
        assertRow(html, "ent0-1", "file:/cd/microcode/1410ff01/1410ff01.html", "0.0.2.5",
                  "<a href='copy:pci-ethernet-1410ff01'>0.0.2.8</a>", "Update");
    }

    @Test
    public void countPrefixedFormatReport() throws Exception {
        // The count-prefixed survey is parsed with no hostname; its hosts lpar1 to lpar5 each land
        // in one report section, checked below.
        String html = report(new FileReader("src/test/data/survey-v1.mup"), null);
        // two good hosts: index table and a view per package
        assertTrue(html.contains("View Results by AIX Image for:</b></td></tr>\n"
            + "<tr><td style='text-align: left'><a href='#lpar1'>lpar1</a></td></tr>\n"
            + "<tr><td style='text-align: left'><a href='#lpar2'>lpar2</a></td></tr>"));
        assertRow(html, "9113-550/10ABCDE", "system", "SF240_201", "Update");
        assertRow(html, "lpar1", "ent0", "0.0.2.5", "Update");
        assertRow(html, "lpar2", "hdisk0", "43353048", "None");
        assertTrue(html.contains("y_packages.html"));
        // survey program 1.2 is obsolete: downlevel host
        assertTrue(html.contains("downlevel from the lowest supported level.\n"));
        assertTrue(html.contains("<li>lpar3\n</ul>"));
        // OS level 6.1 is out of range: corrupted host
        assertTrue(html.contains("<li>lpar4</li>"));
        // failed host with its reason
        assertTrue(html.contains("<td>lpar5</td><td>Effective user ID is not 'root'</td>"));
    }

    @Test
    public void invalidLinesAreListed() throws Exception {
        // The lines are a DEV record before any OS record, an OS record, and a line lacking REC;
        // both faulty lines should show in the invalid-line list.
        String html = report(new StringReader("REC=\"DEV\" MTMS=\"9113-550_10ABCDE\" DEVNM=\"ent0\"\n"
            + "REC=\"OS\" MTMS=\"9113-550_10ABCDE\" PARID=\"0\" HOSTNAME=\"h1\"\n"
            + "MTMS=\"9113-550_10ABCDE\" PARID=\"0\" DEVNM=\"ent0\"\n"), null);
        assertTrue(html.contains("The following invalid lines were found"));
        // Quotes and apostrophes of listed lines are HTML-escaped as &quot; and &#39;, so the
        // expected text uses those forms.
        assertTrue(html.contains("no &#39;REC&#39; keyword:\n<br>MTMS=&quot;9113-550_10ABCDE&quot;"));
        // a first record without a host
        assertTrue(html.contains("missing &#39;PARID&#39; parameter:\n<br>REC=&quot;DEV&quot;"));
    }

    @Test
    public void emptySurveyGivesNoHosts() throws Exception {
        MDS mds = new MDS();
        // Input of only blank or white space lines makes the one-argument parse return false and
        // leaves no hosts.
        assertTrue(!mds.parse(new PushBackBuffRdr(new StringReader("\n  \n"))));
        assertEquals(0, mds.getHosts().size());
    }
}
