package zenrelio.mds;

import com.ibm.esup.pseries.utility.PushBackBuffRdr;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/** A physical system.
 * This object represents one physical system and the AIX images (hosts)
 * running on it, or a system that failed to be surveyed.
 *
 */
public class PhysSys
{
	public static final int STAT_OK = 0;    //! the survey record was successfully parsed and is OK
	public static final int	STAT_FAIL = 1;  //! a failed survey record
    
	public int status = STAT_OK;        //! the status of this record; OK or failed.
	
	private static final String PHYS_SEPARATOR = "====================";
	
	private PrintWriter out = null;
	private MDS mds = null;
	private boolean trace = false;
	
	private String machineModel = null;	    //!< the machine model
	private String machineSerial = null;	//!< the machine serial number
	private boolean oldSurvey = false;	    //!< the survey uses the old format
	private boolean isComplete = false;	    //!< old format: does the survey contain complete information for all systems on this machine?
	
	// Failure info
	private String name = "";	        //!< the failed host name
	private String failCode = "";	    //!< the error code phrase
	
	private LineData lData = null;	    //!< the parameters for this object
	
	// Non-failure info
	private Vector hostVec = new Vector();	//!< the individual AIX instances running on this physical system
	
	public PhysSys(MDS mdsObj)
	{
		mds = mdsObj;
		lData = new LineData();
		// Tracing is on whenever the property exists, whatever its value.
		trace = (InvUtil.getProperty("trace.report") != null);
	}
	
	public PhysSys(LineData lData, MDS mds) throws ParseException
	{
		this.mds = mds;
		this.lData = lData;
		oldSurvey = false;
		trace = (InvUtil.getProperty("trace.report") != null);
		
		String tempStr = lData.get("MTMS");
		if (tempStr == null)
			throw new ParseException("missing 'MTMS' parameter");
		int index = tempStr.indexOf("_");
		// The underscore must be present and must not be the last character. "M1_S1" gives model
		// M1 and serial S1. "M1_" and "M1" keep the whole text as the model and leave the serial
		// null.
		if (0 <= index && index < (tempStr.length()-1))
		{
			machineModel = tempStr.substring(0, index);
			machineSerial = tempStr.substring(index+1);
		}
		else
			machineModel = tempStr;
	}
	
