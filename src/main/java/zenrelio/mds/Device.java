package zenrelio.mds;

import com.ibm.esup.pseries.utility.PushBackBuffRdr;
import com.ibm.esup.pseries.utility.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * A device is the reference point for determining what updates,
 * if any should be applied to a system.
 */

public  class Device 
{
   /**
    * STAT_ERR also forces update action UPD_RES in analyze().
    */
   public static final int STAT_OK  = 0;
   public static final int STAT_ERR = 1;
   

   // lines of data from mdsl or mds-Notify
   public int             status   = STAT_OK;
   public LineData        devData  = null;
   
   // the microcode for this device
   private Microcode      microcode = null;

   // host containing this device
   private Host           installHost = null;

   // the 'name' (and device ID) of this device (e.g., 'serial' for system)
   public String          deviceId   = null;  
    
   // microcode package name
   private String         pkgName    = null;
   
   // the type of update needed by this device/firmware
   private int            updateAction = 0;   
    
   /**
    * Optional fourth field of an old-survey device line.
    */
   private String         hardwarePrereq = null; 
   
   /**
    * Set only by the string constructor. It makes analyze() also run analyze0().
    */
   private boolean        oldSurvey = false;
   
   private boolean        trace = false;
   
   // HTML code for prereqs (pkgname:level list separated by ++)
   public String          prereqs = null;
   
   //----------------------------------
   //  public methods
   //----------------------------------
   public Device()
   {
       // default constructor
   }
   
   /**
    * constructor used by mdsl
    */
   public Device(LineData devData, Host newHost) throws ParseException
   {
       // REC must be present in devData, because it is dereferenced without a default.
       trace = InvUtil.getProperty("trace.report") != null;
       installHost = newHost;
       this.devData = devData;

       // check for error record returned by agent
       if (devData.get("REC").equalsIgnoreCase("ERR"))
          status = STAT_ERR;

       // system records use the component type as device id
       if (devData.get("REC").equalsIgnoreCase("SYS"))    
          deviceId = Version.getCmpType(this.devData);
       else   
          deviceId   = devData.get("DEVNM", "unknown");
     
       pkgName = devData.get("PKGNAME");
       if (pkgName == null)
       {
           // Written back into devData so later reads of PKGNAME also see "unknown".
           devData.put("PKGNAME", "unknown");
           pkgName = "unknown";
       }
       
       // get microcode for this device

       try
       {
          microcode = new Microcode(this.devData);
       }
       catch(ParseException pe)
       {
          // A device record that fails to parse leaves microcode null, unless the catalog lookup
          // below supplies one.
          System.err.println("Device init: " + pe.getMessage());
          microcode = null;
       }
       

       Catalog mc_catalog = Catalog.getCurrCatalog();
       String devtype = devData.get("DEVTYPE");
       // A catalog entry found by DEVTYPE replaces the device's own microcode, and its data is
       // inserted into devData. A catalog error keeps what was parsed above.
       if (mc_catalog != null && devtype != null)
       {
           try 
           {
               Microcode microRec = mc_catalog.getByDevtype(devtype);
               if (microRec != null)
               {
                   microcode = microRec;
                   devData.insert(microcode.getData());   // get compat rec
               }
           } 
           catch (IOException ioe) 
           {
               ;  // catalog lookup failed, keep the microcode from the device data
           }
       }
   }
  
