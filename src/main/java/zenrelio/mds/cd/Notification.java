/*
 * A modal AWT dialog that shows a message, one label per non-blank line, above either an OK button
 * or Yes and No buttons. Because it is modal, showing it blocks the caller until the dialog is
 * disposed. actionPerformed sets returnInfo and lastAction from the pressed button and then
 * disposes the dialog, so the caller reads both fields afterwards. Closing the window through its
 * frame disposes it via WindowCloser and leaves both fields at their initial values.
 */
package zenrelio.mds.cd;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

/***************************************************************************
*
*  Class Notification  (modal dialog with "OK" or "Yes"/"No" buttons)
*
****************************************************************************
*
*/
public class Notification   extends    Dialog
			    implements ActionListener {

    /**
     * Stays false unless Yes is pressed; OK and closing the window leave it false.
     */
    public boolean returnInfo = false;

    /**
     * NULL_ACTION remains after OK or after closing the window, so it separates "no answer" from
     * an explicit No.
     */
    public static final int     NULL_ACTION = 0,
				NO_ACTION   = 1,
				YES_ACTION  = 2;

    public              int lastAction  = NULL_ACTION;

/*--------------------------------------------------------------------------*/
/*  contructor. "question" is the text to be displayed.                     */
/*  "yes_no"        determines which buttons are displayed,                 */
/*                  "true"  -> "Yes" and "No",                              */
/*                  "false" -> "OK"                                         */
/*  "font"          to be used for the question.                            */
/*--------------------------------------------------------------------------*/
public Notification(Frame    frame,
		    String   question,
		    boolean  yes_no,
		    Font     font) {

    // Uses "Notification" as the window title.
    this(frame, question, "Notification", yes_no, font);
}
public Notification(Frame    frame,
		    String   question,
		    String   title,
		    boolean  yes_no,
		    Font     font) {
/*--------------------------------------------------------------------------*/
    super(frame, title, true);
/*--------------------------------------------------------------------------*/
    GridBagLayout layout_mgr  = new GridBagLayout();
    // One constraints object is reused for every add. GridBagLayout copies the constraints when a
    // component is added, so changing them afterwards is harmless.
    GridBagConstraints gbc = new GridBagConstraints();

    addWindowListener( new WindowCloser() );
/*--------------------------------------------------------------------------*/
    Panel q_panel = new Panel();
    // The panel font applies to labels only when no font is passed.
    Font  q_font  = new Font("Arial", Font.PLAIN, 12);

    setForeground(Color.black);
    setBackground(Color.white);

    q_panel.setFont( q_font );
    q_panel.setBackground(Color.white);
    q_panel.setLayout( layout_mgr );
/*--------------------------------------------------------------------------*/
    StringTokenizer st = new StringTokenizer(question, "\n");
    while( st.hasMoreTokens() ) {
	String line = st.nextToken().trim();
	if( line.length() <= 0 )
	    continue;
	gbc.gridx       = 0;
	gbc.gridy       = GridBagConstraints.RELATIVE;
	gbc.gridwidth   = GridBagConstraints.REMAINDER;
	gbc.gridheight  = 1;
	gbc.insets.bottom = 0;
	gbc.insets.top    = 0;
	gbc.anchor      = GridBagConstraints.NORTHWEST;
	Component lab   = new Label( line );
	if( font != null )
	    lab.setFont( font );
	q_panel.add( lab , gbc );
    }
/*--------------------------------------------------------------------------*/
    Button ok_b     = new Button("OK");
    // All three buttons are built and wired, but only OK or Yes/No are added to the panel.
    ok_b.addActionListener(this);
    
    Button yes_b    = new Button("Yes");
    yes_b.addActionListener(this);
    
    Button no_b     = new Button("No");
    no_b.addActionListener(this);

    Container b_panel = new Panel();
    if( yes_no ) {
	b_panel.add( yes_b );
	b_panel.add( no_b );
    }
    else
	b_panel.add( ok_b );
    
    // The button panel takes the row after the last label and is centred.
    gbc.gridx       = 0;
    gbc.gridy       = GridBagConstraints.RELATIVE;
    gbc.gridheight  = 1;
    gbc.gridwidth   = GridBagConstraints.REMAINDER;
    gbc.anchor      = GridBagConstraints.CENTER;
    q_panel.add( b_panel , gbc );
/*--------------------------------------------------------------------------*/
    add( q_panel , BorderLayout.CENTER );
/*--------------------------------------------------------------------------*/
    pack();
}

/*--------------------------------------------------------------------------*/
/*  contructor. "question" is the text to be displayed.                     */
/*--------------------------------------------------------------------------*/
public Notification(Frame      frame,
		    String     question,
		    boolean    yes_no) {

    // With no font the labels inherit the panel's Arial 12.
    this(frame, question, yes_no, (Font) null);
}
/*--------------------------------------------------------------------------*/
public void actionPerformed(ActionEvent event) {

    // The action command defaults to the button label, so it matches the labels "OK", "Yes" and
    // "No".
    String  cmd = event.getActionCommand();

    if( "OK".equals(cmd) ) {
	// OK sets neither returnInfo nor lastAction.
	try{ dispose(); }
	catch( NullPointerException ex ) {}
    }

    else if( "Yes".equals(cmd) ) {
	returnInfo = true;
	lastAction = YES_ACTION;
	try{ dispose(); }
	catch( NullPointerException ex ) {}
    }
    else if( "No".equals(cmd) ) {
	returnInfo = false;
	lastAction = NO_ACTION;
	try{ dispose(); }
	catch( NullPointerException ex ) {}
    }
}
}
