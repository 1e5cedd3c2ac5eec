/*
 * Runs the catalog checker in a child JVM through RunJava and checks its exit code and output. It
 * expects exit 0 and a success line for the sample catalog under cdrom, and exit 4 for bad lines,
 * a missing argument or a missing file.
 */
package zenrelio.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The catalog checker, run as a program.
 */
public class CatalogTest {

    @Test
    public void goodCatalogHasNoErrors() throws Exception {
        // The empty stdin and null env give the child no answers and this process's environment.
        // r.out is the assertion message, so a failure shows all the checker printed.
        RunJava r = RunJava.run("", null, "zenrelio.mds.Catalog", "cdrom/microcode/catalog.mic");
        assertEquals(r.out, 0, r.rc);
        assertTrue(r.out, r.out.contains("No errors detected in 'cdrom/microcode/catalog.mic'"));
    }

    @Test
    public void badLinesAreNamed() throws Exception {
        File cat = File.createTempFile("catalog", ".mic");
        cat.deleteOnExit();
        Files.write(cat.toPath(), ("REC=\"HDR\" CATDATE=\"20261201\"\n"
            + "REC=\"DEV\" DESC=\"no package name\"\n"
            + "REC=\"DEV\" DEVTYPE=\"d1\" LSMFORM=\"A1\"\n").getBytes());
        RunJava r = RunJava.run("", null, "zenrelio.mds.Catalog", cat.getPath());
        assertEquals(r.out, 4, r.rc);
        assertTrue(r.out, r.out.contains("line 2: 'REC=\"DEV\" DESC=\"no package name\"'"));
        assertTrue(r.out, r.out.contains("No PKGNAME keyword"));
        assertTrue(r.out, r.out.contains("Invalid 'LSMFORM' value in line:\nline 3:"));
    }

    @Test
    public void missingArgumentOrFileExits4() throws Exception {
        // No file argument at all also gives exit code 4.
        assertEquals(4, RunJava.run("", null, "zenrelio.mds.Catalog").rc);
        RunJava r = RunJava.run("", null, "zenrelio.mds.Catalog", "no/such/catalog.mic");
        assertEquals(4, r.rc);
        assertTrue(r.out, r.out.contains("Error reading catalog file 'no/such/catalog.mic'"));
    }
}
