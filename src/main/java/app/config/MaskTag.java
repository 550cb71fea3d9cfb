/*
 * Describes a mask image element that becomes a tinted bitmap resource for the bitmap cache.
 * setStyle parses a style string, keeps only its fill entry and updates the fill color from it.
 * toBitmapResource then loads the named file from the storage's masks directory, scales it with
 * the limit i and recolors it with that fill. The style map is shared by setStyle, addStyle and
 * getStyleString.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.belrarel.ResourceStorage;
import app.print.ColorUtils;
import app.print.ImageUtils;
import xml.ConfigXml;
import bitmapcache.BitmapResource;
import bitmapcache.BitmapResourceSource;

import java.util.HashMap;

public class MaskTag extends ImageElement implements BitmapResourceSource {

    private HashMap styleMap = new HashMap();

    /**
     * Fill color as three RGB components, blue until setStyle reads a fill entry; addStyle does
     * not change it.
     */
    int[] fillRgb = new int[]{0, 0, 255};

    /**
     * Null keys are ignored; unlike setStyle, any key is stored and the fill color stays as it
     * was.
     */
    public void addStyle(String key, String value) {
        if (key != null) {
            this.styleMap.put(key, value);
        }
    }

    @Override
    public String getLocalPath(ResourceStorage resourceStorage) {
        String filName = getFileName();
        if (filName != null) {
            return resourceStorage.getAbsolute_dir_masks() + "/" + filName;
        }
        return null;
    }

    /**
     * Returns null rather than an empty string when the map holds no entries.
     */
    public String getStyleString() {
        if (this.styleMap.size() > 0) {
            return ConfigXml.styleToString(this.styleMap);
        }
        return null;
    }

    @Override
    public String getTagName() {
        return "mask";
    }

    /**
     * Replaces all entries: for "fill:#ff0000;stroke:#000" the map ends with only the fill entry,
     * because other keys are dropped; null or empty input just clears the map and keeps the
     * previous fill color.
     */
    public void setStyle(String str) {
        if (this.styleMap.size() > 0) {
            this.styleMap.clear();
        }
        if (str != null && str.length() > 0) {
            String[] split = str.split(";");
            if (split != null) {
                for (String entry : split) {
                    // A value containing a colon is cut at it, since only the second piece is
                    // read: "fill:a:b" yields "a".
                    String[] pair = entry.split(":");
                    if (pair != null && pair.length > 1) {
                        String key = pair[0];
                        String value = pair[1];
                        // The key match ignores case, but the key is stored as written, so "FILL"
                        // keeps its upper case.
                        if (key != null && value != null && key.equalsIgnoreCase("fill")) {
                            this.styleMap.put(pair[0], pair[1]);
                            // When several fill entries appear, the last one decides the color.
                            this.fillRgb = ColorUtils.toRgb(pair[1]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public BitmapResource toBitmapResource(ResourceStorage resourceStorage, int i) {
        String localPath = getLocalPath(resourceStorage);
        if (localPath != null) {
            Bitmap limitPixelScaleBitmap = ImageUtils.getLimitPixelScaleBitmap(localPath, i);
            if (limitPixelScaleBitmap != null) {
                int[] rgb = this.fillRgb;
                // Packs the three components into one color int for the recoloring step.
                Bitmap convertMask = ImageUtils.convertMask(limitPixelScaleBitmap, Color.rgb(rgb[0], rgb[1], rgb[2]));
                if (convertMask != null) {
                    return new BitmapResource(getElementId(), convertMask, null, null);
                }
            }
        }
        return null;
    }
}
