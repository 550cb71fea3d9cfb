/*
 * Turns a version XML document into an AppList using Android's pull parser. It walks events to
 * END_DOCUMENT, and each start tag named app, in any letter case and at any depth, becomes one
 * AppInfo built from the name, appID, ver, verCode, date and market attributes. Tags with other
 * names are ignored. The result is null for null input or when parsing throws.
 */
package appupdate.version;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class XmlAppParser {

    public static AppList parser(String xmlDoc) {
        // A null document yields null without creating a parser.
        if (xmlDoc != null) {
            AppList appList = null;

            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(xmlDoc));

                int parserEvent = parser.getEventType();
                AppList parsedList = new AppList();

                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    // Only START_TAG is handled; text, end tags and other events just advance
                    // through next below.
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();

                            if (tag.equalsIgnoreCase("app")) {
                                AppInfo app = new AppInfo();

                                // Attribute names are matched exactly, so appID is read but appid
                                // would not be.
                                String attsName = parser.getAttributeValue(null, "name");
                                String attsAppID = parser.getAttributeValue(null, "appID");
                                String attsVer = parser.getAttributeValue(null, "ver");
                                String attsVerCode = parser.getAttributeValue(null, "verCode");
                                String attsDate = parser.getAttributeValue(null, "date");
                                String attsMarket = parser.getAttributeValue(null, "market");

                                // Whitespace-only values count as absent and leave the field at
                                // its default; every attribute below follows the same rule.
                                if (attsName != null && attsName.trim().length() > 0) {
                                    app.setName(attsName.trim());
                                }
                                if (attsAppID != null) {
                                    attsAppID = attsAppID.trim();
                                    if (attsAppID.length() > 0) {
                                        app.setAppId(attsAppID);
                                    }
                                }
                                if (attsVer != null) {
                                    attsVer = attsVer.trim();
                                    if (attsVer.length() > 0) {
                                        app.setVer(attsVer);
                                    }
                                }
                                if (attsVerCode != null) {
                                    attsVerCode = attsVerCode.trim();
                                    if (attsVerCode.length() > 0) {
                                        try {
                                            // A value that is not a base-10 int, such as "1.2" or
                                            // "12a", is only logged and leaves verCode at 0.
                                            app.setVerCode(Integer.parseInt(attsVerCode));
                                        } catch (NumberFormatException nfe) {
                                            nfe.printStackTrace();
                                        }

                                    }
                                }
                                if (attsDate != null) {
                                    attsDate = attsDate.trim();
                                    if (attsDate.length() > 0) {
                                        app.setDate(attsDate);
                                    }
                                }
                                if (attsMarket != null) {
                                    attsMarket = attsMarket.trim();
                                    if (attsMarket.length() > 0) {
                                        app.setMarketUrl(attsMarket);
                                    }
                                }

                                // Added even when appID is missing, but AppFinder skips entries
                                // with a null id, so such an entry can never be matched.
                                parsedList.getApps().add(app);
                            }
                            break;
                    }

                    parserEvent = parser.next();
                }
                // 문서 끝까지 파싱에 성공한 경우에만 결과를 돌려준다
                appList = parsedList;
            } catch (Exception e) {
                // Both XmlPullParserException from malformed markup and IOException from the
                // reader land here, leaving appList null.
                e.printStackTrace();
            }
            return appList;
        } else {
            return null;
        }
    }

}
