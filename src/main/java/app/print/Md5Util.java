/*
 * Computes MD5 digests as 32 lowercase hexadecimal characters, either of a string's bytes or of a
 * file's contents. Both methods return an empty string when the digest cannot be produced.
 */
package app.print;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/***
 * MD5 해쉬 키값을 생성하는 유틸리티 클래스
 * @category 기능 클래스
 */
public class Md5Util {

  /***
   * 문자열의 MD5 해쉬값을 생성한다. 실패하면 빈 문자열을 반환한다.
   */
  public static String buildMD5( String message ){

    try{
      MessageDigest md =  MessageDigest.getInstance( "MD5" );

      // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
      // that encoding.
      md.update( message.getBytes() );

      byte byteData[] = md.digest();

      StringBuffer sb = new StringBuffer();

      for( int i = 0; i < byteData.length; i++ ){
        // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to keep two
        // zero-padded digits. For example, 0x0a gives 266, which is "10a" and becomes "0a", and -1
        // masks to 255, which is "1ff" and becomes "ff".
        sb.append( Integer.toString( ( byteData[i] & 0xff ) + 0x100, 16 ).substring( 1 ) );
      }

      return sb.toString();

    }catch( NoSuchAlgorithmException e ){
      e.printStackTrace();
    }

    return "";
  }

  /***
   * 파일의 MD5 해쉬값을 생성한다.
   *
   * @param file : 해쉬값을 구할 파일
   * @return : 생성된 해쉬키 값, 실패하면 빈 문자열
   */
  public static String buildMD5(File file){

    MessageDigest md = null;
    String sSampleCode = "";

    try {

      md = MessageDigest.getInstance("MD5");

      try ( FileInputStream fis = new FileInputStream( file ) ) {
      byte[] dataBytes = new byte[1024];

      int nread = 0 ;
      // Only nread bytes are fed each time, so a short final chunk adds no stale bytes left over
      // from the previous read.
      while( (nread = fis.read(dataBytes)) != -1 ){
        md.update(dataBytes, 0, nread);
      };
      }


      byte[] mdbytes = md.digest();

      StringBuffer hexString = new StringBuffer();
      for (int i=0;i<mdbytes.length;i++) {
        String hex = Integer.toHexString(0xFF & mdbytes[i]);
        // toHexString drops leading zeros, so 0x05 yields "5" and is padded to "05".
        if (hex.length() == 1) hexString.append('0');
        hexString.append(hex);
      }
      sSampleCode = hexString.toString();

      StringBuffer sb = new StringBuffer();
      for (int i=0;i<mdbytes.length;i++) {
        sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));

      }

      System.out.println("Digest(in hex format):: " + sb.toString());

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return sSampleCode;

  }
}
