package zenrelio.mds.cd;

import java.awt.Point;

import javax.swing.JFrame;

/**
 * Frame for the CD-ROM version of Microcode Survey and Copy Tool.
 */
public class MdtFrame extends JFrame {

	private MdtPanel mdsPanel = null;

	public MdtFrame (String testFile) {

		setTitle ("CD-ROM Microcode Survey and Copy Tool");

		mdsPanel = new MdtPanel (testFile);

		this.getContentPane().add (mdsPanel);
		pack ();

		MdtPanel.centerOnScreen (this); // Must do this *before* show()
		Point loc = getLocation();
		// Moves the centred window to a third of its x offset, e.g. x=600 becomes 200, shifting it
		// left.
		loc.x /= 3;
		setLocation (loc);
		show();
	}
	
	/**
	 * The panel is initialised only after the frame has been shown, and it receives the frame.
	 */
	public void run () {
		mdsPanel.init (this);
	}
}
