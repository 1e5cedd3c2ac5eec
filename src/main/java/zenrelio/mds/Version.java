/*
 * Decides whether an installed software level needs an update by comparing it with the latest
 * available level held in a LineData record, and formats those levels as text, HTML or catalog
 * attributes. The REC key selects SYS or DEV records, and getCmpType then picks the comparison
 * kind: group, system, service, LDB or LSM. getUpdateAction sends records whose VFORM starts with
 * REG to getUpdateRegatta and all others to getUpdate. Level values can hold several entries
 * joined by "|", and a system level and a service level are paired with "~~". getInLvl can set the
 * InvalidInLvl flag on a record, so it must run before getInLvl_compare or getInLvl_display read
 * that flag.
 */
package zenrelio.mds;

import com.ibm.esup.pseries.utility.Strings;
import com.ibm.esup.pseries.utility.VersionNo;

import java.util.Enumeration;

/**
 *	Manage Software Version information such as current installed level and
 *	latest available level
 */
public class Version {
	/**
	 * Result codes of getUpdateAction; they also index updNameArr.
	 */
	public final static int	UPD_NO	= 1;
	public final static int	UPD_YES	= 2;
	public final static int	UPD_INSP= 3;
	public final static int	UPD_RES	= 4;
	public final static int	UPD_MSG	= 5;

	/**
	 * UPD_GA1 has the same value as UPD_MSG, so both codes index the same updNameArr slot.
	 */
	public final static int	UPD_GA1	= 5;
	public final static int	UPD_SP_C= 6;
	public final static int	UPD_SP_P= 7;

	/**
	 * Size 8 covers the highest code, 7; slot 0 matches no code and holds "".
	 */
	public static String[] updNameArr = new String[8];

	static {
		updNameArr[0]		= "";
		updNameArr[UPD_NO]	= "None";

		updNameArr[UPD_YES]	= "Update";
		updNameArr[UPD_RES]	= "Research";
		updNameArr[UPD_INSP]= "Inspect";
		updNameArr[UPD_GA1]	= "Update";
		updNameArr[UPD_SP_C]= "Update";
		updNameArr[UPD_SP_P]= "Update";
	}

	/**
	 * Read once when the class loads; any non-null value of trace.report turns on stderr tracing
	 * in extractLSM and getUpdateAction.
	 */
	private static boolean trace = InvUtil.getProperty("trace.report") != null;

	/** Add latest available level for a device to existing level info
	*/
	public static LineData addLatestLvls
			(LineData inv_vinfo, LineData vinfo) {

		// Each key is merged separately and inv_vinfo itself is changed; LSMLTLVL is not merged
		// here.
		addLatestLvls(inv_vinfo, vinfo, "LDBLTLVL");
		addLatestLvls(inv_vinfo, vinfo, "SYSLTLVL");
		addLatestLvls(inv_vinfo, vinfo, "SRVLTLVL");
		return inv_vinfo;
	}
	/** Add same latest levels to levels for another device
	*/
	private static void addLatestLvls
			(LineData inv_vinfo, LineData vinfo, String attr) {

		// Appends the first "|" entry of vinfo's list to inv_vinfo's list when it is not already
		// there, e.g. "A|B" with "C|D" gives "A|B|C", while "A|B" with "B" stays "A|B".
		String[] lvl_arr 
			= add(Strings.split(inv_vinfo.get(attr, ""), "|"),
				 Strings.split(vinfo.get(attr, ""), "|") );

		// The key is written only when the merge gives at least one entry.
		if (lvl_arr != null  &&  lvl_arr.length > 0)
			inv_vinfo.put(attr, Strings.join(lvl_arr, "|"));
	}