  /**
   * constructor used by old survey code
   */
   public Device(String devLine) throws ParseException
   {
      trace = InvUtil.getProperty("trace.report") != null;
      oldSurvey = true;
      // Expected form is deviceId:pkgName:level[:hardwarePrereq]. StringTokenizer skips empty
      // fields, so "SA0::1" counts as two tokens and is rejected.
      StringTokenizer st = new StringTokenizer(devLine, ":");
      if (st.countTokens() < 3)
         throw new ParseException("invalid device line: '" + devLine + "'");

      deviceId  = st.nextToken();
      pkgName   = st.nextToken();

      String level = st.nextToken();

      if (st.hasMoreElements())
         hardwarePrereq = st.nextToken();
       
      // get data for this device
      
      devData = Version.toVdata(deviceId, pkgName, level);
       
      Catalog currCatalog = Catalog.getCurrCatalog();
      if (currCatalog != null)    // get microcode from catalog data
      {
          try
          {
              microcode = currCatalog.getByPkgname(pkgName);
          }
          catch(IOException ioe)
          {
              // Catalog errors surface as ParseException here, unlike the other constructor, which
              // ignores them.
              throw new ParseException("Invalid microcode catalog:\n" + 
                                       ioe.toString());
          }
      }          
        
      if (microcode != null)
          devData.add(microcode.getData());     // get compat rec
   }
   
   public static Device parse(PushBackBuffRdr pbbr, Host newHost) 
                              throws ParseException, IOException
   {
      String devLine = pbbr.readLine();
      Device newDev = new Device(devLine);
      // The host is set after construction. analyze() reads it when tracing is on.
      newDev.installHost = newHost;
      return newDev;
   }

   //-------------------------------------
   // analysis and scheduling methods
   //-------------------------------------

   /*
    * analyze a level of a Microcode and fix up the update action.
    */
   public void analyze() throws MdsException
   {
	  if (trace) System.err.println("\nanalyze " + installHost.getHostname());
      
      // check for error record returned by agent
      if (status == STAT_ERR)
      {
          updateAction = Version.UPD_RES;
          return;
      }
      
      try
      {
         updateAction = Version.getUpdateAction(devData);
      }
      catch(MdsException mdse)
      {
          status = STAT_ERR;
          updateAction = Version.UPD_RES;
      }

      // analyze0 runs after the update action is set and overrides it with 0 when there is no
      // microcode, even after a version failure.
      if (oldSurvey)    // analyze only device (level is ignored)
         analyze0();

      // updateAction is used as an index into Version.updNameArr.
      if (trace) System.err.println("analyze (" + deviceId + ") done:  " + "update=" + 
           Version.updNameArr[updateAction]);
   }


   
   /*
    * analyze a Device record
    */
    private void analyze0()
    {
       if (microcode == null)
       {
          updateAction = 0;
          return;
       }

       if (hardwarePrereq != null)
       {
          // Prerequisites are joined with "++". The display methods turn each "++" into a line
          // break. Calling analyze() again appends the same prerequisite a second time.
          if (prereqs == null)
             prereqs = hardwarePrereq;
          else
             prereqs += "++" + hardwarePrereq;
       }
   }

   /*
    * get string spec for display of microcode download accessibility.
    */
   private String getAccess()
   {
      if (microcode == null)
         return "";

      if (status == STAT_ERR)
         return "";
        
      return microcode.isDownloadable() ? "Yes" : "No";
   }


   /**
    * method to check if the device uses the LDB field
    */
   public boolean usesLDB()
   {
       String diag = devData.get("LDB");
       // Only "Y", in either case, counts as using LDB.
       if (diag != null && diag.equalsIgnoreCase("Y"))
           return true;
       else
           return false;
   }
      
   //-------------------------------------
   // data access methods
   //-------------------------------------

   /*
    * get LineData
    */
   public LineData getData()
   {
      return devData;
   }

   /*
    * add a deviceId to the tail of the deviceId
    */
   public void addDevice(Device device)
   {
       // Builds a comma list, for example "DA0,DA1". getDisplayIds later collapses it into ranges.
       deviceId += "," + device.deviceId;
   }

