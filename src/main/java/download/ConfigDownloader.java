package download;

import android.content.Context;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.download.ConfigDownloadTask;

/** Starts the config / theme download of the book editors; a retry starts a new task, as an AsyncTask runs once. */
public class ConfigDownloader {
	private static ConfigDownloadTask task;

	public static void runConfigDownloader(String url, GlobalConfig config, Context context) {
		if (task != null) task.cancel(true);
		task = new ConfigDownloadTask(context, config);
		task.execute(url);
	}
}
