package zenrelio.mds;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program of target/classes in a child JVM, as its users do: answers on standard input,
 * settings in the environment, output and exit code kept.
 */
public class RunJava {
    public int rc;
    public String out;

    /** env holds NAME=value pairs; args are JVM options, then the class and its arguments. */
    public static RunJava run(String stdin, String[] env, String... args) throws Exception {
        ArrayList cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(new File("target/classes").getAbsolutePath());
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        for (int i = 0; env != null && i < env.length; i++) {
            String[] kv = env[i].split("=", 2);
            pb.environment().put(kv[0], kv[1]);
        }
        File log = File.createTempFile("run", ".out");
        log.deleteOnExit();
        pb.redirectErrorStream(true).redirectOutput(log);
        Process p = pb.start();
        p.getOutputStream().write(stdin.getBytes());
        p.getOutputStream().close();
        RunJava r = new RunJava();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("no exit within 60 s:\n" + new String(Files.readAllBytes(log.toPath())));
        }
        r.rc = p.exitValue();
        r.out = new String(Files.readAllBytes(log.toPath()));
        return r;
    }
}
