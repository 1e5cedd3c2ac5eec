/*
 * Parses microcode catalog text from a string, a file or a vector of lines into LineData records.
 * The last HDR record is kept as the header, BPA records are dropped, and SYS, DEV and OS records
 * are kept in file order in dataVec. Lookups by DEVTYPE or PKGNAME turn matching records into
 * Microcode objects through toMicro, which rethrows parse failures as IOExceptions. verify runs
 * that same conversion on every record, adds an LSMFORM check and returns the collected messages.
 * A catalog can be shared through the static current-catalog accessors, and main checks a catalog
 * file and exits with 0 when it is clean or 4 otherwise.
 */
package zenrelio.mds;

import com.ibm.esup.pseries.utility.Files;
import com.ibm.esup.pseries.utility.IBMCal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class Catalog 
{
    /**
     * Maps a package name to the PKGNAME used in the catalog. It is filled once when the class
     * loads and is read only by getByPkgname.
     */
    private static Hashtable aliasTbl = null;
    
    static 
    {
        aliasTbl = new Hashtable();
        
        aliasTbl.put("Regatta-H", "7040-681-system");
        aliasTbl.put("ssa_ultrastar_LP", "ssa_DGHC");
        aliasTbl.put("ssa_ultrastar_XP_DRHC", "ssa_DRHC");
        aliasTbl.put("ssa_ultrastar_ZX_DRVC", "ssa_DRVC");
        aliasTbl.put("Ultrastar 36LZX - SB0A", "Ultrastar 36LZX");
        aliasTbl.put("7024-E20-Service", "7024-Service");
    }
    
    public static final String catalogName = "catalog.mic";
    
    private boolean trace = false;
    
    // the microcode catalog file 
    private String catFileNm = null;
    // the 'header' (HDR) record in the microcode catalog file
    private LineData headerData = null;
    // all data records in the catalog
    private Vector dataVec = new Vector();
    
    /**
     * Shared by all callers through setCurrCatalog and getCurrCatalog; it is null until set.
     */
    private static Catalog currCatalog = null;
    
    
    public Catalog()
    {
        // default constructor
    }
    
    public Catalog(String str) throws IOException
    {
        // No file name is given here, so error messages built by the main constructor show the
        // name as "null".
        this(Files.fileToVec(new BufferedReader(new StringReader(str))));
    }
    
    public Catalog(String str, String catFileNm) throws IOException
    {
        this(Files.fileToVec(new BufferedReader(new StringReader(str))), catFileNm); 
    }
    
    public Catalog(File file) throws IOException
    {
        this(Files.fileToVec(file.getPath()), file.getPath());
    }
    
    public Catalog(Vector vec) throws IOException
    {
        this(vec, null);
    }

    public Catalog(Vector vec, String catFileNm) throws IOException
    {
        this.catFileNm = catFileNm;
        trace = InvUtil.getProperty("trace.report") != null;
        // A null vector yields an empty catalog with no header and no exception, skipping the
        // header check below.
        if (vec == null)
            return;
        
        // Unparsable lines are gathered so that all of them are reported at once after the loop. A
        // missing or unknown REC value instead aborts at once.
        String badLines = "";
        String errMsg = "Invalid line(s) in catalog file '" + this.catFileNm + 
                       "':\n";
        
        for(int i = 0; i < vec.size(); i++) 
        {
            String line = (String)vec.elementAt(i);
            LineData ld = null;
            try
            {
                // Line numbers passed to LineData are 1-based.
                ld = new LineData(line, i + 1);
            }
            catch(ParseException pe)
            {
                badLines += "\n" + line + "\n";
                continue;
            }
            
            String rec_id = ld.get("REC");
            if (rec_id == null)
            {
                throw new IOException(errMsg + "\nNo 'REC' keyword.");
            } 
            else if ( ! (rec_id.equals("SYS") || rec_id.equals("DEV") || 
                   rec_id.equals("OS") || rec_id.equals("HDR") || 
                   rec_id.equals("BPA")) )
            {
                throw new IOException(errMsg + "\ninvalid 'REC' keyword");
            }

            if (rec_id.equalsIgnoreCase("BPA")) 
                continue;
            
            if (rec_id.equalsIgnoreCase("HDR"))
            {
                // If there are several HDR records, each one replaces the previous, so the last
                // one wins.
                headerData = ld;
                continue;
            }
            
            dataVec.addElement(ld);
        }
        
        // Bad lines are reported before the missing-header check, so a file with both faults
        // reports only the bad lines.
        if (badLines.length() > 0) 
            throw new IOException(errMsg + badLines);
            
        if (headerData == null)
            throw new IOException("no header record in microcode catalog");
    }

    public boolean sameDate(Catalog c)
    {
        if (c == null)
            return false;

        // Returns false when either catalog lacks a header or this catalog has no CATDATE, even if
        // the other catalog also lacks one.
        if (this.headerData != null && c.headerData != null)
        {
            String thisDate = this.headerData.get("CATDATE");
            String thatDate = c.headerData.get("CATDATE");
            if (thisDate == null) 
                return false;
            
            return thisDate.equals(thatDate);
        }
        return false;
    }
    
    public Microcode getByDevtype(String devtype) throws IOException
    {
        if (trace) System.err.println("Catalog.getByDevtype (" + devtype 
                                    + ") begin.");
        
        if (devtype == null)
        {
            return null;
        }
        for (int i=0; i<dataVec.size(); i++)
        {
            LineData ld = (LineData)dataVec.elementAt(i);
            // The first match wins. A record without DEVTYPE reads as "", so an empty devtype
            // matches the first such record.
            if (devtype.equalsIgnoreCase(ld.get("DEVTYPE", "")))
            {
                return toMicro(ld);
            }
        }
        return null;
    }

    public Microcode getByPkgname(String pkgname) throws IOException
    {
        if (trace) System.err.println("getByPkgname (" + pkgname + ") begin.");
        // pkgname must not be null, because Hashtable.get rejects null keys. For example,
        // "ssa_ultrastar_LP" is searched as "ssa_DGHC".
        if (aliasTbl.get(pkgname) != null)
        {
            pkgname = (String)aliasTbl.get(pkgname);
        }
        Microcode retv = null;
        for (int i=0; i<dataVec.size(); i++)
        {
            LineData ld = (LineData)dataVec.elementAt(i);
            if (pkgname.equalsIgnoreCase(ld.get("PKGNAME", ""))) 
            {
                // Every matching record is merged: the first becomes the result and each later one
                // is added to it. The result is null when nothing matches.
                if (retv == null)
                {
                    retv = toMicro(ld);
                } 
                else 
                {
                    retv.add(toMicro(ld));
                }
            }
        }
        return retv;
    }

    private Microcode toMicro(LineData ld) throws IOException 
    {
        try 
        {
            // The ParseException is rewrapped with the raw catalog line, so callers see only
            // IOException.
            return new Microcode(ld);
        } 
        catch (ParseException pe) 
        {
            String errStr = 
                "Invalid line in Catalog file:\n" + ld.getLine() + "\n" + 
                pe.getMessage();
            throw new IOException(errStr);
        }
    }

    public Date getDate() 
    {
        // Returns null when there is no header or it has no CATDATE.
        if (headerData == null)
        {
            return null;
        }
        String dtStr = headerData.get("CATDATE");
        
        if (dtStr == null)
        {
            return null;
        }
        IBMCal cal = new IBMCal(dtStr, "");

        return cal.getTime(); 
    }
    
    public String verify()
    {
        String errStr = "";
        for (int i=0; i<dataVec.size(); i++)
        {
            LineData ld = (LineData)dataVec.elementAt(i);
            try 
            {
                // The converted Microcode is discarded; only a conversion failure is recorded.
                toMicro(ld);
            } 
            catch (IOException ioe)
            {
                errStr += ioe.getMessage() + "\n\n";
            }
            // This runs even when conversion failed, so one record can contribute two messages.
            errStr = verifyLsmForm(ld, errStr);
        }
        return errStr;
    }
   

    private String verifyLsmForm(LineData ld, String currErrStr)
    {
        String lsmform = ld.get("LSMFORM");
        // An absent, empty or "0" LSMFORM is accepted.
        if (lsmform == null || lsmform.length() < 1)
            return currErrStr;
            
        if (lsmform.equals("0"))
           return currErrStr;

        // The new message is placed before the errors already collected, so later records' errors
        // appear first.
        String lsmErr = "Invalid 'LSMFORM' value in line:\n" + ld.getLine() + 
             "\n\n" + currErrStr;
         
        // Any other value must start with a digit and be at least two characters long. For
        // example, "12" passes, while "5" and "A1" fail.
        if (!Character.isDigit(lsmform.charAt(0)))
            return lsmErr;
        
        if (lsmform.length() < 2) 
            return lsmErr;
            
        return currErrStr;

    }
   
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        // Prints the header first, then each data record, each followed by a blank line.
        if (headerData != null)
        {
            sb.append(headerData.toString());
            sb.append("\n\n");
        }
        
        for(int i = 0; i < dataVec.size(); i++)
        {
            LineData ld = (LineData)dataVec.elementAt(i);
            sb.append(ld.toString());
            sb.append("\n\n");
        }

        return sb.toString();
    }
    
    public int size()
    {
        // Counts only the stored data records; the header and BPA records are not included.
        return dataVec.size();
    }
    
    
    // ---------------------------------------
    // current catalog methods
    // ---------------------------------------
    
    public static void setCurrCatalog(Catalog cat)
    {
        currCatalog = cat;
    }
    
    public static Catalog getCurrCatalog()
    {
        return currCatalog;
    }
    
    public static void main(String[] args) 
    {
        if (args.length < 1)
        {
            System.err.println(
                "Error: a microcode catalog file must be named as the first argument.");
            // Exit code 4 signals any failure: a missing argument, an unreadable or invalid file,
            // or verify errors.
            System.exit(4);
        }
        
        File cfile = new File(args[0]);
        
        Catalog cat = null;
        try 
        {
            cat = new Catalog(cfile);
        } 
        catch (IOException ioe)
        {
            System.err.println("Error reading catalog file '" + args[0] + "':\n" + 
                               ioe.getMessage());
            System.exit(4);
        }
        
        String errStr = cat.verify();
        // An empty result means every record converted and passed the LSMFORM check.
        if (errStr.length() < 1)
        {
           System.out.println("No errors detected in '" + args[0] + "'");
           System.exit(0);
        }
        System.out.println(errStr);
        System.exit(4);
    }
    

}
