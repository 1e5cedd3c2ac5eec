package zenrelio.mds.cd;

import java.io.IOException;

/**
 * Callbacks through which the survey and copy code logs messages and asks the user questions.
 */
public interface Env {

    public void log  ( String msg               );
    public void warn ( String msg               );
    public void err  ( String msg               );

    public boolean promptYN ( String title, String msg)
                throws IOException;
    public String promptForDst ( String microcodeId, String srcPathname, String title )
                throws IOException;
}
