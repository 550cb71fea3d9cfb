package app.print;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;

import app.config.AppConfig;
import app.config.MapSet;
import app.config.PageLayout;
import app.config.SkinManifest;
import app.config.SkinMap;
import app.config.Skin;
import app.config.Template;
import app.dialog.AlertDialogs;

/***
 * 테마 XML문서의 각 요소별로 구분한다.
 *  커버, 본문, 에필로그, 프로 로그의 셋트(페이지)를 분류하여, ArrayList에 저장한다.
 * 
 * 각 페이지셋트의 포함한 ID를 구분하여 셋트를 선택한다. skinset 정보중 기본 이미지 셋트(Skin)을 추출한다.
 * 
 * ============ 페이지 셋팅 로직 ============ 1.config.xml : bookstyle 로딩 -> page 확인 ->
 * thmexXml의 skinset > page 각 id와 page의 id가 일치하면 -> defaultPage 선언
 * 
 * id가 설정 되어 있지 않다면 2.config.xml : bookstyle 로딩 &&& page설정이 안되어있는 경우 -->
 * themexml -> skinset -> 찾아서 type이 page인 것만 defaultPage = page
 * 
 * mapset에 설정이 안된경우 -> defaultSkins는 각 타입의 첫번째 skin으로 설정
 * 
 * 주요설정 defaultSkins, DefaultPage, 각 페이지별 skins
 */
public class SkinPageLoader
{
  private Context context;
  private Template defaultPage = null;
  private ArrayList defaultSkins = new ArrayList();

  // themeXml의 Skinset을 각 타입별로 구분하여 저장한다.
  private ArrayList pages = new ArrayList();
  private ArrayList covers = new ArrayList();
  private ArrayList prologs = new ArrayList();
  private ArrayList epilogs = new ArrayList();

  private AppConfig config;
  private String methodType;
  private SkinManifest themeXml;

  /**
   * 기본 포스터(Config)와 포스터에 종속된 기본 테마(ThemeXml)을 설정한다.
   * 
   * @param context
   * @param configXml
   * @param themeXml
   */
  public SkinPageLoader(Context context, AppConfig configXml,
      SkinManifest themeXml)
  {
    this.context = context;
    this.config = configXml;
    this.themeXml = themeXml;

    // skinset 태그를 각 타입별로 나누어 ArrayList에 저장한다.
    ArrayList sets = themeXml.getSkinset();

    // Templates are sorted by type, ignoring case, keeping skinset order; types other than the
    // four are dropped. Non-null entries must have a type here, because getType() is not
    // null-checked.
    if (sets.size() > 0)
    {
      Iterator it = sets.iterator();
      while (it.hasNext())
      {
        Template page = (Template) it.next();

        if (page == null)
          continue;
        if (page.getType().equalsIgnoreCase("cover"))
        {
          covers.add(page);
        }
        else if (page.getType().equalsIgnoreCase("page"))
        {
          pages.add(page);
        }
        else if (page.getType().equalsIgnoreCase("prolog"))
        {
          prologs.add(page);
        }
        else if (page.getType().equalsIgnoreCase("epilog"))
        {
          epilogs.add(page);
        }
      }
    }

    // 테마에서 기본 셋팅한 스킨 페이지를 추출한다.
    resolveDefaultSkins();
  }

