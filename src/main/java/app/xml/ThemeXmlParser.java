/*
 * Builds a SkinManifest from a theme XML string in one pass over pull-parser events. The manifest
 * is created at the document start and keeps the raw XML. Theme, description and skinset tags set
 * tagRoot. Name, skin, mapset, map and TemplateEditor tags are taken only while tagRoot is
 * skinset, and they attach to the latest template and map set. Tag names match case-insensitively,
 * and null input or any exception during parsing yields null.
 */
package app.xml;

import android.text.TextUtils;
import android.util.Xml;

import app.print.NumberUtils;

import java.io.StringReader;

import app.config.EditorInfo;
import app.config.SizeInfo;
import app.config.SkinManifest;
import app.config.Skin;
import app.config.MapSet;
import app.config.Template;
import app.config.SkinMap;

import org.xmlpull.v1.XmlPullParser;

public class ThemeXmlParser {
	public static SkinManifest parse(String xmlData) {

		XmlPullParser xpp;
		SkinManifest manifest = null;
		Template template = null; 
		MapSet mapSet = null;

		if(xmlData == null)
			return null;

		xpp = Xml.newPullParser();
		try {
			xpp.setInput(new StringReader(xmlData));
			// tagRoot is never cleared on end tags and changes only at the next theme, description
			// or skinset tag, so child tags stay bound to the last skinset until then.
			String tagRoot = null;
			//현재 parsing중인 태그 

			int next = xpp.getEventType();
			while (next != XmlPullParser.END_DOCUMENT) {
				switch (next) {
				case XmlPullParser.START_DOCUMENT:
					manifest = new SkinManifest();
					manifest.setXmlStringData(xmlData);


					break;

				case XmlPullParser.START_TAG:
					String name = xpp.getName();
					// The theme tag sets the manifest version only when the version attribute is
					// present and non-empty.
					if (name.equalsIgnoreCase("theme")) {
						tagRoot = "theme";

						String strVersion = xpp.getAttributeValue(null,
								"version");

						if (strVersion != null && strVersion.length() > 0) {

							manifest.setVersion(strVersion);
						}
					} else if (name.equalsIgnoreCase("description")) {
						tagRoot = "description";
						// Attributes must be read before nextText(), which moves the parser to the
						// end tag, where they are no longer available.
						String editorType = xpp.getAttributeValue(null,
								"editortype");
						String pCode = xpp.getAttributeValue(null, "pcode");
						String pName = xpp.nextText();

						EditorInfo editorInfo = new EditorInfo();
						if (editorType != null) {
							// A non-numeric editortype is ignored, so the editor type stays as
							// EditorInfo was constructed.
							try {
								editorInfo.setEditorType(Integer
										.parseInt(editorType));
							} catch (NumberFormatException e) {

							}
						}

						if (pCode != null && pCode.length() > 0) {
							editorInfo.setpCode(pCode);
						}

						if (pName != null && pName.length() > 0) {
							editorInfo.setpName(pName);
						}

						manifest.setDescription(editorInfo);
					} else if (name.equalsIgnoreCase("skinset")) {
						tagRoot = "skinset";
						template = new Template();
						String type = xpp.getAttributeValue(null, "type");
						String id = xpp.getAttributeValue(null, "id");

						if (type != null && type.length() > 0) {
							template.setType(type);
						}

						if (id != null && id.length() > 0) {
							template.setId(id);
						}

						// The template joins the manifest at its start tag; later name, skin,
						// mapset and TemplateEditor tags fill it in through the template variable.
						manifest.getSkinset().add(template);
					} else if (name.equalsIgnoreCase("name")) {
						if (tagRoot != null
								&& tagRoot.equalsIgnoreCase("skinset")) {
							String skinName = xpp.nextText();
							if (skinName != null && skinName.length() > 0) {

								if (template != null)
									template.setName(skinName);
							}
						}
					} else if (name.equalsIgnoreCase("skin")) {
						if (tagRoot != null
								&& tagRoot.equalsIgnoreCase("skinset")) {
							if (template != null) {
								String type = xpp.getAttributeValue(null,
										"type");
								String id = xpp.getAttributeValue(null, "id");
								String sample = xpp.getAttributeValue(null,
										"sample");
								String thumbnail = xpp.getAttributeValue(null,
										"thumbnail");
								String pageRange = xpp.getAttributeValue(null,
										"pagerange");
								String className = xpp.getAttributeValue(null,
										"class");
								String xml = xpp.getAttributeValue(null, "xml");
								String pCode = xpp
										.getAttributeValue(null, "pcode");
								String str_width = xpp.getAttributeValue(null,
										"frame_count");
								String framecount = xpp.getAttributeValue(null,
										"framecount");
								String frame = xpp.getAttributeValue(null,"frame");
								String caldate = xpp.getAttributeValue(null,"caldate");
								// The skin's text content becomes the skin name, read only after
								// every attribute has been taken.
								String skinName = xpp.nextText();

								Skin skin = new Skin(template);
								if(!TextUtils.isEmpty(caldate))
									skin.setCalDate(caldate);

								if(!TextUtils.isEmpty(frame))
									skin.setFrame(frame);


								// The frame count comes from frame_count and falls back to
								// framecount only when frame_count is absent; an empty frame_count
								// does not fall back.
								if(str_width == null)
									str_width = framecount;
								if (type != null && type.length() > 0) {
									skin.setType(type);
								}

								if (id != null && id.length() > 0) {
									skin.setId(id);
								}
								if (sample != null && sample.length() > 0) {
									skin.setSample(sample);
								}

								if (thumbnail != null && thumbnail.length() > 0) {
									skin.setThumbnail(thumbnail);
								}

								if (xml != null && xml.length() > 0) {
									skin.setXml(xml);
								}

								if (skinName != null && skinName.length() > 0) {
									skin.setSkinName(skinName);
								}

								if (pageRange != null && pageRange.length() > 0) {
									// A non-numeric pagerange is dropped without failing the whole
									// parse.
									try {
										skin.setPageRange(Integer
												.parseInt(pageRange));
									} catch (NumberFormatException e) {
									}
								}

								if (className != null && className.length() > 0) {
									skin.setmClass(className);
								}

								if (pCode != null && pCode.length() > 0) {
									skin.setPcode(pCode);
								}

								skin.setFrameCount(NumberUtils.stringToInt(str_width));
								template.getSkins().add(skin);
							}
						}

					} else if (name.equalsIgnoreCase("mapset")) {
						if (tagRoot != null
								&& tagRoot.equalsIgnoreCase("skinset")) {
							if(template != null){
							String multiple = xpp.getAttributeValue(null,
									"multiple");

							// mapSet is not reset when a new skinset begins, so a later map tag
							// under a skinset without its own mapset goes into the previous map
							// set.
							mapSet = new MapSet();
							if (multiple != null && multiple.length() > 0) {
								// Only a case-insensitive "true" gives true. Any other non-empty
								// value gives false, and a missing attribute leaves the default.
								mapSet.setMultiple(multiple
										.equalsIgnoreCase("true") ? true
										: false);
							}

							template.setMapset(mapSet);
							}
						}
					} else if (name.equalsIgnoreCase("map")) {
						if (tagRoot != null
								&& tagRoot.equalsIgnoreCase("skinset")) {

							// Maps are kept only after some mapset has been seen and a template
							// exists; otherwise the tag is skipped.
							if (mapSet != null) {
								if(template != null){
								String type = xpp.getAttributeValue(null, "type");
								String id = xpp.getAttributeValue(null, "id");
								String skinset = xpp.getAttributeValue(null, "skinset");

								SkinMap map = new SkinMap();
								if (type != null && type.length() > 0) {
									map.setType(type);
								}

								if (id != null && id.length() > 0) {
									map.setId(id);
								}

								if (skinset != null && skinset.length() > 0) {
									map.setSkinSet(skinset);
								}

								mapSet.getMaps().add(map);
								}
							}

						}
					} else if (name.equalsIgnoreCase("TemplateEditor")) {
						if (tagRoot != null
								&& tagRoot.equalsIgnoreCase("skinset")) {
							
							if(template != null){
							String str_width = xpp
									.getAttributeValue(null, "width");
							String str_height = xpp.getAttributeValue(null,
									"height");
							String unit = xpp.getAttributeValue(null, "unit");
							String cutted = xpp
									.getAttributeValue(null, "cutted");
							String strLimit = xpp.getAttributeValue(null,
									"textlimit");
							String strClipPrint = xpp.getAttributeValue(null,
									"clipPrint");

							// Width, height, unit, cutted, text limit and clip print are stored as
							// raw strings, and the element's text becomes the value.
							String strValue = xpp.nextText();
							SizeInfo info = new SizeInfo();

							if (str_width != null && str_width.length() > 0) {
								info.setWidth(str_width);
							}

							if (str_height != null && str_height.length() > 0) {
								info.setHeight(str_height);
							}

							if (unit != null && unit.length() > 0) {
								info.setUnit(unit);
							}

							if (cutted != null && cutted.length() > 0) {
								info.setCutted(cutted);
							}

							if (strLimit != null && strLimit.length() > 0) {
								info.setTextLimit(strLimit);
							}

							if (strClipPrint != null
									&& strClipPrint.length() > 0) {
								info.setClipPrint(strClipPrint);
							}

							if (strValue != null && strValue.length() > 0) {
								info.setValue(strValue);
							}

							// Each TemplateEditor tag calls setTemplateEditor again, so the
							// template is given the last one read.
							template.setTemplateEditor(info);
						}}
					}

					break;

				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:

					break;

				}
				next = xpp.next();

			}
		} catch (Exception e) {
			// Any failure, including a malformed document, discards the partly built manifest.
			e.printStackTrace();
			return null;
		}
		return manifest;
	}
}
