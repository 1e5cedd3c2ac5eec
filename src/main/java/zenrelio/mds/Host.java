package zenrelio.mds;

import com.ibm.esup.pseries.utility.IBMCal;
import com.ibm.esup.pseries.utility.IBMDate;
import com.ibm.esup.pseries.utility.PushBackBuffRdr;
import com.ibm.esup.pseries.utility.VersionNo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

/**
 * A Host object can describe a machine or a partition, together with
 * the microcode devices that were found on it.
 */
public class Host
{
	public static final String HOST_SEPARATOR = "====================";

	// parse status
	public static final int RC_OK = 0;
	public static final int RC_CORRUPTED = 1;
	public static final int RC_ERR_LVL = 2;
	public static final int RC_FAILED = 3;

	private PrintWriter out = null;

	private String hostname = "";
	private String machineId = null;
	private String machineModel = null;
	private boolean isService = false;

	// invscout version
	private VersionNo instExVer; // install executable
	public VersionNo instDbVer; // logic database

	private VersionNo osVer = null;
	private String isStat = "";
	public boolean isV1 = false; // version 1.x invscout data
	private boolean isSp = false;
	private boolean isRegatta = false;
	private boolean trace = false;

	private int status = RC_OK;
	private String failCode = "";

	private Date currCatDate = null;
    private Date survCatDate = null;

	// references
	private PhysSys physSys = null;
	private LineData lData;
	private LineData hdrData;
	private Vector errDeviceVec = new Vector();
	private Vector deviceVec = new Vector();

	// error message constants
	private static final String redWarning = "<p><font color='red'><b>WARNING: </b></font>";
	private static final String disclaimer = "IBM cannot be responsible for "
		+ "damages of any kind resulting from the use of the information in "
		+ "this report.";

	/////////////////////////////////////////////////
    //-----------  constructors -------------------
    /////////////////////////////////////////////////

	/**
	 * Constructs an empty host object. The static parse methods fill
	 * in its data.
	 */
	public Host()
	{
		// if this property is defined, print trace information to stderr
		trace = InvUtil.getProperty("trace.report") != null;
	}

	/////----------  constructor -------------------
	/**
	 * Constructs a host object from the lData parameter, which is kept
	 * as the data of this host. The physSys parameter is a reference to
	 * the PhysSys object that contains this host object.
	 */
	public Host(LineData lData, PhysSys physSys) throws ParseException
	{
		this.lData = lData;
		this.physSys = physSys;
		machineModel = physSys.getModel();
		machineId = lData.get("UNAME_LM");

		// if this property is defined, print trace information to stderr
		trace = InvUtil.getProperty("trace.report") != null;
		update(lData);
	}

	/////---------- update ---------------------------
	/**
	 *  updates this host with additional data that was reported in
	 *  lData that is passed as a parameter.
	 */
	public void update(LineData data) throws ParseException
	{
		isV1 = false;
		lData.add(data);
		String srvPar = data.get("SRVPAR");
		if(srvPar != null)
			isService = srvPar.trim().toUpperCase().equals("Y");

		String osLvl = data.get("OSLVL");
		if(osLvl != null)
		{
			try { osVer = new VersionNo(osLvl); }
			catch(NumberFormatException e)
			{
				throw new ParseException("invalid OS version: '"
						+ osLvl + "'");
			}
		}
		String islvl = data.get("ISLVL");

		if(islvl != null)
		{
			try
			{
				instExVer = new VersionNo(islvl);
			}
			catch(NumberFormatException e)
			{
				throw new ParseException("invalid invscout version(1): '"
					+ islvl + "'");
			}
		}
		isStat = data.get("STAT", isStat);
		if(hostname.length() <= 0)
			hostname = data.get("HOSTNAME", hostname);
	}

	//////////////////////////////////////////////////
    //----------- static parsing methods -------------
    //////////////////////////////////////////////////

