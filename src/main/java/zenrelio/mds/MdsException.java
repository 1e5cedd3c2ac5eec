/*
 * Carries a numeric code with its message; when it wraps another throwable, it keeps that
 * throwable in orgEx and sets the code to FATAL_ERROR. Static helpers turn any throwable into
 * text.
 */
package zenrelio.mds;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception used by the MDS classes.
 *
 */

public class MdsException extends Exception {
   public static final int OTHER_ERROR = 0;

   /**
    * Set when another exception is wrapped.
    */
   public static final int FATAL_ERROR = 2;
   public static final int USER_MESSAGE = 3;

   private int rc = OTHER_ERROR;
   private Throwable orgEx = null;

   public MdsException(String msg) {
      super(msg);
   }

   public MdsException(int rc, String msg) {
      super(msg);
      this.rc = rc;
   }

   /**
    * The wrapped throwable is kept only in orgEx and is not passed to the superclass as a cause.
    */
   public MdsException(Throwable e, String msg) {
      super(msg);
      orgEx = e;
      this.rc = FATAL_ERROR;
   }

   public int getRc() {
     return rc;
   }

   public void setRc(int rc) {
      this.rc = rc;
   }

   public static String getTrace(Throwable e) {
      if (e == null) return "";
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.close();
      return sw.toString();
   }

   /**
    * Falls back to the full stack trace when the message is null or the throwable is not an
    * Exception, such as an Error.
    */
   public static String getMessage(Throwable e) {
      String msg = e.getMessage();
      if (msg == null || !(e instanceof Exception)) {
        msg = getTrace(e);
      }
      return msg;
   }

   public Throwable getOrgEx() {
      return orgEx;
   }

   public void setOrgEx(Throwable orgEx) {
      this.orgEx = orgEx;
   }
}
