/*
 * Translates numeric error codes, passed in as strings, into readable text by scanning a fixed
 * table of code and message pairs for an exact match. getMessage returns only the text and falls
 * back to the code itself, while getLongMessage always puts the code in front of the text. Both
 * trim the code before comparing, so surrounding spaces do not stop a match.
 */
package zenrelio.mds;

public class IsErrorMsgs
{
  public static String getMessage(String msgNo)
  {
    // The unmatched result is built from this untrimmed input, e.g. "99" gives "99: Reason
    // Unknown", while " 2 " matches and gives "Password invalid". A null code is not accepted,
    // because trim throws NullPointerException.
    String retStr = msgNo;
    msgNo = msgNo.trim();
    int count = errorArr.length;

    for (int i=0; i<count; i++)
    {
      if (msgNo.equals(errorArr[i][0]))
      {
	retStr = errorArr[i][1];

	// A null or empty entry, or one of "-", gives back the trimmed code instead of text.
	if (retStr != null)
        {
		if (retStr.length() < 1) retStr = msgNo;
		else if (retStr.equals("-")) retStr = msgNo;
        }
        else
        {
		retStr = msgNo;
        }

        return retStr;
      }
    }

    retStr = retStr + ": Reason Unknown";
    return retStr;
  }

  public static String getLongMessage(String msgNo)
  {
    String retStr = "unknown error";
    msgNo = msgNo.trim();
    int count = errorArr.length;

    for (int i=0; i<count; i++)
    {
      if (msgNo.equals(errorArr[i][0]))
      {
        // The code is always put in front, e.g. "1050" gives "1050: Executing 'uname'", and
        // unknown codes give "code: unknown error".
        retStr = errorArr[i][1];
        retStr = msgNo + ": " + retStr;

        return retStr;
      }
    }

    retStr = msgNo + ": unknown error";
    return retStr;
  }
  
  /**
   * Each row is {code, text}. Codes are distinct and compared as exact strings, so "021" does not
   * match "21". The rows are not in numeric order, and the order does not affect lookups.
   */
  private static String[][] errorArr =
  {
     {"1", "Daemon abort due to memory allocation error" },
     
     {"2", "Password invalid" },
     {"3", "Requested action invalid" },
     {"4", "Cannot change userid" },
     {"21", "Overflow of socket input buffer.  The daemon  must be killed and restarted with an increased buffer size" },
     
     {"22", "invscoutd abort due to socket read error" },  
     {"23", "invscoutd abort due to a socket read timeout. This may be solved by killing and restarting the invscoutd daemon with an increased timeout value" },
     {"24", "Data sent to invscoutd was corrupted.  Failed to gather needed information." },

     {"25", "Daemon abort due to invalid DATALEN parameter" },
     {"26", "invscoutd abort due to regular file I/O error such as permissions error, out of disk space, etc" },
     {"27", "invscoutd abort due to not being able to retrieve the version number of the logic database" },
     {"28", "invscoutd aborted because it was unable to retrieve the path name of a standard inventory scout file" },
     {"29", "New logic database was not accepted.  Possible corruption durring transfer" },
     {"30", "Logic Database failed verification.  Possible corruption durring transfer." },
     {"31", "invscoutd aborted because the downloaded logic database could not be uncompressed." },
     {"32", "invscout aborted because the old logic database file could not be overwritten by the new file." },
          
     {"1000", "invscout internal error" },
     {"1010", "Corrupted logic database (/var/adm/invscout/invs.ldb)" },
     {"1040", "Corrupted logic database (/var/adm/invscout/invs.ldb)" },
     {"1130", "Corrupted logic database (/var/adm/invscout/invs.ldb)" },
     {"1020", "Failed to initialize the ODM library" },
     {"1031", "Gathering system microcode level" },
     
     {"1032", "Gathering device microcode level" },
     {"1033", "Gathering system ID" },
     {"1050", "Executing 'uname'" },
     
     {"1060", "Executing 'lslpp'" },
     {"1070", "Determining system status" },
     {"1075", "Executing 'oslevel'" },
     {"1080", "Accessing concatenation input directory or input file" },
     {"1090", "Accessing a temporary or utility file" },
     {"1100", "Accessing the upload file" },
     {"1110", "Accessing the report file" },
     {"1120", "Determine the system name via 'gethostname' or 'uname'" },
     {"1140", "OS level too low to execute invscout" },
     {"1150", "Not a control work station" },
     {"1160", "Missing system model and serial numbers" },
     {"1180", "Wrong number of characters in system model number" },
     {"1190", "Wrong number of characters in system serial number" },
     {"1200", "Unable to obtain VPD data" },
     {"1210", "Unexpected output from  get_vpd/lsvpd/umlc" },
     
     {"1220", "Unable to gather VPD: neither 'lsvpd' nor 'umlc' exist" },
     {"1230", "Unable to gather VPD: 'get_vpd' does not exist" },
     {"1240", "Executing the 'node_number' command" },
     {"1250", "Executing 'lslpp -cqh -Ou'" },
     
     {"1260", "Appending VPD results to upload file" },
     {"1270", "Unable to fork a new process" },
     {"1280", "'invscout' user does not exist in the password file" },
     {"1290", "Effective user ID is not 'root'" },
     {"1300", "Changing ownership of a command or file" },
     {"1310", "Waiting on child process to run script or OS command" },
     {"1320", "No data in stdout of shell command" },
     {"1330", "Unexpected data in stdout of shell command" },
     {"1340", "Executing 'SDRGetObjects'" },
     {"1350", "Invalid PSSP node number" },
     {"1360", "VPD may only be collected via the HMC" },
     {"1370", "'Node_VPD' class not found in SDR" },
     {"1380", "A concatenation input file has an invalid format" },
     {"1390", "Unable to classify VPD stanza by location code" },
     {"1400", "Required 'SP' class attributes not found in SDR" },
     {"1410", "Error executing '/usr/sbin/lsmcode'" },
     {"1420", "Error accessing microcode catalog file" },
     {"1430", "Error executing '/usr/bin/host'" },
     {"1440", "Error executing '/opt/csm/bin/mgmtsvr" },
     {"2700", "Required password for server invalid" }                                    
 };
}