	/** Add first entry of xx to x1, but only if not already present
	*/
	private static String[] add(String []x1, String []xx) {

		// A null x1 returns xx as is, which may itself be null.
		if (x1 == null) return xx;
		if (xx == null) return x1;
		if (xx.length < 1) return x1;

		// Only xx[0] is looked for; later entries of xx are ignored.
		for (int i1 = 0; i1 < x1.length; i1++) {
			if (xx[0].equals(x1[i1])) return x1;
		}
		String[] sarr = new String[x1.length + 1];
		for (int i1 = 0; i1 < x1.length; i1++) {
			sarr[i1] = x1[i1];
		}
		sarr[x1.length] = xx[0];
		return sarr;
	}
	/** Determine update level -- Regatta version
	**  Hard coded handling for Regatta H series:
	**			 level<020312            = UPD_YES
	**			 020312<=level<021025    = compare using SUFFIX -1 keys
	*/
	private static int getUpdateRegatta(LineData vinfo) {

		if (vinfo == null) return UPD_RES;

		String vform = vinfo.get("VFORM");
		if (vform == null) return UPD_RES;
		vform = vform.toUpperCase();

		String inLvl = vinfo.get("SYSINLVL");
		if (inLvl == null || inLvl.length() == 0) return UPD_RES;
		char c0 = inLvl.charAt(0);

		String suffix = "";
		// For REGH, a level starting with '2' uses the "-1" keys. A level starting with neither
		// '2' nor '3' loses its first two characters and is then compared as text: "XX020101"
		// gives UPD_YES, "XX020601" uses "-1" keys, and "XX021101" uses no suffix.
		if (vform.equalsIgnoreCase("REGH")) {
			if (c0 == '2') suffix = "-1";
			if (!(c0=='2' || c0=='3')) {
				inLvl = inLvl.substring(2);
				if (inLvl.compareTo("020312") < 0) {
					return UPD_YES;
				}
				else if (inLvl.compareTo("021025") < 0) {
					suffix = "-1";
				}
			}
		}
		/*
		**	copy suffixed values over their unsuffixed keys
		*/
		vinfo.put("SUFFIX", suffix);
		if (suffix.length() > 0) {

			// Copies each key ending in "-1" over the same key without it, e.g. SYSLTLVL-1 over
			// SYSLTLVL, so the plain getters below read the suffixed values; the hard-coded 2 is
			// the length of "-1".
			Enumeration enumKeys = vinfo.keys();
			while (enumKeys.hasMoreElements()) {
				String key = (String) enumKeys.nextElement();
				if (! key.endsWith(suffix)) continue;
				if (key.length() <= 2) continue;
				vinfo.put(key.substring(0, key.length()-2), vinfo.get(key));
			}
		}
		// getInLvl_compare gives "" when the record is flagged InvalidInLvl.
		String cmpType	= getCmpType(vinfo);
		String inLvl_cmp= getInLvl_compare(vinfo, cmpType);
		String ltLvl	= getLtLvl(vinfo, cmpType);
		/*
		**	return result
		*/
		if (inLvl_cmp == null || ltLvl == null) {
			return UPD_RES;
		}
		else if (ltLvl.length() == 0 || ! Character.isDigit(ltLvl.charAt(0))) {
			return UPD_RES;
		}
		else if (inLvl_cmp.substring(1).compareTo(ltLvl.substring(1)) < 0) {
			return UPD_YES;
		}
		else {
			return UPD_NO;
		}
	}
	/** Determine update level
	**  form 'R' only accepts equal levels, other forms accept equal or newer
	*/
	private static int getUpdate(String inLvl, String ltLvl, String vform) {
			
		// A null form becomes "A", which compare treats as plain text ordering.
		if (vform == null) vform = "A";

		// Every form except R treats an installed level newer than the latest as up to date.
		boolean fix_bnd = ! vform.equalsIgnoreCase("R");

		if (ltLvl == null || inLvl == null) {
			return UPD_RES;
		}
		else if (inLvl.equals("unknown")) {
			return UPD_RES;
		}
		/*
		**	compare in vs latest
		*/
		int rc_update;
		try {
			rc_update = compare(inLvl, ltLvl, vform);
		} catch (NumberFormatException e) {
			return UPD_RES;
		}
		// With form A, installed "B" against latest "A" gives a positive compare and UPD_NO; with
		// form R the same pair gives UPD_INSP.
		if (fix_bnd && rc_update >= 0) {
			return	UPD_NO;
		}
		else if (!fix_bnd && rc_update == 0) {
			return	UPD_NO;
		}
		else {
			return (fix_bnd ? UPD_YES : UPD_INSP);
		}
	}
	/**
	 * N compares through VersionNo, a.Y compares century-prefixed digits, and any other form uses
	 * String.compareTo, under which "10" sorts before "9".
	 */
	private static int compare(String inLvl, String ltLvl, String vform) 
	throws NumberFormatException {

		if (vform.equalsIgnoreCase("N")) {
			return new VersionNo(inLvl).compareTo(new VersionNo(ltLvl));
		}
		String in_tval = inLvl;
		String lt_tval = ltLvl;
		if (vform.equalsIgnoreCase("a.Y")) {
			/*
			**	compare digit portions with a century prefixed
			*/
			in_tval = toYear(inLvl);
			lt_tval = toYear(ltLvl);
		}
		return in_tval.compareTo(lt_tval);
	}
	/**
	 * Drops leading non-digits, then adds "20" before a leading '0' and "19" before any other
	 * digit: "v03.2" becomes "2003.2" and "v98" becomes "1998". A value with no digits gives "".
	 */
	private static String toYear(String val) {

		val = remPrefix(val);
		if (val.length() > 0) {
			if (val.charAt(0) == '0') {
				return "20" + val;
			}
			else {
				return "19" + val;
			}
		}
		return val;
	}
	/** Return digit portion of string
	*/
	private static String remPrefix(String s) {

		if (s == null) return null;
		for (int i1 = 0; i1 < s.length(); i1++) {
			if (isDigit(s.charAt(i1))) return s.substring(i1);
		}
		return "";
	}
	/** Return boolean indicating if a is a 'digit'
	*/
	private static boolean isDigit(char a) {

		// Only ASCII digits count, unlike Character.isDigit used elsewhere in this class.
		return (a >= '0' && a <= '9') ;	// ASCII
	}
	/** Extract LSM from raw_form key value
	**  if no $$PTF in raw form LSM must be all of raw form
	*/
	private static String extractLSM_0(String raw_form, String lsm_form) 
	throws MdsException {

		// The first character of lsm_form is how many separators to skip and the rest is the
		// separator. For example form "2." with raw "A.B.C|x" skips "A." and "B.", leaving "C|x",
		// and trimming at "|" gives "C". Form "0" returns raw unchanged, but "0." only trims at
		// "|".
		String form_err = "invalid LSMFORM value: '" + lsm_form + "'";
		String raw_err  = "invalid raw LSM level: '" + raw_form + "', (form='" + lsm_form + "')";
		/* 
		**	any null or '0' form value implies no $$PTF, the raw_form is the lsm
		*/
		if (lsm_form == null || lsm_form.equals("0")) {
			return raw_form;
		}
		if (raw_form == null) return null;
		/*
		**	form contains number of fields to remove followed by the separator
		*/
		if (lsm_form.length() < 2) { throw new MdsException(form_err); }

		int lsm_cnt = 1;
		try {
			lsm_cnt = Integer.parseInt(lsm_form.substring(0,1));
		} catch (NumberFormatException e) {
			throw new MdsException(form_err);
		} 
		String form_sep = lsm_form.substring(1);

		/*
		**	count over fields
		*/
		int pos  = 0;
		for (int i1 = 0; i1 < lsm_cnt; i1++) {

			pos = raw_form.indexOf(form_sep, pos);
			// A missing separator, or a separator with nothing after it, throws MdsException with
			// raw_err.
			if (pos < 0) { throw new MdsException(raw_err); }
			pos += form_sep.length();
			if (pos >= raw_form.length()) { throw new MdsException(raw_err); }
		}
		raw_form = raw_form.substring(pos);
		/*
		**	remove any trailing junk delimited by '|'
		*/
		pos = raw_form.indexOf("|");
		if (pos >= 0) raw_form = raw_form.substring(0, pos);
		return raw_form;
	}
	private static String extractLSM(String raw_form, String lsm_form) 
	throws MdsException {

		// The trace line is opened here and then finished with either the result or the error
		// message.
		if (trace) System.err.print("extractLSM (" + raw_form + ", " + lsm_form + ") = ");

		String rc_lsm = null;
		try {
			rc_lsm = extractLSM_0(raw_form, lsm_form);
		} catch (MdsException e) {
			if (trace) System.err.println(e.getMessage());
			throw e;
		}
		if (trace) System.err.println(rc_lsm);
		return rc_lsm;
	}
	/** Safely obtain array value string
	*/
	private static String deRef(String[] sarr, int idx) {

		// Gives "" for a null array or an index out of range, so callers can read split entries by
		// position without checks.
		if (sarr == null) return "";
		if (idx < 0 || idx >= sarr.length) return "";
		return sarr[idx];
	}
	/** marshal  levels per form
	*/
	public static String toCatalog(LineData vinfo) {

		// Each present key adds ` KEY="value"` with embedded double quotes turned into ';', e.g.
		// SYSLTLVL 1|2 gives ` SYSLTLVL="1|2"`.
		StringBuffer catlog = new StringBuffer();
		catlog.append(toCatalog(vinfo, "SYSLTLVL"));
		catlog.append(toCatalog(vinfo, "SRVLTLVL"));
		catlog.append(toCatalog(vinfo, "LDBLTLVL"));
		catlog.append(toCatalog(vinfo, "LSMLTLVL"));
			
		String vform = vinfo.get("VFORM");
		if (vform != null) {
			catlog.append(" VFORM=\"" + vform + "\"");
		}
		return catlog.toString();
	}
	private static String toCatalog(LineData vinfo, String key) {

		String lvl = vinfo.get(key);
		if (lvl != null)
			return  " " + key + "=" + "\"" 
				+ Strings.replace(lvl, "\"", ";") + "\"";
		else
			return "";
	}
	/** Return level  level as one text display string
	*/
	public static String toText(String lvl, String sep) {

		if (lvl == null) return "";
		if (lvl.length() == 0) return "";

		// indexOf > 0 means a separator at position 0 is not counted.
		boolean need_ab = lvl.indexOf("~~") > 0;
		boolean need_pp = lvl.indexOf("|") > 0;
		if (!need_ab && !need_pp) return lvl;

		String[] inarr;
		if (need_ab) {
			String[] ab_arr = Strings.split(lvl, "~"); // A/B
			// Pipe entries are paired by position: entry 0 of the system and service lists forms
			// one group and entry 1 the other. Any further entries are dropped, and missing ones
			// come out empty through deRef.
			if (need_pp) {
				inarr = new String[2];
				String[] pa_arr = Strings.split(ab_arr[0], "|");
				String[] pb_arr = Strings.split(ab_arr[1], "|");
				inarr[0] = fmtGroup(deRef(pa_arr,0), deRef(pb_arr,0));
				inarr[1] = fmtGroup(deRef(pa_arr,1), deRef(pb_arr,1));
			}
			else {
				inarr = new String[1];
				inarr[0] = fmtGroup(deRef(ab_arr,0), deRef(ab_arr,1));
			}
		}
		else {
			inarr = Strings.split(lvl, "|");
		}
		return Strings.join(inarr, sep);
	}
	/** Return LineData from Devtype name and level
	*/
	public static LineData toVdata(String dev_type, String pkg_id, String lvl) {

		// LDB is always set to Y; REC is DEV unless dev_type is group, system or service. A group
		// level is split on "~" with the system part first.
		LineData vdata = new LineData();
		vdata.put("LDB", "Y");
		vdata.put("DEVNM", dev_type);
		vdata.put("PKGNAME", pkg_id);
		vdata.put("REC", "DEV");
		if (dev_type.equalsIgnoreCase("group")) {
			vdata.put("REC", "SYS");
			String[] vals = Strings.split(lvl, "~");
			vdata.put("SYSINLVL",	vals[0]);
			vdata.put("SRVINLVL",	vals[1]);
		}
		else if (dev_type.equalsIgnoreCase("system")) {
			vdata.put("REC", "SYS");
			vdata.put("SYSINLVL", lvl);
		}
		else if (dev_type.equalsIgnoreCase("service")) {
			vdata.put("REC", "SYS");
			vdata.put("SRVINLVL",	lvl);
		}
		else {
			vdata.put("LDBINLVL", lvl);
		}
		return vdata;
	}

