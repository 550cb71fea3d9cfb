/*
 * Starts a cart save on the server before the per-editor save work begins: on the worker thread
 * the whole CartConfig is posted to its startup URL and the reply is parsed into a ServerResponse.
 * UploadCartImagesTask creates and executes this task with the uploaded file URLs and request, and
 * on success this task passes the same two values on to SaveCartWorkTask. Failures come back as
 * negative codes (-208 no config, -4 no reply, -214 unparsable reply, -500 nonzero server result
 * code). They are shown in a dialog whose button calls the uploader's runNextTask, which builds
 * and runs a fresh startup task, so each press retries this step.
 */
package app.cartsave;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.CartConfig;
import app.print.FileDownloader;
import app.network.ApiClient;
import app.xml.ResponseXmlParser;
import app.config.ServerResponse;
import app.resources.Strings;
import app.belrarel.EditorTypes;
import app.belrarel.ErrorMessages;
import app.belrarel.ResourceStorage;
import app.dialog.AlertDialogs;
import app.printtask.SaveCartWorkTask;

import java.io.IOException;
import java.util.HashMap;

public class SaveCartStartupTask extends AsyncTask<Void, String, Integer> {


	private ProgressDialog progressDialog;
	private AlertDialog.Builder dialogBuilder;
	private String errorDetail = "";

	private ApiClient apiClient;
	private FileDownloader storageClient;
	private GlobalConfig config;
	private ResourceStorage helper;
	private ResponseXmlParser parser = new ResponseXmlParser();
	private ServerResponse response;

	private Context context;
	private UploadCartImagesTask parentTask;
	private SaveCartWorkTask nextTask;
	private HashMap fileUrls;
	private CartConfig request;

	public static final int fileNameStartNum = 1001;
    public static final String fileName = "_preview.jpg";


	public SaveCartStartupTask(UploadCartImagesTask parentTask, GlobalConfig config, 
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
	
	protected Integer requestSaveCartStartup(Void... voids) {
        // Checked before any network call; runNextTask also reads the editor number from config.
        if (config == null) {
            return -208;
        }

        String res = null;
		// Same counting as the complete step: up to three calls, 300 ms apart, repeated only while
		// each one throws. The third IOException gives -4.
		int requestCount = 0;
		// retried only when the request throws
		while (true) {
			try {

				res = apiClient.saveCartStartup(request.getSaveCartStartUpUrl(), request);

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
		
		if (res == null) {
			return -4;
		}

		response = parser.parse(res);
		if (response == null) {
			errorDetail = "\n" + res;
			return -214;
		}

		if (response.getResCode() != 0) {
			// The raw reply is kept here as well; the -500 dialog itself is built from response.
			errorDetail = "\n" + res;
			return -500;
		}
		
		return 0;
	}

	protected void showResult(Integer errorCode) {
		super.onPostExecute(errorCode);

        Log.d("dev", "[end saveCartStartUP Capture task.]");

		progressDialog.dismiss();
		// Only 0 counts as success; every other code from the request is negative.
		if (errorCode > -1) {
			runNextTask();
		} else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (parentTask != null) {
						parentTask.runNextTask();
					}
				}
			};


			AlertDialog.Builder adbuilder = null;
			if (errorCode == -500) {
				String errorMsg = ErrorMessages.getErrorMassage(errorCode, errorDetail);
				adbuilder = AlertDialogs.resErrorDialog(context, response, listener);
			} else {
				String msg = ErrorMessages.getErrorMassage(errorCode, errorDetail);
				adbuilder = AlertDialogs.taskRetryDialog_addCancelBtn(context, 
					msg, listener);
			}
			adbuilder.show();
		}
	}

	public void runNextTask() {

        String editorNum = config.getEditorNum();

        // Matched without regard to case. For any other editor number, a successful startup ends
        // the chain without starting further work.
        if (editorNum.equalsIgnoreCase(EditorTypes.PRINTS_EDITOR) ||
                editorNum.equalsIgnoreCase(EditorTypes.ADVANCED_PRINTS_EDITOR)) {
            // A previous SaveCartWorkTask is asked to stop without interrupting its thread before
            // a new one is started with this task as its parent.
            if (nextTask != null) {
                nextTask.cancel(false);
            }

            nextTask = new SaveCartWorkTask(this, config, context, fileUrls, request);
            nextTask.execute();
        }
	}

	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setMessage(context.getString(Strings.saveing));
		progressDialog.show();
	}

	
	
	
	
	@Override
	protected Integer doInBackground(Void... params) {
		return requestSaveCartStartup(params);
	}
	
	@Override
	protected void onPostExecute(Integer errorCode) {
		showResult(errorCode);
	}
	
}