	/**
	 * Parses a V1 host entry in an invscout.map file.
	 */
	public static Host parse(PushBackBuffRdr rdr, PhysSys physSysObj, LineData hdrDataObj)
		throws IOException
	{
		String errMsg = ""; // used only for error messages
		Host host = new Host(); // don't use consructor because need to set info

		host.lData = new LineData();
		host.physSys = physSysObj;
		host.hdrData = hdrDataObj;
		host.isV1 = true;

		String instExVerVal;

		try
		{
			instExVerVal = rdr.readLine();	// version number Line
			errMsg = "invalid invscout version(2): " + instExVerVal;
			host.instExVer = new VersionNo(instExVerVal);
			instExVerVal = rdr.readLine();
			errMsg = "invalid invscout DB version: " + instExVerVal;
			host.instDbVer = new VersionNo(instExVerVal);
			errMsg = "";
			host.hostname = rdr.readLine(); // hostname Line

			String dataDate = rdr.readLine(); // survey date Line

			host.lData.put("HOSTNAME", host.hostname);
			host.lData.put("SURVDATE", dataDate);

			String osLvlLine = rdr.readLine(); // osLvl Line
			errMsg = "illegal os level: " + osLvlLine;
			host.osVer = new VersionNo(osLvlLine);
			if(host.isObsolete())
			{
				host.setStatus(RC_ERR_LVL);
				return host;
			}

			errMsg = "";
			if((host.osVer.compareTo("4.0") < 0)
				|| (host.osVer.compareTo("6.0") >= 0))
			{
				host.setStatus(RC_ERR_LVL);
				throw new ParseException("illegal os level: "
					+ host.osVer.toString());
			}

			host.machineModel = rdr.readLine();
			host.machineId = rdr.readLine();
			if(host.machineModel.startsWith("7040"))
				host.isRegatta = true;

			// end of environmental data

			int length = rdr.readLine().length();
			if(length != 1)
				throw new ParseException("category length != 1");
			String strSp = rdr.readLine();
			if(!strSp.equals("nsp") &&!strSp.equals("ysp"))
			{
				throw new ParseException("expecting ysp | nsp, got : "
					+ strSp);
			}
			if(strSp.equals("ysp"))
				host.isSp = true;

			// partition name
			String parName = rdr.readLine();
			host.lData.put("PARNAME", parName);

			String serPart = rdr.readLine();
			if(serPart.equals("service_partition"))
				host.isService = true;
			else if(serPart.equals("not_service_partition"))
				host.isService = false;
			else
				throw new ParseException("expecting [not_]service_partition, "
					+ "got : " + serPart);

			String numStr = rdr.readLine();
			errMsg = "invalid fileset count: '" + numStr + "'";
			int nFileSets = Integer.parseInt(numStr);
			errMsg = "";
			if(nFileSets < 0)
				throw new ParseException("invalid fileset count: '"
					+ numStr + "'");

			Vector fileSets = new Vector();
			for(int i = 0; i < nFileSets; i++)
			{
				String fileSet = rdr.readLine();
				if(fileSet == null)
					throw new ParseException("unexpected end of data in "
						+ "fileset list");
				fileSets.addElement(fileSet);
			}

			numStr = rdr.readLine();
			errMsg = "invalid microcodes count: '" + numStr + "'";
			int nDevs = Integer.parseInt(numStr);
			errMsg = "";
			for(int i = 0; i < nDevs; i++)
			{
				Device device = Device.parse(rdr, host);
				host.addDevice(device);
			}

			String errLinesStr = rdr.readLine();
			errMsg = "invalid microcode error lines count: '"
					+ errLinesStr + "'";
			int nErrLines = Integer.parseInt(errLinesStr);
			errMsg = "";
			String errLineStr;
			for(int i = 0; i < nErrLines; i++)
			{
				errLineStr = rdr.readLine();
				host.errDeviceVec.addElement(errLineStr);
			}

			errLineStr = rdr.readLine();
			if(!errLineStr.equals(HOST_SEPARATOR))
			{
				host.setStatus(RC_CORRUPTED);
				return host;
			}
		}
		catch(NumberFormatException e)
		{
			System.err.println("Host.parse exception(1): " + errMsg);
			host.setStatus(RC_CORRUPTED);
		}
		catch(ParseException e)
		{
			System.err.println("Host.parse exception(2): " + e.toString());
			host.setStatus(RC_CORRUPTED);
		}
		finally
		{
			// skip the rest of a bad host entry
			if(host.status != RC_OK) InvUtil.purgeData(rdr, HOST_SEPARATOR);
		}

		return(host);
	}