  /**
   * CONFIG 와 해당 SkinSet 항목에서 기본 페이지로 설정할 Template형태의 셋트를 저장
   */
  private void resolveDefaultSkins()
  {
    String message = null;

    // Each early return leaves defaultPage and defaultSkins as they are.
    if (config == null)
    {
      message = "[오류] configxml이 존재하지 않아 기본 페이지셋을 구성할 수 없습니다.";
      showMessageDialog(message);
      return;
    }

    // bookstyle 태그 정보로 페이지를 구성한다.
    PageLayout bookstyle = config.getProduct().getBookstyle();

    if (themeXml == null)
    {
      message = "[오류] themexml이 존재하지 않아 기본 페이지셋을 구성할 수 없습니다. ";
      showMessageDialog(message);
      return;
    }

    if (bookstyle == null)
    {
      message = "[오류] config에 <bookstyle> 태그가 정의 되어 있지 않습니다. ";
      showMessageDialog(message);
      return;
    }

    // 메소드 타입을 설정 한다.
    methodType = bookstyle.getMethod();

    String message1 = "기본 내지를 찾을 수 없습니다.";
    String message2 = "상품 페이지를 구성할 수 없습니다. (skin 태그를 찾을 수 없음)";

    // 메소드가 있으면 기본 페이지를 찾아 스킨셋을 구성한다.
    if (methodType != null)
    {
      // Matched against template ids, ignoring case; the first match in skinset order wins.
      String pageName = bookstyle.getPage(); // defaultPage id 속성을 확인
      
      if (pageName != null && pageName.length() > 0)
      {

        Iterator it = themeXml.getSkinset().iterator();

        while (it.hasNext())
        {
          Template page = (Template) it.next();
          if (page == null) continue;
          String id = page.getId();
          
          if (id != null && pageName.equalsIgnoreCase(id))
          {
            defaultPage = page;
            break;
          }
        }
      }

      // config 태그에 [PAGE]가 정의 되어 있지 않으면 type이 page인 첫번째 셋트를 PAGE로 설정한다.
      if (defaultPage == null)
      {
        Iterator it = themeXml.getSkinset().iterator();
        while (it.hasNext())
        {
          Template page = (Template) it.next();
          if (page == null) continue;
          if (page.getType() != null && page.getType().equalsIgnoreCase("page"))
          {
            defaultPage = page;
            break;
          }
        }
      }

      // defaultPage 설정이 안되었다면 에러 메시지를 전송하고 종료한다.
      if (defaultPage == null)
      {
        showMessageDialog(message1);
        return;
      }

      // "mapset" is matched ignoring case; any other non-null method falls back to the first skin
      // of each type.
      if (methodType.equalsIgnoreCase("mapset"))
      {
        // 레이아웃의 정보를 MapSet를 판독하여 스킨셋을 구성한다.
        addDefaultSkinsByMapset(defaultPage);
      }
      else
      {
        // 이 보다 예외 처리를 하지 않는다. 그냥 뿌린다.
        addDefaultSkinsByFirst();
      }
    }
    else if (defaultSkins.size() < 1)
    {
      // 셋트를 테마에서 첫번째 만들어진 정보로 구성한다.
      addDefaultSkinsByFirst();
    }

    // Covers both branches: no usable skin ends the screen.
    if (defaultSkins.size() < 1)
    {
      showMessageDialog(message2);
      return;
    }
  }
  
