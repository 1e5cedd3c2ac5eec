/*
 * Starts the window mode once for all tests: start() copies the sample CD with MICDEST and AIXDEST
 * on a temp directory, sets Common.cdHome, starts a daemon that closes each showing Notification
 * and keeps its label text in shown, then builds MdtFrame and calls run(). Tests press buttons by
 * calling panel.actionPerformed on the event thread and wait for report or help windows by polling
 * frame titles and pane text. State is shared: report() runs the survey only while panel.mds is
 * null, so later tests reuse the first report.
 */
package zenrelio.mds.cd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window mode of the CD tool, as Mdt joins it: MdtFrame, then run(). As root, with the
 * stand-ins linked, on a display (xvfb-run). Message boxes are closed by the test and their text
 * kept in shown.
 */
public class MdtWindowTest {

    private static MdtPanel panel;
    private static File dst;
    /**
     * A Vector, since the closer thread adds while test threads read; its toString joins every
     * message seen, which tests search as one string.
     */
    private static final Vector shown = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        dst = Files.createTempDirectory("dst").toFile();
        File cd = MdtTextTest.copyCd("MICDEST=" + dst + "\nAIXDEST=" + dst + "\n");
        // a newer survey program on the CD, so that Update Invscout is offered
        Files.write(new File(cd, "invscout/invscout.rte.2.2.0.2.bff").toPath(), "sample\n".getBytes());
        // cdHome points at the writable copy before the frame is built.
        Common.cdHome = cd.getPath();
        Thread closer = new Thread() {
            public void run() {
                while (true) {
                    Window[] w = Window.getWindows();
                    for (int i = 0; i < w.length; i++) {
                        // The labels are read here, and dispose is posted with invokeLater so it
                        // runs on the event thread, not on this loop's thread.
                        if (w[i] instanceof Notification && w[i].isShowing()) {
                            shown.addElement(labels((Container) w[i]));
                            final Window d = w[i];
                            EventQueue.invokeLater(new Runnable() { public void run() { d.dispose(); } });
                        }
                    }
                    try { Thread.sleep(200); } catch (InterruptedException e) { return; }
                }
            }
        };
        // As a daemon the closer doesn't keep the JVM alive after the tests end; otherwise it
        // loops until interrupted.
        closer.setDaemon(true);
        closer.start();
        MdtFrame frame = new MdtFrame(null);
        frame.run();
        // The panel is taken as the first component of the content pane; tests then read its
        // fields mds, surveyThread and statusWin directly.
        panel = (MdtPanel) frame.getContentPane().getComponent(0);
    }

    private static String labels(Container c) {
        String s = "";
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            // A Label is not a Container in AWT, so at most one branch applies; nested labels are
            // collected depth first, one per line.
            if (cs[i] instanceof Label) s += ((Label) cs[i]).getText() + "\n";
            if (cs[i] instanceof Container) s += labels((Container) cs[i]);
        }
        return s;
    }

    private static Component find(Container c, String text) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            // Buttons match on the trimmed label exactly, as labels carry padding such as " Stop
            // Survey "; labels match on any substring, and the first match depth first wins.
            if (cs[i] instanceof Button && ((Button) cs[i]).getLabel().trim().equals(text)) return cs[i];
            if (cs[i] instanceof Label && ((Label) cs[i]).getText().indexOf(text) >= 0) return cs[i];
            if (cs[i] instanceof Container) {
                Component f = find((Container) cs[i], text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void click(String label) throws Exception {
        final Button b = (Button) find(panel, label);
        assertTrue(label, b.isEnabled());
        // invokeAndWait returns only after actionPerformed has run on the event thread, so
        // assertions after click see its direct effects.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                panel.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
            }
        });
    }

    /** The pane of the showing window with this title, once its text holds what is expected. */
    private static JEditorPane pane(String title, String expected) throws Exception {
        // Polls up to 300 times at 100 ms, about 30 s, since the window and its text may appear
        // after the triggering call returns.
        for (int n = 0; n < 300; n++) {
            Frame[] f = Frame.getFrames();
            for (int i = 0; i < f.length; i++) {
                if (f[i].isShowing() && title.equals(f[i].getTitle())) {
                    // This calls the Class overload of find; a frame with a matching title is
                    // taken to be a JFrame.
                    JEditorPane p = (JEditorPane) find(((JFrame) f[i]).getContentPane(), JEditorPane.class);
                    if (p != null && p.getText().indexOf(expected) >= 0) return p;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window '" + title + "' showing '" + expected + "'");
    }

    private static Component find(Container c, Class type) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (type.isInstance(cs[i])) return cs[i];
            if (cs[i] instanceof Container) {
                Component f = find((Container) cs[i], type);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static JEditorPane report() throws Exception {
        // The survey runs only once per JVM: panel.mds stays set afterwards, so later calls skip
        // the click and reuse the open report.
        if (panel.mds == null) {
            click("Run Survey");
            // Right after the click the button label reads " Stop Survey ", padding included.
            assertEquals(" Stop Survey ", ((Button) find(panel, "Stop Survey")).getLabel());
        }
        JEditorPane p = pane("Microcode Survey Report", "Copy All Recommended Files to Local Disk");
        while (panel.surveyThread != null) Thread.sleep(100);
        return p;
    }

    @Test
    public void dateLabelShowsCatalogDate() {
        assertEquals("CD microcode catalog : 2026-12-01",
                     ((Label) find(panel, "CD microcode catalog")).getText());
    }

    @Test
    public void runSurveyOpensReport() throws Exception {
        String html = report().getText();
        // (?s) lets . match newlines; each pattern needs device, installed level, copy link,
        // latest level and action in that order.
        assertTrue(html, html.matches("(?s).*ent0-1.*0\\.0\\.2\\.5.*copy:pci-ethernet-1410ff01.*0\\.0\\.2\\.8.*Update.*"));
        assertTrue(html, html.matches("(?s).*hdisk0.*43353048.*copy:disk-st318.*43353048.*None.*"));
        assertTrue(html, html.matches("(?s).*system.*SF240_320.*copy:9113-550-system.*SF240_320.*None.*"));
        assertTrue(html, html.contains("href=\"copy:all\""));
    }

    @Test
    public void copyLinksCopyPackages() throws Exception {
        JEditorPane p = report();
        // Copy links are not URLs, so the event gets a null URL and the href as its description.
        p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, null,
                                                 "copy:pci-ethernet-1410ff01"));
        assertTrue(new File(dst, "1410ff01.0028").exists());
        assertTrue(new File(dst, "1410ff01-boot.0028").exists());
        assertTrue(new File(dst, "1410ff01.html").exists());
        assertFalse(new File(dst, "st318.43353048").exists());
        // copy:all copies only the packages not yet present whose action recommends it, so the
        // disk package now appears.
        p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, null, "copy:all"));
        assertTrue(new File(dst, "st318.43353048").exists());
        assertTrue(new File(dst, "st318.txt").exists());
        // the firmware is current: not recommended
        assertFalse(new File(dst, "01SF240_320.bin").exists());
        assertTrue(panel.statusWin.getText().contains("Copy All Recommended finished"));
    }

    @Test
    public void readmeAndHelpLinksOpenWindows() throws Exception {
        JEditorPane p = report();
        // Links are built on the CD copy's path, matching what the report links to.
        String lib = "file:" + Common.cdHome;
        p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED,
            new URL(lib + "/microcode/1410ff01/1410ff01.html")));
        pane("1410ff01.html", "Microcode level 0.0.2.8");
        p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED,
            new URL(lib + "/lib/html/invreport_help.html#need")));
        // getPage keeps the #need anchor of the fired URL.
        assertTrue(pane("MDS Help", "Suggested Action").getPage().toString().endsWith("invreport_help.html#need"));
    }

    @Test
    public void updateInvscoutCopiesInstallPackages() throws Exception {
        // The downlevel message was shown at startup and kept by the closer thread, since the CD
        // copy holds a newer rte package.
        assertTrue(shown.toString(), shown.toString().contains("Your version of the Inventory Scout executable is downlevel."));
        // Removing the file first means its presence afterwards shows the click copied it.
        new File("/tmp/invs/invscout.rte.2.2.0.2.bff").delete();
        click("Update Invscout");
        assertTrue(new File("/tmp/invs/invscout.rte.2.2.0.2.bff").exists());
        assertTrue(new File("/tmp/invs/invscout.ldb.2.2.0.5.bff").exists());
        // The closing message after the copy is also captured in shown.
        assertTrue(shown.toString(), shown.toString().contains("You must now use SMIT or installp"));
    }

    @Test
    public void helpAndClear() throws Exception {
        click("Help");
        JEditorPane help = pane("MDS Help", "Survey and Copy Tool");
        assertTrue(help.getPage().toString().endsWith("/README.html"));
        // The status text is set directly so Clear has something to remove.
        panel.putStatus("some status");
        click("Clear");
        assertEquals("", panel.statusWin.getText());
    }
}