	////////----------  parseFailed ----------------------
	/**
	* Parses a 'failed host' line of the form hostname:failcode
	*/
	public static Host parseFailed(String failHdr, LineData hDataObj)
		throws ParseException
	{
		int index = failHdr.indexOf(":");
		if(index <= 0)
		{
			throw new ParseException("Invalid 'failed host' line: " + failHdr);
		}

		Host host = new Host();
		host.hdrData = hDataObj;
		host.status = RC_FAILED;
		host.hostname = failHdr.substring(0, index);
		host.failCode = failHdr.substring(index + 1);
		return(host);
	}

	///////////////////////////////////////////////////////////////////
	//------------------- instance methods ------------------------
	/////////////////////////////////////////////////////////////////

	////----------  hasPrerequisites ---------------------
	/**
	* Returns true if any of the devices in this host is flagged
	* as having a prerequisite.
	*/
	private boolean hasPrerequisites()
	{
		for(int i = 0; i < deviceVec.size(); i++)
		{
			Device memDevice = (Device)deviceVec.elementAt(i);
			if(memDevice.prereqs != null)
				return true;
		}
		return false;
	}

	////--------  isObsolete ------------------
	/**
	* Checks both the exeVer and ldbVer for this host, and if
	* either one is obsolete, returns true. If both are good,
	* return false.
	*/
	private boolean isObsolete()
	{
		if(IsVersion.exeIsObsolete(instExVer))
			return true;
		if(instDbVer != null
			&& IsVersion.ldbIsObsolete(instDbVer))
		{
			return true;
		}
		return false;
	}

	////----------- addDevice -------------------------
	/**
	* Adds a device to this host. If the device equals an existing
	* device of this host, it is added to that device. Otherwise it
	* is added to the device Vector of this host.
	*/
	public void addDevice(Device device)
	{
		if(device == null) return;

		for(int i = 0; i < deviceVec.size(); i++)
		{
			Device memDevice = (Device)deviceVec.elementAt(i);
			if(device.equals(memDevice))
			{	// if config is exactly the same
				memDevice.addDevice(device);
				return;
			}
		}
		deviceVec.addElement(device); // not the same config as any others

		// take the survey catalog date from the device data
		LineData data = device.getData();
		if(data != null)
		{
			try
			{
				survCatDate = new IBMCal(data.get("CATDATE"), null).getTime();
			}
			catch(NumberFormatException e)
			{
				// survCatDate is unchanged if catDate is invalid
			}
		}
	}

	////----------  getters ---------------------
	public PhysSys getPhysSys() { return physSys; }
	public LineData getHeader() { return hdrData; }
	public String getHostname()
	{
		if(trace && hostname.trim().length() == 0)
		{
			System.err.println("BLANK HOST NAME:\n" + lData);
		}
		return(hostname);
	}

	//---------  parId ---------
	public String getParId() { return(lData.get("PARID")); }
	public Vector getDevices() { return(deviceVec); }
	public String getOsLvl() { return(osVer.toString()); }
	public boolean getIsService() { return(isService); }
	public int getStatus() { return(status); }
	private void setStatus(int rc) { status = rc; }

	public static boolean hasIsV1(Vector hostVec)
	{
		if(hostVec == null)
			return false;

		for(int i = 0; i < hostVec.size(); i++)
		{
			Host memHost = (Host)hostVec.elementAt(i);
			if(memHost.isV1) return true;
		}

		return false;
	}

	////----------  equals ------------------
	/**
	* Returns true if this host has the same hostname as the passed host
	*/
	public boolean equals(Object obj)
	{
		if(obj == null) return false;
		if(!(obj instanceof Host))
			return false;

		Host host = (Host)obj;
		if(lData == null || host.lData == null) return false;
		String hostThis = lData.get("HOSTNAME");
		String hostOther = host.lData.get("HOSTNAME");

		if(hostThis == null || hostOther == null) return false;
		return hostThis.equals(hostOther);
	}

