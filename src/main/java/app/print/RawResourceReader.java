package app.print;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

  /****
   * 텍스트 형식 파일을 읽어 스트링으로 반환한다.
   * R.raw.resid에서 읽어온다.
   *
   * @param resId 읽어올 raw 리소스 ID
   * @return 파일 내용, 읽기에 실패하면 null
   */
  public static String readRawTextFile(Context ctx, int resId)
  {
    // Every line, including the last, gets '\n' appended, so the result always ends with a
    // newline. \r\n line endings come out as \n.
    InputStream inputStream = ctx.getResources().openRawResource(resId);

    InputStreamReader in = new InputStreamReader(inputStream);
    BufferedReader buf = new BufferedReader(in);
    String line;
    StringBuilder text = new StringBuilder();

    try {
      while (( line = buf.readLine()) != null){
        text.append(line);
        text.append('\n');
      }
      buf.close();
      in.close();

    } catch (IOException e) {
      // Any read error yields null, never partial text.
      return null;
    }
    return text.toString();
  }
}
