/*
 * Reads a config XML string into an AppConfig in one pass over pull-parser events, and turns two
 * JSON strings held on such an AppConfig into PrintOptionFlags. parse carries a section name from
 * one event to the next. Child tags such as url, name, item or property are therefore routed by
 * the section tag that most recently opened, not by true nesting. parse keeps every options/option
 * entry, including one whose id is print_property_option, and the text of the editor property
 * print_options; parsePrintsPropertyOption builds its flags from exactly those two strings. Bad
 * numbers and bad JSON keys are skipped one value at a time, while any other exception during
 * parse discards the whole result.
 */
package app.xml;

import android.text.TextUtils;
import android.util.Xml;

import app.model3.PrintOptionFlags;

import java.io.StringReader;
import java.util.ArrayList;

import app.belrarel.XmlConstants;
import app.config.AppConfig;
import app.config.ComponentSize;
import app.config.DownloadRecord;
import app.config.DpiSetting;
import app.config.ExtensionMapping;
import app.config.NumberedPage;
import app.config.PageCutInfo;
import app.config.PageLayout;
import app.config.ProductSize;
import app.config.ProductSpec;
import app.config.ResourceFile;
import app.config.Resolution;
import app.config.SizedElement;
import app.config.SpecialDay;
import app.config.TemplateConfig;
import app.config.TextElement;
import app.config.TypedItem;
import app.config.UserMedia;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The class has no fields, so one instance can run parse repeatedly. Each parse that passes the
 * input guard builds its own XmlPullParser and AppConfig, and the static flag method works only
 * from its argument.
 */