	public int hashCode()
	{
		if(lData == null) return 1;
		String hname = lData.get("HOSTNAME");
		if(hname == null) return 1;
		return hname.hashCode();
	}

	/////////////////////////////////////////////////////////////////
	//------------------------ display methods --------------------
	/////////////////////////////////////////////////////////////////

	/**
	 * Writes the html that displays this host to the PrintWriter
	 * @param out - the PrintWriter to write it to
	 * @param serial - model serial of each host to pass here. This is
	 *	not part of the host data. Pass null if target does not have serial
	 * @param noFirmware - true means the firmware table is not written
	 * @param showPartType - true means the partition type is written
	 * @return Returns false if has an error and was not actually
	 *	written.
	 */
	public boolean display(PrintWriter out, String serial,
			boolean noFirmware, boolean showPartType)
	{
		this.out = out;
		if(trace)
			System.err.println("Host.display (" + hostname + ")");
		if(status != RC_OK)
			return false;

		String hostname_nb = hostname.replace(' ', '_'); // html anchor
		out.println("<A name='" + hostname_nb + "'></a>");
		genWarningMsgs(out);
		out.println("<p>Hostname: &nbsp;&nbsp;<b>"
			+ InvUtil.nbsp(hostname) + " </b>");
		out.print(" &nbsp;&nbsp; ");

		// partition name
		String parName = lData.get("PARNAME", "");
		if(!parName.equals(""))
			out.println("Partition name: &nbsp;&nbsp;<b>"
				+ parName + "</b>");

		out.print(" &nbsp;&nbsp; ");
		String ipAddr = lData.get("IP", "");
		if(!ipAddr.equals(""))
			out.println("IP Addr: &nbsp;&nbsp;<b>"
				+ ipAddr + "</b>");
		out.println("<br>");

		if(machineModel != null)
		{
			// writes out the machine model
			out.println(InvUtil.getHelpHref2("machmodel")
				+ "Machine model:</a> &nbsp;"
				+ "<b>" + machineModel + "</b> &nbsp;&nbsp; ");
		}

		// write out the serialNumber
		if(serial != null)
		{
			out.println("Serial: &nbsp;<b>" + serial + "</b> &nbsp;&nbsp; ");
		}

		if(machineId != null)
		{
			out.print(InvUtil.getHelpHref2("machid") + "ID:</a>"
				+ " &nbsp;<b>" + InvUtil.nbsp(machineId)
				+ "</b>\n");
		}
		out.println("<br>");

		if(showPartType)
		{
			out.print(InvUtil.getHelpHref2("partition")
				+ "Partition Type:</a> &nbsp;&nbsp;<b>");
			if(!isService) {
				out.print("non-");
			}
			out.print("service partition</b> of "
				+ physSys.getModSerial() + "<br>");
		}

		// write out date last taken, invscout and catalog versions
		String surveyHostname = lData.get("SURVEYHOSTNAME");
		String surveyDate = lData.get("SURVDATE");
		if((surveyDate != null
			|| surveyHostname != null)
			|| currCatDate != null)
		{
			out.print("Data taken ");
			if(surveyHostname != null)
				out.print("by: &nbsp;&nbsp;<b>" + surveyHostname
					+ "</b> &nbsp;&nbsp; ");
			if(surveyDate != null)
			{
				try
                {
					surveyDate = (new IBMCal(surveyDate, null)).toTimestamp();
                }
                catch(NumberFormatException e) {} // surveyDate stays as read
				out.println("at: &nbsp;&nbsp;<b>" + surveyDate + "</b>");
			}
			out.print(" &nbsp; &nbsp; &nbsp; &nbsp; ");
			if(isV1)
			{
				if(instDbVer != null)
				{
					out.println("LDB version: <b>"
						+ instDbVer.toString(4) + "</b>");
				}
			}
			else
			{
				if(survCatDate != null)
					out.println("Microcode catalog: <b>"
						+ IBMDate.toYMD(survCatDate).replace('-', '.')
						+ "</b>");
			}
			out.println("<br>");
		}

		if(!noFirmware && !isService)
			displayFirmware(out, false);

		if(deviceVec.size() == 0)
		{
			out.print("<p>Inventory Scout did not detect any "
				+ "microcode packages on this host.\n");
		}
		else displayGoodDevices(out);

		if(inLvlErr())
		{
			out.print("<font size='1'>* The form of this raw microcode "
				+ "level is incorrect, possibly due to AIX being "
				+ "downlevel. A definitive update recommendation "
				+ "cannot be made.\n</font><br>");
		}
		return true;
	}

