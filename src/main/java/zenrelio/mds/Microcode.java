package zenrelio.mds;

import com.ibm.esup.pseries.utility.Strings;

import java.io.PrintWriter;
import java.util.Vector;

public class Microcode {
	private static final String Q = "\""; // double quote

	/**
	 * Shared by all instances and fetched once by whichever constructor runs first; the readme and
	 * download link builders read it.
	 */
	private static MdsEnv mdsEnv = null;

	private LineData lData = null; // Data about this firmware / microcode.

	protected String pkgName = ""; // the Title of the Firmware/Microcode package.

	/**
	 * Stays -1 until displaySingle assigns this object's position in the microcodes vector.
	 */
	public int index = -1; // position of this microcode in the single view listing.

	private boolean marked = false; // marked flag
	
	/**
	 * Constructor - Sets the environment variables.
	 */
	public Microcode() {
		pkgName = "";
		if (mdsEnv==null) {
			mdsEnv = InvUtil.getMdsEnv();
		}
	}

	/**
	 * Constructor - create a new Microcode from the LineData object.
	 * 
	 * @param lData
	 *            LineData object which contains this Microcode info.
	 * @throws ParseException
	 *            if neither PKGNAME nor DEVTYPE is given.
	 */
	public Microcode(LineData lData) throws ParseException {
		// package name from PKGNAME, falling back to DEVTYPE.
		pkgName = lData.get("PKGNAME");
		// When PKGNAME is absent, DEVTYPE serves as the package name; the error text mentions only
		// PKGNAME even though both keywords were tried.
		if (pkgName==null) {
			pkgName = lData.get("DEVTYPE");
			if (pkgName==null) {
				throw new ParseException(lData.getErrPfx()+"No PKGNAME keyword");
			}
		}
		this.lData = lData;
		if (mdsEnv==null) {
			mdsEnv = InvUtil.getMdsEnv();
		}
	}

	/**
	 * Add the target's levels to this microcode's levels.
	 * 
	 * @param target
	 *            Microcode to get levels from.
	 */
	public void add(Microcode target) {
		if (target==null) {
			return;
		}
		// Replaces this object's data with the result of merging in the target's levels.
		lData = Version.addLatestLvls(lData, target.lData);
	}

	public static String nullToVoid(String str) {
		if (str==null) {
			return "";
		} 
		return str;
	}

