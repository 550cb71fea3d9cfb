/*
 * Downloads every resource listed by a parsed ProjectDocument into local storage while a
 * non-cancelable horizontal progress dialog is shown, then returns control to
 * PrintsSelectListActivity. doInBackground records its outcome in the status field, and
 * onPostExecute reads that field afterwards. On success it calls init(false, printXml) on the
 * activity; on failure it offers a retry that reruns the download for the same document.
 */
package app.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zentalin.ilark.presentation.activities.printseditor.PrintsSelectListActivity;

import app.model3.ProjectDocument;

import app.print.FileDownloader;

import app.network.ApiClient;

import app.download2.DownloadInfo;

import app.belrarel.ErrorMessages;
import app.belrarel.ResourceStorage;

import app.resources.Strings;

import app.dialog.AlertDialogs;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * print.xml에 첨부된 리소스 파일을 다운로드 하기 위한 스레드
 *
 */
public class ResourceDownloadTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	private ProgressDialog progressDialog;
	private ProjectDocument printXml;
	private FileDownloader fileDownloader;
	private ResourceStorage storage;
	private ApiClient http;
	private ArrayList pending = null;
	/**
	 * 0 means success. doInBackground sets -1 for a missing document, -8 for a null download list
	 * and -5 when a download throws.
	 */
	private int status = 0;
	public ResourceDownloadTask(Context context, ProjectDocument printXml){
		this.fileDownloader = new FileDownloader();
		this.http = new ApiClient();
		this.context = context;
		this.printXml = printXml;
		this.storage = ResourceStorage.getInstance(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(Strings.down_resource));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		if( printXml == null ){
			status = -1;
			return null;
		}
		// Both temp directories are emptied before the download list is built.
		ResourceStorage.removeFiles(storage.getAbsolute_dir_temp());//TODO : 과연 이 코드가 필요할까?
		ResourceStorage.removeFiles(storage.getAbsolute_dir_temp_thumb());//TODO : 과연 이 코드가 필요할까?
		ArrayList<DownloadInfo> list_downRes = printXml.buildDownloadList(storage);
		if(list_downRes == null){
			status = -8; // 리소스 파일이 없는데, 이 스레드를 실행시킴
			return null;
		}
		// The maximum counts every entry, including entries with a null URL. Those are skipped and
		// never advance the progress, so the bar can stop short of full.
		int maxVal = list_downRes.size();
		progressDialog.setMax(maxVal);
		// The try wraps the whole loop, so the first IOException, from a malformed URL or a failed
		// write, stops all remaining downloads and sets status to -5.
		try {
			if( list_downRes.size() > 0 ){
				int progressVal = 0;
				for (DownloadInfo info : list_downRes) {
					if (info.getUrl() == null) {
						continue;
					} else {
						URL remoteUrl = new URL(info.getUrl());
						fileDownloader.write(remoteUrl, info.getLocalPath(), info.getFileName());
						progressVal++;
						publishProgress(progressVal, maxVal);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			status = -5;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is the count of completed downloads; values[1] is ignored here because setMax
		// was already called.
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		Log.d("dev", "printXML Res Down task." + status);
		// Both branches act only when the context is a PrintsSelectListActivity. Otherwise success
		// just dismisses the dialog, and a retry click does nothing.
		if(status > -1){
			Log.d("dev", "printXML RES Download.");
			if(context instanceof PrintsSelectListActivity){
				((PrintsSelectListActivity) context).init(false, printXml);
			}
		} else {
			String errorMsg = ErrorMessages.getErrorMassage(status);
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (context instanceof PrintsSelectListActivity) {
						((PrintsSelectListActivity) context).runPrintXMLResDownload(printXml);
					}
				}
			};
			AlertDialog.Builder b = AlertDialogs.retryDialog(context, errorMsg, okListener );
			b.show();
		}
	}
}