	/// ----------- displayGoodDevices --------------
	private void displayGoodDevices(PrintWriter out)
	{
		int nDevs = countGoodDevices();
		if(!isService && nDevs <= 2)
		{
			// see if only device(s) are firmware
			boolean onlyFWDevs = true;
			for(int i = 0; i < deviceVec.size(); i++)
			{
				Device memDev = (Device)deviceVec.elementAt(i);
				if(memDev.status != Device.STAT_OK)
					continue;
				if(!memDev.isFirmware())
				{
					onlyFWDevs = false;
					break;
				}
			}
			if(onlyFWDevs)
			{
				out.print("<p>Inventory Scout did not detect any non-firmware "
					+ "microcode packages on this host.\n"
					+ "<br>\n");
				return;
			}
		}

		boolean showPreReqCol = hasPrerequisites();
		genMCTableHdr(out, showPreReqCol);

		for(int i = 0; i < deviceVec.size(); i++)
		{
			Device memDev = (Device)deviceVec.elementAt(i);
			if(!isService && memDev.isFirmware())
				continue;
			memDev.displayHView(out, showPreReqCol);
		}
		out.print("</table>\n");
	}

	////----------  countGoodDevices ----------------
	private int countGoodDevices()
	{
		int good = 0;

		for(int i = 0; i < deviceVec.size(); i++)
		{
			Device dev = (Device)deviceVec.elementAt(i);
			if(dev.status == Device.STAT_OK) good++;
		}
		return good;
	}

	////----------  countErrDevices ----------------
	public int countErrDevices()
	{
		int bad = 0;

		for(int i = 0; i < deviceVec.size(); i++)
		{
			Device dev = (Device)deviceVec.elementAt(i);
			if(dev.status == Device.STAT_ERR) bad++;
		}
		return bad;
	}
	////----------  genWarningMsgs --------------------------------
	/**
	* Generate warning header if needed. May have a function for each
	* file that can cause a problem.
	*/
	public void genWarningMsgs(PrintWriter out)
	{
		int nWarnings = genExeWarnMsg(out)
			+ genLdbWarnMsg(out)
			+ genCatWarnMsg(out);

		if(nWarnings <= 0) return;
		String plural = nWarnings > 1 ? "s" : "";
		out.print("<p>Due to the above condition" + plural);
		out.println(", information in this report may not be accurate. ");
		out.println(disclaimer);
	}

	//////
	/**
	* Generate an exeutable file warning string if the host exe file
	* is incorrect.
	* @param out - PrintWriter to use for output
	* @return int that is 1 for each error
	*/
	public int genExeWarnMsg(PrintWriter out)
	{
		// look up the latest invscout version for this AIX level
		String latestVerStrForm = IsVersion.getLatestIsVR(osVer);
		if(latestVerStrForm == null)
		{
			// no invscout version known for this AIX level
			out.print(redWarning);
			out.print(hostname + " is running an unsupported version of AIX: ");
			out.println("'" + osVer + "'");
			return 1;
		}

		// Now check if the Version of InvScout is old.
		// Both are VersionNo object now.
		VersionNo latestVer = new VersionNo(latestVerStrForm); // the latest available

		if(instExVer == null)
		{ // the program version is unknow
			out.print(redWarning);
			out.print(" version of Inventory Scout executable is unknown.");
			return 1;
		}

		// If the version installed is less than the latest version
		// the Inventory Scout program needs to be upgraded.
		// This comparion compares this version to the latest availabe.
		String latestVal = latestVer.toString(2);
		String installedVal = instExVer.toString(2);

		if(new VersionNo(latestVal).compareTo(installedVal) <= 0)
			return 0; // if the installed and latest are the same; return

		// if the installed version is older than latest, generate the warning
		out.print(redWarning);
		out.println("the version of Inventory Scout on ");
		out.println("<b>" + hostname + "</b> is out of date. ");
		out.println("The installed version is "
			+ instExVer.toString(2)
			+ " and the current version is " + latestVer.toString(2) + ".");

		String downloadUpg = "";
		// make suggested updates only if not running on CD
		if(InvUtil.getProperty("CDHOME") == null)
			downloadUpg = "<a href='" + InvUtil.getIsDownloadUrl() + "'>"
				+ " download</a> and";
		out.println("We recommend that you" + downloadUpg + " install the latest "
			+ "level of the \nInventory Scout program and its logic database, "
			+ "and rerun the program.");
		return 1;
	}


