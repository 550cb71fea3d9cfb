/*
 * Converts an SVG element into a bitmap resource, given its parent element and storage.
 */
package bitmapcache;

import app.config.SvgElement;
import app.belrarel.ResourceStorage;

public interface BitmapConverter {
    BitmapResource toBitmapResource(SvgElement parent, ResourceStorage storage);
}
