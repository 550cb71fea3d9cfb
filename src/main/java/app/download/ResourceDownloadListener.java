/*
 * Receives each ResourceDownloader task's type, status and optional extra.
 */
package app.download;

public interface ResourceDownloadListener
{
	public void belrarelResourceDonwloadTaskListener(int taskType, int result, Object extra);
}
