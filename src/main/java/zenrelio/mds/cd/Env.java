/*
 * Callback interface through which shared code logs messages at three severities and asks the user
 * yes/no questions or for a copy destination.
 */
package zenrelio.mds.cd;

import java.io.IOException;

public interface Env {

    public void log  ( String msg               );
    public void warn ( String msg               );
    public void err  ( String msg               );

    public boolean promptYN ( String ques, String title)
                throws IOException;
    public String promptForDst ( String dstDir, String fileNm, String msg )
                throws IOException;
}
