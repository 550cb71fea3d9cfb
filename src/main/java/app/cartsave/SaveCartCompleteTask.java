/*
 * Finishes a cart save with one server call on the worker thread: the session ID, user key, user
 * ID, user number and site ID from the CartConfig are sent to its complete URL, and the reply is
 * parsed into a ServerResponse. A non-cancelable progress dialog is shown in onPreExecute and
 * dismissed in onPostExecute. A result of 0 starts the next task. Any negative code (-4 no reply,
 * -215 unparsable reply, -500 nonzero server result code) shows an error dialog instead, and its
 * button hands control back to the parent task.
 */
package app.cartsave;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.CartConfig;
import app.print.FileDownloader;
import app.network.ApiClient;
import app.xml.ResponseXmlParser;
import app.config.ServerResponse;
import app.resources.Strings;
import app.belrarel.ErrorMessages;
import app.belrarel.ResourceStorage;
import app.dialog.AlertDialogs;
import app.printtask.SaveWorkTask;
import app.printtask.SaveCartWorkTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends the save-cart-complete request. On success it starts SaveWorkTask with the same file
 * URLs and request.
 */
public class SaveCartCompleteTask extends AsyncTask<Void, String, Integer> {


	private ProgressDialog progressDialog;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Extra text for the error message; only the parse-failure path fills it, with a newline and
	 * then the raw reply.
	 */
	private String errorDetail = "";

	private ApiClient apiClient;
	private FileDownloader storageClient;
	private GlobalConfig config;
	private ResourceStorage helper;
	private ResponseXmlParser parser = new ResponseXmlParser();
	/**
	 * Kept after parsing so the -500 dialog can be built from the server's own reply.
	 */
	private ServerResponse response;

	private Context context;
	/**
	 * Expected to be a SaveCartWorkTask, because the failure dialog casts it to that type before
	 * calling runNextTask.
	 */
	private AsyncTask parentTask;
	private SaveWorkTask nextTask;
	private HashMap fileUrls;
	private CartConfig request;

	public static final int fileNameStartNum = 1001;
    public static final String fileName = "_preview.jpg";


		public SaveCartCompleteTask(AsyncTask parentTask, GlobalConfig config, 
			Context context,HashMap<String, String[]> urls, CartConfig request) {
		
		
		this.parentTask = parentTask;
		this.config = config;
		
		this.fileUrls = urls;
		this.request = request;
		
		this.apiClient = new ApiClient();
		this.storageClient = new FileDownloader();
		
		this.helper = ResourceStorage.getInstance(context);

		this.context = context;
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setCancelable(false);

		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setNeutralButton("확인", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){}
		});
		
	}
	
	protected Integer requestSaveCartComplete(Void... voids) {	

		String res = null;
		// Counts failed calls. The first and second IOException give 1 and 2 and loop again after
		// a 300 ms pause. The third gives 3 and returns -4, so at most three calls are made.
		int requestCount = 0;
		// retried only when the request throws
		while (true) {
			try {

				res = apiClient.saveCartComplete(request.getSaveCartCompleteUrl(), 
						request.getSid(), request.getUserKey(), request.getUserId(), 
						request.getUserNum(), request.getSiteId());
						
			} catch (IOException e) {
				e.printStackTrace();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				requestCount++;
				if (requestCount > 2) {
					return -4;
				}
				continue;
			}
			break;
		}
		
		// A call that returns null without throwing is not retried and is reported the same way as
		// exhausted retries.
		if (res == null) {
			return -4;
		}

		response = parser.parse(res);
		if (response == null) {
			errorDetail = "\n" + res;
			return -215;
		}

		if (response.getResCode() != 0) {
			return -500;
		}
		
		return 0;
	}

	protected void showResult(Integer errorCode) {
		super.onPostExecute(errorCode);

		progressDialog.dismiss();
		// The request returns only 0 or negative codes, so this branch is taken exactly on
		// success.
		if (errorCode > -1) {
			runNextTask();
		} else {

			
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// With no parent, the button only closes the dialog and the save chain stops
					// here.
					if (parentTask != null) {
						((SaveCartWorkTask)parentTask).runNextTask();
					}
				}
			};
			
			AlertDialog.Builder adbuilder = null;
			if (errorCode == -500) {
				adbuilder = AlertDialogs.resErrorDialog(context, response, listener);
			} else {
				String msg = ErrorMessages.getErrorMassage(errorCode, errorDetail);
				adbuilder = AlertDialogs.taskRetryDialog_addCancelBtn(context, 
					msg, listener);
			}
			adbuilder.show();
		}
	}

	/**
	 * cancel(false) does not interrupt a running earlier SaveWorkTask. A repeat call still
	 * starts a fresh one.
	 */
	public void runNextTask() {
		
		if (nextTask != null) {
			nextTask.cancel(false);
		}

		nextTask = new SaveWorkTask(this, config, context, fileUrls, request);
		nextTask.execute();
	}

	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setTitle(context.getString(Strings.saveing));
		progressDialog.show();
	}

	
	
	
	
	@Override
	protected Integer doInBackground(Void... params) {
		return requestSaveCartComplete(params);
	}
	
	@Override
	protected void onPostExecute(Integer errorCode) {
		showResult(errorCode);
	}
	
}
