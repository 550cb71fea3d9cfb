/*
 * Immutable record of a GIF image descriptor: position and size, the raw packed flag byte with
 * separately stored flags, a disposal method, an optional local color table and the image data,
 * all kept exactly as the constructor receives them.
 */
package app.gif;

class ImageDescriptor extends GifBlock {
    final int left;
    final int top;
    final int width;
    final int height;
    /**
     * Stored as given; the constructor does not derive the boolean flags or the disposal method
     * from this byte, so callers must keep them consistent.
     */
    final byte packedFields;
    final boolean hasLocalColorTable;
    final boolean interlaced;
    final boolean sorted;
    final byte disposalMethod;
    final byte[] localColorTable;
    final byte[] imageData;

    ImageDescriptor(int label, int left, int top, int width, int height, byte packedFields, boolean hasLocalColorTable, boolean interlaced, boolean sorted, byte disposalMethod, byte[] localColorTable, byte[] imageData) {
        super(label);
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.packedFields = packedFields;
        this.hasLocalColorTable = hasLocalColorTable;
        this.interlaced = interlaced;
        this.sorted = sorted;
        this.disposalMethod = disposalMethod;
        this.localColorTable = localColorTable;
        this.imageData = imageData;
    }
}
