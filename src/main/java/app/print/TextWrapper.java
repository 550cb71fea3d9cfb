/*
 * Wraps text to a pixel width by measuring one character at a time with a reusable Paint, dropping
 * the text's own newlines and inserting one wherever the next character would overflow.
 */
package app.print;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextWrapper {
  private Paint paint = new Paint();
  private StringBuffer buffer = new StringBuffer();
  private float margin = 0;

  public TextWrapper(float density){
    margin = 40 * density;
  }

  public String insertNewline(float width, Typeface typeface, float textSize, String value) {

    if (value == null) {
      return null;
    }

    if (typeface == null) {
      return value; // 폰트가 아예 연동 되어 있지 않다면 원래 문자열을 그대로 반환한다.
    }

    buffer.setLength(0); // 이전에 사용한 잔류값을 제거한다.

    paint.setTextSize(textSize);
    paint.setTypeface(typeface);

    // margin is 40 px scaled by density, so density 2 and width 500 leave 420 px per line.
    float canvasUse = width - margin;

    if (value.length() > 0) {
      float nMaxWidth = 0;
      for (int nSize = 0; nSize < value.length(); nSize++) {

        // 텍스트 넓이가 폭보다 크다면
        if (nMaxWidth >= canvasUse) {
          nMaxWidth = 0;
          buffer.append("\n");
        }

        char charCode = value.charAt(nSize);

        // 기존 줄바꿈 문자는 제거한다.
        if (charCode != '\n') {
          String str = String.valueOf(charCode);

          float charWidth = (float) Math.ceil(paint.measureText(str));
          // The nMaxWidth > 0 check lets a character wider than the whole line stand alone on its
          // line instead of triggering a break before it.
          if (nMaxWidth > 0 && nMaxWidth + charWidth > canvasUse) {
            nMaxWidth = 0;
            buffer.append("\n");
          }
          buffer.append(charCode);
          nMaxWidth += charWidth;
        }
      }
    }

    value = buffer.toString();
    return value;
  }
}
