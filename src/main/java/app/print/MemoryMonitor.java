/*
 * Reports memory figures to the log and as a Toast, either once on demand or every minute through
 * a background task. runMonitor cancels any earlier task and starts a new MonitorTask on the
 * thread pool executor. That task publishes progress, which shows the status on the UI thread,
 * then sleeps, and repeats until stopMonitor cancels it.
 */
package app.print;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

/**
 * 메모리 사용 상태를 모니터링하여 일정 시간 마다 표시한다. 1분 간격으로 메모리 상태에 대한 Toast를 띄운다.
 * 
 */
public class MemoryMonitor
{
  private MonitorTask monitorTask;

  class MonitorTask extends AsyncTask<Void, Void, Void>
  {

    Context context;

    public MonitorTask(Context context)
    {
      this.context = context;
    }

    protected Void runLoop(Void... params)
    {

      // cancel(true) interrupts the sleep; the exception is caught, and the loop then exits at
      // this isCancelled() check.
      while (!isCancelled())
      {
        super.publishProgress();
        try
        {
          Thread.sleep(60000);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
      return null;
    }

    protected void updateStatus(Void... obj)
    {
      // Runs from onProgressUpdate on the UI thread, which is why a Toast can be shown here.
      super.onProgressUpdate(obj);
      showMemoryStatusLog(context);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
      return runLoop(params);
    }

    @Override
    protected void onProgressUpdate(Void... obj)
    {
      updateStatus(obj);
    }
  }

  /**
   * @return 해당 기기가 사용하는 Heap 메모리의 MB 수치를 반환한다.
   */
  public static int getTotalHeapMemoryMB()
  {
    // Dividing bytes by 1024 twice gives megabytes, truncated; a limit of 268435456 bytes gives
    // 256.
    float maxmemory = (Runtime.getRuntime().maxMemory()) / 1024.0f; // Max VM memory in kilobytes
    maxmemory = maxmemory / 1024;
    return (int) maxmemory;
  }

  /**
   * 시스템 메모리 사용 상태를 토스트로 표시한다.
   * 
   * @param context
   */
  public static void showMemoryStatusLog(Context context)
  {
    float maxmemory = (Runtime.getRuntime().maxMemory()) / 1024.0f; // Max VM memory in kilobytes
    maxmemory = maxmemory / 1024;
    float alloc = (Debug.getNativeHeapAllocatedSize() / 1024.0f);
    alloc = alloc / 1024;

    long freemem = Runtime.getRuntime().freeMemory();

    Log.w("mon", "최대 메모리 : " + (int) maxmemory + "KB ");
    Log.w("mon", "사용 메모리 : " + (int) (alloc) + "KB ");

    try
    {
      if (context != null) Toast.makeText(context,
          "최대 메모리 : " + (int) maxmemory + "MB  / 사용 메모리 : " + (int) (alloc) + "MB ",
          Toast.LENGTH_LONG).show();
    }
    catch (NullPointerException e)
    {

      e.printStackTrace();
    }

  }

  public void runMonitor(Context context)
  {
    // stopMonitor leaves monitorTask null, so a fresh task is always built, since an AsyncTask
    // executes only once.
    stopMonitor();
    if (monitorTask == null)
    {
      monitorTask = new MonitorTask(context);
    }
    monitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void stopMonitor()
  {
    if (monitorTask != null)
    {
      monitorTask.cancel(true);
      monitorTask = null;
    }
  }
}
