/*
 * Parses an app version list with XmlAppParser and looks entries up with AppFinder. Lookup by
 * package ignores letter case, a non-numeric verCode reads as 0, and an unknown package gives
 * null. A truncated document and null input both give null from the parser.
 */
package appupdate.version;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The version file as AppUpdateChecker reads it: parse, then find this app's entry by package. */
@RunWith(RobolectricTestRunner.class)
public class VersionXmlTest {

    @Test
    public void findsOwnEntryAndKeepsBadVersionCodeAtZero() {
        String xml = "<apps><group><app name=' Shop ' appID='com.other' ver='1.0' verCode='7'/>"
                + "<app appID='COM.CYRINIX.LGUPLUSPRINT' ver='4.3.0' verCode='347' market='market://x'/>"
                + "<app appID='com.bad' verCode='x1'/><app name=''/></group></apps>";
        AppList list = XmlAppParser.parser(xml);
        // All four app elements are kept, including the one with an empty name and no appID.
        assertEquals(4, list.getApps().size());
        AppInfo me = AppFinder.findAppObj("com.cyrinix.lguplusprint", list);
        assertEquals(347, me.getVerCode());
        assertEquals("4.3.0", me.getVer());
        assertEquals(0, AppFinder.findAppObj("com.bad", list).getVerCode());
        assertNull(AppFinder.findAppObj("com.none", list));
    }

    @Test
    public void brokenDocumentGivesNull() {
        assertNull(XmlAppParser.parser("<apps><app appID='a'"));
        assertNull(XmlAppParser.parser(null));
    }
}
