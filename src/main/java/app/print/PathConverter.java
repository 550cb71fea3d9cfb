package app.print;

import java.util.ArrayList;
import java.util.Iterator;

import app.config.SkinManifest;
import app.config.Skin;
import app.config.Template;

/**
 * 정적인 리소스를 경로를 정해진 경로 데이터로 바꾸어 준다. skin 정보를 분석하여 /로 명기된 경로를 실제
 * 데이터의 베이스가 주소로 바꾸어 준다.
 * 
 */
public class PathConverter
{
  /**
   * ThemeXml에 설정 정보를 읽어 파일의 경로를 절대 경로 주소로 변환한다.
   * 
   * @param themeXml
   */
  public static void convertStaticPath(SkinManifest themeXml, String imgBaseURL, String xmlURL)
  {
    // Rewrites skins in place. xml gets the xmlURL prefix; thumbnail and sample get imgBaseURL.
    // Values that UrlUtils reports as http URLs are left alone.
    String img = null;
    String skin = null;
    String thumbnail = null;

    // 정보가 없다면 리턴
    if (themeXml == null) return;

    ArrayList sets = themeXml.getSkinset();
    Iterator it = sets.iterator();

    while (it.hasNext())
    {
      Template page = (Template) it.next();
      if (page == null) continue;
      ArrayList skins = page.getSkins();
      Iterator it_skin = skins.iterator();

      while (it_skin.hasNext())
      {
        Skin skinItem = (Skin) it_skin.next();
        if (skinItem == null) continue;

        skin = skinItem.getXml();
        thumbnail = skinItem.getThumbnail();
        img = skinItem.getSample();

        // Plain concatenation, so the base must already end with any separator the path needs.
        if (skin != null && !UrlUtils.isHttpUrl(skin)) skinItem.setXml(xmlURL + skin);

        if (thumbnail != null && !UrlUtils.isHttpUrl(thumbnail))
          skinItem.setThumbnail(imgBaseURL + thumbnail);// 썸네일 경로

        if (img != null && !UrlUtils.isHttpUrl(img)) skinItem.setSample(imgBaseURL + img);// 샘플 경로
      }
    }
  }
}
