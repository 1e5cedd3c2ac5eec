/*
 * Reads survey data into a list of physical systems, each owning hosts that own devices, and
 * writes an HTML microcode report from that list. parse looks at the first non-blank line to
 * choose between the count-prefixed reader parse_1 and the record-per-line reader parse_2. parse_2
 * sends each line through parseLine, which finds or creates the physical system by MTMS and
 * attaches hosts and devices to it. Lines that fail in parse_2 are kept in badLines for the
 * report. Host, device and microcode lists are rebuilt from physVec on each call. display must run
 * before the private section writers, because it sets the shared out field they print to.
 */
package zenrelio.mds;

import com.ibm.esup.pseries.utility.PushBackBuffRdr;
import com.ibm.esup.pseries.utility.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class MDS {
   /**
    * Set only by display; the private section writers print to it, so calling them before display
    * throws a NullPointerException.
    */
   private PrintWriter out = null;      // Response output stream
   /**
    * Physical systems in parse order, including failed ones appended from the failure list of the
    * count-prefixed format; every host, device and microcode list is derived from this.
    */
   private Vector physVec;
   /**
    * Each entry is the error message, a newline, then the trimmed line, or the line alone when the
    * message is blank.
    */
   private Vector badLines;             // error lines (format level 2 only)
   private int unknownRecs = 0;         // number of unknown recs seen

   public MDS() {
     physVec = new Vector();
     badLines = new Vector();
   }

   /**
    * Parses an MDS DB file in the count-prefixed format.
    * @param sysName  default survey host name, may be null
    */
   public boolean parse_1(PushBackBuffRdr rdr, String sysName)
         throws IOException, ParseException
   {
      String line = rdr.readLine();
      if (line == null) return false;

      int fileCount;                    // number of systems (physical boxes)
      int totalHostCount;               // number of hosts (lpars/images)

      String tmp = "";
      String tmpTh = "";
      int hostCount = 0;

      // The first two lines must be integers: the system count, then the expected host total; a
      // missing second line also lands in the catch, because parseInt rejects null.
      try {
         tmp = line;
         fileCount = Integer.parseInt(tmp);

         tmpTh = rdr.readLine();
         totalHostCount = Integer.parseInt(tmpTh);
      }
      catch (NumberFormatException e)
      {
         throw new ParseException("invalid file count (" + tmp
                  + ") or total host count (" + tmpTh + ")");
      }

      // Hosts already present before this call are subtracted later, so the check compares only
      // hosts added here; hosts with RC_FAILED are not counted.
      hostCount = getHostCount();

      // defl carries these defaults into PhysSys.parse for every system in this file.
      LineData defl = new LineData();
      if (sysName != null) {
        defl.put("SURVEYHOSTNAME", sysName);
      }

      for (int i = 0; i < fileCount; i++) {
        PhysSys physys = PhysSys.parse(rdr, this, defl);
        physVec.addElement(physys);
      }

      int count = getHostCount() - hostCount;
      // A mismatch is only logged to standard error and parsing goes on; the log lists the names
      // of all hosts parsed so far, not only those from this file.
      if (count != totalHostCount) {
        Vector v = getHosts();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
          Host host = (Host)v.elementAt(i);
          sb.append(host.getHostname() + "\n");
        }
        System.err.println("Expecting " + totalHostCount
           + " hosts in file, found " + count
           + "\nLast hosts parsed: " + sb
           + "\ntotal hosts parsed: " + getHostCount()
           );
      }

      // After the systems comes a count of systems that could not be surveyed, followed by that
      // many lines, each turned into a failed PhysSys and appended after the surveyed ones.
      tmp = rdr.readLine();
      int count2 = 0;
      try {
        count2 = Integer.parseInt(tmp);
      }
      catch (NumberFormatException e) {
        throw new ParseException(
              "Expecting phys sys fail count, got: '" + tmp + "'.");
      }
      for (int i = 0; i < count2; i++) {
        tmp = rdr.readLine();
        PhysSys physys = PhysSys.parseFailed(tmp);
        physVec.addElement(physys);
      }

      return true;
   }

   /**
    * Looks up the system by MTMS with a linear scan, so records with the same MTMS attach to one
    * system; an unseen MTMS creates a new system appended to physVec.
    */
   private PhysSys getPhysSys(LineData data) throws ParseException {
      String mtms = data.get("MTMS");
      if (mtms == null) {
         throw new ParseException("missing 'MTMS' parameter");
      }
      for (int i = 0; i < physVec.size(); i++) {
          PhysSys ret = (PhysSys)physVec.elementAt(i);
          if (mtms.equals(ret.getMTMS())) {
             return ret;
          }
      }
      PhysSys ret = new PhysSys(data, this);
      physVec.addElement(ret);
      return ret;
   }

   /**
    * Header keywords copied into the shared property table; other keywords on a HDR record are
    * ignored.
    */
   private static String[] hdrKwds = {
      "WEBPATH", "CDPATH", "CATDATE", "AIXDEST", "WEBDEVDIR", "CDDEVDIR",
      "VPDKW"
   };
   /**
    * Acts only on HDR records; a keyword absent from the record leaves any earlier value in the
    * table, and a later header overwrites an earlier one.
    */
   public static void parseHeader(LineData data) {
      if (!(data.get("REC").equals("HDR"))) {
         return;
      }
      Hashtable globTab = InvUtil.getProperties();
      for (int i = 0; i < hdrKwds.length; i++) {
         String tmp;
         if ((tmp = data.get(hdrKwds[i])) != null) {
            globTab.put(hdrKwds[i], tmp);
         }
      }
   }

   /**
    * Returns the host that later lines without a host of their own attach to; parse_2 feeds the
    * result back in as host on the next line.
    */
   private Host parseLine(LineData data, Host host)
      throws ParseException {
      String tmp = data.get("FORM");
      if (tmp != null && tmp.equalsIgnoreCase("INVSCOUT")) {
         // Lines produced by Invscout itself are skipped.
         return host;
      }
      if ((tmp = data.get("REC")) == null) {
         throw new ParseException("no 'REC' keyword");
      }
      if (tmp.equals("HDR")) {
         parseHeader(data);
         return host;
      }
      // Every non-HDR record must carry MTMS, even one that only reuses the previous host.
      PhysSys ps = getPhysSys(data);
      Host h1 = ps.getHost(data);
      // When ps.getHost finds no host for this record, the previous line's host is reused; before
      // any host is known this gives the PARID error.
      if (h1 != null) host = h1;
      if (host == null) {
         throw new ParseException("missing 'PARID' parameter");
      }
      // update runs for every record type below, unknown ones included, before the type is
      // checked.
      host.update(data);
      if (tmp.equals("OS")) {
         return host;
      }
      // Each of these three types becomes a Device on the current host.
      if (tmp.equals("DEV") || tmp.equals("SYS") || tmp.equals("ERR")) {
         Device dev = new Device(data, host);
         host.addDevice(dev);
         return host;
      }
      // Unknown types are counted and logged, but they are not recorded as bad lines.
      unknownRecs++;
      System.err.println("unknown rec type: " + data.getLine());
      return host;

   }

   /**
    * Parses the ZENRELIO MDS DB record format.
    * @param sysName hostname if no MDS header rec
    */
   public boolean parse_2(PushBackBuffRdr rdr, String sysName)
         throws IOException, ParseException
   {
      String line;
      Host lastHost = null;

      // Counts every line read, blank ones included, and is passed to LineData.
      int lineNum = 0;

      // Becomes true at the first non-blank, non-separator line; it decides what a dash separator
      // line means.
      boolean gotdata = false;

      LineData defl = new LineData();       // default attributes
      defl.put("ISLVL", "2");
      if (sysName != null) {
        defl.put("SURVEYHOSTNAME", sysName);
      }

      try {
        while ((line = rdr.readLine()) != null) {
           line = line.trim();
           lineNum++;
           if (line.length() <= 0) continue;
           // A dash line before any data ends an empty section and returns false; after data, it
           // means the equals-sign footer never came, and that error is thrown out of the method
           // instead of being stored as a bad line.
           if (line.startsWith("----------")) {
              if (gotdata) {
                throw new ParseException("missing file footer");
              }
              return false;
           }
           // The equals-sign footer ends the section with success; reaching end of input without
           // it also returns true.
           if (line.startsWith("==========")) {
              return true;
           }
           gotdata = true;
           try {
              LineData attrs = new LineData(line, lineNum);
              lastHost = parseLine(attrs, lastHost);
              // The LineData error is checked after parseLine, so the record has already been
              // applied to the host when the line is also recorded as bad.
              String badin = attrs.getErrMsg();
              if (badin != null) {
                 throw new ParseException(badin);
              }
           }
           catch (ParseException e) {
              String badLine = line;
              String msg = e.getMessage();
              if (!Strings.isBlank(msg)) {
                 badLine = msg + ":\n" + line;
              }
              badLines.addElement(badLine);
           }
       }
     } catch (IOException e) {
       throw e;
     }
     return true;
  }

  /**
   * Parses MDS db file.
   * @param sysName hostname if no MDS header rec
   */
   public boolean parse(PushBackBuffRdr rdr, String sysName)
         throws IOException, ParseException
   {
      String tmp = rdr.readLine();
      if (tmp == null) {
          return false;
      }
      tmp = tmp.trim();
      // Leading blank lines are consumed; input that is blank to the end returns false.
      while (tmp.length() <= 0) {
         tmp = rdr.readLine();
         if (tmp == null) {
            return false;
         }
         tmp = tmp.trim();
      }
      // The trimmed line is pushed back, so the chosen parser reads it again as its first line.
      rdr.unreadLine(tmp);
      try {
        // A numeric first line selects the count-prefixed format; for example "  3" trims to "3"
        // and goes to parse_1, while a keyword record fails parseInt and goes to parse_2.
        Integer.parseInt(tmp);
        return parse_1(rdr, sysName);
      }
      catch (NumberFormatException e) {
        return parse_2(rdr, sysName);
      }
   }

   public boolean parse(PushBackBuffRdr rdr)
         throws IOException, ParseException
   {
     return parse(rdr, null);
   }

   public Vector getAllPhysSys() {
      return physVec;
   }

   /**
    * Counts hosts across all systems whose status is anything other than RC_FAILED.
    */
   public int getHostCount() {
      Vector v = getHosts();
      int num = 0;
      for (int i = 0; i < v.size(); i++) {
         Host h1 = (Host)v.elementAt(i);
         if (h1.getStatus() != Host.RC_FAILED) {
           num++;
         }
      }
      return num;
   }

   /**
    * Builds a new flat list on each call, with systems in physVec order and each system's hosts in
    * its own order.
    */
   public Vector getHosts() {
      Vector ret = new Vector();
      for (int i = 0; i < physVec.size(); i++) {
         PhysSys phs = (PhysSys)physVec.elementAt(i);
         Vector v = phs.getHosts();
         for (int j = 0; j < v.size(); j++) {
           ret.addElement(v.elementAt(j));
         }
      }
      return ret;
   }

   /**
    * Only hosts with RC_OK contribute devices, so hosts with any other status add nothing to the
    * report views.
    */
   public Vector getDevices() {
      Vector ret = new Vector();
      Vector hosts = getHosts();
      for (int i = 0; i < hosts.size(); i++) {
         Host host = (Host)hosts.elementAt(i);
         if (host.getStatus() != Host.RC_OK) {
            continue;
         }
         Vector devs = host.getDevices();
         for (int j = 0; j < devs.size(); j++) {
            ret.addElement(devs.elementAt(j));
         }
      }
      return ret;
   }

   /**
    * Returns distinct microcodes in first-seen device order; contains compares with equals, so
    * devices sharing an equal microcode yield one entry.
    */
   public Vector getMicrocodes() {
      Vector ret = new Vector();
      Vector devs = getDevices();
      for (int i = 0; i < devs.size(); i++) {
         Device dev = (Device)devs.elementAt(i);
         Microcode mc = dev.getMicrocode();
         if (mc == null) continue;
         if (ret.contains(mc)) continue;
         ret.addElement(mc);
      }
      return ret;
   }


   /**
    * Intended to be called after all devices are added to analyze them.
    */
   public void analyze() throws IOException {
      // A device whose analysis throws MdsException is skipped, and the remaining devices are
      // still analyzed.
      Vector v = getDevices();
      for (int i = 0; i < v.size(); i++) {
        Device dev = (Device)v.elementAt(i);
        try {
          dev.analyze();
        }
        catch (MdsException e) {
          // if could not analyze, just report that fact, do nothing else
        }
      }
      return;
   }

   /**
    * Prints the report to the output stream as HTML.
    */
   public void display(PrintWriter out)
   {
      this.out = out;   // needed for all routines in class MDS

      InvUtil.printHtmlHead(out,"Microcode Discovery Service - Results",true);

      // display heading

      out.print("<TABLE border=0 width='100%'>");
      out.print("<TR>");
      out.print("<TH><font size='+2' color=white>");
      out.print("<b>Microcode Discovery Service - Report</b></font></th>");
      out.print("</TR></TABLE><br>\n");

      // The section order is fixed: general info, level errors, corrupted hosts, unreachable
      // hosts, then the index, the views and the bad lines.
      Vector hosts = getHosts();
      displayGenInfo(out, hosts);
      out.println("<hr>");

      disLvlTooLowHosts(hosts);
      displayBadHosts(hosts);

      disUnaccessedHosts();
 
      Vector microcodes = getMicrocodes();
      int hostCount = genIndexTable(hosts, microcodes);
      // The views are skipped when no host has RC_OK; with exactly one such host, genIndexTable
      // prints no index but the views still run.
      if (hostCount > 0) {
        displayHostView(out, hostCount);
        displayPkgView(out, hostCount, microcodes);
      }
      disBadLines();
      
      InvUtil.prnHtmlTail(out);

     return;
   }
   
   /**
    * hostCount is the number of RC_OK hosts returned by genIndexTable, passed on to each system's
    * display.
    */
   private void displayHostView(PrintWriter out, int hostCount) {
      out.print("<h2>Host View</h2>\n");
      for (int i = 0; i < physVec.size(); i++) {
         PhysSys ps = (PhysSys)physVec.elementAt(i);
         ps.display(out, hostCount);
      }
   }

   public void displayGenInfo(PrintWriter out, Vector hosts)
   {
       // Adds the plural "s" when more than one host was parsed, counting hosts of every status.
       String plural1 = hosts.size() > 1 ? "s" : "" ;
       out.println("<p>This report contains all the microcode packages found by Microcode Discovery Service on the system" + plural1 + " you specified.");
       // The extra paragraph about undetectable packages appears only when Host.hasIsV1 is true
       // for these hosts.
       if (Host.hasIsV1(hosts)) {
           out.print("Some older microcode packages cannot be detected by the Microcode Discovery Service.  Here is a <a href='" + InvUtil.getProperty("url.mdsfiles") + "y_packages.html");
           out.println("' target=new><b>list</b></a> of  such packages. Please check to see if one or more of these packages are installed on your system" + plural1 + ".");
       }
       out.println("<p>The report indicates if installed packages are at the latest level.  If the installed package is downlevel from what is available the suggested action will be \"Update\".   In some cases it may not be possible to determine the installed level or detect if the installed level is the latest; in this scenario the suggested actions will be \"Inspect\" or \"Research\" respectively.");
       out.println("<p>");
       out.println("Before installing any microcode, be sure to review its README file.");
   }

   /**
    * Lists only hosts with RC_ERR_LVL and prints nothing when there are none.
    */
   private void disLvlTooLowHosts(Vector hosts) {
      Vector v = new Vector();
      for (int i = 0; i < hosts.size(); i++) {
         Host host = (Host)hosts.elementAt(i);
         if (host.getStatus() == Host.RC_ERR_LVL) {
            v.addElement(host);
         }
      }
      if (v.size() <= 0) return;

      String isDownloadUrl = InvUtil.getIsDownloadUrl();

      String plural1 = (v.size() > 1) ? "s" : "";
      out.print("<h3><a name=lvlTooLow></a>Error: </h3>\n");

      out.print("The Inventory Scout program or its logic database installed on the following AIX image" + plural1 + " is downlevel from the lowest supported level.\n");
      out.print("<p>Please <A href='" + isDownloadUrl + "'>download</A> "
          + "and install the latest version of Inventory Scout "
          + "and its logic database, rerun the program "
          + "and then upload the new data for analysis.\n");
      out.print("<ul>\n");
      for (int i = 0; i < v.size(); i++) {
         Host host = (Host)v.elementAt(i);
         out.print("<li>" + escapeHtml(host.getHostname()) + "\n");
      }
      out.print("</ul><hr>\n");
   }

   /**
    * Writes the two-column index and returns the number of RC_OK hosts; with zero or one such host
    * it returns early and prints nothing.
    */
   private int genIndexTable(Vector hosts, Vector microcodes) {
      int ndx = 0;
      String[] hi = new String[hosts.size()];
      for (int i = 0; i < hosts.size(); i++) {
         Host host = (Host)hosts.elementAt(i);
         if (host.getStatus() == Host.RC_OK) {
            hi[ndx++] = host.getHostname();
         }
      }
      if (ndx <= 1) return ndx;
      // Only microcodes with at least one valid device among the RC_OK devices get an index entry;
      // getDevices is rebuilt for each microcode.
      String[] pi = new String[microcodes.size()];

      int snum = 0;
      for (int i = 0; i < microcodes.size(); i++) {
         Microcode mc = (Microcode)microcodes.elementAt(i);
         if (mc.countValidDevices(getDevices()) > 0) {
            pi[snum++] = mc.getHtmlDescr();
         }
      }
      // Both arrays are sorted only over their filled prefixes, because skipped hosts and
      // microcodes leave trailing empty slots.
      InvUtil.bubbleSort(pi, snum);
      InvUtil.bubbleSort(hi, ndx);

      out.println("<a name=hIndex></a>");
      out.println("<a name=pIndex></a>");
      out.println("<table cellspacing=30>");
      out.println("<tr valign=top align=left>");
      out.println("<td style='background-color: white'>");
      genIndexElements("system", hi, ndx);
      out.println("</td>");
      out.println("<td style='background-color: white'>");
      genIndexElements("packages", pi, snum);
      out.println("</td></tr></table>");
      out.println("<hr>");
      return ndx;
   }

   /**
    * The anchor target is the text before the first "<br>", with spaces turned into underscores;
    * for example "Disk A<br>v2" links to "#Disk_A" and shows the full text.
    */
   private void genIndexElements(String typ, String[] si, int snum) {
      out.print("<table>\n");
      out.print("<tr><td><b>");
      if (typ.equals("system")) {
         out.print("View Results by AIX Image for:</b>");
      } else {
         out.print("View Results by Microcode Package for:</b>");
      }
      out.print("</td></tr>\n");
      for (int i = 0; i < snum; i++) {
         int j = si[i].indexOf("<br>");
         String targ;
         // Uses j > 0 rather than j >= 0, so an entry that starts with "<br>" uses the whole
         // string as its target.
         if (j > 0) {
            targ = si[i].substring(0,j);
         } else {
            targ = si[i];
         }
         targ = targ.replace(' ', '_');
         String label = si[i];
         // Host names are escaped, while package descriptions come from getHtmlDescr and are
         // printed as HTML.
         if (typ.equals("system")) {
            targ = escapeHtml(targ);
            label = escapeHtml(label);
         }
         out.print("<tr><td style='text-align: left'><a href='#" + targ + "'>"
             + label + "</a></td></tr>\n");
      }
      out.print("</table>");
   }

   /**
    * Replaces the five HTML-special characters with entities; null comes back as null.
    */
   private static String escapeHtml(String s) {
      if (s == null) return s;
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   public void displayPkgView(PrintWriter out, int hostCount, Vector microcodes) {
      if (microcodes.size() == 0) return;
      out.print("<h2>Microcode View</h2>\n");

      Vector devices = getDevices();
      // With one RC_OK host, all microcodes go to displaySingle in one call; otherwise each
      // microcode gets its list position as index before it is rendered.
      if (hostCount == 1) {
         Microcode.displaySingle(out, devices, microcodes);
         out.println("<br><hr>");
         return;
      }
      for (int i = 0; i < microcodes.size(); i++) {
        Microcode microcode = (Microcode)microcodes.elementAt(i);
        microcode.index = i;
        microcode.displayMultiple(out, devices);
      }
   }

   /**
    * Display lines which could not be parsed (FMT_2 only).
    */
   private void disBadLines() {
      if (badLines.size() <= 0) return;
      // Gives "line was" for one line and "lines were" for more.
      String be = (badLines.size() == 1) ? " was" : "s were";
      out.println("<br>");
      out.println("<b>Warning:</b> The following invalid line"
          + be + " found in the invscout survey data:<br>");
      out.println("<font size='1'>");
      for (int i = 0; i < badLines.size(); i++) {
        String bl = (String)badLines.elementAt(i);
        // Escaping happens before newlines become "<br>", so the separator between message and
        // line shows as a break while the line text stays literal.
        out.println("<br>" + Strings.replace(escapeHtml(bl), "\n", "\n<br>") + "<br>");
      }
      out.println("</font><br>");
      out.println("Any or all of the following actions may be appropriate:");
      out.println("<ul>");
      out.println("<li> Check that the microcode catalog is the latest version");
      out.println("<li> Re-install Invscout on the affected host(s)");
      out.println("<li> Update AIX on the affected host(s)");
      out.println("<li> Contact IBM by sending feedback");
      out.println("</ul>");

      out.println("<hr>");
   }

   private void disUnaccessedHosts() {
      // The section is shown if any system failed outright or has at least one failed host.
      boolean disUnacc = false;
      for (int i = 0; i < physVec.size(); i++) {
        PhysSys ps = (PhysSys)physVec.elementAt(i);
        if (ps.status == PhysSys.STAT_FAIL) {
          disUnacc = true;
          break;
        }
        if (ps.getFailedHostCount() != 0) {
          disUnacc = true;
          break;
        }
      }
      if (!disUnacc) return;

      out.print("<h3><a name=unaccessed></a>Inventory Scout could not access the following AIX image(s)</h3>\n");
      out.print("<table><tr>");
      // The model/serial column appears only when some failed system has a non-empty model/serial;
      // the flag is passed to both row writers so every row has the same columns.
      boolean mtms = false;
      for (int i = 0; i < physVec.size(); i++) {
        PhysSys ps = (PhysSys)physVec.elementAt(i);
        if (ps.status == PhysSys.STAT_FAIL
            && ps.getModSerial().length() > 0) mtms = true;
      }
      if (mtms) out.print("<th>Model/serial of CEC</th>");

      out.print("<th>Host Name or IP</th><th>Reason</th></tr>\n");
      // Failed systems are listed first, then the failed hosts of all systems.
      for (int i = 0; i < physVec.size(); i++) {
        PhysSys ps = (PhysSys)physVec.elementAt(i);
        ps.displayFailed(out, mtms);
      }
      for (int i = 0; i < physVec.size(); i++) {
        PhysSys ps = (PhysSys)physVec.elementAt(i);
        ps.displayFailedHosts(out, mtms);
      }
      out.println("</table>");
      out.println("<hr>");
  }

  /**
   * Lists hosts with RC_CORRUPTED in getHosts order, followed by the standard corrupted-data
   * message.
   */
  private void displayBadHosts(Vector hosts) {
    int hnum = 0;
    for (int i = 0; i < hosts.size(); i++) {
       Host host = (Host)hosts.elementAt(i);
       if (host.getStatus() == Host.RC_CORRUPTED) {
          hnum++;
       }
    }
    if (hnum == 0) return;

    out.print("<p>");
    out.print("<h3><a name=corrupted></a>The uploaded data for the following AIX image(s) are  Corrupted:</h3>\n");
    out.print("<ul>\n");
    for (int i = 0; i < hosts.size(); i++) {
      Host host = (Host)hosts.elementAt(i);
      if (host.getStatus() == Host.RC_CORRUPTED) {
        out.print("<li>" + escapeHtml(host.getHostname()) + "</li>\n");
      }
    }
    out.print("</ul>\n");

    InvUtil.prnCorruptedMsg(out, true);
    out.println("<hr>");
  }
}