	public static boolean useLDB(LineData vinfo) {

		// Case and surrounding spaces are ignored, so " y " counts as Y.
		String test = vinfo.get("LDB");
		if (test != null) {
			test = test.toUpperCase();
			test = test.trim();
			return test.equals("Y");
		}
		return false;
	}
	/** Get update action, (UPDATE, NO UPDATE, INSPECT, RESEARCH)
	*/
	public static int getUpdateAction(LineData vinfo)
	throws MdsException {

		if (vinfo == null) return UPD_RES;

		if (trace) System.err.println("\ngetUpdateAction (" + vinfo.toString() + ")" +
		  "  cmpType=" + getCmpType(vinfo));

		String vform = vinfo.get("VFORM");
		if (vform != null) {
			vform = vform.toUpperCase();
			// Any VFORM starting with REG goes to the Regatta path, whatever REC is.
			if (vform.startsWith("REG")) {
				return getUpdateRegatta(vinfo);
			}
		}

		String cmpType = getCmpType(vinfo);

		if (cmpType.length() <= 0) return UPD_RES;

		if (cmpType.equals("LSM")) {
			String lsmInLvl = vinfo.get("LSMINLVL");
			if (lsmInLvl != null) {
				// An MdsException from a malformed LSM level reaches the caller here, whereas
				// getInLvl catches it and sets the InvalidInLvl flag.
				lsmInLvl = extractLSM(lsmInLvl, vinfo.get("LSMFORM", "0"));
				return getUpdate(lsmInLvl, vinfo.get("LSMLTLVL"), vform);
			}
		}
		if (cmpType.equals("LDB")) {
			return getUpdate(vinfo.get("LDBINLVL"), vinfo.get("LDBLTLVL"), vform);
		}

		// SYSINBOOT picks the installed system key, e.g. "p" reads SYSINLVLP, while SYSLTLVL has
		// no boot suffix.
		String sysBoot	= vinfo.get("SYSINBOOT", "").trim().toUpperCase();
		String sysInLvl = vinfo.get("SYSINLVL" + sysBoot);
		String svrInLvl = vinfo.get("SRVINLVL");

		if (sysInLvl != null && svrInLvl != null) {
			int rc = getUpdate(sysInLvl, vinfo.get("SYSLTLVL"), vform);
			// In a group the service level is checked only when the system level is up to date;
			// any other system result is returned as it is.
			if (rc == UPD_NO) {
				rc = getUpdate(svrInLvl, vinfo.get("SRVLTLVL"), vform);
			}
			return rc;
		}
		if (sysInLvl != null) {
			return getUpdate(sysInLvl, vinfo.get("SYSLTLVL"), vform);
		}
		if (svrInLvl != null) {
			return getUpdate(svrInLvl, vinfo.get("SRVLTLVL"), vform);
		}
		else {
			return UPD_RES;
		}
	}	
	public static String getCmpType(LineData vinfo) {

		if (vinfo == null) return "";
		String rec = vinfo.get("REC", "");
		// A SYS record with neither level gives "". A DEV record with LDB set to Y gives LDB even
		// when LSMINLVL is present.
		if (rec.equals("SYS")) {
			String sysBoot	= vinfo.get("SYSINBOOT", "").trim().toUpperCase();
			String sysInLvl = vinfo.get("SYSINLVL" + sysBoot);
			String svrInLvl = vinfo.get("SRVINLVL");
			if (sysInLvl != null && svrInLvl != null) 	return "group";
			if (sysInLvl != null) 	return "system";
			if (svrInLvl != null) 	return "service";
		}
		if (rec.equals("DEV")) {
			if (useLDB(vinfo)) return "LDB";
			if (vinfo.get("LSMINLVL") != null) return "LSM"; 
		}
		return "";
	}
	/** Return level  level as one HTML display string
	*/
	public static String toHtml(String lvl) {

		// An empty level still gives non-empty HTML.
		if (lvl == null) return "&nbsp;";
		if (lvl.length() == 0) return "&nbsp;";

		boolean need_ab = lvl.indexOf("~~") > 0;
		boolean need_pp = lvl.indexOf("|") > 0;
		if (!need_ab && !need_pp) 	return lvl;

		String[] inarr;
		if (need_ab) {
			String[] ab_arr = Strings.split(lvl, "~"); // A/B
			inarr = new String[2];
			if (need_pp) {
				String[] pa_arr = Strings.split(ab_arr[0], "|");
				String[] pb_arr = Strings.split(ab_arr[1], "|");
				inarr[0] = fmtGroup(deRef(pa_arr,0), deRef(pb_arr,0));
				inarr[1] = fmtGroup(deRef(pa_arr,1), deRef(pb_arr,1));
				// Spaces become <br>, so system and service show on separate lines, and so does
				// any space inside a level value.
				inarr[0] = Strings.replace(inarr[0], " ", "<br>");
				inarr[1] = Strings.replace(inarr[1], " ", "<br>");
			}
			else {
				inarr[0] = fmtGroup(deRef(ab_arr,0), deRef(ab_arr,1));
				inarr[0] = Strings.replace(inarr[0], " ", "<br>");
			}
		}
		else {
			inarr = Strings.split(lvl, "|");
		}
		// With only "~~" the single group is returned, with only "|" the entries are joined by
		// <br>, and with both they are labelled A and B.
		if (! need_pp) return inarr[0];
		if (! need_ab) return Strings.join(inarr, "<br>");
		return "<b>A:</b>" + inarr[0] + "<br>" +
			   "<b>B:</b>" + inarr[1];
	}
	/** Return formatted version of SYSTEM/SERVICE level info
	*/
	private static String fmtGroup(String sys, String svr) {

		return "system:" + sys + " service:" + svr;
	}
	private static String getInLvl(LineData vinfo, String cmpType) {

		if (vinfo.get("REC", "").equals("DEV")) {	
			if (cmpType.equals("LDB")) {
				return vinfo.get("LDBINLVL", "");
			}
			if (cmpType.equals("LSM")) {
				String lsmInLvl = vinfo.get("LSMINLVL");
				if (lsmInLvl != null) {
					String lsmForm = vinfo.get("LSMFORM", "0");
					try {
						lsmInLvl = extractLSM(lsmInLvl, lsmForm);
					} catch (MdsException e) {
						// A malformed LSM level marks the record and returns the raw value; no
						// code in this class removes that flag.
						vinfo.put("InvalidInLvl", "Y");
						return lsmInLvl;
					}
				}
				return toVoid(lsmInLvl);
			}
			return "";
		}
		else if (vinfo.get("REC", "").equals("SYS")) {
			String sysBoot	= vinfo.get("SYSINBOOT", "").trim().toUpperCase();
			String sysInLvl = vinfo.get("SYSINLVL" + sysBoot);
			String svrInLvl = vinfo.get("SRVINLVL");

			if (sysInLvl != null && svrInLvl != null) {
				// Uses the same "~~" pairing that toText and toHtml split.
				return sysInLvl + "~~" + svrInLvl;
			}
			if (sysInLvl != null) return sysInLvl;
			if (svrInLvl != null) return svrInLvl;

			return "";
		}
		else {
			return "";
		}
	}
	/** Return current level for a components 
	*/
	public static String getInLvl(LineData vinfo) { 

		String cmpType	= getCmpType(vinfo);
		return getInLvl(vinfo, cmpType);
	}
	/** Return current level for a components, marked when known to be invalid
	*/
	public static String getInLvl_display(LineData vinfo) { 

		String cmpType	= getCmpType(vinfo);
		String inLvl = getInLvl(vinfo, cmpType);
		// The flag is checked after getInLvl because that call is what can set it.
		if (inLvlErr(vinfo)) {
			return inLvl + " *";
		}
		else {
			return inLvl;
		}
	}
	/** Return component level for compare, must detect known errors
	*/
	private static String getInLvl_compare(LineData vinfo, String cmpType) {

		String inLvl = getInLvl(vinfo, cmpType);
		// Two flagged records both give "", so sameInstallLvl counts them as equal.
		if (Version.inLvlErr(vinfo)) {
			return "";
		}
		else {
			return inLvl;
		}
	}
	/** Indicated existence of known invalid IN_LEVEL 
	*/
	public static boolean inLvlErr(LineData vinfo) {

		return vinfo.get("InvalidInLvl") != null;
	}
    /** Return latest available level
	*/
	private static String getLtLvl(LineData vinfo, String cmpType) {

		if (isDEV(vinfo)) {
			if (cmpType.equals("LDB")) {
				return vinfo.get("LDBLTLVL", "");
			}
			if (cmpType.equals("LSM")) {
				return vinfo.get("LSMLTLVL", "");
			}
			return "";
		}
		else if (vinfo.get("REC", "").equals("SYS")) {
			// Latest keys have no boot suffix, unlike the installed system key.
			String sysInLvl = vinfo.get("SYSLTLVL");
			String svrInLvl = vinfo.get("SRVLTLVL");

			if (sysInLvl != null && svrInLvl != null) {
				return sysInLvl + "~~" + svrInLvl;
			}
			if (sysInLvl != null) return sysInLvl;
			if (svrInLvl != null) return svrInLvl;
			return "";
		}
		else {
			return "";
		}
	}
	/** Return latest available level
	*/
	public static String getLtLvl(LineData vinfo) {

		String cmpType	= getCmpType(vinfo);
		return getLtLvl(vinfo, cmpType);
	}