	/** Parses an MDS record.
	 * @param rdr the reader to read the MDS record from
	 * @param mdsObj the MDS object that created us
	 * @param mfgHdr the overriding Mfg Header line, if not null
	 */
	public static PhysSys parse(PushBackBuffRdr rdr, MDS mdsObj, LineData mfgHdr)
					throws IOException, ParseException
	{
		PhysSys partObj = new PhysSys(mdsObj);
		
		boolean isHmc = true;
		partObj.oldSurvey = true;
		
		String inStr = rdr.readLine();	// *-2 Type of AIX OS Image...
		
		if (inStr.equals("HMCpartitioned"))
		{
			isHmc = true;
			// This PARID of "001" parses to 1, so isPartitioned() is true for HMC partitioned
			// surveys.
			partObj.lData.put("PARID", "001");
		}
		else if (inStr.equals("HMCnon-partitioned") ||
			        inStr.equals("OSimage"))
		{
			isHmc = false;
		}
		else
			throw new ParseException("Invalid OS image type: "+inStr);

		if (isHmc)
		{
			inStr = rdr.readLine(); // *-2 System Model and Serial...
			// The line must hold the model and serial as "model" "serial". For "A" "B" the
			// separator index is 2, the model is substring(1,2) = A and the serial is
			// substring(5,6) = B. An index of 0 or less means the separator is missing or comes
			// first.
			int idx = inStr.indexOf("\" \"");
			if (idx <= 0)
				throw new ParseException("Invalid 'model' 'serial' : "+inStr);
			partObj.machineModel = inStr.substring(1, idx);
			partObj.machineSerial = inStr.substring(idx+3, inStr.length()-1);

		}
		int totalHosts = 0;
		int validHosts = 0;
		try {
			inStr = rdr.readLine();	// *-2 Number of Total Partitions...
			totalHosts = Integer.parseInt(inStr);
			inStr = rdr.readLine();	// *-2 Number of Valid Partitions...
			validHosts = Integer.parseInt(inStr);

		}
		catch (NumberFormatException exc) { throw new ParseException("PhysSys_173");}
		
		inStr = rdr.readLine();
		if (inStr.equals("highest_level"))
			partObj.isComplete = true;
		else if (inStr.equals("not_highest_level"))
			partObj.isComplete = false;
		else
			throw new ParseException("Line should be 'highest_level' or 'not_highest_level', is : "+inStr);
		
		// Parse the valid hosts
		for (int i=0; i<validHosts; i++)
		{
			inStr = rdr.readLine();
			if (inStr == null)
				throw new ParseException("truncated survey file");
			// The line is only peeked at and then pushed back, so Host.parse or MDS.parse_2 reads
			// it again from the start. A form-data line still uses up one of the validHosts
			// iterations.
			rdr.unreadLine(inStr);
			// must check for form data - that will have started the next survey
			if (inStr.trim().toUpperCase().indexOf("FORM=") >= 0)
			{
				mdsObj.parse_2(rdr, null);
			}
			else
				partObj.hostVec.addElement(Host.parse(rdr, partObj, mfgHdr));
		}

		inStr = rdr.readLine();		// the number of bad ones
		int invalidHosts = 0;
		try {
			invalidHosts = Integer.parseInt(inStr);
		}
		catch (NumberFormatException exc)
		{
			throw new ParseException("PhysSys.parse: expecting # of failed hosts, found '"+inStr+"'");
		}
		
		// The counts must agree: failed lines = total - valid. For example, a total of 5 with 3
		// valid expects exactly 2 failed-host lines.
		if (invalidHosts != (totalHosts - validHosts))
			throw new ParseException("Phys sys "+partObj.getMTMS()+" : failed host count is wrong.");
		
		if (invalidHosts > 0)
			for (int i = 0; i < invalidHosts; i++)
			{
				inStr = rdr.readLine();
				partObj.hostVec.addElement(Host.parseFailed(inStr, mfgHdr));
			}

		// Each record must end with the separator line. EOF here is reported on stderr as well as
		// thrown.
		inStr = rdr.readLine();
		if (inStr == null)
		{
			String err = "PhysSys.parse(): premature EOF";
			System.err.println(err);
			throw new ParseException(err);
		}
		else if (!inStr.equals(PHYS_SEPARATOR))
		{
			String err = "PhysSys.parse(): expecting separator, got "+inStr;
			System.err.println(err);
			throw new ParseException(err);
		}
		
		
		return partObj;
	}
	

	/** Parses an "issue" line.
	 */
	
	public static PhysSys parseFailed(String inStr) throws ParseException
	{
		StringTokenizer toker = new StringTokenizer(inStr, ":");
		if (toker.countTokens() < 2)
			throw new ParseException("invalid failed-system line:\n"+inStr+
									"\nIncomplete last line of file?");
		
		// Failed records have no MDS and keep an empty LineData, so isPartitioned() is false for
		// them.
		PhysSys failedSys = new PhysSys(null);
		failedSys.name = toker.nextToken();
		failedSys.failCode = toker.nextToken();
		failedSys.status = STAT_FAIL;
		// StringTokenizer skips empty fields, so "h::c" still yields two tokens. Model and serial
		// are taken only when at least two tokens remain after the name and code. Otherwise both
		// stay null.
		if (toker.countTokens() >= 2)
		{
			failedSys.machineModel = toker.nextToken();
			failedSys.machineSerial = toker.nextToken();
		}
		else
		{
			failedSys.machineModel = null;
			failedSys.machineSerial = null;
		}
		
		return failedSys;
	}
	
	public Vector getHosts() { return (hostVec); }
	
	public Vector getValidHosts()
	{
		Vector returnVec = new Vector();
		for (int i=0; i<hostVec.size(); i++)
		{
			Host tempHost = (Host)hostVec.elementAt(i);
			// Status 0 marks a host whose data was processed. The other codes used here are 1 for
			// corrupted, 2 for downlevel and 3 for unaccessed.
			if (tempHost.getStatus() == Host.RC_OK)
				returnVec.addElement(tempHost);
		}
		return (returnVec);
	}
	
