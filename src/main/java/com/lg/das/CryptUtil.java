/*
 * Hashes strings with SHA-512 or SHA-256 through java.security.MessageDigest. The digest is
 * rendered either as lowercase hex or as Base64 through Decoder.BASE64Encoder. Text becomes bytes
 * through getBytes() with the platform default charset, so the same string can hash differently
 * where defaults differ. Every method except EncrytSha256Password is static, and none keeps state.
 */
package com.lg.das;

import Decoder.BASE64Encoder;

import java.security.MessageDigest;

public class CryptUtil {

    /**
     * Returns 128 lowercase hex characters, two for each byte of the 64-byte SHA-512 digest,
     * through byteArrayToHexString.
     */
    public static String cryptSHA512(String message) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(message.getBytes());
        byte[] raw = md.digest(); // step 4. finalize the hash computation.
        return byteArrayToHexString(raw); // step 5. output the hash value
    }

    public static String toHexString(byte value) {
        // Masking with 0xFF stops sign extension, so byte -1 gives ff, not ffffffff. One-digit
        // results are padded, so 5 gives 05.
        String result = Integer.toHexString(value & 0xFF).toLowerCase();
        if (result.length() <= 1)
            return "0" + result;
        return result;
    }

  /**
   * Throws NullPointerException on a null array; otherwise it joins the two-digit form of each
   * byte in order.
   */
  public static String toHexString(byte b[]) {
      if(b == null)
          throw new NullPointerException("Null Parameter");
      StringBuffer sb = new StringBuffer();
      for (int x = 0; x < b.length; x++)
          sb.append(toHexString(b[x]));
      return sb.toString();
  }

  public static String byteArrayToHexString(byte a[])
  {
      int n = a.length;
      StringBuffer result = new StringBuffer();
      for(int i = 0; i < n; i++)
      {
          // The >>> shift and the & 0xf mask pick the high nibble even for negative bytes. For
          // example, -1 widens to 0xFFFFFFFF, shifts and masks to 15, and prints as f. Each nibble
          // is one digit, so no padding is needed.
          int upper = a[i] >>> 4 & 0xf;
          int lower = a[i] & 0xf;
          result.append(Integer.toHexString(upper));
          result.append(Integer.toHexString(lower));
      }

      return result.toString();
  }

    public static String base64_sha512(String plainText) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(plainText.getBytes());
        byte[] raw = md.digest(); // step 4. finalize the hash computation.

        BASE64Encoder my64encoder = new BASE64Encoder();

        String base64 = my64encoder.encode(raw);
        // A 64-byte digest encodes to 88 Base64 characters. Joining the text before index 76 with
        // the text after it returns those 88 characters as one string. Encoder output of fewer
        // than 77 characters would make substring throw.
        String base64Head = base64.substring(0, 76);
        String base64Body = base64.substring(77, base64.length());

        return base64Head + base64Body;


    }

    /**
     * Unlike the other methods this is an instance method. A 32-byte SHA-256 digest encodes to 44
     * characters, below the index 76 at which the SHA-512 methods cut, so the encoder output is
     * returned as is.
     */
    public String EncrytSha256Password(String plainText) throws Exception {

        String encrypt_passwd = "";

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(plainText.getBytes());
        byte[] raw = md.digest(); // step 4. finalize the hash computation.

        BASE64Encoder my64encoder = new BASE64Encoder();
        encrypt_passwd = my64encoder.encode(raw);

        return encrypt_passwd;
    }

  /**
   * Computes the same string as base64_sha512 for the same input.
   */
  public static String EncrytSha512Password(String plainText) throws Exception {

      String encrypt_passwd = "";

      MessageDigest md = MessageDigest.getInstance("SHA-512");
      md.update(plainText.getBytes());
      byte[] raw = md.digest(); // step 4. finalize the hash computation.

      BASE64Encoder my64encoder = new BASE64Encoder();
      encrypt_passwd = my64encoder.encode(raw);

      String base64Head = encrypt_passwd.substring(0, 76);
      // Keeps characters 0–75 and from 77 to the end, skipping the line break at index 76.
      String base64Body = encrypt_passwd.substring(77, encrypt_passwd.length());


      return base64Head + base64Body;
  }

}
