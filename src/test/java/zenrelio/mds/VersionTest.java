/*
 * Checks level rules through Version.getUpdateAction on single record lines,
 * IsVersion.exeIsObsolete on VersionNo levels, and Version.toHtml on group level strings. The pair
 * "1.9" and "1.10" separates numeric from text comparison: numerically 9 is below 10, as text
 * "1.9" sorts after "1.10".
 */
package zenrelio.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.esup.pseries.utility.VersionNo;

/**
 * Level rules of the analysis.
 */
public class VersionTest {

    @Test
    public void formNComparesLevelsByNumber() throws Exception {
        String lvls = "REC=\"DEV\" LDB=\"Y\" LDBINLVL=\"1.9\" LDBLTLVL=\"1.10\"";
        // Under VFORM N, installed 1.9 below latest 1.10 gives UPD_YES.
        assertEquals(Version.UPD_YES, Version.getUpdateAction(new LineData(lvls + " VFORM=\"N\"", 1)));
        // other forms compare text, and "1.9" sorts after "1.10"
        assertEquals(Version.UPD_NO, Version.getUpdateAction(new LineData(lvls, 1)));
        // A part that is not a number, 1.x, under form N gives UPD_RES.
        assertEquals(Version.UPD_RES, Version.getUpdateAction(
            new LineData("REC=\"DEV\" LDB=\"Y\" VFORM=\"N\" LDBINLVL=\"1.x\" LDBLTLVL=\"1.10\"", 1)));
    }

    @Test
    public void surveyProgramLevelsCompareByNumber() {
        // Compared part by part, 1.10 is above 1.2.9 since 10 exceeds 2.
        assertFalse(IsVersion.exeIsObsolete(new VersionNo("1.10.0.0")));
        assertTrue(IsVersion.exeIsObsolete(new VersionNo("1.2.9.0")));
    }

    @Test
    public void regattaFormWithEmptyLevelNeedsResearch() throws Exception {
        // An empty installed level with a latest level present gives UPD_RES.
        assertEquals(Version.UPD_RES, Version.getUpdateAction(
            new LineData("REC=\"SYS\" VFORM=\"REGH\" SYSINLVL=\"\" SYSLTLVL=\"3000\"", 1)));
    }

    @Test
    public void groupLevelInHtml() {
        // "~~" separates system levels from service levels and "|" separates groups, labelled A
        // and B in order; a single group gets no label.
        assertEquals("<b>A:</b>system:s1<br>service:v1<br><b>B:</b>system:s2<br>service:v2",
                     Version.toHtml("s1|s2~~v1|v2"));
        assertEquals("system:s1<br>service:v1", Version.toHtml("s1~~v1"));
    }
}