	/** Is this a partitioned physical system?
	 * It is partitioned if its PARID is a number greater than 0.
	 */
	public boolean isPartitioned()
	{
		boolean isPart = false;
		String tempStr = lData.get("PARID", "0");
		try {
			isPart = (Integer.parseInt(tempStr) > 0);
		} catch (NumberFormatException exc) {}
		
		return (isPart);
	}
	
	/** Is this a valid HMC survey?
	 * A heuristic: the survey is taken as an HMC survey if the system is partitioned
	 * and all hosts share the same header.
	 */
	public boolean isHmcSurvey()
	{
		if (!isPartitioned())
			return (false);
		
		// get the first header
		LineData hdr = ((Host)hostVec.elementAt(0)).getHeader();
		// This compares object identity, not content: hosts count as one HMC survey only if they
		// share the same header instance.
		for (int i=0; i<hostVec.size(); i++)
		{
			Host tempHost = (Host)hostVec.elementAt(i);
			// compare this host's header pointer to the first one
			if (tempHost.getHeader() != hdr)
				return (false);
		}
		return (true);
	}
	
	/** Did we, or didn't we, collect data from the complete "physical" system?
	 * Old format surveys carry a "highest_level" notification.
	 * Otherwise non-partitioned systems and HMC surveys are treated as complete.
	 */
	public boolean surveyIsComplete()
	{
		// Old-format surveys rely on the highest_level line. Newer ones infer completeness from
		// partitioning and the header sharing.
		if (oldSurvey)
			return (isComplete);
		
		// new standard, or non-HMC survey is
		return (!isPartitioned() || isHmcSurvey());
	}
	
	/** Finds a host with the given LineData.
	 * This function searches for a host that has the given set of LineDatas, and if one
	 * is not defined, creates it and adds it.
	 */
	public Host getHost(LineData lData) throws ParseException
	{
		Host tempHost = null;
		
		// Lines without a PARID belong to no host, so the caller gets null.
		String partStr = lData.get("PARID");
		if (partStr == null)
			return (null);
		
		try {
			Integer.parseInt(partStr);
		}
		catch (NumberFormatException exc)
		{
			throw new ParseException("invalid PARID value");
		}
		
		String hostName = lData.get("HOSTNAME");
		
		for (int i=0; i<hostVec.size(); i++)
		{
			tempHost = (Host) hostVec.elementAt(i);
			// PARIDs are compared as strings after the numeric check, so "1" and "001" are
			// different hosts.
			if (partStr.equals(tempHost.getParId()))
			{
				// With no incoming hostname, or a stored host with an empty one, a matching PARID
				// alone is enough.
				if (hostName == null || tempHost.getHostname().length() <= 0)
					return (tempHost);
				if (hostName.equals(tempHost.getHostname()))
					return (tempHost);
			}
		}
		
		// There is no match, so a new host is appended. Later lines with the same PARID and
		// hostname reuse it.
		tempHost = new Host(lData, this);
		hostVec.addElement(tempHost);
		return (tempHost);
	}
	
	public String getModSerial()
	{
		// A record without a model yields "". A model without a serial yields "model/".
		if (machineModel == null)
			return ("");
		
		String tempSer = machineSerial;
		if (machineSerial == null)
			tempSer = "";
		
		return (machineModel+"/"+tempSer);
	}
	
	public String getMTMS()
	{
		if (machineModel == null)
			return ("");
		if (machineSerial == null)
			return (machineModel);
		
		return (machineModel+"_"+machineSerial);
	}
	
	public String getModel()
	{
		if (machineModel == null)
			return ("");
		
		return (machineModel);
	}
	
	public boolean foundServicePartition()
	{
		for (int i=0; i<hostVec.size(); i++)
			if (((Host)hostVec.elementAt(i)).getIsService() == true)
				return (true);
		return (false);
	}
	
