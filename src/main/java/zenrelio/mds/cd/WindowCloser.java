/*
 * A window listener that, when the window system asks to close a window, either disposes it or
 * only hides it. Each time the window opens or is activated, it moves keyboard focus to a chosen
 * component, if one was given.
 */
package zenrelio.mds.cd;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

///////////////////////////////////////////////////////////////
//
//   WindowCloser
//
//////////////////////////////////////////////////////////////
//
//  shuts off window that receives this action adapter
//
class WindowCloser extends WindowAdapter {
    private Component   focusComponent = null;
    private boolean	disposeIt      = false;

    // Constructor; disp_b selects DISPOSE (true) or hide (false)
    public WindowCloser(boolean disp_b, Component focusComp) {
	// true disposes the window; false only hides it so that it can be shown again.
	disposeIt              = disp_b;
	focusComponent         = focusComp;
    }




    // Conctructor for window that does DISPOSE
    public WindowCloser(Component focusComp) {
        this(true, focusComp);
    }
    public WindowCloser() {
        // Disposes on close and moves no focus; Notification uses this form.
        this(null);
    }

    public void windowClosing(WindowEvent e) {
	Window w = e.getWindow();
	// An exception from dispose is printed and not rethrown.
	if( disposeIt )
	    try {
		w.dispose();
	    }
	    catch( Exception ex ) {
		System.err.println( ex.toString() );
	    }
	else w.setVisible(false);
    }

    public void windowOpened(WindowEvent e) {
	if( focusComponent != null )
	    focusComponent.requestFocus();
    }
    public void windowActivated(WindowEvent e) {
	// Focus is requested again on every activation, not only the first.
	if( focusComponent != null )
	    focusComponent.requestFocus();
    }
}
