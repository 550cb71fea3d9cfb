package Decoder;

import java.util.Base64;

/**
 * Stand-in for the BASE64Encoder of the non-Maven "Decoder" jar that com.lg.das.CryptUtil calls:
 * Base64 in lines of 76 characters, lines joined by the line separator.
 */
public class BASE64Encoder {
	public String encode(byte[] data) {
		return Base64.getMimeEncoder(76, System.lineSeparator().getBytes()).encodeToString(data);
	}
}
