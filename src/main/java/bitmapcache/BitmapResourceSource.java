/*
 * An element that can build its own bitmap resource from storage at a given sampling.
 */
package bitmapcache;

import app.belrarel.ResourceStorage;

public interface BitmapResourceSource {
    String getLocalPath(ResourceStorage storage);

    BitmapResource toBitmapResource(ResourceStorage storage, int imgSampling);
}