	private static boolean isSYS(LineData vinfo) {
		return vinfo.get("REC", "").equals("SYS");
	}
	private static boolean isDEV(LineData vinfo) {
		return vinfo.get("REC", "").equals("DEV");
	}

	/** Retrieve any latest available level
	*/
	static public String getAnyLtLvl(LineData vdata) {

		if (isSYS(vdata)) {
			return getLtLvl(vdata);
		}
		else {
			// Any record that is not SYS tries LSMLTLVL first and then LDBLTLVL, whatever its LDB
			// flag says.
			String ltLvl =	getLtLvl(vdata, "LSM");
			if (ltLvl.length() > 0)		return ltLvl;
			return getLtLvl(vdata, "LDB");
		}

	}
	/** Map null to an empty string
	*/
	private static String toVoid(String txt) {

		if (txt == null) return "";
		return txt;
	}
	/** See if vdata lines represent same install levels
	*/
	public static boolean sameInstallLvl
			(LineData vdata_1, LineData vdata_2) {

		String cmpType_1 = getCmpType(vdata_1);
		String cmpType_2 = getCmpType(vdata_2);

		// Records with different comparison types are never the same, even if their level text
		// matches.
		if (! cmpType_1.equals(cmpType_2)) return false;

		String idev_lvl		= toVoid(getInLvl_compare(vdata_1, cmpType_1));
		String inv_dev_lvl	= toVoid(getInLvl_compare(vdata_2, cmpType_2));

		return idev_lvl.equals(inv_dev_lvl);
	}
}