	public void display(PrintWriter theOut, int numRecords)
	{
		// The field must be set before displayPartitioned, because that method writes to out and
		// not to a parameter.
		out = theOut;
		if (trace)
			System.err.println("PhysSys.display(): "+getModSerial());
		
		if (status != STAT_OK)
			return;
		
		// walk through system reports, and if any are good, we will do our report.
		int	numGoodHosts = 0;
		for (int j=0; j<hostVec.size(); j++)
		{
			Host wHost = (Host)hostVec.elementAt(j);
			if (wHost.getStatus() == Host.RC_OK)
				numGoodHosts++;
		}
		// A physical system with no status-0 host produces no report at all.
		if (numGoodHosts == 0)
			return;
		
		if (trace)
			System.err.println("PhysSys.display(): "+getModSerial()+
								", isPartioned="+isPartitioned()+
								",  isHMC="+isHmcSurvey());
		
		if (isPartitioned())
			displayPartitioned();
		
		for (int i=0; i<hostVec.size(); i++)
		{
			Host tempHost = (Host)hostVec.elementAt(i);
			
			if (tempHost.display(out, machineSerial, surveyIsComplete(), isPartitioned()))
			{
				// The back link is only useful when the page holds more than one record.
				if (numRecords > 1)
					out.print("<a href='#hIndex'>Back to top</a>\n");
				out.print("<hr>\n");
			}
		}
	}
	
	/** Displays a partitioned system.
	 * Lists the images on this system, a note if this is not an HMC survey,
	 * the unaccessed, downlevel and corrupted partitions, and the firmware
	 * when no service partition was found.
	 */
	private void displayPartitioned()
	{
		int numInv = getFailedHostCount();
		
		if (machineModel != null)
		{
			// Only unaccessed hosts (status 3) are subtracted. Downlevel and corrupted hosts still
			// count as images here.
			int numPart = hostVec.size() - numInv;
			out.print("The following ");
			if (numPart > 1)
				out.print(numPart+" AIX images belong ");
			else
				out.print("AIX image belongs ");
			out.print("to the system with machine model <b>"+
								escapeHtml(machineModel)+"</b> and serial<b> "+
								escapeHtml(machineSerial)+"</b>\n");
		}
		
		if (isHmcSurvey() == false)
		{
			out.println("<p><b>NOTE:</b><br>\n");
			out.println("This may not be a complete display of the microcode packages installed on this physical system. ");
			out.println("To obtain a complete display of this physical system, please collect data through the Hardware Management Console.");
		}
		
		// list the partitions that could not be accessed
		if (numInv > 0)
		{
			String plural = (numInv > 1) ? "s" : "";
			out.print("<p>Inventory Scout was unable to access the following partition"+
						plural+" of this system.\n"+
						"Please refer to the <a href='#unaccessed'>"+
						"Unaccessed images</a> section for more information.\n"+
						"<ul>\n");
			for (int i = 0; i < hostVec.size(); i++)
			{
				Host tempHost = (Host)hostVec.elementAt(i);
				if (tempHost.getStatus() == Host.RC_FAILED)
					out.print("<li>"+escapeHtml(tempHost.getHostname())+"\n");
			}
			out.print("</ul><hr>\n");
		}
		
		// numInv is reused as a counter, first for downlevel hosts (status 2) and then for
		// corrupted ones (status 1).
		numInv = 0;
		for (int i = 0; i < hostVec.size(); i++)
		{
			Host tempHost = (Host)hostVec.elementAt(i);
			if (tempHost.getStatus() == Host.RC_ERR_LVL)
				numInv++;
		}
		if (numInv > 0)
		{
			String plural = (numInv > 1) ? "s" : "";
			out.print("The Inventory Scout program or its logical database of the following partition"
						+plural+" are downlevel. \n"+
						"Please refer to the <a href='#lvlTooLow'>"+
						"level too low </a> section for more information.\n"+
						"<ul>\n");
			for (int i = 0; i < hostVec.size(); i++)
			{
				Host tempHost = (Host)hostVec.elementAt(i);
				if (tempHost.getStatus() == Host.RC_ERR_LVL)
					out.print("<li>"+escapeHtml(tempHost.getHostname())+"\n");
			}
			out.print("</ul><hr>\n");
		}
		
		numInv = 0;
		for (int i = 0; i < hostVec.size(); i++)
		{
			Host tempHost = (Host)hostVec.elementAt(i);
			if (tempHost.getStatus() == Host.RC_CORRUPTED)
				numInv++;
		}
		
		if (numInv > 0)
		{
			String plural = (numInv > 1) ? "s" : "";
			out.print("The uploaded data for the following partition"+plural+
					" cannot be processed because they are corrupted.\n"+
				" Please refer to the <a href='#corrupted'>"+
				"corrupted image </a> section for more information.\n"+
				"<ul>\n");
			for (int i = 0; i < hostVec.size(); i++)
			{
				Host tempHost = (Host)hostVec.elementAt(i);
				if (tempHost.getStatus() == Host.RC_CORRUPTED)
					out.print("<li>"+escapeHtml(tempHost.getHostname())+"\n");
			}
			out.print("</ul><hr>\n");
		}
		
		// display firmware from the first host that reports it
		if (foundServicePartition() == false)
			for (int i=0; i<hostVec.size(); i++)
			{
				int rc = ((Host)hostVec.elementAt(i)).displayFirmware(out, true);
				if (rc == 0)
					break;
			}
	}
	
