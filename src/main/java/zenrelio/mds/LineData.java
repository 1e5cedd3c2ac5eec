/*
 * Parses one line of machine data made of keyword="value" pairs into a Hashtable that maps each
 * upper-cased keyword to its value. A format problem is stored in errMsg instead of being thrown,
 * so the caller must check getErrMsg after construction. add and insert merge two lines, and
 * getValueArr collects either a single keyword or a numbered series such as KW1, KW2.
 */
package zenrelio.mds;

import com.ibm.esup.pseries.utility.QuoteStrTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
   	Holds the keyword/value pairs of one line of machine data.
*/

class LineData extends Hashtable
{
  /**
   * Kept only so getLine can quote the raw text in messages.
   */
  private String origLine = null;
  private String errMsg = null;
  /**
   * Stays 0 for the no-argument constructor, which makes getLine leave out the number.
   */
  private int lineNo = 0;

  public LineData ()
  {
    origLine = "";
  }

  /**
       Input the line and parse the data
  */
  public LineData (String line, int lineNum) throws ParseException
  {
    origLine = line;
    lineNo = lineNum;

                                     // parse line a la: store[hdw]="0725">...
    QuoteStrTokenizer st = new QuoteStrTokenizer (line, '"', "=");
    try
    {
      while (st.hasMoreTokens ())
      {
        String var = null, eq = null, value = null;
        // Tokens are read in groups of three: keyword, "=", value.
        if (st.hasMoreTokens ())
        {
          var = st.nextToken ();
        }
        if (st.hasMoreTokens ())
        {
          eq = st.nextToken ();
        }
        if (st.hasMoreTokens ())
        {
          value = st.nextToken ();
          value = value.trim ();
        }

        // An incomplete group or a middle token other than "=" sets errMsg and stops parsing;
        // pairs stored before that stay in the table.
        if (var != null && eq != null && value != null)
        {
                                        // if ok
          if (eq.equals ("="))
          {
            // Keys are upper-cased here, so lookups through get must use upper case.
            super.put (var.toUpperCase (), value);
          } else
                          // if invalid equals sign
          {
            errMsg = "invalid line (possible quote problem)";
            break;
          }
        } else
                                     // if invalid data
        {
          errMsg = "invalid line (possible quote problem)";
          break;
        }
      }
    } catch (Exception e)
    {
      e.printStackTrace ();

      // Tokenizer failures are printed and then rethrown as ParseException carrying the original
      // exception's text.
      throw new ParseException (e.toString ());
    }
  }

                        // add ld2 to this if this lacks a value
  public void add (LineData ld2)
  {
    if (ld2 == null) return;
    Enumeration keys = ld2.keys ();
    while (keys.hasMoreElements ())
    {
      String key = (String) keys.nextElement ();
      Object o = get (key);
      // Only fills missing keys, so existing values in this line win.
      if (o == null) put (key, ld2.get (key));
    }
  }

                            // insert ld2 data into this, replacing if necessary
  public void insert (LineData ld2)
  {
    if (ld2 == null) return;
    Enumeration keys = ld2.keys ();
    while (keys.hasMoreElements ())
    {
      String key = (String) keys.nextElement ();
      Object o = ld2.get (key);
      // Values from ld2 overwrite existing ones.
      put (key, o);
    }
  }

  public String get (String keyword)
  {
    return (String) super.get (keyword);
  }
  public String get (String keyword, String defltVal)
  {
    String v = (String) super.get (keyword);
    if (v == null) v = defltVal;
    return v;
  }

  public String[] getValueArr (String keyword)
  {
    Vector v = new Vector ();
    String val = get (keyword);
    if (val != null)            // xyz="v1" ...
    {
      String[] arr = new String[1];
      arr[0] = val;
      return arr;
    }

                                // xyz1="v1" .. xyz2="v2"
    int n = 1;
    // Stops at the first gap, e.g. DEV1, DEV2 and DEV4 give [DEV1, DEV2]; no match at all gives
    // null, and a plain DEV entry takes precedence over the series.
    while (true)
    {
      String kw = keyword + n;
      n++;
      val = get (kw);
      if (val == null) break;
      v.addElement (val);
    }
    if (v.size () <= 0) return null;
    String[] arr = new String[v.size ()];
    int i = 0;
    while (i < v.size ())
    {
      arr[i] = (String) v.elementAt (i);
      i++;
    }
    return arr;
  }

                        // return an error prefix string
  public String getErrPfx ()
  {
    String s = "line " + lineNo + ": ";
    return s;
  }

  public String getLine ()
  {
    String s = "";
    if (lineNo > 0)
      s = "line " + lineNo+ ": '" + origLine + "'";
    else
      s = "line : '" + origLine + "'";
    return s;
  }

  public String toString ()
  {
    String s = "";
    Enumeration keys = super.keys ();

    while (keys.hasMoreElements ())
    {
      String var = (String) keys.nextElement ();
      Object obj = super.get (var);
      String value = "";

      if (obj == null)
      {
        value = "";
      } else
      {
        value = (String) obj;
      }
      // Pairs come out in the table's enumeration order, not the order of the original line.
      s += var + "=" +"\"" +value + "\" ";
    }
    s = s.trim ();
    return s;
  }

  public String getErrMsg ()
  {
    return errMsg;
  }
}