	/**
	 * Determines if device is firmware.
	 * 
	 * @param rec a String representing the device or system record.
	 */
	public static boolean isFirmware(String rec) {
		// Exact, case-sensitive match on the record names; the instance method instead tests REC
		// for "SYS" ignoring case.
		if (rec.equals("system") || rec.equals("service") || rec.equals("group")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Determines if device is firmware by checking in the microcode's data.
	 */
	public boolean isFirmware() {
		String type = get("REC");
		if (type == null) {
			return false;
		} else if (type.equalsIgnoreCase("SYS")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Identity rests on DEVTYPE alone, so objects with different package names or descriptions can
	 * be equal; one without DEVTYPE equals nothing, itself included.
	 */
	public boolean equals(Object obj) {
		if (obj==null) {
			return false;
		} else if (!(obj instanceof Microcode)) {
			return false;
		}
		Microcode mc = (Microcode) obj;
		String thisType = get("DEVTYPE");
		String thatType = mc.get("DEVTYPE");
		if (thisType!=null) {
			return thisType.equals(thatType);
		}
		return false;
	}

	/**
	 * Keeps to the equals rule: equal DEVTYPE gives an equal hash, and objects with no DEVTYPE all
	 * hash to 1.
	 */
	public int hashCode() {
		String devtype = get("DEVTYPE");
		return (devtype==null)? 1: devtype.hashCode();
	}
	
	/**
	 * Orders by DESC text; any object sorts after null.
	 */
	public int compareTo(Microcode mc) {
		if (mc==null) {
			return 1;
		}
		return nullToVoid(get("DESC")).compareTo(nullToVoid(mc.get("DESC")));
	}

	/**
	 * This routine compares the pkg names with ignore case.
	 * 
	 * @param obj Microcode to compare to
	 * @return true if the pkg names are equal, ignoring case
	 */
	public boolean samePkg(Object obj) {
		// Unlike equals, this compares package names and ignores case.
		if (obj==null) {
			return false;
		} else if (!(obj instanceof Microcode)) {
			return false;
		}
		Microcode m = (Microcode) obj;
		return pkgName.equalsIgnoreCase(m.pkgName);
	}

	public String getName() {
		return pkgName;
	}
	/**
	 * This routine checks if the microcode has a file to download.
	 * 
	 * @return
	 * 	true, if an RPM, MIC or AIX file is given.
	 */
	public boolean isDownloadable() {
		if (lData==null) {
			return false;
		}
		// Presence of any one key is enough, even with an empty value; MICFILE counts here but
		// gets no link in genDownloadLinks.
		if (lData.get("RPMFILE")!=null || lData.get("MICFILE")!=null || lData.get("AIXFILE")!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if the specified string is a url, otherwise it is a file name.
	 * @return true if the file string is a url.
	 */
	public static boolean isURL(String name) {
		if (name==null) {
			return false;
		}
		return name.startsWith("http://")||name.startsWith("https://");
	}

	/**
	 * This routine gets the data value of an attribute.
	 * 
	 * @param attr
	 *            attribute name
	 * @return the value of attribute
	 */
	public String get(String attr) {
		if (lData==null) {
			return null;
		}
		return lData.get(attr);
	}

	/**
	 * This routine populates an attribute and value.
	 * 
	 * @param attr
	 * 	the attribute name.
	 * @param val
	 * 	the value of the attribute.
	 */
	public void put(String attr, String val) {
		// Creates the data lazily, so an object from the no-argument constructor can be filled
		// with put.
		if (lData==null) {
			lData = new LineData();
		}
		lData.put(attr, val);
	}

	/**
	 * Returns the LineData object.
	 * 
	 * @return the LineData for this microcode.
	 */
	public LineData getData() {
		return lData;
	}

	/**
	 * This routine sets the marked flag of the microcode.
	 * 
	 * @param flag
	 * 	true, to mark, otherwise false.
	 */
	public void mark(boolean flag) {
		marked = flag;
	}
	
	/**
	 * This routine checks if the microcode is marked.
	 * 
	 * @return
	 * 	true, if microcode is marked.
	 */
	public boolean isMarked() {
		return marked;
	}
	
	/**
	 * Returns number of devices for which this microcode is relevant.
	 * 
	 * @param devices Vector of Device objects
	 * @return count of devices associated with this microcode.
	 */
	public int countValidDevices(Vector devices) {
		int cnt = 0;
		// Counts matching devices of any status, while the display loops skip devices whose status
		// is not 0.
		for (int i = 0; i < devices.size(); i++) {
			Device device = (Device) devices.elementAt(i);
			if (equals(device.getMicrocode())) {
				cnt++;
			}
		}
		return cnt;
	}
	
	/**
	 * Builds an anchor name from the description: the text before the first ';', with spaces as underscores.
	 */
	public static String descrToLink(String title) {
		String trunc;
		int ix = title.indexOf(";");
		// Only a ';' after the first character truncates: "Disk A;rev 2" gives "Disk_A", but ";x"
		// stays ";x".
		if (ix>0) {
			trunc = title.substring(0, ix);
		} else {
			trunc = title;
		}
		String descr = trunc.replace(' ', '_');
		return descr;
	}
	
	/**
	 * Display all the MDS devices data in single view.
	 */
	public static void displaySingle(PrintWriter out, Vector devices, Vector microcodes) {
		String hdrs[] = {
			"Device",
			"Logical<br>Device",
			"Readme",
			"Installed<br>Level",
			"Latest<br>Available",
			"Release<br>Date",
			"Suggested<br>Action",
			"Impact",
			"Severity"
		};
		String helpRefs[] = {
			"devsys",
			"deviceId",
			"readme",
			"instv",
			"latest",
			"reldate",
			"need",
			"Impact",
			"Severity"
		};
		// Start single view
		out.println("<A name=description></a>");
		out.println("<TABLE>");
		
		
		out.println("<tr>");
		for (int j=0; j<hdrs.length; j++) {
			// The Installed Level header appears only for CD-ROM output and must track the same
			// test in displaySinglePkg, or the columns shift.
			if (helpRefs[j].equals("instv") && !InvUtil.isCDROM()) {
				continue;
			}
			out.println("<th>"+InvUtil.getHelpHref(helpRefs[j])+hdrs[j]+"</A></th>");
		}
		out.println("</tr>");

		// generate table rows for the Title of each microcode.
		for (int i = 0; i < microcodes.size(); i++) {
			Microcode um = (Microcode) microcodes.elementAt(i);
			um.index = i;
			um.displaySinglePkg(out, devices);
		}
		
		// end the single view.
		out.println("</table>");
		
		out.print("<br><hr>\n");
	}
	
	private void displaySinglePkg(PrintWriter out, Vector devices) {
		for (int i = 0; i < devices.size(); i++) {
			Device device = (Device) devices.elementAt(i);
			// Each matching device with status 0 produces its own row, so a microcode with no such
			// device adds no rows.
			if (device.status!=Device.STAT_OK) {
				continue;
			} else if (!equals(device.getMicrocode())) {
				continue;
			}
			// Table has device, logicalId, Readme, Installed, Latest, Release Date, Action, Impact and Severity
			String descr = descrToLink(lData.get("DESC", ""));
			out.print("<tr align=left>\n");
			out.print(td("<a name='"+descr+"'>"+getHtmlDescr()+"</a>"));
			out.print(td(Strings.replace(device.getDisplayIds(), ",", "<br>")));
			out.print(td(genReadmeLink()));
			if (InvUtil.isCDROM()) {
				out.print(td(Version.toHtml(Version.getInLvl_display(device.getData()))));
			}
			// Passes the device's data, so the latest level shown comes from the device while the
			// download link depends on this microcode's files.
			out.print(td(genLatestLink(device.getData())));
			out.print(td(lData.get("RELDATE", "")));
			out.print(td(device.getUpdateActionHTML()));
			out.print(td(lData.get("IMPACT", "")));
			out.print(td(lData.get("SEV", "")));
			out.print("</tr>\n");
		}
	}
	/**
	 * A utility to convert the escape character, ;, to a <BR>.
	 */
	public String getHtmlDescr() {
		String descr = Strings.replace(lData.get("DESC", ""), ";", "<br>");
		return descr;
	}
	
	/**
	 * Display all the AIX Microcode info in multiple view.
	 */
	public void displayMultiple(PrintWriter out, Vector devices) {
		// Don't display the microcode if it does not have any associated devices.
		if (countValidDevices(devices)<=0) {
			return;
		}
		
		out.println("<a name='"+descrToLink(lData.get("DESC", ""))+"'></a>");
		// Start Multiple View
		out.println("Microcode for:<b> &nbsp;&nbsp; "+getHtmlDescr()+"</b>");
		
		genGeneralTable(out);
		genSpecificTable(out, devices);
		
		// End Multiple View with hyperlink back to top
		out.print("<p><a href='#pIndex'><b>Back to Top</b></a>\n");
		out.print("<br><hr>\n");
	}
	
	/**
	 * For Multiple View, generate the general view: Readme, Download, Latest, Release (All), Assumes html content.
	 */
	private void genGeneralTable(PrintWriter out) {
		String hdrs[] = {
			"Readme",
			"Download",
			"Latest<br>Available",
			"Release Date",
			"Impact",
			"Severity"
		};
		String helpRefs[] = {
			"readme",
			"download",
			"latest",
			"reldate",
			"Impact",
			"Severity"
		};
		
		// Start general view
		out.print("<TABLE>\n");
		out.println("<tr>");
		for (int j=0; j<hdrs.length; j++) {
			out.println("<th>"+InvUtil.getHelpHref(helpRefs[j])+hdrs[j]+"</A></th>");
		}
		out.println("</tr>");

		out.print("<tr>\n");

		out.print(td(genReadmeLink()));
		out.print(td(genDownloadLinks()));
		// Here the latest level comes from the microcode's own data rather than from a device.
		out.print(td(Version.toHtml(Version.getAnyLtLvl(lData))));
		out.print(td(lData.get("RELDATE", "")));
		out.print(td(lData.get("IMPACT", "")));
		out.print(td(lData.get("SEV", "")));

		out.print("</tr>\n");

		// end general view
		out.print("</table><br>\n");
	}
	
	/**
	 * Used to create a Table Data (&lt;TD&gt;) entry in the Microcode table.
	 * 
	 * @param str
	 *            Strings to be displayed in a table row.
	 * @return the table data (&lt;TD&gt;) that is used by the caller to format the page.
	 */
	private static String td(String str) {
		return "<td>"+InvUtil.nbsp(str)+"</td>\n";
	}
	
	/**
	 * Generate the Hyperlink to view the readme.txt.
	 * Used for both single and multiple view.
	 * @return the html link to view the readme for this Microcode.
	 */
	private String genReadmeLink() {
		String url = mdsEnv.getReadmeUrl(this);
		return "<a href='"+url+"' target='new'>Readme</a>";
	}
	
	/**
	 * For Multiple AIX Microcode view, produce the specific table.
	 */
	private void genSpecificTable(PrintWriter out, Vector devices) {
		String hdrs[] = {
			"Host Name",
			"Logical<br>Device",
			"Installed<br>Level",
			"Suggested<br>Action",
			"Prerequisites"
		};
		String helpRefs[] = {
			"system",
			"deviceId",
			"instv",
			"need",
			"prereq"
		};
		
		// Start Specific View
		out.println("<TABLE><tr>");
		for (int j=0; j<hdrs.length; j++) {
			out.println("<th>"+InvUtil.getHelpHref(helpRefs[j])+hdrs[j]+"</A></th>");
		}
		out.print("</tr>\n");
		
		// for each microcode, support specific host and device.
		if (isFirmware()) {
			// Duplicate systems are skipped by reference comparison with the previous device's
			// system, so this works only when devices of one system are adjacent.
			PhysSys lastsys = null;
			// Loop through system first
			for (int i = 0; i < devices.size(); i++) {
				Device device = (Device) devices.elementAt(i);
				if (device.status!=Device.STAT_OK) {
					continue;
				}
				if (!this.equals(device.getMicrocode())) {
					continue;
				}
				PhysSys sys = device.getHost().getPhysSys();
				if (sys != lastsys) {
					lastsys = sys;
					// lastsys is already updated, so the following devices of this system are
					// skipped too.
					if (sys.foundServicePartition()) {
						continue; // Systems with a service partition are shown through their service host.
					}
					device.displayMView(out, sys.getModSerial());
				}
			}
		}
		// For firmware, then by services with a servicing device, then non-servicing hosts with an attached device.
		for (int i=0; i<devices.size(); i++) {
			Device device = (Device)devices.elementAt(i);
			if (device.status!=Device.STAT_OK) {
				continue;
			}
			if (!this.equals(device.getMicrocode())) {
				continue;
			}
			Host host = device.getHost();
			// For firmware only service hosts are listed here; other microcode lists every
			// matching device under its host name.
			if (host.getIsService() || !isFirmware()) {
				device.displayMView(out, host.getHostname());
			}
		}
		
		// end specific view
		out.print("</table>\n");
	}
	
	/**
	 * The parameter hides the field: the level comes from the given data, while isDownloadable and
	 * the URL use this microcode.
	 */
	private String genLatestLink(LineData lData) {
		String version = Version.toHtml(Version.getAnyLtLvl(lData));
		if (!isDownloadable()) {
			return version;
		}
		String url = mdsEnv.getBinUrl(this);
		return "<a href='"+url+"'>"+version+"</a>";
	}
	
	private String genDownloadLinks() {
		String download = "";
		if (lData.get("RPMFILE")!=null) {
			String rpmurl = mdsEnv.getBinUrl(this, lData.get("RPMFILE"));
			download += "<a href='"+rpmurl+"'>[RPM format]</a>";
		}
		if (lData.get("AIXFILE")!=null) {
			if (download.length()>0) {
				download += "<br>";
			}
			String aixurl = mdsEnv.getBinUrl(this, lData.get("AIXFILE"));
			download += "<a href='"+aixurl+"'>[AIX format]</a>";
		}
		// "unavailable" is shown when neither RPMFILE nor AIXFILE is set.
		if (download.length()<=0) {
			download = "unavailable";
		}
		return download;
	}
	
	/**
	 * Release Microcode data in the Microcode's catalog format.
	 * 
	 * This routine leverages the LineData toString format <br>
	 * Also added: Firmware type, AIX File name.
	 * 
	 * @return String representation of this Microcode
	 */
	public String toString() {
		return toCatalog();
	}
	
	/**
	 * Release Microcode data in the Microcode's catalog format.
	 * 
	 * This routine leverages the LineData toString format <br>
	 * Also added: Firmware type, AIX File name.
	 * 
	 * @return String representation of this Microcode
	 */
	public String toCatalog() {
		StringBuffer sb = new StringBuffer();

		// REC is always written first, as "SYS" or "DEV" according to isFirmware().
		sb.append("REC="+(isFirmware()? Q+"SYS"+Q: Q+"DEV"+Q));
			
		sb.append(" ");
		sb.append(lData.toString());
		add(sb, "PKGNAME", pkgName);

		sb.append(Version.toCatalog(lData));

		// AIXFILE
		String aixfile = lData.get("AIXFILE", "");
		// A downloadable entry without AIXFILE is written as "unknown"; names ending in "html" are
		// left out entirely.
		if (isDownloadable() && aixfile.length()<=0) {
			aixfile = "unknown";
		}
		if (aixfile.endsWith("html")) {
			aixfile = "";
		}
		add(sb, "AIXFILE", aixfile);

		return sb.toString();
	}
	
	/**
	 * Add the attribute and value to the StringBuffer, this handles quotes correctly.
	 * @param sb the StringBuffer in progress being formatted for output.
	 * @param attr 
	 * 	the attribute name
	 * @param val
	 * 	 the value to add onto the StringBuffer
	 */
	private void add (StringBuffer sb, String attr, String val) {
		// Null, empty, "none" and "-" values produce no attribute at all.
		if (val==null) {
			return;
		} else if (val.length()<=0) {
			return;
		} else if (val.equals("none") || val.equals("-")) {
			return;
		} else {
			sb.append(" "+attr+"="+Q+val+Q);
		}
	}

	public String getPkgName() {
		return pkgName;
	}

}
