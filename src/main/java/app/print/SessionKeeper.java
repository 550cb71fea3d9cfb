package app.print;

import android.content.Context;
import android.util.Log;

import app.network.ApiClient;

/**
 * Keeps the web session alive while an editor runs: requests the config's "hello" URL with the
 * WebView's cookies once every period until stopped.
 */
public class SessionKeeper extends Thread {
	private final Context context;
	private final String baseURL;
	private final String appurl;
	private final int period;
	private volatile boolean mStop = false;

	public SessionKeeper(Context context, String baseURL, String appurl, int period) {
		this.context = context;
		this.baseURL = baseURL;
		this.appurl = appurl;
		this.period = period;
	}

	public void setmStop(boolean stop) {
		this.mStop = stop;
	}

	@Override
	public void run() {
		ApiClient client = new ApiClient();
		while (!mStop) {
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
				break;
			}
			if (mStop) break;
			try {
				client.get(baseURL);
			} catch (Exception e) {
				Log.d("SessionKeeper", "keep-alive for " + appurl + " failed: " + e.getMessage());
			}
		}
	}
}
