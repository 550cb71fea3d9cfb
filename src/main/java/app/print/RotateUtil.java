package app.print;

import android.graphics.Bitmap;
import android.util.Log;

import app.config.ImageElement2;

/**
 * 이미지 요소의 회전, 반전 정보를 다룬다.
 */
public class RotateUtil
{
  /**
   * Flip is ignored. "none", "flipx" and unknown names give 0. matrix must be non-null.
   */
  public static int getRotate(String matrix)
  {
    Log.d("dev", "");

    int angle = 0;

    // Rotation 값 추출
    if (matrix.equalsIgnoreCase("rotate90") || matrix.equalsIgnoreCase("rotate90flipx"))
    {
      angle = 90;
    }
    else if (matrix.equalsIgnoreCase("rotate180") || matrix.equalsIgnoreCase("rotate180flipx"))
    {
      angle = 180;
    }
    else if (matrix.equalsIgnoreCase("rotate270") || matrix.equalsIgnoreCase("rotate270flipx"))
    {
      angle = 270;
    }

    return angle;
  }

  /**
   * Flip과 Rotation 값을 조사하여 그 해당하는 matrix name을 반환한다.
   * 
   * @param flip
   * @param rotate
   * @return matrix name
   */
  public static String getRotateFlip(boolean flip, int rotate)
  {
    String matrix = "none";

    // Inverse of getRotate plus isFlip. Angles outside 0, 90, 180 and 270, such as -90 or 360,
    // give "none" and lose the flip.
    switch (rotate)
    {
    case 0:
      if (flip) matrix = "flipx";
      break;
    case 90:
      if (flip) matrix = "rotate90flipx";
      else
        matrix = "rotate90";

      break;
    case 180:
      if (flip) matrix = "rotate180flipx";
      else
        matrix = "rotate180";

      break;
    case 270:
      if (flip) matrix = "rotate270flipx";
      else
        matrix = "rotate270";

      break;
    default:
      break;
    }

    return matrix;
  }

  /**
   * FLIPX, ROTATE90FLIPX, ROTATE180FLIPX, ROTATE270FLIPX 의 경우 FLIP을 포함하고 있으므로 이들 상태인가를
   * 검사하여 반환한다.
   */
  public static boolean isFlip(String matrix)
  {
    // Case-insensitive; null gives false.
    return (matrix != null && (matrix.equalsIgnoreCase("flipx")
        || matrix.equalsIgnoreCase("rotate90flipx")
        || matrix.equalsIgnoreCase("rotate180flipx") || matrix.equalsIgnoreCase("rotate270flipx"))) ? true
        : false;
  }

  /**
   * ROTATE90, ROTATE270, ROTATE90FLIPX, ROTATE270FLIPX 의 경우 세로 처리를 해야 하는 상태인가를
   * 검사하여 반환한다.
   */
  public static boolean isRotate(String matrix)
  {
    // Only 90 and 270 swap width and height, so 180 is excluded. Null gives false.
    return (matrix != null && (matrix.equalsIgnoreCase("rotate90")
        || matrix.equalsIgnoreCase("rotate270")
        || matrix.equalsIgnoreCase("rotate90flipx") || matrix
        .equalsIgnoreCase("rotate270flipx"))) ? true : false;
  }

  /**
   * 요소의 파일명을 기반으로 파일을 로딩한다.
   * 
   * @param el
   * @return 로딩한 비트맵
   */
  public Bitmap getBitmap(ImageElement2 el)
  {
    String pathName = el.getFileName();
    return ImageUtils.getSampleSizeBitmap(pathName, ImageUtils.SAMPLING_PIXEL);
  }
}
