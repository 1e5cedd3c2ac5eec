package zenrelio.mds.cd;

import zenrelio.mds.Host;
import zenrelio.mds.InvUtil;
import zenrelio.mds.MDS;
import zenrelio.mds.Microcode;

import com.ibm.esup.pseries.utility.Files;
import com.ibm.esup.pseries.utility.IBMDate;
import com.ibm.esup.pseries.utility.Strings;
import com.ibm.esup.pseries.utility.awt.StackLayout;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class MdtPanel extends JPanel
    implements ActionListener, HyperlinkListener, WindowListener, ItemListener, Env {

    /**
     * The current build (formatted date).
     */
    public static final String BUILD = "2005.1.28";

    /**
     * Once cleared, by a failed catalog read, this stays false, and setButtons keeps the survey
     * button disabled in every idle state.
     */
    private boolean enableSurvey = true;

    private boolean enableIsUpd = true;

    // States of the GUI.  These indicate which step in the microcode survey
    // process is currently up to date.  The GUI is in one of these states when
    // no thread is executing.  The state determines which buttons are active
    // or inactive.
    // GUI is in this state when no threads are executing, and no actions have
    // yet been taken:
    private static final int INITIAL_STATE = 0;
    // GUI is in this state when no threads are executing, and invscout
    // has been updated:
    private static final int IS_UPDATED_STATE = 1;
    // GUI is in this state when no threads are executing, and a microcode
    // survey has been displayed:
    private static final int SURVEYED_STATE = 2;

    // The current state of the GUI:
    private int state = INITIAL_STATE;

    protected TextArea statusWin = null;
    private Button isUpdBtn, surveyBtn, clearBtn, quitBtn,
        helpBtn;
    private Label dateLbl;
    private Checkbox verboseChk = null;

    // Cursor shapes:
    private Cursor waitCurs = new Cursor(Cursor.WAIT_CURSOR);
    protected Cursor defCurs = new Cursor(Cursor.DEFAULT_CURSOR);

    // Titles of some of the windows:
    private static final String SURVEY_TITLE =
        "Microcode Survey Report";
    private static final String HELP_TITLE = "MDS Help";

    // UI fonts:
    private Font bold12, bold14, plain14;

    /**
     * This is non-null only while a survey is running; setButtons chooses the busy or idle look
     * from it.
     */
    protected SurveyThread surveyThread = null;

    // This is true if the user did an operation to abort the thread before it
    // was in the middle of an invscout call. The results of a thread that is no
    // longer surveyThread are ignored:
    protected boolean abort = false;

    MDS mds = null;

    // Active microcode objects
    Vector usedMicrocodesVec = null;

    /**
     * This is non-null only while doSurvey is writing the report.
     */
    PrintWriter wrt = null;

    private static Color
        ibmBlue = new Color(0x6699),
        eggshell = new Color(0xf0f0e6);

    private Frame parent = null;
    /**
     * Dialogs are centered over this frame. It is null until init runs.
     */
    private Frame currentFrame = parent;
    /**
     * Maps window title to the JEditorPane of each open report or help window.
     */
    private Map paneMap = new Hashtable(16);

    /**
     * This is used for JUnit debugging.  It indicates that the UI is being
     * bypassed, and that, instead, the given MUP path is to be used as input.
     * Note that, by setting this non-null, the tool does not run invscout.
     */
    private static String testMup = null;

    /**
     * Constructor.
     * @param testMup if non-null, indicates that the UI is being bypassed, and
     * that, instead, the given MUP path is to be used as input.
     */
    public MdtPanel(String testMup) {
        // build() must run first because init and every handler use the components it creates,
        // such as statusWin, verboseChk, dateLbl and isUpdBtn.
        build();
        // testMup is static, so the value passed to the most recently constructed panel is used by
        // every panel's doSurvey. When it is non-null, invscout is not run.
        this.testMup = testMup;
    }

    /**
     * Initialize: get microcode catalog date, validate user, etc.
     * @param parent the parent Frame
     */
    public void init(JFrame parent) {
        putStatus("CD Home: " + Common.cdHome);

        // Use the internal flag to suppress debugging output:
        Common.debug = false;

        this.parent = parent;
        // currentFrame must be set before the validation below, because promptYN places its dialog
        // over it.
        currentFrame = this.parent;

        // Reflect the current verbose setting in the checkbox:
        verboseChk.setState(Common.verbose);

        // Do user validation:
        try {
            Common.getProperties(this);
            boolean cdIsVersion = Common.checkIsVersion();
            if (cdIsVersion) {
                // When checkIsVersion() returns true, enableIsUpd stays false, so setButtons never
                // enables the update button again.
                enableIsUpd = false;
                isUpdBtn.setEnabled(enableIsUpd);
            }

            // Check for valid user:
            if (!Common.checkPriv(System.getProperty("user.name", ""))) {
                boolean res = promptYN("Do you wish to continue (y/n) ? ",
                                       "MDT");
                // Declining continues nowhere; the tool exits with status 0.
                if (!res) System.exit(0);
            }
        } catch(Exception ex) {
            // Any failure while loading properties or checking the user ends the tool through
            // fatalErr with exit status 4.
            fatalErr(ex.toString());
            return;
        }

        // Set the documentation url used in the report:
        InvUtil.getProperties().put("url.mdsfiles",
            "file:" + Files.catUnixPaths(Common.cdHome, "lib/html/"));

        Date cDate = null;
        try {
            cDate = Common.getCatalogDate();
            dateLbl.setText("CD microcode catalog : " +
                            IBMDate.toYMD(cDate));
        } catch(IOException ex) {
            err("Invalid CD: no date in microcode catalog file:\n" +
                ex.getMessage() + "\n" +
                "Please insert a current disk and restart the browser."
                );
            // Without a catalog date, both actions stay disabled for the whole session, and the
            // label keeps its "0000-00-00" placeholder.
            enableSurvey = false;
            enableIsUpd = false;
            isUpdBtn.setEnabled(false);
            surveyBtn.setEnabled(enableSurvey);
        }
    }

    /**
     * Build-up the UI.
     */
    private void build() {

        bold12 = new Font("Arial", Font.BOLD, 12);
        bold14 = new Font("Arial", Font.BOLD, 14);
        plain14 = new Font("Arial", Font.PLAIN, 14);

        setBackground(eggshell);
        Panel pnl = new Panel();
        pnl.setBackground(eggshell);
        pnl.setLayout(new StackLayout());
        pnl.setFont(new Font("Arial", Font.PLAIN, 12));

        // Top row of toolbar buttons:
        Panel toolBar = new Panel();
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT));
        verboseChk = new Checkbox("Verbose");
        verboseChk.addItemListener(this);
        toolBar.add(verboseChk);
        dateLbl = new Label(" CD microcode catalog : 0000-00-00 ");
        dateLbl.setFont(bold14);
        Panel dateInv = new Panel(new FlowLayout(FlowLayout.CENTER));
        dateInv.add(dateLbl);
        Panel helpInv = new Panel(new FlowLayout(FlowLayout.RIGHT));
        helpBtn = new Button("Help");
        helpBtn.setFont(bold12);
        helpBtn.addActionListener(this);
        helpInv.add(helpBtn);

        pnl.add(panelLCR(toolBar, dateInv, helpInv));

        // Status window:
        Panel statP = new Panel();
        statP.setBackground(ibmBlue);
        statusWin = new TextArea("", 24, 80, TextArea.SCROLLBARS_BOTH);
        statusWin.setEditable(false);
        statusWin.setFont(plain14);
        statusWin.setBackground(Color.white);
        statusWin.setForeground(Color.black);
        statP.add(statusWin);
        pnl.add(statP);

        // Bottom line of buttons:
        Panel toolBar_l = new Panel();
        toolBar_l.setLayout(new FlowLayout(FlowLayout.LEFT));
        clearBtn = new Button(" Clear ");
        clearBtn.setFont(bold12);
        clearBtn.addActionListener(this);
        toolBar_l.add(clearBtn);

        Panel toolBar_c = new Panel();
        toolBar_c.setLayout(new FlowLayout(FlowLayout.CENTER));
        isUpdBtn = new Button(" Update Invscout ");
        isUpdBtn.setFont(bold12);
        isUpdBtn.setBackground(Color.white);
        isUpdBtn.setForeground(Color.black);
        isUpdBtn.addActionListener(this);
        toolBar_c.add(isUpdBtn);

        surveyBtn = new Button(" Do Survey ");
        surveyBtn.setFont(bold12);
        surveyBtn.setBackground(Color.white);
        surveyBtn.setForeground(Color.black);
        surveyBtn.addActionListener(this);
        toolBar_c.add(surveyBtn);

        Panel toolBar_r = new Panel();
        toolBar_r.setLayout(new FlowLayout(FlowLayout.RIGHT));
        quitBtn = new Button(" Quit ");
        quitBtn.setFont(bold12);
        quitBtn.setBackground(Color.white);
        quitBtn.setForeground(Color.black);
        quitBtn.addActionListener(this);
        toolBar_r.add(quitBtn);
        pnl.add(panelLCR(toolBar_l, toolBar_c, toolBar_r));

        add(pnl);

        // surveyThread is still null here, so the survey button's label becomes " Run Survey ".
        setButtons();
    }

    /**
     * Create a panel of left, center, and right.
     *
     * @param left the component to become "West".
     * @param center the component to become "Center".
     * @param right the component to become "East".
     * @return the panel created.
     */
    private static Panel panelLCR(Component left, Component center,
                                  Component right) {

        Panel row = new Panel(new BorderLayout());
        row.add(left, BorderLayout.WEST);
        row.add(center, BorderLayout.CENTER);
        row.add(right, BorderLayout.EAST);
        return row;
    }

    /**
     * This outputs a status line to the status window. This is synchronized,
     * allowing multiple threads to insert lines, although no guarantee is made
     * as to which thread goes first.
     *
     * @param cffl if true, force to a new line if not on a new line.
     * @param msg the message to be displayed.
     */
    public synchronized void putStatus(boolean cffl, String msg) {
        // Don't display null messages:
        if (msg == null) return;
        // Force the message to start on a new line in the status panel if the
        // status panel's terminal character was not a new line:
        if (cffl) {
            // An empty window does not end in "\n", so the very first message is preceded by a
            // newline.
            if (!statusWin.getText().endsWith("\n")) {
                statusWin.append("\n");
            }
        }
        statusWin.append(msg);
        // Guarantee that the message is scrolled into view:
        int ioff = statusWin.getText().length();
        statusWin.setCaretPosition(ioff);
    }

    /**
     * This outputs a status line to the status window.  It uses the
     * synchronized putStatus routine.  This always forces to a new
     * line.
     *
     * @param msg the message to be displayed.
     */
    public void putStatus(String msg) {
        // Always cffl:
        putStatus(true, msg);
    }

    // Use to display an arbitrary message box:
    public void msgBox(String msg, String title) {
        Notification dlg = null;
        if (title == null )
            dlg = new Notification(currentFrame, msg, false, plain14);
        else
            dlg = new Notification(currentFrame, msg, title, false, plain14);
        centerWindow(currentFrame, dlg);

        dlg.setVisible(true);
    }

    public void msgBox(String msg) {
        msgBox(msg, null);
    }

    public void putStatBox(String msg) {
        msgBox(msg);
    }

    /**
     * Handle the update of invscout from the CD to the local disk.
     */
    private void doIsUpdate() {
        String msg = null;
        // Execute the copy.  Note that no output is generated:
        try {
            // On failure, state is unchanged and the buttons keep their current enablement. An
            // IOException goes through err, which also writes to the report if one is being built;
            // other exceptions go straight to a message box.
            Common.copyInvscout();
        } catch(IOException ex) {
            // Usually caused by permission errors:
            msg = "Error: " + ex.getMessage();
            putStatus(msg);
            err(Common.failMsg + "\n" + msg);
            return;
        } catch(Exception exc) {
            // Any other failure:
            msg = "Error: " + exc.toString();
            putStatus(msg);
            msgBox(Common.failMsg + "\n" + msg);
            return;
        }
        putStatBox(
            "You must now use SMIT or installp to install the invscout software.");

        // Change the state, and, hence, the enablement state of buttons:
        state = IS_UPDATED_STATE;
        setButtons();
    }

    /**
     * Handle the generation of a microcode survey.
     *
     * @exception Exception if an inappropriate exception occurs.
     */
    protected void doSurvey() throws Exception {
        // If we are testing, use the given mup, otherwise run invscout:
        String mupFile;
        if (testMup == null) {
        	mupFile = Common.runIS();
        } else {
        	mupFile = testMup;
        }
        if (Common.debug) System.err.println("syrvey done, mup file is '" + mupFile + "'");

        // A stop request nulls surveyThread, and a new run replaces it, while invscout or the
        // analysis is running. These checks between stages drop the results of such a stale run,
        // and state stays unchanged so no report is shown. mds and usedMicrocodesVec may still
        // have been replaced before the second check.
        if (surveyThread != Thread.currentThread()) return;

        // Generate microcode report
        mds = Common.processMDS(mupFile);
        if (Common.debug) System.err.println("Analysis done.");
        usedMicrocodesVec = mds.getMicrocodes();

        if (surveyThread != Thread.currentThread()) return;

        // Generate microcode survey report:
        StringWriter wrtB = new StringWriter();
        // While wrt is non-null, log, warn and err also write their messages into the report HTML,
        // and warn and err show no message box. It must be reset to null once display finishes, or
        // later errors would go to a closed writer and never reach a dialog.
        wrt = new PrintWriter(wrtB);
        try {
            display(wrt, mds);
        } finally {
            wrt.close();
            wrt = null;
        }

        String html = wrtB.toString();

        JEditorPane pane = getPane(SURVEY_TITLE);
        try {
            show(pane, html);
        } catch(IOException ex) {
            err("Can't display report:\n" + ex.getMessage());
            return;
        }
        // Change the state, and, hence, the enablement state of buttons:
        state = SURVEYED_STATE;
    }

    /**
     * Display the MDT report.
     *
     * @param wrt the file writer used to write html.
     * @param mds survey object
     */
    private void display(PrintWriter wrt,
                         MDS mds) {

        // Build the html text:
        InvUtil.printHtmlHead(wrt, "Microcode Discovery Service - Results",
                              false);

        // Title:
        wrt.print("<TABLE border=0 width='100%'>");
        wrt.print("<TR>");
        wrt.print("<TH><font size='+2' color=white>");
        wrt.print("<b>Microcode Discovery Service - Report</b></font></th>");
        wrt.print("</TR></TABLE><br>\n");

        // General info:
        Vector hostsV = mds.getHosts();
        mds.displayGenInfo(wrt, hostsV);

        // Only hosts with status 0 count as good and have their warnings listed. With no good
        // hosts, the package table and the copy link are left out.
        int nGoodHosts = 0;
        for (int i = 0; i < hostsV.size(); i++) {
            Host curHost = (Host)hostsV.elementAt(i);
            // Report on any warnings:
            if (curHost.getStatus() == Host.RC_OK) {
                curHost.genWarningMsgs(wrt);
                nGoodHosts++;
            }

        }

        if (nGoodHosts > 0) {
            wrt.println("<hr>");
            // Display Package vs. Level table:
            mds.displayPkgView(wrt, nGoodHosts, mds.getMicrocodes());
            wrt.println("<p>");

            // Display Instructions for Copying All Current Files to Disk:
            wrt.println("To copy microcode files for a single device to your local disk, click the link under 'Latest Available'.<br>");
            String msg = "Copy All Recommended Files to Local Disk";
            wrt.println("<center>");
            wrt.println("<table style='border: 4px outset; border-spacing: 0'>");
            wrt.println("<tr><td style='padding: 5;'>");
            // hyperlinkUpdate handles this href through its description, which copies files for
            // all devices.
            wrt.println("<A href='copy:all'>" + msg + "</a>");
            wrt.println("</td></tr></table>");
            wrt.println("</center>");
        }

        InvUtil.prnHtmlTail(wrt);
    }

    /**
     * Handle the invscout thread as well as the busy cursor.
     */
    private static class SurveyThread extends Thread {
        private final MdtPanel panel;

        private SurveyThread(MdtPanel panel) {
            this.panel = panel;
        }

        /**
         * Start the thread execution.
         */
        public void run() {
            try {
                panel.doSurvey();
            } catch(IOException ex) {
                // Once the user has stopped the survey, a failure is reported only as a status
                // line, not as an error dialog.
                if (panel.surveyThread != this) {
                    panel.putStatus("Invscout aborted.");
                    return;
                }
                String msg = "Error: " + ex.toString();
                panel.putStatus(msg);
                panel.err(Common.failMsg + "\n" + msg);
            } catch(Exception ex) {
                if (panel.surveyThread != this) {
                    panel.putStatus("Invscout aborted.");
                    return;
                }
                String msg = "Error: " + ex.toString();
                panel.putStatus(msg);
                panel.err(Common.failMsg + "\n" + msg);
            } finally {
                // This runs on success and on error, so the buttons and cursors return to the
                // idle look. After a stop, actionPerformed already did so, and a newer run that
                // replaced surveyThread keeps its busy look.
                if (panel.surveyThread == this) {
                    panel.surveyThread = null;
                    panel.setButtons();
                    panel.setCursor(panel.defCurs);
                    panel.statusWin.setCursor(panel.defCurs);
                }
            }
        }
    }

    /**
     * Display a URL in the given JEditorPane.  The URL is assumed to reference
     * an html resource.
     *
     * @param pane a text component able to display html.
     * @param url a url referencing an html resource.
     * @exception IOException if an I/O exception occurs.
     */
    public boolean show(JEditorPane pane, URL url) throws IOException {
        if (pane == null) return false;
        // The pane must already sit in a JFrame, as getPane ensures. It returns false, after a
        // message box, when the page cannot be loaded.
        JFrame enclosingFrame = getEnclosingFrame(pane);
        String tag = enclosingFrame.getTitle();
        if (tag == null) tag = "";

        if (Common.debug) System.err.println("show[URL] (" + tag +
                                             ", " + url + ") begin:");

        try {
            pane.setPage(url);
        } catch (IOException ex) {
            msgBox("Can't access URL:\n" + url);
            return false;
        }

        // The frame is packed and shown only here; getPane never makes it visible.
        // setState(NORMAL) restores an iconified window before it is brought to the front.
        enclosingFrame.pack();
        enclosingFrame.setState(Frame.NORMAL);
        enclosingFrame.show();
        enclosingFrame.toFront();

        if (Common.debug) System.err.println("nWindows=" + paneMap.size());
        return true;
    }

    /**
     * Display a String containing html text in the given JEditorPane.
     * @param pane a text component able to display HTML
     * @param html a String containing HTML text
     * @exception IOException if an I/O exception occurs.
     */
    public void show(JEditorPane pane, String html) throws IOException {
        if (Common.debug) System.err.println("show[String] (<paneNm>, String) begin:");

        String title = getEnclosingFrame(pane).getTitle();

        // A new temporary file, named from the window title with spaces changed to underscores,
        // is made on each call. Example: "Microcode Survey Report" becomes
        // /tmp/Microcode_Survey_Report1234.html.
        File tmp = File.createTempFile(title.replace(' ', '_'), ".html");
        tmp.deleteOnExit();
        String fn = tmp.getPath();
        Files.toFile(fn, html);
        if (Common.debug) System.err.println("wrote HTML to " + fn);
        show(pane, new URL("file:" + fn));
    }

    public static void centerOnScreen(Frame frame) {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        int screenHeight = screenSize.height;
        int screenWidth = screenSize.width;

        Dimension windowSize = frame.getSize();
        // Example: on a 1280x1024 screen, an 800x600 frame is placed at (240, 212).
        frame.setLocation((screenWidth - windowSize.width) / 2, (screenHeight - windowSize.height) / 2);
    }

    /**
     * Set the buttons on toolbar per the current state.
     */
    protected void setButtons() {
        // Case of *not* currently surveying:
        if (surveyThread == null) {
            // Make sure survey button is in default state:
            surveyBtn.setLabel(" Run Survey ");
            surveyBtn.setBackground(Color.white);
            surveyBtn.setForeground(Color.black);
            clearBtn.setEnabled(true);
            helpBtn.setEnabled(true);
            // All three idle states enable the same buttons; only enableIsUpd and enableSurvey
            // decide. During a survey the survey button stays enabled because it acts as the stop
            // control.
            switch(state) {
            case INITIAL_STATE:
                isUpdBtn.setEnabled(enableIsUpd);
                surveyBtn.setEnabled(enableSurvey);
                break;
            case IS_UPDATED_STATE:
                isUpdBtn.setEnabled(enableIsUpd);
                surveyBtn.setEnabled(enableSurvey);
                break;
            case SURVEYED_STATE:
                isUpdBtn.setEnabled(enableIsUpd);
                surveyBtn.setEnabled(enableSurvey);
                break;
            }
        // Case of currently surveying:
        } else {
            surveyBtn.setLabel(" Stop Survey ");
            surveyBtn.setBackground(Color.black);
            surveyBtn.setForeground(Color.white);
            clearBtn.setEnabled(false);
            isUpdBtn.setEnabled(false);
            // Survey button must be active so users can cancel:
            surveyBtn.setEnabled(true);
        }
    }

    /**
     * Handle button clicks.
     */
    public void actionPerformed(ActionEvent e) {
        // Dialogs are owned by the main window again, because hyperlinkUpdate may have pointed
        // currentFrame at a report window. The verbose flag is re-read and Common is reset on
        // every click, including Quit and Clear.
        currentFrame = parent;
        Common.verbose = verboseChk.getState();
        Common.reset();

        if (e.getSource() == isUpdBtn) {
            doIsUpdate();
        } else if (e.getSource() == surveyBtn) {
            if (surveyThread != null) {
                // surveyThread is nulled at once, so the UI goes idle without waiting for the
                // thread to end, and the worker, no longer surveyThread, drops its results.
                abort = true;
                Common.abort();
                // When a thread is aborted, put the buttons, etc. back to the
                // "Execute" conditions:
                surveyThread = null;
                // Clean up the buttons and cursors:
                setButtons();
                setCursor(defCurs);
                statusWin.setCursor(defCurs);
            } else {
                // surveyThread is assigned before setButtons so the survey button switches to
                // "Stop Survey".
                abort = false;
                surveyThread = new SurveyThread(this);
                // Change the buttons and cursors to the "busy" state:
                setButtons();
                setCursor(waitCurs);
                statusWin.setCursor(waitCurs);
                // Set the priority low, allowing other buttons to be active:
                surveyThread.setPriority(Thread.MIN_PRIORITY);
                surveyThread.start();
            }
        }else if (e.getSource() == quitBtn) {
            System.exit(0);
        }else if (e.getSource() == clearBtn) {
            statusWin.setText("");
        }else if (e.getSource() == helpBtn) {
            String url = "file:" + Common.cdHome + "/README.html";
            setCursor(waitCurs);
            statusWin.setCursor(waitCurs);
            try {
            	URL urlObj = new URL(url);
                show(getPane(HELP_TITLE), urlObj);
            } catch(Exception ex) {
                err("Can't load URL " + url + " :\n" + ex.toString());
            }
            // The cursor is reset whether or not the help page loaded.
            setCursor(defCurs);
            statusWin.setCursor(defCurs);
        } else {
            System.err.println("unknown action: " + e.toString());
        }
    }

    /**
     * Center the given Window over the given component.
     *
     * @param comp the component to be centered over.
     * @param w the window to be placed.
     */
    public static void centerWindow(Component comp, Window w) {
        // Errors are handled by returning without placing the window:
        if (comp == null) return;
        // This returns without moving the window when comp is null or hidden. Example: comp at
        // (100,100) sized 800x600 and a 300x200 window give (350, 300).
        if (!comp.isVisible()) return;
        Point compLoc = comp.getLocationOnScreen();
        Dimension compDim = comp.getSize();
        Dimension winDim = w.getSize();
        w.setLocation(compLoc.x + compDim.width / 2 - winDim.width / 2,
                      compLoc.y + compDim.height / 2 - winDim.height / 2);
    }

    /**
     * Get the JFrame ultimately enclosing the given Component.
     */
    public static JFrame getEnclosingFrame(Component comp) {
        // This walks up the parent chain and returns null when no JFrame encloses comp.
        if (comp == null)
            return null;
        if (comp instanceof JFrame)
            return (JFrame) comp;
        return getEnclosingFrame(comp.getParent());
    }

    /**
     * Get the microcode object with the given name.
     * @param name the name of the microcode to be retrieved.
     * @return a microcode object, or null if none exists with the given name.
     */
    private Microcode getMicrocode(String name) {
        // This needs usedMicrocodesVec set by a finished doSurvey and a non-null name. The first
        // microcode with a matching name is returned.
        for (int i = 0; i < usedMicrocodesVec.size(); i++) {
            Microcode code =
                (Microcode)usedMicrocodesVec.elementAt(i);
            if (name.equals(code.getName()))
                return code;
        }
        return null;
    }

    /**
     * Copy microcode files, associated with the given microcode name, to the
     * local disk.  If the name is "all", copy the files for all devices.
     * @param name the name of the microcode to be copied, or "all".
     */
    private void copyMicrocode(String name) {
        if (Common.debug) System.err.println("copyMicrocode (" + name + ")");
        if (name == null) return;

        try {
            // The user wants to copy all current microcode files to disk:
            if (name.equals("all")) {
                // "all" copies files for every device of the last survey. Failures are written
                // only to stderr and the status window, with no dialog.
                Common.copyAll(mds.getDevices());
                return;
            }

            Microcode mcode = getMicrocode(name);
            if (mcode == null) return;
            Common.copyToDisk(mcode);
        } catch(Exception ex) {
            ex.printStackTrace();
            String msg = "Error: " + ex.toString();
            putStatus(msg);
        }
    }

    private void fatalErr(String msg) {
        System.err.println("Fatal error:");
        System.err.println(msg);
        System.exit(4);
    }

    public void log(String msg) {
        putStatus(msg);
        if (wrt == null) return;
        // In the report, embedded newlines become "<br>" and each message ends with one.
        wrt.println(Strings.replace(msg, "\n", "<br>") + "<br>");
    }

    public void warn(String msgOriginal) {
        String msg = "WARNING: " + msgOriginal;
        log(msg);
        if (wrt != null) return;
        msgBox(msgOriginal, "Warning");
    }

    public void err(String msgOriginal) {
        String msg = "ERROR: " + msgOriginal;
        log(msg);
        if (wrt != null) return;
        msgBox(msgOriginal, "Error");
    }

    public String promptForDst(String dstDir, String fileNm, String msg)
        throws IOException {

        putStatBox(msg +
            "\n\n" +
            "Click 'OK' to proceed.");
        JFileChooser fChooser = new JFileChooser();
        fChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fChooser.setDialogTitle("Choose Destination Directory");
        File curDir = new File("/tmp");
        fChooser.setCurrentDirectory(curDir);
        fChooser.setApproveButtonToolTipText("Click here after selecting or creating a directory.");
        int returnValue = fChooser.showDialog(currentFrame, "Destination Directory");
        // Cancel returns "", not null. Only directories can be chosen, and browsing starts in
        // /tmp.
        if (returnValue != JFileChooser.APPROVE_OPTION)
            return "";
        // Absolute filename:
        String fn = fChooser.getSelectedFile().toString();
        String dir = fChooser.getCurrentDirectory().toString();

        if (Common.debug) {
            System.err.println("dir='" + dir + "'");
            System.err.println("fn='" + fn + "'");
        }

        if (fn == null) return "";

        return fn;
    }

    public boolean promptYN(String ques, String title)
        throws IOException {

            Notification dlg = new Notification(currentFrame, ques, title, true, plain14);
            centerWindow(currentFrame, dlg);
            dlg.setVisible(true);

            // If the 'Y(es)' button was chosen, return 'true',
            // otherwise (even if 'N(o)' was chosen), return
            // 'false':
            if (dlg.lastAction == Notification.YES_ACTION) return true;
            return false;
    }

    /**
     * Handle hyperlink events (typically, documentation links within the
     * microcode reports).
     * @param hle the URL link event to be handled.
     */
    public void hyperlinkUpdate(HyperlinkEvent hle) {
        // Only clicks are handled; hover enter and exit events are ignored.
        if (hle.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
            return;

        if (Common.debug) {
            System.err.println();
            System.err.println("   url: " + hle.getURL());
            System.err.println(" descr: " + hle.getDescription());
        }

        JEditorPane source = (JEditorPane)hle.getSource();

        // Dialogs opened while handling this link, such as copy errors or the destination chooser,
        // are placed over the window that holds the link.
        currentFrame = getEnclosingFrame(source);
        String curTitle = currentFrame.getTitle();

        if (Common.debug) System.err.println("  pane: " + curTitle);

        if (curTitle == null) {
            System.err.println("Event from unknown window!");
            return;
        }

        URL url = hle.getURL();
        String desc = hle.getDescription();

        // Links such as 'copy:all' from display arrive with no URL. The text after the first ':'
        // is the microcode name, or "all". Example: "copy:all" gives "all".
        if (url == null) {
            if (!desc.startsWith("copy")) return;
            int ioff = desc.indexOf(":");
            if (ioff < 0) return;
            copyMicrocode(desc.substring(ioff + 1));
            return;
        }

        boolean f0 = url.toString().indexOf("#") >= 0;
        boolean f1 = url.toString().indexOf("invreport_help") >= 0;
        boolean f2 = url.toString().indexOf("y_packages") >= 0;

        try {
            if (curTitle.equals(HELP_TITLE)) {
                show(source, url);
            } else if(curTitle.equals(SURVEY_TITLE)) {
                // In the survey window, fragment links and links to the help or package pages open
                // in the help window. Every other link opens its own window, titled by the last
                // path segment.
                if (f0 || f1 || f2) {
                    show(getPane(HELP_TITLE), url);
                } else {
                    String nextTitle = urlToTitle(url.toString());
                    JEditorPane nextPane = getPane(nextTitle);
                    boolean res = show(nextPane, url);
                    // If loading fails, the title is removed from paneMap so the next click builds
                    // a new window instead of reusing the failed one.
                    if (!res) paneMap.remove(nextTitle);
                }
            } else {
                // If a fragment is requested, don't create a new window:
                if (f0) {
                    show(source, url);
                } else {
                    String nextTitle = urlToTitle(url.toString());
                    currentFrame.setTitle(nextTitle);
                    paneMap.remove(curTitle);
                    paneMap.put(nextTitle, source);
                    boolean res = show(source, url);
                    if (!res) paneMap.remove(nextTitle);
                }
            }
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }

    /**
     * Try to get or create a JEditorPane by the given name.  If one does not
     * exist, create it.
     * @param title the name of the editor pane to retrieve or create.
     * @return the editor pane found or created.
     */
    private JEditorPane getPane(String title) {

        // Look to see if a pane was previously created:
        JEditorPane pane = (JEditorPane)paneMap.get(title);
        if (pane != null) return pane;

        // Create a new pane:
        pane = new JEditorPane();
        pane.setEditable(false);
        pane.setBackground(Color.white);
        pane.setEditorKit(pane.
            getEditorKitForContentType("text/html"));

        // Panes are keyed by window title and reused while that window stays open. The window
        // listener removes the entry on close, so the next request builds a fresh window.
        paneMap.put(title, pane);
        pane.addHyperlinkListener(this);

        JScrollPane scrollPane = new JScrollPane(pane);
        scrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(800, 600));
        scrollPane.setMinimumSize(new Dimension(400, 350));

        JFrame frame = new JFrame();
        frame.setTitle(title);
        frame.setBackground(Color.gray);
        frame.getContentPane().add(scrollPane);
        // Closing the window removes its pane from the pane map:
        frame.addWindowListener(this);
        // Each kind of window opens at a fixed screen position: survey at (1000, 50), help at
        // (300, 400), others at (250, 0).
        if (title.equals(SURVEY_TITLE))
            frame.setLocation(1000, 50);
        else if (title.equals(HELP_TITLE))
            frame.setLocation(300, 400);
        else
            frame.setLocation(250, 0);

        return pane;
    }

    // Return title given URL:
    private String urlToTitle(String url) {
        if (url == null) return null;
        // Example: "file:/cd/lib/html/a.html" gives "a.html". With no '/', lastIndexOf returns -1,
        // so the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Forget the pane of a window being closed.
     * @param event the window event to be handled.
     */
    public void windowClosing(WindowEvent event) {
        Object obj = event.getSource();
        if (!(obj instanceof JFrame)) return;
        String title = ((JFrame)obj).getTitle();
        if (Common.debug) System.err.println("window closing: " + title);
        // The entry is removed under the frame's current title, which hyperlinkUpdate may have
        // changed.
        if (title != null) paneMap.remove(title);
        if (Common.debug) System.err.println("nWindows=" + paneMap.size());
    }

    public void windowOpened(WindowEvent event) { }
    public void windowClosed(WindowEvent event) { }
    public void windowIconified(WindowEvent event) { }
    public void windowDeiconified(WindowEvent event) { }
    public void windowActivated(WindowEvent event) { }
    public void windowDeactivated(WindowEvent event) { }


    /**
     * Update the checkboxes status fields per the checkboxes states.
     * The only checkbox possible in this GUI is the "Verbose".
     *
     * @param e the item event to be handled.
     * @see ItemListener
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() != verboseChk) return;
        Common.verbose = verboseChk.getState();
    }

}