  private void showMessageDialog(String message){
    
    AlertDialogs.resultDialog(context, message, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        if (context instanceof Activity) ((Activity) context).finish();
      }
    }).show();
    
  }

  /**
   * For cover, prolog and epilog in turn, adds the first skin of that skin type in skinset order,
   * so at most three skins are added. Page skins are never collected, and the list is not cleared
   * first.
   */
  public void addDefaultSkinsByFirst()
  {
    // default pages에서 cover, prologe, epilog의 데이터를 모읍니다.

    String[] al = { "cover", "prolog", "epilog" };

    if (themeXml == null) return;

    for (int ncount = 0; ncount < al.length; ncount++)
    {
      boolean find = false;
      Iterator it = themeXml.getSkinset().iterator();

      while (it.hasNext())
      {
        Template page = (Template) it.next();

        // Stops scanning the remaining templates once this type has a skin.
        if (find == true) break;

        if (page == null) continue;

        ArrayList skins = page.getSkins();
        Iterator it_skins = skins.iterator();

        while (it_skins.hasNext())
        {
          Skin skin = (Skin) it_skins.next();
          if (find == true) break;
          if (skin == null) continue;

          String type = skin.getType();

          if (type != null && al[ncount].equalsIgnoreCase(type))
          {
            defaultSkins.add(skin);
            find = true;
            break;
          }
        }
      }// end of while
    }// end of for al
  }

  /**
   * Mapset()으로 기본 스킨셋을 구성한다.
   * 
   * @param page mapset을 가진 페이지
   */
  public void addDefaultSkinsByMapset(Template page)
  {
    ArrayList sets ;

    // Returns before clearing, so existing default skins are kept.
    if ( themeXml == null || page == null ) return ;  // 모든정보가 없으면 default page를 구성할 수 없다.

    MapSet mapset =  page.getMapset();
    sets = themeXml.getSkinset();

    // Cleared so repeated calls do not pile up skins.
    if (defaultSkins != null) defaultSkins.clear();  // 리셋 시킨다.

    if (mapset != null)
    {
      // 맵에 정의 한 내용을 분석한다.
      ArrayList map = mapset.getMaps();
      // Returns after the clear, leaving defaultSkins empty, and skips the first-of-type fallback
      // below.
      if (map == null) return;

      defaultPage = page; // maptset을 가진 페이지로 기본 페이지를 설정한다.

      // maps의 개수 대로 skinset에서 id가 일치하는 skin을 추출해 낸다.

      if (sets.size() > 0) // skinset이 없다면 동작하지 않음
      {
        Iterator it = map.iterator();
        while (it.hasNext())
        {
          SkinMap mapItem = (SkinMap) it.next();
          String id = mapItem.getId();

          // skinset의 모든 skins중 id가 일치하는 것을 추출해낸다.
          Iterator it_sets = sets.iterator();
          while (it_sets.hasNext())
          {
            Template item = (Template) it_sets.next();

            if (item == null) continue;

            ArrayList skins = item.getSkins();
            Iterator it_skins = skins.iterator();
            while (it_skins.hasNext())
            {
              Skin skin = (Skin) it_skins.next();
              if (skin == null) continue;

              String skin_id = skin.getId();
              // Compared case-sensitively. Every skin with this id is added, across all templates,
              // so repeated ids add several entries. Order follows the map first, then skinset
              // order.
              if (id.equals(skin_id))
              {
                defaultSkins.add(skin);
              }
            }
          }
        }
      } // end of sets > 0
    }

    // Used when the mapset is absent or no id matched.
    if (defaultSkins.size() < 1)
    {
      addDefaultSkinsByFirst();
    }
  }

  /**
   * These getters return the live internal lists, so a caller's changes affect this loader.
   */
  public ArrayList<Template> getAllCorver()
  {

    return covers;
  }

  public ArrayList<Template> getAllEpliogs()
  {

    return epilogs;
  }

  public ArrayList<Template> getAllPages()
  {
    return pages;
  }

  public ArrayList<Template> getAllPrologs()
  {
    return prologs;
  }

  public Template getDefaultPages()
  {
    return defaultPage;

  }

  public ArrayList<Skin> getDefaultSkins()
  {

    return defaultSkins;
  }

  public String getMethodType()
  {
    return methodType;
  }

  /**
   * 각 항목별 페이지들을 검색하여. skinName를 가진 페이지를 구해낸다.
   * 
   * @param pageMode
   *          cover, page, prolog 등
   * @param skinName
   *          skin의 이름(skinName), 스킨의 id가 아니다.
   * @return 찾은 페이지, 없으면 null
   */
  public Template getSkinset(String pageMode, String skinName)
  {
    ArrayList set = null;

    // Any unrecognized mode falls back to the page list. pageMode must be non-null.
    if (pageMode.equalsIgnoreCase("cover"))
    {
      set = covers;
    }
    else if (pageMode.equalsIgnoreCase("prolog"))
    {
      set = prologs;
    }
    else if (pageMode.equalsIgnoreCase("epilog"))
    {
      set = epilogs;
    }
    else
    {
      set = pages;
    }

    Iterator it = set.iterator();
    while (it.hasNext())
    {
      Template page = (Template) it.next();
      ArrayList skins = page.getSkins();
      Iterator it_skins = skins.iterator();
      while (it_skins.hasNext())
      {
        Skin skin = (Skin) it_skins.next();
        if (skin == null) continue;

        // skin의 이름으로 찾아낸다.
        String foundName = skin.getSkinName();

        // indexOf 겻으로 부분적으로 일치하는 경우 찾아 낸다.
        if (foundName.indexOf(skinName) != -1)
        {

          return page;
        }
      }
    }

    return null;
  }

  /**
   * 메소드 타입을 설정한다.
   * 
   * @param method
   */
  public void setMethodType(String method)
  {
    methodType = method;
  }
}
