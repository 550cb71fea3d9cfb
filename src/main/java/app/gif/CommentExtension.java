/*
 * GIF block that keeps a list of raw sub-block byte arrays and joins them into a single array.
 */
package app.gif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

class CommentExtension extends GifBlock {
    final List subBlocks;

    public byte[] appendSubBlocks() throws IOException {
        return appendSubBlocks(false);
    }

    /**
     * With writeLength true, every sub-block after the first is preceded by one byte holding its
     * length. For example, sub-blocks of 2 and 3 bytes give 2 + 1 + 3 = 6 bytes. write(int) keeps
     * only the low 8 bits of the length. Each list element must be a byte[], or the cast throws
     * ClassCastException.
     */
    public byte[] appendSubBlocks(boolean writeLength) throws IOException {
        ByteArrayOutputStream Bstream = new ByteArrayOutputStream();

        for (int i = 0; i < this.subBlocks.size(); ++i) {
            byte[] item = (byte[]) this.subBlocks.get(i);
            if (writeLength && i > 0) {
                Bstream.write(item.length);
            }

            Bstream.write(item);
        }

        return Bstream.toByteArray();
    }

    public CommentExtension(int label, List<byte[]> subBlocks) {
        super(label);
        this.subBlocks = subBlocks;
    }
}
