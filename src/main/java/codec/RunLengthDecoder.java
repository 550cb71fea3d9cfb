package codec;

abstract class RunLengthDecoder {

	/**
	 * Run-length decodes three channels into a four-bytes-per-pixel buffer,
	 * filling bytes 1..3 of each pixel and leaving byte 0 untouched.
	 */
	public static byte[]			decompress(int width, int height, byte[] data)
	{
		int i, dest, destLim;
		byte[] image = new byte[4 * width * height];

		i = 0;
		// Data starts 4 bytes in when both dimensions are at least 128
		if (width >= 128 && height >= 128)
			i += 4;
		// Channels are stored one after another, and n is also the byte offset within each pixel.
		for (int n = 1; n <= 3; n++) {
			dest = 0;
			destLim = width * height;
			while (destLim > 0) {
				if (i >= data.length)
					return image;
				int dataPiece = 0x000000FF & data[i];

				if ((data[i] & 0x80) != 0) {
					// Repeated run: the next byte is copied (control - 125) times
					dataPiece -= 125;
					if (i + 1 >= data.length)
						return image;
					int count = Math.min(dataPiece, destLim);
					for (int k = 0; k < count; k++, dest++)
						image[4*dest + n] = data[i + 1];
					i += 2;
				} else {
					// Literal run: (control + 1) bytes follow
					dataPiece += 1;
					i++;
					// Clamped to the remaining input, so truncated data never reads past the
					// array.
					int count = Math.min(dataPiece, Math.min(destLim, data.length - i));
					for (int k = 0; k < count; k++, dest++)
						image[4*dest + n] = data[i + k];
					i += dataPiece;
				}
				// The full run length is subtracted even when clamped, so an overlong run ends
				// this channel.
				destLim -= dataPiece;
			}
		}

		return image;
	}
}
