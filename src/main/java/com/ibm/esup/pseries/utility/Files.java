/*
 * Static helpers that split a path string at its last File.separatorChar, join two path pieces
 * with a single separator, and read or write whole text files line by line. catPaths and its two
 * variants strip leading separators from the appended element through toRelPath. printFile,
 * fileToStr and fileToVec each open their own reader for the named file. toFile creates missing
 * parent directories before it writes.
 */
package com.ibm.esup.pseries.utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

public class Files {
    /***************************************************************************/
    public static String getPathPart(String filePath) {
	if( filePath == null )
	    return null;
	char sep = File.separatorChar;
	int sep_pos = filePath.lastIndexOf(sep);
	if( sep_pos < 0 )
	    return "";
	return filePath.substring(0, sep_pos);
    }

    /***************************************************************************/
    public static String getFilePart(String filePath) {
	if( filePath == null )
	    return null;
	char sep = File.separatorChar;
	int sep_pos = filePath.lastIndexOf(sep);

	// when we could not find a "separator" char in filePath, we return whole path
	if( sep_pos < 0 ) return filePath;

	// when just "separator" char found at the end of path, we return bare String
	if( sep_pos+1 >= filePath.length() )
	    return "";

	return filePath.substring(sep_pos+1);
    }

    /***************************************************************************/
    // catPaths  -  shouldn't pathElem contain any leading
    //              "separator" chars it will take care of it
    public static String catPaths(String path, String pathElem, char sep) {
	// Null and empty pieces are handled alike: the other piece is returned, and pathElem is made
	// relative when it is the one returned.
	if( path == null  &&  pathElem == null )
	    return "";
	else if( path == null )
	    return Files.toRelPath(pathElem, sep);
	else if( pathElem == null )
	    return path;

	if( path.length() <= 0 )
	    return Files.toRelPath(pathElem, sep);
	else if( pathElem.length() <= 0 )
	    return path;

	// Only path's last character is checked, so catPaths("/usr/", "//lib", '/') and
	// catPaths("/usr", "lib", '/') both give "/usr/lib". Extra trailing separators already in path
	// are kept.
	if( path.charAt(path.length()-1) == sep )
	    return path + Files.toRelPath(pathElem, sep);
	else return path + sep + Files.toRelPath(pathElem, sep);
    }

    public static String catPaths(String path, String pathElem) {
	// Uses the platform separator, so the result differs between Windows and Unix.
	char sep = File.separatorChar;
	return Files.catPaths(path, pathElem, sep);
    }
    public static String catUnixPaths(String path, String pathElem) {
	// Forces '/' whatever the platform, for paths that are not local files.
	return catPaths(path, pathElem, '/');
    }
    /***************************************************************************/
    // toRelPath  -  removes leading "separator" chars on pathElem
    private static String toRelPath(String pathElem, char sep) {
	if( pathElem == null )
	    return "";
	// pathElem is trimmed before the separators are stripped, so "  //lib" becomes "lib". A value
	// made only of separators gives "".
	String relPath = pathElem.trim();
	if( relPath.length() <= 0 )
	    return "";
	while( relPath.length() > 0  &&  relPath.charAt(0) == sep )
	    relPath = relPath.substring(1);
	return relPath;
    }
    /***************************************************************************/
    public static void printFile(PrintWriter out, String fname) throws IOException {
	if( fname == null )
	    return;
	BufferedReader in = new BufferedReader(new FileReader(fname));
	String line = null;
	while( (line = in.readLine()) != null ) {
	    out.println( line );
	}
	in.close();
	out.flush();
    }
    public static void printFile(String fname) throws IOException {
	// The wrapper is flushed but not closed, so System.out stays open.
	printFile(new PrintWriter( System.out ), fname);
    }
    /*--------------------------------------------------------------------------*/
    
    // read an ASCII file into a String
    public static String  fileToStr(File file)  throws IOException {
	if( file == null )
	    return null;
        long              file_len = file.length();
        BufferedReader    reader   = new BufferedReader( new FileReader(file) );
        String            line     = null;
        // The file length plus 256 is only the initial capacity; the buffer grows if the text is
        // longer.
        StringBuffer      fbuff    = new StringBuffer((int)file_len+256);

        while( (line=reader.readLine()) != null )
            fbuff.append(line+"\n");

        reader.close();

        return new String(fbuff);
    }
    // read an ASCII file into a String
    public static String  fileToStr(String f_name)  throws IOException {
	if( f_name == null )
	    return null;
	// An empty name gives null, the same as a null name.
	if( f_name.length() <= 0 )
	    return null;
        return fileToStr( new File(f_name) );
    }
    /*--------------------------------------------------------------------------*/
    
    public static Vector  fileToVec(BufferedReader reader) throws IOException {

        Vector            vec     = new Vector();
        String            line    = null;

        // Blank lines and lines whose first non-blank character is '#' are skipped, and kept lines
        // are trimmed: "  a b " is stored as "a b". The reader is not closed here.
        while( (line=reader.readLine()) != null ) {
	    line = line.trim();
	    if( line.length() <= 0 )
		continue;
	    if( line.charAt(0) == '#' )	// comment
		continue;
            vec.addElement(line.trim());
        }

	return vec;
    }

    public static Vector  fileToVec(String  fname) throws IOException {

	BufferedReader reader = null;

	// A null name reads standard input. Closing that reader below also closes System.in.
	if( fname == null )
	    reader = new BufferedReader( new InputStreamReader( System.in ) );
	else {
	    File file     = new File( fname );
	    // Checked first so that the error names the file.
	    if( ! file.canRead() )
		throw new IOException("fileToVec: can't read file "+fname);
	    
	    reader   = new BufferedReader( new FileReader(file) );
	}
	
	Vector  vec = fileToVec( reader );
        reader.close();

        return vec;
    }

    /*--------------------------------------------------------------------------*/
    // write a String into an ASCII file
    public static void  toFile(String f_name, String data)  throws IOException {
	// Null data leaves any existing file untouched. Empty data still creates or truncates the file
	// to zero length.
	if( data == null )
	    return;
	
	File file = new File(f_name);

	// make sure directory exists
	String parent = file.getParent();
	// getParent is null for a bare name, which then lands in the current directory.
	if( parent != null ) {
	    File dir  = new File( parent );
	    dir.mkdirs();
	}

        BufferedWriter writer   =
	    new BufferedWriter( 
		new FileWriter( file ),
		   1024
	    );
	if( data.length() > 0 )
	    writer.write( data );

        writer.close();
    }

} // end of class Files