	/** Returns the number of failed hosts.
	 */
	public int getFailedHostCount()
	{
		int numInv = 0;
		for (int i = 0; i < hostVec.size(); i++)
		{
			Host tempHost = (Host)hostVec.elementAt(i);
			// Only unaccessed hosts count as failed, not downlevel or corrupted ones.
			if (tempHost.getStatus() == Host.RC_FAILED)
				numInv++;
		}
		return (numInv);
	}

	/** Displays a failed Physical system to an HTML table.
	 * @param out The place to output to.
	 * @param showAixServer whether to put out the model/serial column.
	 */
	
	public void displayFailed(PrintWriter out, boolean showAixServer)
	{
		String tempStr = null;
		
		// display
		if (status != STAT_FAIL)
			return;
		
		out.print("<tr>");
		
		// This column appears only when the table has a model/serial column, so the cell count
		// matches the header.
		if (showAixServer)
		{
			if (machineModel != null)
				out.print("<td>"+escapeHtml(getModSerial())+"</td>\n");
			else
				out.print("<td><b>-</b></td>\n");
		}
		
		out.print("<td>"+escapeHtml(name)+"</td><td>");
		
		tempStr = InvUtil.getErrCode(failCode);
		// An unknown failCode maps to an empty string, which the table shows as "Reason Unknown".
		if (tempStr.equals(""))
			out.print("Reason Unknown");
		else
			out.print(tempStr);
		
		out.print("</td></tr>\n");
	}
	
	/** Encodes text for inclusion in HTML output.
	 */
	private static String escapeHtml(String s)
	{
		// A null input is returned as null. Callers that concatenate it will print "null".
		if (s == null)
			return (null);
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '&': buf.append("&amp;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return (buf.toString());
	}
	
	public void displayFailedHosts(PrintWriter out, boolean showAixServer)
	{
		for (int i=0; i<hostVec.size(); i++)
		{
			Host tempHost = (Host)hostVec.elementAt(i);
			tempHost.displayFailed(out, showAixServer);
		}
	}
	
	public void printFailed(PrintWriter out)
	{
		String tempStr = null;
		
		// display
		if (status != STAT_FAIL)
			return;
		
		tempStr = InvUtil.getErrCode(failCode);
		// The plain-text form is name::reason, and both empty and "Reason Unknown" collapse to
		// "unknown".
		if (tempStr.equals("") || tempStr.equals("Reason Unknown"))
			tempStr = "unknown";
		out.print(name+"::"+tempStr+"\n");
	}
	
	public void printFailedHosts(PrintWriter out)
	{
		for (int i=0; i<hostVec.size(); i++)
		{
			Host tempHost = (Host)hostVec.elementAt(i);
			tempHost.printFailed(out);
		}
	}
}
