/*
 * Groups one frame's image descriptor with its raw data bytes and the list of extension blocks
 * that belong to it.
 */
package app.gif;

import java.util.List;

class FrameData {
    final ImageDescriptor descriptor;
    final byte[] data;
    final List extensions;

    FrameData(ImageDescriptor descriptor, byte[] data, List extensions) {
        this.descriptor = descriptor;
        this.data = data;
        this.extensions = extensions;
    }
}
