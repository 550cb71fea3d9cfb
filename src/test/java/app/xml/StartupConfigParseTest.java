/*
 * Parses a startup reply into a ConfigResult: a well-formed reply gives result 0 with its config
 * URL and JSON exactly as written, and empty input gives -1 with an error message.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ConfigResult;

/** The startup answer of a URL-scheme launch, read into the ConfigResult the launcher dispatches on. */
@RunWith(RobolectricTestRunner.class)
public class StartupConfigParseTest {
    @Test
    public void startupXmlGivesConfigUrlAndJson() {
        ConfigResult r = ConfigLoader.parse("<startup><config_url>http://127.0.0.1/config.xml</config_url>"
                + "<config_json>{\"editor\":\"3050\"}</config_json></startup>");
        assertEquals(0, r.getResult());
        assertEquals("http://127.0.0.1/config.xml", r.getConfigUrl());
        assertEquals("{\"editor\":\"3050\"}", r.getConfigJson());

        // Empty input throws nothing to the caller; it comes back as a result of -1 with a message
        // set.
        ConfigResult empty = ConfigLoader.parse("");
        assertEquals(-1, empty.getResult());
        assertNotNull(empty.getErrorMsg());
    }
}