	////---------- genLdbWarnMsg ------------------------
	/**
	* Generate an ldb file warning string if the host ldb file
	* is incorrect.
	* @param out - PrintWriter to use for output
	* @return int that is 1 for each error
	*/
	public int genLdbWarnMsg(PrintWriter out)
	{
		if(!usesLDB()) return 0;
		if(instDbVer == null) return 0;
		if(instDbVer.compareTo(InvUtil.getLdbVer()) >= 0)
			return 0;
		out.print(redWarning);
		out.println("the Inventory Scout logic data base (LDB) on ");
		out.println("<b>" + hostname + "</b> is out of date. ");
		out.println("The installed version is "
			+ instDbVer.toString(4)
			+ " and the current version is "
			+ InvUtil.getLdbVer().toString(4)
			+ ".");
		String downloadLDB = "";
		// make suggested updates only if not running on CD
		if(InvUtil.getProperty("CDHOME") == null) {
			downloadLDB =  "<a href='" + InvUtil.getIsDownloadUrl()
				+ "'> download </a> and";
		}
		out.println("We recommend that you either " + downloadLDB + " install the "
			+ "latest version of the LDB on this host,\n"
			+ "and run this program again, or run the MDS Applet and "
			+ "allow it to automatically update the LDB.");
		return 1;
	}

	//////----------  genCatWarnMsg ------------------------
	/**
	 * Generate a warning string if the microcode catalog used in
	 * surveying this host is older than the current catalog.
	 * @return 1 if a warning was written, otherwise 0
	 */
	public int genCatWarnMsg(PrintWriter out)
	{
		Catalog currCatObj = Catalog.getCurrCatalog();
		if(currCatObj != null)
			currCatDate = currCatObj.getDate();

		if(survCatDate == null || currCatDate == null)
			return 0;

		if(!currCatDate.after(survCatDate))
			return 0;
		out.print(redWarning);
		out.print("the microcode catalog used in surveying host ");
		out.print("<b>" + hostname + "</b> is now out of date.\n ");
		out.print("Version " + IBMDate.toYMD(survCatDate).replace('-', '.')
			+ " was used for the survey ");
		out.print("and version " + IBMDate.toYMD(currCatDate).replace('-', '.')
			+ " is the most current.\n");

		String downloadCat = "";
		// make suggested updates only if not running on CD
		if(InvUtil.getProperty("CDHOME") == null)
		{
			downloadCat =  "<a href='" + InvUtil.getIsDownloadUrl()
				+ "'> download </a> and";
		}

		out.println("We recommend that you either " + downloadCat + " install the "
			+ "latest microcode catalog, "
			+ "and run this program again, or run the MDS Applet and "
			+ "allow it to automatically update the catalog.");
		return 1;
	}

	/////////--------- usesLDB -------------------------------
	/**
	* Returns true if this host uses the LDB, meaning that it has
	* V1 data or any of its devices uses the LDB.
	*/
	private boolean usesLDB()
	{
		if(isV1) { // always uses LDB
			return true;
		}

		for(int i = 0; i < deviceVec.size(); i++) {
			if(((Device)deviceVec.elementAt(i)).usesLDB())
				return true;
		}
		return false;
	}

