/*
 * Starts the background jobs for theme download, cart opening, resource download and session
 * keeping, and holds each job in a static field. Each run method first cancels and drops whatever
 * job its field still holds, then builds a new one and starts it. Repeated calls therefore replace
 * a job rather than stack copies of it.
 */
package app.print;

import android.content.Context;
import android.os.AsyncTask;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.config.AppConfig;
import app.download.ThemeDownloadTask;
import app.model3.ProjectDocument;
import app.tasks.OpenCartFileTask;
import app.tasks.ResourceDownloadTask;

public class BackgroundTaskManager {

  /**
   * One field per job type; null means nothing of that type has been started since the last
   * cancel.
   */
  static private ResourceDownloadTask printXmlTask = null;
  static private ThemeDownloadTask themeXmlTask = null;
  static private OpenCartFileTask openCartTask = null;

  static private SessionKeeper sessionTask = null;

  /***
   * 스킨을 다운로드 및 페이지로 변환한다.
   */
  public static void runConfigThemeXMLDownload(String url, GlobalConfig globalConfig,
      Context context) {

    // cancel(true) does not wait for the old task to stop, so it may still be finishing while the
    // new one starts.
    if( themeXmlTask != null ){//이전 BG작업을 취소한다.
      themeXmlTask.cancel( true );
      themeXmlTask = null;
    }

    themeXmlTask = new ThemeDownloadTask( context, globalConfig );
    final String downloadURL = url ;

    themeXmlTask.execute( downloadURL );

  }

  /***
   * 이전 오더를 불러오는 백그라운드 기능을 수행한다.
   */
  public static void runOpenCartFileTask(Context context, AppConfig config,
      GlobalConfig globalConfig, String cartName) {

    if( openCartTask != null ){//이전 BG작업을 취소한다.
      openCartTask.cancel( true );
      openCartTask = null;
    }

    openCartTask = new OpenCartFileTask(config, cartName, globalConfig, context);
    openCartTask.execute();
  }

  /***
   * XML 다운로드 및 에셋 다운로드를 수행한다.
   */
  public static void runPrintXMLResDownloader(Context context, ProjectDocument config){
    if(printXmlTask != null){ //이전 BG작업을 취소한다.
      printXmlTask.cancel( true );
      printXmlTask = null;
    }

    printXmlTask = new ResourceDownloadTask(context , config);
    printXmlTask.execute();
  }


  /**
   * 세션유지를 실행한다.
   */
  public static void runSessionMaintainTask( Context context, String baseURL, String appurl, int checkTime ){
    // Ends any running keeper before its field is overwritten; because the field is cleared
    // afterwards, a second stop call does nothing.
    stopSessionMaintainTask();

    sessionTask = new SessionKeeper( context, baseURL, appurl, checkTime );
    sessionTask.start();
  }

  /**
   * 세션 유지 작업을 중단한다.
   */
  public static void stopSessionMaintainTask(){
    if( sessionTask != null ){
      sessionTask.setmStop( true );
      sessionTask.interrupt();
      sessionTask = null;
    }
  }
}
