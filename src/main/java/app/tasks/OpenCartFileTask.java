/*
 * Fetches a store's file listing from the server on a background thread, picks the print.xml or
 * belrarel.xml entry from it, then downloads and parses that document. Back on the UI thread it
 * either hands the parsed ProjectDocument to BackgroundTaskManager for resource download or shows
 * an error dialog. doInBackground reports its outcome as an integer code: 0 for success, or a
 * negative value naming the step that failed. It stores the server response and parsed document in
 * fields that onPostExecute reads afterwards.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.ProjectDocument;

import app.print.BackgroundTaskManager;
import app.print.UrlUtils;

import app.network.ApiClient;

import app.host.OpenCartHost;

import app.xml.PrintXmlParser;
import app.xml.ResponseXmlParser;

import app.config.AppConfig;
import app.config.FileInfo;
import app.config.IdName;
import app.config.ServerResponse;
import app.config.UploadConfig;

import app.belrarel.ErrorMessages;

import app.dialog.AlertDialogs;

import java.io.IOException;
import java.util.ArrayList;

/**
 * OpenCart API로부터 print.xml 파일을 읽어온다.
 *
 */
public class OpenCartFileTask extends AsyncTask<Void, Void, Integer> {

	private Context context;
	private AlertDialog.Builder dialogBuilder;
	private AppConfig cartInfo;
	private String cartKey;
	private ResponseXmlParser parser;
	private ApiClient http;
	/**
	 * Kept as a field so that onPostExecute can build the -500 response-error dialog from it.
	 */
	private ServerResponse response;
	private PrintXmlParser xmlParser;
	private String errorMessage = "";
	private GlobalConfig config;
	private String statusText = "";
	/**
	 * Set only when parsing succeeds; onPostExecute passes it on when the result code is 0.
	 */
	private ProjectDocument printXml;

	public OpenCartFileTask(AppConfig cartInfo, String key, GlobalConfig config, Context context){
		this.cartInfo = cartInfo;
		this.cartKey = key;
		parser = new ResponseXmlParser();
		http = new ApiClient();
		xmlParser = new PrintXmlParser();
		this.config = config;
		this.context = context;
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setNeutralButton("확인", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {}
		});
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Each early return yields a distinct negative code, which onPostExecute turns into a
		// retry-dialog message through ErrorMessages.getErrorMassage.
		if(cartInfo == null ){
			return -250;
		}
		UploadConfig storageSite = cartInfo.getStorage();
		if(storageSite == null){
			return -254; // 스토어 정보 없음.
		}
		String OpenCartFileGetUrl = storageSite.getOpenCartFilesUrl();
		if(TextUtils.isEmpty( OpenCartFileGetUrl )){
			return -224;  //오픈카트 파일 조회 경로가 존재하지 않음 (서버정보)
		}

		IdName site = cartInfo.getSite();
		if(site == null){
			return -255; //스토어정보 없음.
		}
		// siteId stays null when the site has no id, and it is then passed to the request as null.
		String siteId = null;
		if(site.getId() != null){
			siteId = site.getId();
		}
		/**
		 * 오픈카트로부터 reponse 받아오기
		 */
		String responseStr=null;
		int response_retry = 0;
		// A null result or an IOException counts as a failed attempt. After the fourth failure
		// response_retry reaches 4 and the task gives up with -1. Attempts follow one another
		// without a pause.
		while(responseStr == null){
			try {
				responseStr = http.openCartFiles(OpenCartFileGetUrl, cartKey, siteId);
			} catch (IOException e) {
				e.printStackTrace();
			}
			response_retry++;
			if(responseStr == null && response_retry > 3){
				return -1; // 응답 에러.
			}
		}
		response = parser.parse(responseStr);
		// A non-zero server result code ends the task with -500, and the server's message is also
		// stored in errorMessage.
		if (response.getResCode() != 0) {
			errorMessage = ErrorMessages.getResErrorMsg(response);
			return -500; // 응답 에러.
		}
		/**
		 * print.xml 읽어오기.
		 */
		ArrayList<FileInfo> filesList = response.getFiles();
		if(filesList.size() <= 0 ){
			return -501; // response는 ok인데 파일이 없다.
		}
		FileInfo printXmlfile = null;
		// The loop has no break, so when several URLs contain print.xml or belrarel.xml the last
		// one wins. The match ignores case and surrounding spaces.
		for(FileInfo file : filesList){
			if(file == null){
				continue;
			}
			String filePath = file.getFileUrl();
			if(filePath == null){
				continue;
			}
			String target = filePath.trim().toLowerCase();
			if( target.indexOf("print.xml") == -1 && target.indexOf("belrarel.xml") == -1 ){
				continue;
			}
			printXmlfile = file;
		}
		if(printXmlfile == null){
			return -225; // print.xml 경로가 널값임.
		}
		String printXmlFileUrl = printXmlfile.getFileUrl();
		// The URL is encoded as UTF-8 before fetching, and the .xml check below runs on the
		// encoded form. URLs containing .xml are read as UTF-8 text through read, and all others
		// go through get.
		printXmlFileUrl = UrlUtils.encode(printXmlFileUrl, "UTF-8");
		int retry = 0;
		String printXmlStr = null;
		// This has the same four-attempt limit as the listing request, but each pass, successful
		// or not, ends with a 200 ms sleep.
		while (printXmlStr == null) {
			try {
				if( printXmlFileUrl.indexOf(".xml") != -1 ){
					printXmlStr = http.read(printXmlFileUrl, "UTF-8");
				} else {
					printXmlStr = http.get(printXmlFileUrl);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			retry++;
			if (printXmlStr == null && retry > 3) {
				return -1;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e){
				e.printStackTrace();
			}
		}
		printXml = null;
		printXml = PrintXmlParser.parser(printXmlStr);
		if(printXml == null){
			return -244; //printXml 파싱에러
		}
		// The raw XML text is kept on the parsed document alongside the parsed model.
		printXml.setPrintXMLString(printXmlStr);

		return 0;
	}

	@Override
	protected void onPostExecute(Integer taskResult) {
		super.onPostExecute(taskResult);
		Log.d("dev", "openCartFile taskStatus : "+ taskResult);
		// Only 0 is returned on success, so every non-negative code takes this branch.
		if (taskResult > -1) {
			BackgroundTaskManager.runPrintXMLResDownloader(context, printXml);

		} else {
			// Both dialogs share this listener. It restarts the whole fetch through the host only
			// when the context implements OpenCartHost; otherwise the click does nothing.
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(context != null && context instanceof OpenCartHost){
						((OpenCartHost) context).runOpenCartFileTask();
					}
				}
			};
			AlertDialog.Builder b;
			// -500 builds the dialog from the stored server response, while every other code is
			// mapped to a message by its number.
			if(taskResult == -500 ){
				b = AlertDialogs.resErrorDialog_closeBtn(context, response, okListener );
			} else {
				String errorMsg = ErrorMessages.getErrorMassage(taskResult);
				b = AlertDialogs.retryDialog(context, errorMsg, okListener );
			}
			b.show();
		}
	}
}
