package zenrelio.mds;

import com.ibm.esup.pseries.utility.VersionNo;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/*
     This class maps an AIX level (e.g. 4.3) to the inventory scout
     version/release that belongs to it.

     The map is filled from the "aix." entries of a properties file,
     keyed by the rest of the property name.
 */

public class IsVersion
{
  /**
   * Shared by all instances and never cleared: each constructor adds its entries, and a repeated
   * AIX level overwrites the earlier value.
   */
  private static   Hashtable osToIsMap = new Hashtable (16);

  /**
   * Until one instance is built, getLatestIsVR finds nothing; e.g. aix.5.1=2.2 maps "5.1" to
   * "2.2".
   */
  public IsVersion (Properties props) throws MdsException
  {
          // initialize the map table
    Enumeration propNames = props.propertyNames();
    while (propNames.hasMoreElements())
    {
      String pName = (String) propNames.nextElement ();
      if ( pName.startsWith ("aix."))
      {
        String aixLevel = pName.substring (4);
        String isVerRel = props.getProperty (pName);
        osToIsMap.put (aixLevel, isVerRel);
      }
    }
  }

  public static String getLatestIsVR (VersionNo aixVer)
  {
    if (aixVer == null) return null;
    // Keys must use the same two-part form that toString(2) produces.
    String vStr = aixVer.toString (2);
    return (String) osToIsMap.get (vStr);
  }

  public static VersionNo getLatestIsVRMF (File installFilesDir, VersionNo aixVer)
                                                                   throws Exception
  {
    String verRel = getLatestIsVR (aixVer);
    if (verRel == null)
      throw new MdsException("obsolete or unsupported " +
                              "AIX version: '" + aixVer + "'");
    VersionNo retVer = null;
    final String rtePrefix = "invscout.rte.", instPrefix="invscout_";
    String[] prefixes = new String[2];
    prefixes[0] = rtePrefix;
    prefixes[1] = instPrefix;
    // The rte prefix is tried first; the install prefix is tried only when no rte file matches.
    for (int i = 0; i < prefixes.length; i++)
    {
      String prefix = prefixes[i];
      String name;
      if (i == 1) name = InvUtil.getLatest (installFilesDir, prefix + verRel,
                                            ".rte");
      else name = InvUtil.getLatest (installFilesDir, prefix + verRel, ".bff");
      if (name == null) continue;
      int idx = prefix.length ();
      // The 7 characters start right after the prefix, so they begin with verRel itself.
      String mfxStr = name.substring (idx, idx + 7);
      try
      {
        retVer = new VersionNo (mfxStr);
        break;
      } catch (Exception e)
      {
        // A name that fails to parse aborts the search instead of falling through to the next
        // prefix.
        throw new MdsException("mangled invscout install file: '" +
                                installFilesDir + "/" + name);
      }
    }
    if (retVer == null)
    {
      throw new MdsException("can't find invscout install file for "+
                              verRel + " in '" + installFilesDir + "'");
    }
    return retVer;
  }

// --------------------------- util routines -------------------

  public static boolean exeIsObsolete (VersionNo exeVerNo)
  {
    if (exeVerNo == null) return true;
    VersionNo mm = new VersionNo (exeVerNo.toString (2));
    // A numeric comparison of major.minor against "1.3"; null counts as obsolete.
    int i = mm.compareTo ("1.3");
    if (i < 0) return true;
    return false;
  }

                    // returns true if the logic database version is obsolete
  public static boolean ldbIsObsolete (VersionNo ldbVerNo)
  {
    return exeIsObsolete (ldbVerNo);
  }

}