	/////////////---------  genMCTableHdr ----------
	private static void genMCTableHdr(PrintWriter out, boolean showPreReq)
	{
		String[] headers = {"Device", "Logical<br>Device",
			"Suggested<br>Action", "Installed<br>Level", "Latest<br>Available",
			"Prerequisites", "Can<br>Download"};
		String[] helpLinks = {"devsys", "deviceId", "need", "instv",
			"latest", "prereq", "access"};

		// --- write the table hdr
		out.print("<Table width='100%'>\n");
		out.print("<TR>\n");

		for(int i = 0; i < headers.length; i++)
		{
			if(!helpLinks[i].equals("prereq") || showPreReq)
			{
				out.print("<th>" + InvUtil.getHelpHref(helpLinks[i])
					+ headers[i] + "</a></th>\n");
			}
		}
		out.print("</tr>\n");
	}

	/////-----------  displayFirmware ------------------------
	/**
	 * Displays only firmware and suggested actions for system that
	 * would normally be a service partition. The service partition
	 * was not available though, so the microcode information of the
	 * system itself is shown.
	 */
	public int displayFirmware(PrintWriter out, boolean checkWarnings)
	{
		this.out = out;
		if(trace)
		{
			System.err.println("Host.displayFirmware (" + hostname
				+ ", " + checkWarnings + ")");
		}

		if(status != RC_OK) return 1;
		if(deviceVec.size() <= 0) return 1;

		Device platform = (Device)deviceVec.elementAt(0);
		if(platform.status != Device.STAT_OK) return 1;
		if(!platform.isFirmware()) return 1;

		if(checkWarnings)
			genWarningMsgs(out);

		// write the table hdr
		out.print("<p>Either this partitioned system does not have a "
			+ "service partition, or the service partition was not "
			+ "accessed by Inventory Scout. The following table shows "
			+ "the microcode information of the system itself.<p>\n");
		boolean showPreReq = hasPrerequisites();
		genMCTableHdr(out, showPreReq);

		platform.displayHView(out, showPreReq);
		if(deviceVec.size() > 1)
		{
			Device bpc = (Device)deviceVec.elementAt(1);
			if(bpc.isFirmware() && bpc.status == Device.STAT_OK)
				bpc.displayHView(out, showPreReq);
		}
		out.print("</table><br><hr>\n");
		return 0;
	}

	////////--------  displayFailed -------------------
	/**
	* Purpose is to gen html code for host. The status must be RC_FAILED, and
	* this prints out the table row with the error data.
	* @param out - the PrintWriter to direct the output
	* @param genModSerial - if true, a column with the model serial of
	*  the physical system is written first
	*/
	public void displayFailed(PrintWriter out, boolean genModSerial)
	{
		this.out = out;
		if(status != RC_FAILED)
			return;

		// write the table row with data only
		out.print("<tr>");
		if(genModSerial) {
			String serial = "";
			if(physSys != null) {
				serial = physSys.getModSerial();
			}
			if(serial.length() > 0)
				out.print("<td>" + serial + "</td>\n");
			else
				out.print("<td>data not available</td>\n");
		}
		out.print("<td>" + hostname + "</td><td>");
		String errMsg = InvUtil.getErrCode(failCode);
		if(errMsg.equals("")) out.print("Reason Unknown");
		else out.print(errMsg);
		out.print("</td></tr>\n");
	} // displayFailed

	//------------------ printFailed --------------------------------
	public void printFailed(PrintWriter out)
	{
		if(status != RC_FAILED)
			return;
		String errMsg = InvUtil.getErrCode(failCode);
		if(errMsg.equals("") || errMsg.equals("Reason Unknown"))
			errMsg = "unknown";
		out.print(hostname + "::" + errMsg + "\n");
	} // printFailed

	////------------- inLvlErr --------------------------
	/**
	 * Returns true if any device has an bad inst level.
	 * This determines whether to print
	 * the note: "*the form of this microcode level is incorrect, possibly"
	 *  " because AIX is down level. A definitive update recommendation"
	 *  " cannot be made."
	 *  at the end of the display
	 */
	private boolean inLvlErr()
	{
		for(int i = 0; i < deviceVec.size(); i++)
		{
			if(((Device)deviceVec.elementAt(i)).inLvlErr())
				return true;
		}
		return false;
	}
}