public class PrintConfigParser {
    // Values from the print_options JSON are applied last and so override the print_property_option values.
    public static PrintOptionFlags parsePrintsPropertyOption(AppConfig config) {
        // The flags object is filled in place by up to two JSON documents. Each key is read in its
        // own try block, so a missing or non-boolean key only prints a stack trace and leaves that
        // one flag as it was. That is either the PrintOptionFlags default or the value set by the
        // first document, and the remaining keys are still read.
        String option40JsonStr;
        String print_property_option = null;
        PrintOptionFlags printOptionFlags = new PrintOptionFlags();
        // A null config yields default flags instead of an exception.
        if (config == null) {
            return printOptionFlags;
        }
        TemplateConfig options = config.getOptions();
        // This string is the text parse stores for the editor property print_options, and only
        // when that text is non-empty. It is fetched here but applied only after the first
        // document.
        String jsonStr = config.getPrintOption40JsonString();
        ArrayList<ExtensionMapping> optionList;
        // The whole option list is scanned without a break, so when several entries carry the id
        // print_property_option the last one in document order wins. The id is trimmed and
        // compared ignoring case, so ' Print_Property_Option ' also matches. These entries are the
        // ExtensionMapping objects parse appends for option tags in the options section.
        if (options != null && (optionList = options.getOptionList()) != null) {
            for (ExtensionMapping mapping : optionList) {
                if (mapping != null) {
                    String id = mapping.getId();
                    if (id != null && id.trim().equalsIgnoreCase("print_property_option")) {
                        print_property_option = mapping.getValue();
                    }
                }
            }
        }
        // Without a print_property_option entry this block is skipped, and only the second
        // document can change the defaults.
        if (print_property_option != null) {
            JSONObject jsonObject = null;
            try {
                // Malformed JSON leaves jsonObject null, which skips every key of the first
                // document; the second document is still applied afterwards.
                jsonObject = new JSONObject(print_property_option);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                try {
                    // Keys in this document are written without underscores, such as
                    // fittingdisable or dateprintdisable, unlike the same flags in the second
                    // document.
                    printOptionFlags.setFitting(jsonObject.getBoolean("fitting"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setBorder(jsonObject.getBoolean("border"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setGloss(jsonObject.getBoolean("gloss"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setRetouch(jsonObject.getBoolean("retouch"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setDatePrint(jsonObject.getBoolean("dateprint"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The five disable flags follow the five feature flags above and are read the
                    // same way, one key per try.
                    printOptionFlags.setFittingDisable(jsonObject.getBoolean("fittingdisable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setBorderDisable(jsonObject.getBoolean("borderdisable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setGlossDisable(jsonObject.getBoolean("glossdisable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setRetouchDisable(jsonObject.getBoolean("retouchdisable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setDatePrintDisable(jsonObject.getBoolean("dateprintdisable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // imagefullborderlock in this document and imagefull_then_border in the second
                    // both set the same flag.
                    printOptionFlags.setImagefullBorderLock(jsonObject.getBoolean("imagefullborderlock"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The setters below run after the first block, so a key present in both documents ends
        // with this value. Example: fitting true in the first and false here gives false; fitting
        // true in the first and absent here stays true.
        if (jsonStr != null) {
            option40JsonStr = jsonStr;
            JSONObject jsonObject2 = null;
            try {
                // A parse failure here leaves jsonObject2 null, and the flags from the first
                // document are returned unchanged.
                jsonObject2 = new JSONObject(option40JsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject2 != null) {
                try {
                    printOptionFlags.setFitting(jsonObject2.getBoolean("fitting"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setBorder(jsonObject2.getBoolean("border"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setGloss(jsonObject2.getBoolean("gloss"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setRetouch(jsonObject2.getBoolean("retouch"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setDatePrint(jsonObject2.getBoolean("dateprint"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The disable keys use underscores in this document, so the same flag is
                    // looked up under a different key in each pass.
                    printOptionFlags.setFittingDisable(jsonObject2.getBoolean("fitting_disable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setBorderDisable(jsonObject2.getBoolean("border_disable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setGlossDisable(jsonObject2.getBoolean("gloss_disable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setRetouchDisable(jsonObject2.getBoolean("retouch_disable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setDatePrintDisable(jsonObject2.getBoolean("dateprint_disable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    printOptionFlags.setImagefullBorderLock(jsonObject2.getBoolean("imagefull_then_border"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // auto_rotate is read only from this document, so the first pass never sets
                    // it.
                    printOptionFlags.setAutoRotate(jsonObject2.getBoolean("auto_rotate"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The flags object is created per call and holds no reference back to the config.
        return printOptionFlags;
    }

    /**
     * Returns null for null input, for text without '<config', and when any exception escapes the
     * event loop. Otherwise it returns the AppConfig created at START_DOCUMENT, with each
     * recognized tag applied in document order. A later tag of the same kind replaces a
     * single-valued field, such as product size, and appends to a list field, such as print items
     * or bindings.
     */
    public AppConfig parse(String configXml) {
        // This is a plain substring test, not a check of the root element. Any text that contains
        // '<config' somewhere passes, and the real structure is left to the pull parser.
        if (configXml == null || !configXml.contains("<config")) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        // The initial value is overwritten when START_DOCUMENT is handled. What matters is the
        // reset to 'print' at the bottom of the loop.
        String currentTagname = "print";
        StringReader reader = new StringReader(configXml);
        try {
            parser.setInput(reader);
            String tagName;
            int event = parser.getEventType();
            String rootTagName = null;
            AppConfig appConfig = null;
            // rootTagName is the section that scopes the next start tag; section tags replace it,
            // all other tags and events keep it
            while (event != XmlPullParser.END_DOCUMENT) {
                // The parser reports START_DOCUMENT first, so appConfig exists before any start
                // tag uses it. rootTagName is still null here, so the first tag has no enclosing
                // scope.
                if (event == XmlPullParser.START_DOCUMENT) {
                    appConfig = new AppConfig();
                    // The raw XML is kept on the result, so the source text stays available next
                    // to the parsed fields.
                    appConfig.setXmlStringData(configXml);
                    currentTagname = rootTagName;
                } else if (event == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    // Tag names are compared ignoring case throughout, so <Config> and <CONFIG>
                    // take this branch. config itself counts as a section, so tags between it and
                    // the first real section see the scope 'config', and every scope-checked
                    // branch ignores them.
                    if (tagName.equalsIgnoreCase("config")) {
                        parser.getAttributeValue(null, "version");
                        currentTagname = "config";
                    } else if (tagName.equalsIgnoreCase("resources")) {
                        // resources opens the section that url tags read as resource files. Both
                        // encodings are stored only when non-empty, so an empty attribute leaves
                        // the resource object's earlier value.
                        currentTagname = "resources";
                        String urlEncoding = parser.getAttributeValue(null, "url_encoding");
                        String contentEncoding = parser.getAttributeValue(null, "contents_encoding");
                        if (urlEncoding != null && urlEncoding.length() > 0) {
                            appConfig.getResource().setUrlEncoding(urlEncoding);
                        }
                        if (contentEncoding != null && contentEncoding.length() > 0) {
                            appConfig.getResource().setContentsEncoding(contentEncoding);
                        }
                    } else if (tagName.equalsIgnoreCase("storage")) {
                        // storage opens the section read by url and uploadlimit tags. Unlike the
                        // encodings above, upload_url_language is stored even when it is empty.
                        currentTagname = "storage";
                        String uploadUrlLanguage = parser.getAttributeValue(null, "upload_url_language");
                        if (uploadUrlLanguage != null) {
                            appConfig.getStorage().setUploadUrlLanguage(uploadUrlLanguage);
                        }
                    } else if (tagName.equalsIgnoreCase("product")) {
                        // product opens the section read by name, size, preview, validpixels,
                        // binding, price and the product part of the calendar branch. id and
                        // skinid need non-empty values; TextUtils.isEmpty applies the same rule to
                        // skinset.
                        currentTagname = "product";
                        String productId = parser.getAttributeValue(null, "id");
                        String skinId = parser.getAttributeValue(null, "skinid");
                        String skinSet = parser.getAttributeValue(null, "skinset");
                        if (productId != null && productId.length() > 0) {
                            appConfig.getProduct().setId(productId);
                        }
                        if (skinId != null && skinId.length() > 0) {
                            appConfig.getProduct().setSkinId(skinId);
                        }
                        if (!TextUtils.isEmpty(skinSet)) {
                            appConfig.getProduct().setSkinset(skinSet);
                        }
                    } else if (tagName.equalsIgnoreCase("calendar")) {
                        // This branch matches every calendar tag whatever the scope. It stores the
                        // values on the product, in the product section also as its special-day
                        // calendar, and restores the enclosing scope instead of opening a section.
                        String isAnniversary = parser.getAttributeValue(null, "anniversary");
                        String startDate = parser.getAttributeValue(null, "startdate");
                        String calcYearPolicy = parser.getAttributeValue(null, "calc_year_policy");
                        try {
                            // Boolean.parseBoolean yields true only for 'true' ignoring case;
                            // other text such as 'yes' gives false, and an absent attribute gives
                            // false through the null test.
                            appConfig.getProduct().setCarenderAnivaersary(isAnniversary == null ? false : Boolean.parseBoolean(isAnniversary));
                        } catch (Exception e) {
                        }
                        // startdate is copied even when absent, so a later calendar tag without it
                        // replaces an earlier date with null.
                        appConfig.getProduct().setCarenderStartDate(startDate);
                        // An absent or empty calc_year_policy leaves the policy untouched. A
                        // present but unparsable value such as 'abc' stores 0, while '2' stores 2.
                        if (!TextUtils.isEmpty(calcYearPolicy)) {
                            int policy = 0;
                            try {
                                policy = Integer.parseInt(calcYearPolicy);
                            } catch (NumberFormatException e) {
                            }
                            appConfig.setCalcYearPolicy(policy);
                        }
                        if (rootTagName != null && rootTagName.equalsIgnoreCase("product")) {
                            // The SpecialDay receives the raw attribute strings, with null for any
                            // absent one, and replaces any calendar set on the product earlier.
                            SpecialDay calendar = new SpecialDay();
                            calendar.setType(parser.getAttributeValue(null, "type"));
                            calendar.setStartdate(startDate);
                            calendar.setAnniversary(isAnniversary);
                            appConfig.getProduct().setCalender(calendar);
                        }
                        currentTagname = rootTagName;
                    } else if (tagName.equalsIgnoreCase("print")) {
                        // This branch never assigns currentTagname; the reset to 'print' at the
                        // bottom of the loop is what makes print the scope of the following item
                        // tags. trim_direction needs a non-empty value, while def_sel_id and crop
                        // are stored even when empty.
                        String trim_direction = parser.getAttributeValue(null, "trim_direction");
                        String def_sel_id = parser.getAttributeValue(null, "def_sel_id");
                        String crop = parser.getAttributeValue(null, "crop");
                        if (trim_direction != null && trim_direction.length() > 0) {
                            appConfig.getPrint().setTrimDirection(trim_direction);
                        }
                        if (def_sel_id != null) {
                            appConfig.getPrint().setDef_sel_id(def_sel_id);
                        }
                        if (crop != null) {
                            appConfig.getPrint().setCrop(crop);
                        }
                    } else if (tagName.equalsIgnoreCase("item")) {
                        // An item outside the print section is skipped along with its text, and
                        // only the scope is restored.
                        if (rootTagName != null && rootTagName.equalsIgnoreCase("print")) {
                            // All attributes are read before nextText, because nextText moves the
                            // parser to the element's END_TAG, after which getAttributeValue no
                            // longer refers to this tag. The other branches that read text keep
                            // the same order.
                            String size = parser.getAttributeValue(null, "size");
                            String min_dpi = parser.getAttributeValue(null, "min_dpi");
                            String max_dpi = parser.getAttributeValue(null, "max_dpi");
                            String deny_dpi = parser.getAttributeValue(null, "deny_dpi");
                            String price = parser.getAttributeValue(null, "price");
                            String discount = parser.getAttributeValue(null, "discount");
                            String id = parser.getAttributeValue(null, "id");
                            String type = parser.getAttributeValue(null, "type");
                            String dateFontSize = parser.getAttributeValue(null, "date_fontsize");
                            String dateMarginRight = parser.getAttributeValue(null, "date_margin_right");
                            String dateMarginBottom = parser.getAttributeValue(null, "date_margin_bottom");
                            String dateFontColor = parser.getAttributeValue(null, "date_fontcolor");
                            // The element text becomes the spec's value. nextText throws if the
                            // element contains child tags, and that exception ends the whole parse
                            // with null.
                            String value = parser.nextText();
                            ProductSpec productSpec = new ProductSpec();
                            // These attributes are copied whenever present, even when empty; of
                            // them, only date_fontcolor also needs a non-empty value.
                            if (size != null) {
                                productSpec.setSize(size);
                            }
                            if (min_dpi != null) {
                                productSpec.setMinDpi(min_dpi);
                            }
                            if (max_dpi != null) {
                                productSpec.setMaxDpi(max_dpi);
                            }
                            if (price != null) {
                                productSpec.setPrice(price);
                            }
                            if (discount != null) {
                                productSpec.setDiscount(discount);
                            }
                            if (value != null) {
                                productSpec.setValue(value);
                            }
                            if (id != null) {
                                productSpec.setId(id);
                            }
                            if (type != null) {
                                productSpec.setType(type);
                            }
                            if (dateFontColor != null && dateFontColor.length() > 0) {
                                productSpec.setDate_fontcolor(dateFontColor);
                            }
                            if (dateMarginRight != null) {
                                productSpec.setDate_margin_right(dateMarginRight);
                            }
                            if (dateMarginBottom != null) {
                                productSpec.setDate_margin_bottom(dateMarginBottom);
                            }
                            if (dateFontSize != null) {
                                productSpec.setDate_fontsize(dateFontSize);
                            }
                            if (deny_dpi != null) {
                                productSpec.setDenyDpi(deny_dpi);
                            }
                            // Each print item is appended, so the items keep document order and
                            // duplicates are kept.
                            appConfig.getPrint().getItems().add(productSpec);
                        }
                        currentTagname = rootTagName;
                    } else if (tagName.equalsIgnoreCase("user")) {
                        // user opens the section read by sessionparam and name. A
                        // NumberFormatException from setNum is swallowed, so a bad num leaves the
                        // rest of the user filled. id needs a non-empty value, while key is stored
                        // even when empty.
                        String userId = parser.getAttributeValue(null, "id");
                        String num = parser.getAttributeValue(null, "num");
                        String key = parser.getAttributeValue(null, "key");
                        if (userId != null && userId.length() > 0) {
                            appConfig.getUser().setId(userId);
                        }
                        if (num != null) {
                            try {
                                appConfig.getUser().setNum(num);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (key != null) {
                            appConfig.getUser().setKey(key);
                        }
                        currentTagname = "user";
                    } else if (tagName.equalsIgnoreCase("usermedia")) {
                        // usermedia is handled in any section and does not change the scope.
                        String mediaType = parser.getAttributeValue(null, "type");
                        String enable = parser.getAttributeValue(null, "enable");
                        String copy = parser.getAttributeValue(null, "copy");
                        String name = parser.nextText();
                        UserMedia userMedia = new UserMedia();
                        if (mediaType != null && mediaType.length() > 0) {
                            userMedia.setType(mediaType);
                        }
                        // enable and copy become true only for 'true' ignoring case. Other
                        // non-empty text sets false, and an empty or absent attribute leaves the
                        // media object unchanged.
                        if (enable != null && enable.length() > 0) {
                            userMedia.setEnable(enable.equalsIgnoreCase("true"));
                        }
                        if (copy != null && copy.length() > 0) {
                            userMedia.setCopy(copy.equalsIgnoreCase("true"));
                        }
                        // Every usermedia entry is appended, whatever its type.
                        appConfig.getUser().getUserMedias().add(userMedia);
                        // For type 'web' the app-level flag is written each time, so a later web
                        // entry overwrites an earlier one, and an absent enable makes it false.
                        // Example: type='web' enable='TRUE' with text 'Album' sets the flag true
                        // and the name 'Album'; empty text keeps the previous name.
                        if (mediaType != null && mediaType.equalsIgnoreCase("web")) {
                            appConfig.setEnableWebAlbum("true".equalsIgnoreCase(enable));
                            if (name != null && name.length() > 0) {
                                appConfig.setWebalbumName(name);
                            }
                        }
                        currentTagname = rootTagName;
                    } else if (tagName.equalsIgnoreCase("sessionparam")) {
                        // Session parameters are taken only in the user section, and empty text is
                        // not stored. Outside that section the text is not consumed.
                        if (rootTagName != null && rootTagName.equalsIgnoreCase("user")) {
                            String sessionParam = parser.nextText();
                            if (sessionParam != null && sessionParam.length() > 0) {
                                appConfig.getUser().setSessionparam(sessionParam);
                            }
                        }
                        currentTagname = rootTagName;
                    } else {
                        // Assigned before the checks below, so a site tag, whose branch sets
                        // nothing else, opens the site section. options and editor overwrite it,
                        // and every other tag in this branch resets it to rootTagName at the end.
                        currentTagname = "site";
                        if (tagName.equalsIgnoreCase("site")) {
                            String siteId = parser.getAttributeValue(null, "id");
                            if (siteId != null && siteId.length() > 0) {
                                appConfig.getSite().setId(siteId);
                            }
                        } else if (tagName.equalsIgnoreCase("options")) {
                            // options opens the section read by macro, url and option tags. Its
                            // two encodings are stored only when non-empty.
                            currentTagname = "options";
                            String encoding = parser.getAttributeValue(null, "url_encoding");
                            String contentsEncoding = parser.getAttributeValue(null, "contents_encoding");
                            if (encoding != null && encoding.length() > 0) {
                                appConfig.getOptions().setUrlEncoding(encoding);
                            }
                            if (contentsEncoding != null && contentsEncoding.length() > 0) {
                                appConfig.getOptions().setContents_encoding(contentsEncoding);
                            }
                        } else if (tagName.equalsIgnoreCase("editor")) {
                            // editor opens the section read by name and property tags. id and type
                            // are stored only when non-empty.
                            currentTagname = "editor";
                            String editorId = parser.getAttributeValue(null, "id");
                            String editorType = parser.getAttributeValue(null, "type");
                            if (editorId != null && editorId.length() > 0) {
                                appConfig.getEditor().setId(editorId);
                            }
                            if (editorType != null && editorType.length() > 0) {
                                appConfig.getEditor().setType(editorType);
                            }
                        } else {
                            if (tagName.equalsIgnoreCase("name")) {
                                // A name tag's text goes to the object of the current section:
                                // product, editor, user or site. In any other section, or before
                                // any section, the text is left unread and nothing is stored.
                                if (rootTagName != null) {
                                    if (rootTagName.equalsIgnoreCase("product")) {
                                        String productName = parser.nextText();
                                        if (productName != null && productName.length() > 0) {
                                            appConfig.getProduct().setName(productName);
                                        }
                                    } else if (rootTagName.equalsIgnoreCase("editor")) {
                                        String editorName = parser.nextText();
                                        if (editorName != null && editorName.length() > 0) {
                                            appConfig.getEditor().setName(editorName);
                                        }
                                    } else if (rootTagName.equalsIgnoreCase("user")) {
                                        String userName = parser.nextText();
                                        if (userName != null && userName.length() > 0) {
                                            appConfig.getUser().setName(userName);
                                        }
                                    } else if (rootTagName.equalsIgnoreCase("site")) {
                                        String siteName = parser.nextText();
                                        if (siteName != null && siteName.length() > 0) {
                                            appConfig.getSite().setName(siteName);
                                        }
                                    }
                                }
                            } else if (tagName.equalsIgnoreCase("property")) {
                                // Properties are read only in the editor section and need an id,
                                // which is matched ignoring case. Ids handled by no branch add
                                // nothing.
                                if (rootTagName != null && rootTagName.equalsIgnoreCase("editor")) {
                                    String propertyId = parser.getAttributeValue(null, "id");
                                    if (propertyId != null) {
                                        TypedItem propertyItem;
                                        ArrayList<TypedItem> list;
                                        // A palette property is added with an empty value list,
                                        // and its text is not read.
                                        if (propertyId.equalsIgnoreCase("palette")) {
                                            propertyItem = new TypedItem(propertyId);
                                            list = appConfig.getEditor().getProperties();
                                            list.add(propertyItem);
                                        } else if (propertyId.equalsIgnoreCase("ribbon")) {
                                            propertyItem = new TypedItem(propertyId);
                                            // Only 'true' or 'false' in any case is kept as
                                            // written, so 'TRUE' stays 'TRUE'. Anything else,
                                            // including empty text, becomes 'false'. auto_zoom_fit
                                            // below follows the same rule.
                                            String ribbonValue = parser.nextText();
                                            if (ribbonValue == null || (!ribbonValue.equalsIgnoreCase("true") && !ribbonValue.equalsIgnoreCase("false"))) {
                                                ribbonValue = "false";
                                            }
                                            propertyItem.getValues().add(ribbonValue);
                                            list = appConfig.getEditor().getProperties();
                                            list.add(propertyItem);
                                        } else if (propertyId.equalsIgnoreCase("auto_zoom_fit")) {
                                            propertyItem = new TypedItem(propertyId);
                                            String zoomFitValue = parser.nextText();
                                            if (zoomFitValue == null || (!zoomFitValue.equalsIgnoreCase("true") && !zoomFitValue.equalsIgnoreCase("false"))) {
                                                zoomFitValue = "false";
                                            }
                                            propertyItem.getValues().add(zoomFitValue);
                                            list = appConfig.getEditor().getProperties();
                                            list.add(propertyItem);
                                        } else if (propertyId.equalsIgnoreCase("page_move")) {
                                            propertyItem = new TypedItem(propertyId);
                                            // propertyId is reused to hold the element text. The
                                            // raw text is added as the value, but the app-level
                                            // page move flag is true only when the lowercased text
                                            // is exactly 'true', so ' true ' with spaces gives
                                            // false.
                                            propertyId = parser.nextText();
                                            propertyItem.getValues().add(propertyId);
                                            appConfig.getEditor().getProperties().add(propertyItem);
                                            if (propertyId != null) {
                                                appConfig.setPageMove(propertyId.toLowerCase().equals("true"));
                                            }
                                        } else if (!propertyId.equalsIgnoreCase("auto_rotate")) {
                                            // auto_rotate is skipped here
                                            if (propertyId.equalsIgnoreCase("print_options")) {
                                                // The JSON text is kept as a string and not added to
                                                // the property list; parsePrintsPropertyOption
                                                // parses it later. Empty text leaves any earlier
                                                // string in place.
                                                String printOptiong40JsonString = parser.nextText();
                                                if (!TextUtils.isEmpty(printOptiong40JsonString)) {
                                                    appConfig.setPrintOption40JsonString(printOptiong40JsonString);
                                                }
                                            } else if (propertyId.equalsIgnoreCase("mask_fit")) {
                                                propertyItem = new TypedItem(propertyId);
                                                String maskFitType = parser.getAttributeValue(null, "type");
                                                String maskFitMethod = parser.nextText();
                                                // Only innerfit or outerfit, in any case, is kept;
                                                // anything else falls back to outerfit. The type
                                                // attribute is set only when non-empty.
                                                if (maskFitMethod == null || (!maskFitMethod.equalsIgnoreCase("innerfit") && !maskFitMethod.equalsIgnoreCase("outerfit"))) {
                                                    maskFitMethod = "outerfit";
                                                }
                                                if (maskFitType != null && maskFitType.length() > 0) {
                                                    propertyItem.setType(maskFitType);
                                                }
                                                propertyItem.getValues().add(maskFitMethod);
                                                appConfig.getEditor().getProperties().add(propertyItem);
                                            } else if (propertyId.equalsIgnoreCase("guide_tools")) {
                                                propertyItem = new TypedItem(propertyId);
                                                String guideType = parser.getAttributeValue(null, "type");
                                                String guideValue = parser.nextText();
                                                // Same true/false rule as ribbon, and the type
                                                // attribute is set only when non-empty.
                                                if (guideValue == null || (!guideValue.equalsIgnoreCase("true") && !guideValue.equalsIgnoreCase("false"))) {
                                                    guideValue = "false";
                                                }
                                                if (guideType != null && guideType.length() > 0) {
                                                    propertyItem.setType(guideType);
                                                }
                                                propertyItem.getValues().add(guideValue);
                                                appConfig.getEditor().getProperties().add(propertyItem);
                                            } else if (propertyId.equalsIgnoreCase("aspect_ratio")) {
                                                propertyItem = new TypedItem(propertyId);
                                                String ratioText = parser.nextText();
                                                // Pattern.quote makes split treat
                                                // XmlConstants.SEPARATOR as literal text rather than
                                                // a regular expression, so characters such as '.' or
                                                // '|' in it match themselves.
                                                if (!(ratioText == null || ratioText.length() <= 0 || ratioText == null)) {
                                                    // Trailing empty pieces are dropped. Empty ratio text
                                                    // still adds the item, with no values.
                                                    String[] ratios = ratioText.split(java.util.regex.Pattern.quote(XmlConstants.SEPARATOR));
                                                    // Each piece is added in order, empty inner pieces
                                                    // included. Example: 'A' + SEPARATOR + SEPARATOR +
                                                    // 'B' gives the values A, an empty string and B.
                                                    if (ratios != null && ratios.length > 0) {
                                                        for (String ratio : ratios) {
                                                            propertyItem.getValues().add(ratio);
                                                        }
                                                    }
                                                }
                                                appConfig.getEditor().getProperties().add(propertyItem);
                                            } else if (propertyId.equalsIgnoreCase("image_ext_limit")) {
                                                propertyItem = new TypedItem(propertyId);
                                                String limitedExtensionText = parser.nextText();
                                                // Non-empty text is split on the same literal
                                                // separator as aspect_ratio. Empty or absent text
                                                // falls back to a fixed list of JPEG extensions.
                                                if (limitedExtensionText != null && limitedExtensionText.length() > 0) {
                                                    String[] limitedExtensions = limitedExtensionText.split(java.util.regex.Pattern.quote(XmlConstants.SEPARATOR));
                                                    if (limitedExtensions != null) {
                                                        int length = limitedExtensions.length;
                                                        for (int i = 0; i < length; i++) {
                                                            propertyItem.getValues().add(limitedExtensions[i]);
                                                        }
                                                    }
                                                } else {
                                                    propertyItem.getValues().add("jpg");
                                                    propertyItem.getValues().add("jpeg");
                                                    propertyItem.getValues().add("jpg");
                                                }
                                                appConfig.getEditor().getProperties().add(propertyItem);
                                            }
                                        }
                                    }
                                }
                            } else if (tagName.equalsIgnoreCase("bookstyle")) {
                                // bookstyle is read in any section and replaces the product's
                                // previous layout. type must parse as an int or stays unset, and
                                // the other attributes need non-empty values.
                                String bookStyleType = parser.getAttributeValue(null, "type");
                                String bookMethod = parser.getAttributeValue(null, "method");
                                String bookCover = parser.getAttributeValue(null, "cover");
                                String bookEplilog = parser.getAttributeValue(null, "epilog");
                                String bookPage = parser.getAttributeValue(null, "page");
                                String bookProlog = parser.getAttributeValue(null, "prolog");
                                PageLayout layout = new PageLayout();
                                if (bookStyleType != null) {
                                    try {
                                        layout.setType(Integer.parseInt(bookStyleType));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                if (bookMethod != null && bookMethod.length() > 0) {
                                    layout.setMethod(bookMethod);
                                }
                                if (bookCover != null && bookCover.length() > 0) {
                                    layout.setCorver(bookCover);
                                }
                                if (bookEplilog != null && bookEplilog.length() > 0) {
                                    layout.setEpilog(bookEplilog);
                                }
                                if (bookPage != null && bookPage.length() > 0) {
                                    layout.setPage(bookPage);
                                }
                                if (bookProlog != null && bookProlog.length() > 0) {
                                    layout.setProlog(bookProlog);
                                }
                                appConfig.getProduct().setBookstyle(layout);
                            } else if (tagName.equalsIgnoreCase("page")) {
                                // page is read in any section and replaces the product's page
                                // object. Each of the seven attributes is parsed on its own, so
                                // min='1' max='x' sets min to 1 and leaves max at the NumberedPage
                                // default.
                                String min_page = parser.getAttributeValue(null, "min");
                                String max_page = parser.getAttributeValue(null, "max");
                                String base = parser.getAttributeValue(null, "base");
                                String per = parser.getAttributeValue(null, "per");
                                String skincount = parser.getAttributeValue(null, "skincount");
                                String sc = parser.getAttributeValue(null, "sc");
                                String inc = parser.getAttributeValue(null, "inc");
                                NumberedPage page = new NumberedPage();
                                if (min_page != null) {
                                    try {
                                        page.setMin(Integer.parseInt(min_page));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                if (max_page != null) {
                                    try {
                                        page.setMax(Integer.parseInt(max_page));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                if (base != null) {
                                    try {
                                        page.setBase(Integer.parseInt(base));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                if (per != null) {
                                    try {
                                        page.setPer(Integer.parseInt(per));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                if (skincount != null) {
                                    try {
                                        page.setSkincount(Integer.parseInt(skincount));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                if (sc != null) {
                                    try {
                                        page.setSc(Integer.parseInt(sc));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                if (inc != null) {
                                    try {
                                        page.setInc(Integer.parseInt(inc));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                appConfig.getProduct().setPage(page);
                            } else if (tagName.equalsIgnoreCase("macro")) {
                                // Macros are taken only in the options section. Each tag adds a
                                // new TextElement, so macros keep document order.
                                if (rootTagName != null && rootTagName.equalsIgnoreCase("options")) {
                                    String macroId = parser.getAttributeValue(null, "id");
                                    String useMacroFront = parser.getAttributeValue(null, "usemacrofont");
                                    String fontName = parser.getAttributeValue(null, "fontname");
                                    String fontSize = parser.getAttributeValue(null, "fontsize");
                                    String fontColor = parser.getAttributeValue(null, "fontcolor");
                                    String textSrc = parser.getAttributeValue(null, "src");
                                    String textWidth = parser.getAttributeValue(null, "width");
                                    String textHeight = parser.getAttributeValue(null, "height");
                                    String macroValue = parser.nextText();
                                    TextElement macros = new TextElement();
                                    if (macroId != null && macroId.length() > 0) {
                                        macros.setId(macroId);
                                    }
                                    // usemacrofont becomes true only for 'true' ignoring case.
                                    // fontsize, width and height must parse as ints or stay unset,
                                    // and the remaining attributes need non-empty values.
                                    if (useMacroFront != null && useMacroFront.length() > 0) {
                                        macros.setUseMacroFront(useMacroFront.equalsIgnoreCase("true"));
                                    }
                                    if (fontName != null && fontName.length() > 0) {
                                        macros.setFontName(fontName);
                                    }
                                    if (fontSize != null && fontSize.length() > 0) {
                                        try {
                                            macros.setFontSize(Integer.parseInt(fontSize));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (fontColor != null && fontColor.length() > 0) {
                                        macros.setFontColor(fontColor);
                                    }
                                    if (textSrc != null && textSrc.length() > 0) {
                                        macros.setSrc(textSrc);
                                    }
                                    if (textWidth != null && textWidth.length() > 0) {
                                        try {
                                            macros.setWidth(Integer.parseInt(textWidth));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (textHeight != null && textHeight.length() > 0) {
                                        try {
                                            macros.setHeight(Integer.parseInt(textHeight));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (macroValue != null && macroValue.length() > 0) {
                                        macros.setValue(macroValue);
                                    }
                                    appConfig.getOptions().getMacros().add(macros);
                                }
                            } else if (tagName.equalsIgnoreCase("size")) {
                                // size, preview, validpixels and binding are read only in the
                                // product section. The first three replace the product's earlier
                                // object, while binding appends to a list.
                                if (rootTagName != null && rootTagName.equalsIgnoreCase("product")) {
                                    String sizeWidth = parser.getAttributeValue(null, "width");
                                    String sizeHeight = parser.getAttributeValue(null, "height");
                                    ProductSize productSize = new ProductSize();
                                    // Width and height are parsed separately, so an unparsable one
                                    // stays at the ProductSize default while the other is still
                                    // set.
                                    if (sizeWidth != null) {
                                        try {
                                            productSize.setWidth(Integer.parseInt(sizeWidth));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (sizeHeight != null) {
                                        try {
                                            productSize.setHeight(Integer.parseInt(sizeHeight));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    appConfig.getProduct().setSize(productSize);
                                }
                            } else if (tagName.equalsIgnoreCase("preview")) {
                                if (rootTagName != null && rootTagName.equalsIgnoreCase("product")) {
                                    String previewWidth = parser.getAttributeValue(null, "width");
                                    String previewHeight = parser.getAttributeValue(null, "height");
                                    String previewType = parser.getAttributeValue(null, "type");
                                    String previewSeparate = parser.getAttributeValue(null, "separate");
                                    ComponentSize previewSize = new ComponentSize();
                                    if (previewWidth != null) {
                                        try {
                                            previewSize.setWidth(Integer.parseInt(previewWidth));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (previewHeight != null) {
                                        try {
                                            previewSize.setHeight(Integer.parseInt(previewHeight));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (previewType != null && previewType.length() > 0) {
                                        previewSize.setType(previewType);
                                    }
                                    // separate is stored whenever present: 'true' in any case
                                    // gives true, and any other text gives false.
                                    if (previewSeparate != null) {
                                        previewSize.setSeparate(previewSeparate.equalsIgnoreCase("true"));
                                    }
                                    appConfig.getProduct().setPreview(previewSize);
                                }
                            } else if (tagName.equalsIgnoreCase("validpixels")) {
                                if (rootTagName != null && rootTagName.equalsIgnoreCase("product")) {
                                    String dpiWidth = parser.getAttributeValue(null, "width");
                                    String dpiHeight = parser.getAttributeValue(null, "height");
                                    String dpiPixel = parser.getAttributeValue(null, "dpi");
                                    DpiSetting dpiSetting = new DpiSetting();
                                    // The three validpixels numbers are parsed independently; an
                                    // unparsable one is left at the DpiSetting default.
                                    if (dpiWidth != null) {
                                        try {
                                            dpiSetting.setWidth(Integer.parseInt(dpiWidth));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (dpiHeight != null) {
                                        try {
                                            dpiSetting.setHeight(Integer.parseInt(dpiHeight));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (dpiPixel != null) {
                                        try {
                                            dpiSetting.setDpi(Integer.parseInt(dpiPixel));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    appConfig.getProduct().setValidpixels(dpiSetting);
                                }
                            } else if (tagName.equalsIgnoreCase("binding")) {
                                if (rootTagName != null && rootTagName.equalsIgnoreCase("product")) {
                                    String bindingType = parser.getAttributeValue(null, "type");
                                    String bindingCuttingLine = parser.getAttributeValue(null, "cuttingline");
                                    String bindingTextclipping = parser.getAttributeValue(null, "textclipping");
                                    String bindingPageType = parser.getAttributeValue(null, "pagetype");
                                    PageCutInfo pageCutInfo = new PageCutInfo();
                                    if (bindingType != null && bindingType.length() > 0) {
                                        pageCutInfo.setType(bindingType);
                                    }
                                    if (bindingCuttingLine != null && bindingCuttingLine.length() > 0) {
                                        pageCutInfo.setCuttingline(bindingCuttingLine);
                                    }
                                    if (bindingTextclipping != null && bindingTextclipping.length() > 0) {
                                        pageCutInfo.setTextclipping(bindingTextclipping);
                                    }
                                    if (bindingPageType != null && bindingPageType.length() > 0) {
                                        pageCutInfo.setPagetype(bindingPageType);
                                    }
                                    // Bindings accumulate, one entry per binding tag, in document
                                    // order.
                                    appConfig.getProduct().getBindings().add(pageCutInfo);
                                }
                            } else if (tagName.equalsIgnoreCase("calendar")) {
                                if (rootTagName != null && rootTagName.equalsIgnoreCase("product")) {
                                    String calendarStartDate = parser.getAttributeValue(null, "startdate");
                                    String calendarAnniversary = parser.getAttributeValue(null, "anniversary");
                                    String calendarType = parser.getAttributeValue(null, "type");
                                    SpecialDay calendar = new SpecialDay();
                                    if (calendarType != null && calendarType.length() > 0) {
                                        calendar.setType(calendarType);
                                    }
                                    if (calendarStartDate != null && calendarStartDate.length() > 0) {
                                        calendar.setStartdate(calendarStartDate);
                                    }
                                    if (calendarAnniversary != null && calendarAnniversary.length() > 0) {
                                        calendar.setAnniversary(calendarAnniversary);
                                    }
                                    appConfig.getProduct().setCalender(calendar);
                                }
                            } else if (tagName.equalsIgnoreCase("price")) {
                                // In the product section the price text is stored as given. The
                                // unit attribute is stored when it parses as an int, so unit='1'
                                // gives 1 and unit='one' stores nothing.
                                if (rootTagName != null && rootTagName.equalsIgnoreCase("product")) {
                                    String priceUnit = parser.getAttributeValue(null, "unit");
                                    String priceText = parser.nextText();
                                    if (priceText != null) {
                                        appConfig.getProduct().setPrice(priceText);
                                    }
                                    if (priceUnit != null) {
                                        try {
                                            appConfig.getProduct().setUnitPrice(Integer.parseInt(priceUnit));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                }
                            } else if (tagName.equalsIgnoreCase("url")) {
                                // A url tag means a resource file in resources, a cart endpoint in
                                // storage, and a download record or sized URL in options. In any
                                // other section it is ignored and its text left unread.
                                if (rootTagName != null) {
                                    if (rootTagName.equalsIgnoreCase("resources")) {
                                        String resId = parser.getAttributeValue(null, "id");
                                        String resLocalPath = parser.getAttributeValue(null, "localpath");
                                        String resEncoding = parser.getAttributeValue(null, "url_encoding");
                                        String resXml = parser.getAttributeValue(null, "xml");
                                        // The trimmed text is kept as the file's cdate. An id is
                                        // required; without one the text is consumed but no file
                                        // is stored.
                                        String resUrl = parser.nextText();
                                        ResourceFile file = new ResourceFile();
                                        if (!TextUtils.isEmpty(resId)) {
                                            file.setId(resId);
                                            if (resEncoding != null && resEncoding.length() > 0) {
                                                file.setUrlEncoding(resEncoding);
                                            }
                                            if (resLocalPath != null && resLocalPath.length() > 0) {
                                                file.setLocalpath(resLocalPath);
                                            }
                                            if (resUrl != null && resUrl.length() > 0) {
                                                file.setCdate(resUrl.trim());
                                            }
                                            if (resXml != null && resXml.length() > 0) {
                                                file.setXml(resXml);
                                            }
                                            // Each named case uses its own id as the map key and
                                            // the default uses resId, so the key always equals
                                            // resId and a repeated id replaces the earlier file.
                                            // Ids differing only in case become separate entries.
                                            switch (resId) {
                                                case "themesxml":
                                                    appConfig.getResource().getUrls().put("themesxml", file);
                                                    break;
                                                case "themes":
                                                    appConfig.getResource().getUrls().put("themes", file);
                                                    break;
                                                case "skins":
                                                    appConfig.getResource().getUrls().put("skins", file);
                                                    break;
                                                case "layoutxml":
                                                    appConfig.getResource().getUrls().put("layoutxml", file);
                                                    break;
                                                case "layoutthemes":
                                                    appConfig.getResource().getUrls().put("layoutthemes", file);
                                                    break;
                                                case "layoutskins":
                                                    appConfig.getResource().getUrls().put("layoutskins", file);
                                                    break;
                                                case "backgrounds":
                                                    appConfig.getResource().getUrls().put("backgrounds", file);
                                                    break;
                                                case "fonts":
                                                    appConfig.getResource().getUrls().put("fonts", file);
                                                    break;
                                                case "icons":
                                                    appConfig.getResource().getUrls().put("icons", file);
                                                    break;
                                                case "masks":
                                                    appConfig.getResource().getUrls().put("masks", file);
                                                    break;
                                                case "calendar":
                                                    appConfig.getResource().getUrls().put("calendar", file);
                                                    break;
                                                case "logos":
                                                    appConfig.getResource().getUrls().put("logos", file);
                                                    break;
                                                default:
                                                    appConfig.getResource().getUrls().put(resId, file);
                                                    break;
                                            }
                                        }
                                    } else if (rootTagName.equalsIgnoreCase("storage")) {
                                        String cartId = parser.getAttributeValue(null, "id");
                                        String storageUrl = parser.nextText();
                                        // Both id and text must be non-empty. The id is lowercased
                                        // before matching, so 'SaveCartOK' reaches the savecartok
                                        // case; unknown ids are dropped.
                                        if (!TextUtils.isEmpty(cartId) && !TextUtils.isEmpty(storageUrl)) {
                                            switch (cartId.toLowerCase()) {
                                                case "get_storage_id":
                                                    appConfig.getStorage().setGetStorageId(storageUrl);
                                                    break;
                                                case "savecartstartup":
                                                    appConfig.getStorage().setSaveCartStartupUrl(storageUrl);
                                                    break;
                                                case "savecartupdate":
                                                    appConfig.getStorage().setSaveCartUpdateUrl(storageUrl);
                                                    break;
                                                case "savecartcomplete":
                                                    appConfig.getStorage().setSaveCartCompleteUrl(storageUrl);
                                                    break;
                                                case "savecartok":
                                                    appConfig.getStorage().setSaveCartOkUrl(storageUrl);
                                                    break;
                                                case "savecartcustom1":
                                                    appConfig.getStorage().setSaveCartCustom1(storageUrl);
                                                    break;
                                                case "savecartcustom2":
                                                    appConfig.getStorage().setSaveCartCustom2(storageUrl);
                                                    break;
                                                case "uploadcartimage":
                                                    appConfig.getStorage().setUploadCartImageUrl(storageUrl);
                                                    break;
                                                case "opencartfiles":
                                                    appConfig.getStorage().setOpenCartFilesUrl(storageUrl);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else if (rootTagName.equalsIgnoreCase("options")) {
                                        String optionId = parser.getAttributeValue(null, "id");
                                        String localPath = parser.getAttributeValue(null, "localPath");
                                        String optionTime = parser.getAttributeValue(null, "time");
                                        String optionWidth = parser.getAttributeValue(null, "width");
                                        String optionHeight = parser.getAttributeValue(null, "height");
                                        String optionUrlEncoding = parser.getAttributeValue(null, "url_encoding");
                                        String urlOfHtml = parser.nextText();
                                        // Unlike storage ids, option ids are matched
                                        // case-sensitively, so 'Macro' falls to the default case.
                                        if (optionId != null) {
                                            DownloadRecord macro;
                                            switch (optionId) {
                                                case "macro":
                                                case "annivas":
                                                    // macro and annivas share the map key 'macro', so
                                                    // whichever comes later in the document replaces the
                                                    // other; the record keeps its own id.
                                                    macro = new DownloadRecord();
                                                    if (urlOfHtml != null && urlOfHtml.length() > 0) {
                                                        macro.setCdate(urlOfHtml);
                                                    }
                                                    macro.setId(optionId);
                                                    if (!TextUtils.isEmpty(localPath)) {
                                                        macro.setLocalPath(localPath);
                                                    }
                                                    appConfig.getOptions().getUrls().put("macro", macro);
                                                    break;
                                                case "hello":
                                                    // The hello record is stored even without text. time
                                                    // is trimmed and parsed, so ' 30 ' gives 30, while a
                                                    // bad value prints a stack trace and leaves time
                                                    // unset.
                                                    DownloadRecord helloRecord = new DownloadRecord();
                                                    if (urlOfHtml != null) {
                                                        if (urlOfHtml.length() > 0) {
                                                            helloRecord.setCdate(urlOfHtml);
                                                        }
                                                        helloRecord.setId(optionId);
                                                        String timeStr = optionTime;
                                                        if (timeStr != null && timeStr.length() > 0) {
                                                            timeStr = timeStr.trim();
                                                            try {
                                                                helloRecord.setTime(Integer.parseInt(timeStr));
                                                            } catch (NumberFormatException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    appConfig.getOptions().getUrls().put("hello", helloRecord);
                                                    break;
                                                case "get_price":
                                                    macro = new DownloadRecord();
                                                    if (urlOfHtml != null && urlOfHtml.length() > 0) {
                                                        macro.setCdate(urlOfHtml);
                                                    }
                                                    macro.setId(optionId);
                                                    appConfig.getOptions().getUrls().put("get_price", macro);
                                                    break;
                                                case "webalbum_folderlist":
                                                    // The three web album URLs go straight onto
                                                    // AppConfig, and only non-empty text is stored.
                                                    if (urlOfHtml != null && urlOfHtml.length() > 0) {
                                                        appConfig.setWebAlbumFolderListUrl(urlOfHtml);
                                                    }
                                                    break;
                                                case "webalbum_imagelist":
                                                    if (urlOfHtml != null && urlOfHtml.length() > 0) {
                                                        appConfig.setWebAlbumImageListUrl(urlOfHtml);
                                                    }
                                                    break;
                                                case "webalbum_mobile_button":
                                                    if (urlOfHtml != null && urlOfHtml.length() > 0) {
                                                        appConfig.setWebalbumMobileButtonUrl(urlOfHtml);
                                                    }
                                                    break;
                                                default: {
                                                    String urlWidth = optionWidth;
                                                    String urlHeight = optionHeight;
                                                    String urlEncodingAttr = optionUrlEncoding;
                                                    // Any other id becomes a SizedElement appended to
                                                    // the undefined-id list. width and height must parse
                                                    // as ints, and the encoding and text need non-empty
                                                    // values.
                                                    SizedElement sizedElement = new SizedElement();
                                                    if (urlEncodingAttr != null && urlEncodingAttr.length() > 0) {
                                                        sizedElement.setUrlEncoding(urlEncodingAttr);
                                                    }
                                                    if (urlWidth != null && urlWidth.length() > 0) {
                                                        try {
                                                            sizedElement.setWidth(Integer.parseInt(urlWidth));
                                                        } catch (NumberFormatException e) {
                                                        }
                                                    }
                                                    if (urlHeight != null && urlHeight.length() > 0) {
                                                        try {
                                                            sizedElement.setHeight(Integer.parseInt(urlHeight));
                                                        } catch (NumberFormatException e) {
                                                        }
                                                    }
                                                    if (urlOfHtml != null && urlOfHtml.length() > 0) {
                                                        sizedElement.setCdate(urlOfHtml);
                                                    }
                                                    sizedElement.setId(optionId);
                                                    appConfig.getOptions().getUndefineID_Urls().add(sizedElement);
                                                    break;
                                                }
                                            }
                                        } else {
                                            String urlWidth = optionWidth;
                                            String urlHeight = optionHeight;
                                            String urlEncodingAttr = optionUrlEncoding;
                                            // Without an id the element is still appended. Here
                                            // url_encoding is written to the options object itself
                                            // rather than to the element, replacing the encoding
                                            // read from the options tag.
                                            SizedElement untaggedTypeUrl = new SizedElement();
                                            if (urlEncodingAttr != null && urlEncodingAttr.length() > 0) {
                                                appConfig.getOptions().setUrlEncoding(urlEncodingAttr);
                                            }
                                            if (urlWidth != null && urlWidth.length() > 0) {
                                                try {
                                                    untaggedTypeUrl.setWidth(Integer.parseInt(urlWidth));
                                                } catch (NumberFormatException e) {
                                                }
                                            }
                                            if (urlHeight != null && urlHeight.length() > 0) {
                                                try {
                                                    untaggedTypeUrl.setHeight(Integer.parseInt(urlHeight));
                                                } catch (NumberFormatException e) {
                                                }
                                            }
                                            if (urlOfHtml != null && urlOfHtml.length() > 0) {
                                                untaggedTypeUrl.setCdate(urlOfHtml);
                                            }
                                            appConfig.getOptions().getUndefineID_Urls().add(untaggedTypeUrl);
                                        }
                                    }
                                }
                            } else if (tagName.equalsIgnoreCase("uploadlimit")) {
                                // In the storage section an uploadlimit always stores a
                                // Resolution. An absent or unparsable resolution attribute leaves
                                // its default value.
                                if (rootTagName.equalsIgnoreCase("storage")) {
                                    Resolution uploadLimit;
                                    String resoString = parser.getAttributeValue(null, "resolution");
                                    if (resoString == null) {
                                        uploadLimit = new Resolution();
                                    } else {
                                        uploadLimit = new Resolution();
                                        try {
                                            uploadLimit.setResoultion(Integer.parseInt(resoString));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    appConfig.getStorage().setUploadLimit(uploadLimit);
                                }
                            } else if (tagName.equalsIgnoreCase("option") && rootTagName != null && rootTagName.equalsIgnoreCase("options")) {
                                // Each option in the options section becomes an ExtensionMapping
                                // appended to the option list, which parsePrintsPropertyOption
                                // searches for print_property_option. ext1 to ext3 are added in
                                // that order, skipping empty ones, so ext1='jpg' ext3='png' gives
                                // [jpg, png].
                                String mappingId = parser.getAttributeValue(null, "id");
                                String ext1 = parser.getAttributeValue(null, "ext1");
                                String ext2 = parser.getAttributeValue(null, "ext2");
                                String ext3 = parser.getAttributeValue(null, "ext3");
                                parser.getAttributeValue(null, "localpath");
                                String mappingValue = parser.nextText();
                                ExtensionMapping mapping = new ExtensionMapping();
                                if (mappingId != null && mappingId.length() > 0) {
                                    mapping.setId(mappingId);
                                }
                                if (ext1 != null && ext1.length() > 0) {
                                    mapping.getExts().add(ext1);
                                }
                                if (ext2 != null && ext2.length() > 0) {
                                    mapping.getExts().add(ext2);
                                }
                                if (ext3 != null && ext3.length() > 0) {
                                    mapping.getExts().add(ext3);
                                }
                                if (mappingValue != null && mappingValue.length() > 0) {
                                    mapping.setValue(mappingValue);
                                }
                                appConfig.getOptions().getOptionList().add(mapping);
                            }
                            // Non-section tags in this branch restore the scope, so a child such
                            // as url or property does not replace the section it appears in.
                            currentTagname = rootTagName;
                        }
                    }
                } else {
                    // A closing tag such as </product> does not end the section, so tags that
                    // follow it still see product until the next section tag.
                    currentTagname = rootTagName;
                }
                // next() runs first, so the scope chosen for this event applies to the next event;
                // then currentTagname is reset to 'print'. Trace: at <print> nothing is assigned,
                // rootTagName becomes 'print', and a following <item> is added as a print item,
                // whose branch copies 'print' back.
                event = parser.next();
                rootTagName = currentTagname;
                currentTagname = "print";
            }
            // Reached only at END_DOCUMENT, returning the object created at START_DOCUMENT.
            return appConfig;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
