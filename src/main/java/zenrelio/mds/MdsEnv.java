/*
 * Subclasses supply the URLs of microcode binaries and readmes, while static helpers join a base
 * path to a file path or keep an http(s) address as given.
 */
package zenrelio.mds;

import com.ibm.esup.pseries.utility.Files;

/**
 * MdsEnv encapsulates the customized properties against which MDS
 * runs, such as the location of the microcode packages.
 *
 */

public abstract class MdsEnv {
   public abstract String getBinUrl(Microcode mc);
   public abstract String getBinUrl(Microcode mc, String fileName);
   public abstract String getReadmeUrl(Microcode mc);

   /**
    * Adds a separator only when path1 ends in a letter, digit or dot; any other ending is
    * concatenated directly, so "dir/" and "f.bin" give "dir/f.bin". A null or empty path1 returns
    * path2.
    */
   protected static String locCatPaths(String path1, String path2, char dirSep) {
      if (path1 == null || path1.length() <= 0) return path2;
      char c = path1.charAt(path1.length()-1);
      if (Character.isLetter(c) || Character.isDigit(c) || c == '.') {
        return Files.catPaths(path1, path2, dirSep);
      } else {
        return path1 + path2;
      }
   }

   protected static String makeURL(String baseUrl, String fileUrl) {
     if (isURL(fileUrl)) return fileUrl;
     return locCatPaths(baseUrl, fileUrl, '/');
   }

   public static boolean isURL(String fileName) {
     if (fileName == null) return false;
     if (fileName.startsWith("http://") || fileName.startsWith("https://")) return true;
     return false;
   }

}
