package com.ibm.esup.pseries.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs a command and collects its standard output and standard error. The constructor returns as
 * soon as the command is started; getRc waits for its end, and abort ends it from another thread.
 */
public class Sys {

    private Process proc = null;
    private StringBuffer stdout = new StringBuffer();
    private StringBuffer stderr = new StringBuffer();
    private Thread outThread = null;
    private Thread errThread = null;

    // envp null: the command gets this process's environment
    public Sys (String cmd[], String envp[]) throws IOException {
	proc = Runtime.getRuntime().exec(cmd, envp);
	proc.getOutputStream().close();
	// Both streams are drained at once, so a full pipe never blocks the command.
	outThread = collect(proc.getInputStream(), stdout);
	errThread = collect(proc.getErrorStream(), stderr);
    }

    private static Thread collect (final InputStream in, final StringBuffer buf) {
	Thread t = new Thread() {
	    public void run() {
		char cbuf[] = new char[4096];
		int n = 0;
		try {
		    Reader rdr = new InputStreamReader(in);
		    while( (n = rdr.read(cbuf)) > 0 )
			buf.append(cbuf, 0, n);
		    rdr.close();
		}
		catch( IOException ex ) {
		    // stream closed by abort: keep what was read
		}
	    }
	};
	t.start();
	return t;
    }

    public int getRc () {
	for(;;) {
	    try {
		int rc = proc.waitFor();
		outThread.join();
		errThread.join();
		return rc;
	    }
	    catch( InterruptedException ex ) {
	    }
	}
    }

    public String getStdout () {
	return stdout.toString();
    }

    public String getStderr () {
	return stderr.toString();
    }

    public void abort () {
	proc.destroy();
    }
}