   /*
    * compare Device objects; only compare relevant fields
    */
   public boolean equals(Object obj)
   {
       if (!(obj instanceof Device))
           return false;
       Device other = (Device)obj;

       // DEVTYPE decides the match when this device has one. Otherwise PKGNAME is compared, and
       // only when this device has a package name.
       if (devData.get("DEVTYPE") != null)
       {
           if (!get("DEVTYPE").equals(other.get("DEVTYPE")))
               return false;
       }
       else    // no device type, try package name
       {
           String pkgn = get("PKGNAME");
           if (pkgn != null && !pkgn.equals(other.get("PKGNAME")))
               return false;
       }
       
       // check ldev root names (e.g. DA, FD, etc.)    
       if (!getDeviceIdRoot().equals(other.getDeviceIdRoot()))
               return false;
       
       // check InLevel
       
       return Version.sameInstallLvl(devData, other.devData);
               
   }
     

   /**
    * Consistent with equals for devices that have a DEVTYPE. All devices without one hash to 1.
    */
   public int hashCode()
   {
      String str = get("DEVTYPE");
      if (str == null)
          return 1;
      else
          return str.hashCode();
   }

   public Microcode getMicrocode()
   {
      return microcode;
   }
   public Host getHost()
   {
      return installHost;
   }

   /*
    * test if the device is a VPD FirmWare ("SYS" record);
    * "IDENT", "INST", and "ERR" records are not "firmware".
    */
   public boolean isFirmware()
   {
       return devData.get("REC", "").equalsIgnoreCase("SYS");
   }

   public int getUpdateAction()
   {
      return updateAction;
   }

   /*
    * get a value for field 'key'
    */
   public String get(String key)
   {
       if (devData == null)
           return null;
       return devData.get(key);
   }

   /*
    * get display version of update action with appropriate colored
    * font treatment for types above 'attn'.
    */
   public String getUpdateActionHTML()
   {
      String result = Version.updNameArr[updateAction];
      if (result.length() <= 0)
         result = "&nbsp;";

      // Actions above UPD_NO are shown in red, and actions above UPD_YES are also wrapped in a
      // help link.
      if (updateAction > Version.UPD_NO)
         result = "<font color=red>" + result + "</font>";

      if (updateAction > Version.UPD_YES)
         result = InvUtil.getHelpHref("need") + result + "</a>";

      return result;
   }

   /*
    * print a table row with the Device info  (for horizontal table row)
    */
   public void displayHView(PrintWriter pw, boolean doPrereqs)
   {
       pw.print("<tr align=left>\n");
       
       //------------------
       // System/Device
       //------------------
       String desc = devData.get("DESC", "");
      
       String env = InvUtil.getProperty("environment");
       if (desc.length() <= 0)
       {
          pw.print(td("Unknown"));
       }
       else   
       {
           // check if there are multiple descriptions
           String dispDesc = Strings.replace(desc, ";", "<br>");
           // In the web environment the description is plain text. Otherwise it links to an anchor
           // named from the description.
           if (env != null && env.equals("web"))
           {
           	   pw.print("<td>" + dispDesc + "</td>\n");
           }
           else 
           {
                String label = Microcode.descrToLink(
                        devData.get("DESC", ""));
                
                pw.print("<td>" + "<a href='#" + label + "'>" + 
                        dispDesc +  "</a></td>\n");
           }
       }
        

       //------------------
       // Device ID
       //------------------
       pw.print(td(Strings.replace(getDisplayIds(), ",", "<br>")));
       
       //------------------
       // Update Required
       //------------------
       pw.print(td(getUpdateActionHTML()));
       
       //------------------
       // Current Version
       //------------------
       pw.print(td(Version.toHtml(Version.getInLvl_display(devData))));
       
       //------------------
       // Latest Version
       //------------------
       pw.print(td(Version.toHtml(Version.getLtLvl(devData))));
       
       //------------------
       // Prerequisite
       //------------------
       if (doPrereqs)
       {
           String ph = (prereqs == null) ? "None" : prereqs;
           pw.print(td(Strings.replace(ph, "++", "<br>")));
       }
       
       //------------------
       // Downloadable
       //------------------
       pw.print(td(getAccess()));
       pw.print("</tr>\n");
   }

