/*
 * Parses SVG from a stream with Android's XmlPullParser and turns its events into the SAX-style
 * callbacks of BaseSvgParser, which build an SvgDocument. Each parse starts with startDocument,
 * which installs a fresh SvgDocument, so documents parsed here support the xSkin-only rendering
 * mode. startElement receives each tag's id attribute alongside its names and sets it on the
 * element that tag creates. A DOCTYPE that declares internal entities in an internal stream makes
 * parsing restart with the SAX parser from the stream's reset point.
 */
package svg;

import android.util.Log;
import android.util.Xml;

import svgcore.BaseSvg;
import svgcore.BaseSvgParser;
import svgcore.SvgException;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SvgParser extends BaseSvgParser {
    @Override
    public void parseUsingXmlPullParser(InputStream is, boolean isInternal) throws SvgException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Lets the SAX Attributes interface expected by startElement read the pull parser's
            // current tag attributes.
            BaseSvgParser.PullParserAttributes atts = new BaseSvgParser.PullParserAttributes(parser);

            // Do not process the document type declaration
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
            // To enable the namespace support:
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
            // To set the input stream:
            parser.setInput(is, null);

            // nextToken, unlike next, reports comments, processing instructions, DOCDECL and
            // CDSECT as separate events, which the cases below depend on.
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.nextToken()) {
                int[] range;
                switch (e) {
                    case XmlPullParser.START_DOCUMENT:
                        startDocument();
                        break;
                    case XmlPullParser.TEXT:
                        // getTextCharacters fills range with a start and a length, so text gets a
                        // slice of the parser's buffer. For example, range {10, 5} passes
                        // characters 10 to 14.
                        range = new int[2];
                        char[] buf = parser.getTextCharacters(range);
                        text(buf, range[0], range[1]);
                        break;
                    case XmlPullParser.CDSECT:
                        text(parser.getText());
                        break;
                    case XmlPullParser.COMMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String qName = parser.getName();
                        String id = parser.getAttributeValue(null, "id");
                        // Namespace processing leaves getName unprefixed, so the qualified name is
                        // rebuilt here: prefix "svg" with name "rect" gives "svg:rect".
                        if (parser.getPrefix() != null)
                            qName = parser.getPrefix() + ":" + qName;

                        // The id attribute is passed separately so startElement can apply it to
                        // whatever element its handler creates.
                        startElement(id, parser.getNamespace(), parser.getName(), qName, atts);
                        break;

                    case XmlPullParser.END_TAG:
                        qName = parser.getName();
                        if (parser.getPrefix() != null)
                            qName = parser.getPrefix() + ":" + qName;

                        endElement(parser.getNamespace(), parser.getName(), qName);
                        break;

                    case XmlPullParser.PROCESSING_INSTRUCTION:
                        Log.d("SVGParser", "PROC INSTR: " + parser.getText());
                        BaseSvgParser.TextScanner insn = new BaseSvgParser.TextScanner(parser.getText());
                        // Java evaluates arguments left to right, so nextToken takes the
                        // instruction name first and the attribute parsing continues from the
                        // scanner's remaining text.
                        handleProcessingInstruction(insn.nextToken(), parseProcessingInstructionAttributes(insn));
                        break;

                    case XmlPullParser.DOCDECL:
                        // Internal entity definitions are handed to the SAX parser
                        if (isInternal && svgDocument.getRootElement() == null && parser.getText().contains("<!ENTITY ")) {
                            try {
                                Log.d("SVGParser", "Switching to SAX parser to process entities");
                                is.reset();
                                parseUsingSAX(is);
                            } catch (IOException ex) {
                                // Couldn't reset input stream so unable to process entities
                                Log.w("SVGParser", "Detected internal entity definitions, but could not parse them.");
                            }
                            // The method returns whether or not the reset succeeded. In either
                            // case the rest of the pull loop and its endDocument call are skipped.
                            return;
                        }
                        break;

                    default:
                        // Just ignore any other event types
                        break;

                }
            }

            // Reached only when the loop hits END_DOCUMENT without taking the entity switch.
            endDocument();

        } catch (XmlPullParserException e) {
            // Both parser and stream failures are rethrown as SvgException with the cause
            // attached.
            throw new SvgException("XML parser problem", e);
        } catch (IOException e) {
            throw new SvgException("Stream error", e);
        }
    }

    @Override
    public void startDocument() {
        // Replaces any earlier document, so element trees from a previous parse are not reused.
        svgDocument = new SvgDocument();
    }

    public void startElement(String id, String _uri, String localName, String qName, Attributes attributes) throws SvgException {
        if (ignoring) {
            // Unknown elements are ignored, including their content.
            // So we just increase a counter so we can track how deep we are in an ignoring zone.
            ignoreDepth++;
            return;
        }

        // Elements in a foreign namespace return without entering ignore mode, so their children
        // are still examined one by one.
        if (!"http://www.w3.org/2000/svg".equals(_uri) && !"".equals(_uri))
            return;  // Ignore this element

        // Falls back to the qualified name when namespace processing gave an empty local name.
        BaseSvgParser.SvgElementType elem = BaseSvgParser.SvgElementType.fromString((localName.length() > 0) ? localName : qName);
        // Remembered so the id below is set only when this tag's handler replaced currentElement.
        Object previousElement = currentElement;
        // The drawing and structure handlers may change currentElement. title, desc and unknown
        // tags leave it untouched, so no id is set for them.
        switch (elem) {
            case svg:
                parseSvg(attributes);
                break;
            case g:
            case a:
                parseGroup(attributes);
                break;
            case defs:
                parseDefs(attributes);
                break;
            case use:
                parseUse(attributes);
                break;
            case path:
                parsePath(attributes);
                break;
            case rect:
                parseRect(attributes);
                break;
            case circle:
                parseCircle(attributes);
                break;
            case ellipse:
                parseEllipse(attributes);
                break;
            case line:
                parseLine(attributes);
                break;
            case polyline:
                parsePolyline(attributes);
                break;
            case polygon:
                parsePolygon(attributes);
                break;
            case symbol:
                parseSymbol(attributes);
                break;
            case marker:
                parseMarker(attributes);
                break;
            case linearGradient:
                parseLinearGradient(attributes);
                break;
            case radialGradient:
                parseRadialGradient(attributes);
                break;
            case stop:
                parseStop(attributes);
                break;
            case text:
                parseText(attributes);
                break;
            case tspan:
                parseTSpan(attributes);
                break;
            case tref:
                parseTRef(attributes);
                break;
            case SWITCH:
                parseSwitch(attributes);
                break;
            case style:
                parseStyle(attributes);
                break;
            case mask:
                parseMask(attributes);
                break;
            case clipPath:
                parseClipPath(attributes);
                break;
            case textPath:
                parseTextPath(attributes);
                break;
            case pattern:
                parsePattern(attributes);
                break;
            case image:
                parseImage(attributes);
                break;
            case solidColor:
                parseSolidColor(attributes);
                break;
            case view:
                parseView(attributes);
                break;
            case title:
            case desc:
                // Flag that the element character data should be noted for future retrieval
                inMetadataElement = true;
                metadataTag = elem;
                break;
            default:
                // Not a recognized element type, so ignore it and all its children
                ignoring = true;
                ignoreDepth = 1;  // we use 1 because we have already seen one start element
                break;
        }

        // The tag's id, which is null when absent, goes to currentElement only when the switch
        // made this tag the new currentElement.
        if (currentElement != null && currentElement != previousElement && currentElement instanceof BaseSvg.SvgElement)
            ((BaseSvg.SvgElement) currentElement).setId(id);
    }

}
