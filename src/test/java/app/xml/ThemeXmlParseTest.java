/*
 * Parses one theme document, checks the beans ThemeXmlParser builds from it, and then rewrites
 * their relative paths with PathConverter. Skins link back to their skinset. A skin's frame count
 * is read from either frame_count or framecount.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.belrarel.Choice;
import app.belrarel.PageSectionType;
import app.config.Skin;
import app.config.SkinManifest;
import app.config.Template;
import app.print.PathConverter;

/** theme.xml read into the skinset / skin / mapset beans the page builders walk. */
@RunWith(RobolectricTestRunner.class)
public class ThemeXmlParseTest {
    @Test
    public void themeXmlFillsSkinsetsSkinsAndMaps() {
        SkinManifest m = ThemeXmlParser.parse("<theme version=\"2\"><description editortype=\"3060\" pcode=\"C1\">달력</description>"
                + "<skinset type=\"page\" id=\"P1\"><name>기본</name>"
                + "<skin id=\"s1\" type=\"page\" xml=\"p1.xml\" thumbnail=\"t1.png\" frame_count=\"3\" caldate=\"202403a\">1월</skin>"
                + "<skin id=\"s2\" type=\"page\" xml=\"http://cdn/p2.xml\" framecount=\"2\" caldate=\"202404\">2월</skin>"
                + "<mapset multiple=\"true\"><map type=\"cover\" id=\"c1\" skinset=\"C\"/></mapset></skinset></theme>");
        assertEquals("2", m.getVersion());
        assertEquals(3060, m.getDescription().getEditorType());
        Template t = m.getSkinset().get(0);
        assertTrue(t.equalsType(PageSectionType.PAGE));
        // The two skins, with 3 and 2 frames, give the skinset a minimum frame count of 2.
        assertEquals(2, t.getMinFrameCount());
        assertEquals("C", t.getMapset().getMaps().get(0).getSkinSet());
        Skin a = t.getSkins().get(0), b = t.getSkins().get(1);
        assertSame(t, a.getParent());
        assertEquals(3, a.getFrameCount());
        // A caldate of 202403a gives the year-month 202403 and page type B, while 202404 with no
        // suffix gives type A.
        assertEquals("202403", a.calDateYearMonth());
        assertEquals(Choice.B, a.calendarPageType());
        assertEquals(Choice.A, b.calendarPageType());
        // Relative xml paths take the second prefix and thumbnails the first, while an absolute
        // http URL is left unchanged; getXMLFileName still returns the bare file name afterwards.
        PathConverter.convertStaticPath(m, "http://img/", "http://xml/");
        assertEquals("http://xml/p1.xml", a.getXml());
        assertEquals("http://cdn/p2.xml", b.getXml());
        assertEquals("http://img/t1.png", a.getThumbnail());
        assertEquals("p1.xml", a.getXMLFileName());
    }
}