   /*
    * derive the root name from a devname (LDEV)
    * e.g. for DA048 or DA4S5 get DA
    */
   private static String getLdevRootName(String orig)
   {
      if (orig == null)
         return null;

      for(int i = 0; i < orig.length(); i++)
      {
         if (! Character.isLetter(orig.charAt(i)))
            return orig.substring(0, i);
      }

      return orig;
   }
   
   /*
    * consolidate/reduce (if needed) the displayed deviceId
    * (e.g., DA0,DA1,DA2,DA3 becomes DA0-3).
    */
   public String getDisplayIds()
   {
      if (deviceId.indexOf(",") < 0)
         return deviceId;
      
      String rootId = getDeviceIdRoot();
      if (rootId.equals(deviceId))
         return deviceId;

      StringTokenizer st = new StringTokenizer(deviceId, ",");
      int[] intArr = new int[st.countTokens()];
      int suffixStart = rootId.length();
      try
      {
         for(int i = 0; i < intArr.length; i++)
         {
            String tk = st.nextToken();
            String tr = tk.substring(suffixStart);
            intArr[i] = Integer.parseInt(tr);
         }
      }
      catch(NumberFormatException nfe)
      {
         return deviceId;
      }

      // The range building below relies on the numbers being in ascending order.
      InvUtil.bubbleSort(intArr, intArr.length);

      // head stays null until the first run closes. If it is still null after the loop, the whole
      // list is one run, for example "DA0-3".
      String head = null;  // use null to indicate first phase

      int phaseStart = intArr[0];
      int i;
      for(i = 0; i < intArr.length - 1; i++)
      {
         if (intArr[i] == intArr[i + 1] - 1)
            continue;

         String phaseStr = (phaseStart == intArr[i]) 
                  ? (rootId + phaseStart) 
                  : (rootId + phaseStart + "-" + intArr[i]);
         
         if (head == null)
            head = phaseStr;
         else
            head += "," + phaseStr;

         phaseStart = intArr[i + 1];
      }

      // The loop stops one short, so the last run is closed here, using the final value of i.
      String tail = (head == null) 
                ? (rootId + phaseStart + "-" + intArr[i]) 
                : ((phaseStart == intArr[i]) 
                    ? (head   + "," + rootId + intArr[i])
                    : (head   + "," + rootId + phaseStart + "-" + intArr[i]));

      return tail;
   }

   /*
    * print a table row with the Device info  (for vertical table row)
    */
   public void displayMView(PrintWriter pw, String desc)
   {
       pw.print("<tr>\n");
       pw.print(td(desc));

       pw.print(td(Strings.replace(getDisplayIds(), ",", "<br>")));

       pw.print(td(Version.toHtml(Version.getInLvl_display(devData))));

       pw.print(td(getUpdateActionHTML()));

       String ph = (prereqs == null) ? "None" : prereqs;
       pw.print(td(Strings.replace(ph, "++", "<br>")));

       pw.print("</tr>\n");
   }

   //---------------------------
   // private methods
   //---------------------------

   /**
    * create an HTML <td> tag, centered, with text content
    *
    */
   private static String td(String str)
   {
       // Null or blank text still yields a cell holding a non-breaking space, so the table keeps
       // its shape.
       if (str == null) 
          return "<td>&nbsp;</td>";
       str = str.trim();
       if (str.length() <= 0) 
          return "<td>&nbsp;</td>";
       
       String align = "center";
       // Cells starting with "<b>A:" are right-aligned; all others are centered.
       if (str.startsWith("<b>A:"))
           align = "right";
       return "<td align=" + align + ">" + InvUtil.nbsp(str) + "</td>\n";
   }
   
   /*
    * get device id, e.g. SA0, LP1, SYS, etc.
    */
   public String getDeviceId()
   {
       return deviceId;
   }

   /*
    * get device id ROOT, e.g. SA, LP
    */
   public String getDeviceIdRoot()
   {
       return getLdevRootName(deviceId);
   }
   

   /*
    * check for inlevel error.
    */
   public boolean inLvlErr()
   {
       return Version.inLvlErr(devData);
   }
}
