/*
 * Loads the edit document for an open-cart item by chaining two AsyncTasks. runOpenCartFileTask2
 * starts OpenCartFileTask, which checks the app config, asks the server for the cart's file list
 * and stores the first belrarel.xml or print.xml URL in openCartFileUrl. On success its
 * onPostExecute starts LoadEditXmlTask, which reads that URL, picks a parser by the content and
 * stores the result in belrarelXmlObj or printXmlObj. A finished load is reported to the activity
 * through ResultCallback; a negative status shows a dialog whose listener reruns the failed step.
 * Starting either task first cancels the running task of the same kind.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.ProjectDocument;

import app.callback.ResultCallback;
import app.config.AppConfig;
import app.config.FileInfo;
import app.config.IdName;
import app.config.BookDocument;
import app.config.ServerResponse;
import app.config.UploadConfig;
import app.dialog.AlertDialogs;
import app.exception.NotBelrarelException;
import app.exception.PrintException;
import app.network.ApiClient;
import app.belrarel.ErrorMessages;
import app.xml.InvalidBelrarelException;
import app.xml.BelrarelParser2;
import app.xml.PrintXmlParser;
import app.xml.ResponseXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the edit XML for an open-cart item in two chained background steps. OpenCartFileTask finds
 * the belrarel.xml or print.xml URL, then LoadEditXmlTask downloads it and parses it into
 * belrarelXmlObj or printXmlObj.
 */
public class EditorFileLoader
{
    /**
     * Written by OpenCartFileTask on its background thread and read by LoadEditXmlTask, which is
     * started only after that task returned 0; a retry from the load dialog reads the same stored
     * URL again.
     */
    private String openCartFileUrl = "";

	private Activity activity;
	/**
	 * Assigned in OpenCartFileTask's constructor rather than in this class's, so it stays null
	 * until runOpenCartFileTask2 has been called once.
	 */
	private AppConfig config;

	private ResponseXmlParser openCartParser;
	private ApiClient openCartClient;

	/**
	 * Kept so the start and stop methods can cancel a running task before replacing it.
	 */
	private OpenCartFileTask openCartTask;
	private LoadEditXmlTask loadEditXmlTask;

	/**
	 * Written on LoadEditXmlTask's background thread and read through the getters; the setters can
	 * also replace them from outside.
	 */
	private ProjectDocument printXmlObj;
	private BookDocument belrarelXmlObj;

	public EditorFileLoader(Activity activity)
	{
		this.activity = activity;

		openCartParser = new ResponseXmlParser();
		openCartClient = new ApiClient();
	}

	private void startLoadEditXmlTask()
	{
		// Cancelling first keeps at most one load referenced; cancel(true) also interrupts its
		// background thread, which matters while it sleeps between reads.
		cancelLoadEditXmlTask();

		loadEditXmlTask = new LoadEditXmlTask();
		loadEditXmlTask.execute();	
	}

	private void cancelLoadEditXmlTask()
	{
		if (loadEditXmlTask != null)
		{
			loadEditXmlTask.cancel(true);

			loadEditXmlTask = null;
		}		
	}


	/**
	 * Returns null until a belrarel document has been loaded or set.
	 */
	public BookDocument getmLoadBelrarelXMLObj() {
		return belrarelXmlObj;
	}


	public ProjectDocument getmLoadPrintXMLObj() {
		return printXmlObj;
	}

	public void runOpenCartFileTask2(Context context, String openCartArg)
	{
		// A new call cancels and drops the previous OpenCartFileTask, so at most one is referenced
		// at a time.
		stopOpenCartFileTask2();

		openCartTask = new OpenCartFileTask(context, openCartArg);
		openCartTask.execute();
	}

	public void setmLoadBelrarelXMLObj(BookDocument belrarelObj) {
		this.belrarelXmlObj = belrarelObj;
	}


	public void setmLoadPrintXMLObj(ProjectDocument printObj) {
		this.printXmlObj = printObj;
	}


	public void stopOpenCartFileTask2()
	{
		if (openCartTask != null)
		{
			openCartTask.cancel(true);

			openCartTask = null;
		}
	}
	
	class OpenCartFileTask extends AsyncTask<Void, Integer, Integer>
	{
		// task result
		private String taskResult = "";
		private String errorMessage = "";

		private ServerResponse parsedResult;
		private String openCartArg;
		

		public OpenCartFileTask(Context context, String openCartArg)
		{
			this.openCartArg = openCartArg;

			dialogBuilder = new AlertDialog.Builder(context);

			dialogBuilder.setNeutralButton("확인", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			// The cast requires the application object to be a GlobalConfig; any other Application
			// class makes this constructor throw ClassCastException.
			config = ((GlobalConfig)context.getApplicationContext()).getConfigXMLObj();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void ...voids)
		{
			// The checks run in order and the first missing piece sets the code: no config -250,
			// no storage section -254, empty open-cart URL -224, no site -255. onPostExecute turns
			// these codes into text with ErrorMessages.getErrorMassage.
			int taskStatus;

			if (config == null)
			{
				taskStatus = -250;
			}
			else
			{
				UploadConfig uploadConfig = config.getStorage();
				if (uploadConfig == null)
				{
					taskStatus = -254;
				}
				else
				{
					String url = uploadConfig.getOpenCartFilesUrl();
					if (TextUtils.isEmpty(url))
					{
						taskStatus = -224;
					}
					else
					{
						IdName site = config.getSite();
						if (site == null)
						{
							taskStatus = -255;
						}
						else
						{
							// The site id is passed to the server call as it is, null included.
							String edongCode = ((site.getId() == null) ? null : site.getId());

							// get open cart file(s)
							String contentString = null;

							// At most four calls are made. An IOException is logged and counts as
							// a failed try. There is no delay between tries.
							int loopCount = 0;
							while (contentString == null)
							{
								try
								{
									contentString = openCartClient.openCartFiles(url, openCartArg, edongCode);									
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								
								loopCount++;
								if (contentString == null && loopCount > 3) return -1;
							}
							
							// parse result
							parsedResult = openCartParser.parse(contentString);
							// parsedResult is kept in a field because onPostExecute hands it to
							// the error dialog when the server's result code is nonzero (-500).
							if (parsedResult.getResCode() != 0)
							{
								errorMessage = ErrorMessages.getResErrorMsg(parsedResult);
								
								taskStatus = -500;
							}
							else
							{
								ArrayList<FileInfo> fileList = parsedResult.getFiles();
								// An empty file list gives -501; a list with entries but no
								// matching URL gives -225 below.
								if (fileList.size() <= 0)
								{
									taskStatus = -501;
								}
								else
								{
									// search belrarel.xml or print.xml
									FileInfo fileInfo = null, findFileInfo = null;

									// The first URL containing either name wins. Matching is done
									// after trimming and lowercasing, so " Files/BELRAREL.XML "
									// matches. Null entries and null URLs are skipped.
									for (int i = 0; i < fileList.size(); i++)
									{
										fileInfo = fileList.get(i);
										if (fileInfo == null) continue;
										
										String fileUrl = fileInfo.getFileUrl();
										if (fileUrl == null) continue;
										fileUrl = fileUrl.trim();
										fileUrl = fileUrl.toLowerCase();
										
										if ((fileUrl.indexOf("belrarel.xml") != -1) ||
											(fileUrl.indexOf("print.xml") != -1))
										{
											findFileInfo = fileInfo;
											
											break;
										}
									}

									if (findFileInfo == null)
									{
										taskStatus = -225;
									}
									else
									{
										// save openCartFileUrl
										String fileUrl = findFileInfo.getFileUrl();
										if (fileUrl != null) openCartFileUrl = fileUrl;

										// Zero is the only success code here and every failure
										// code is negative, which is what onPostExecute tests with
										// taskStatus > -1.
										taskStatus = 0;										
									}
								}
							}					
						}
					}
				}
			}

			return taskStatus;
		}

		private AlertDialog.Builder dialogBuilder;

		@Override
		protected void onPostExecute(Integer taskStatus)
		{
			super.onPostExecute(taskStatus);

			Log.d("dev", "openCartFile taskStatus : " + taskStatus);

			if (taskStatus > -1)
			{
				// load edit xml
				startLoadEditXmlTask();
			}
			else
			{
				// show error
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The retry builds a new OpenCartFileTask with the activity as context and
						// the same argument.
						runOpenCartFileTask2(activity, openCartArg);
					}
				};

				AlertDialog.Builder alertDialog = null;
				
				// Only -500 carries a server response, so it gets the response-based dialog; every
				// other code is looked up as a message.
				if (taskStatus == -500)
				{
					alertDialog = AlertDialogs.resErrorDialog_closeBtn(activity, parsedResult, listener);
				}
				else
				{
					String message = ErrorMessages.getErrorMassage(taskStatus);
					alertDialog = AlertDialogs.retryDialog(activity, message, listener);
				}
				
				if (alertDialog != null) alertDialog.show();				
			}
		}
	}
	
	class LoadEditXmlTask extends AsyncTask<Void, Integer, Integer>
	{
		// task result
		private ServerResponse result;
		
		private String taskResult = "";
		private String errorMessage = "";
		
		private BelrarelParser2 xmlReader;
		private PrintXmlParser xmlParser;
		
		public LoadEditXmlTask()
		{
			// Both parsers are built here, so activity must be non-null whenever a load starts.
			xmlReader = new BelrarelParser2(activity.getApplicationContext());
			xmlParser = new PrintXmlParser();
			
			dialogBuilder = new AlertDialog.Builder(activity);

			dialogBuilder.setNeutralButton("확인", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		/**
		 * This tests for "<belrarel" anywhere, ignoring case. Any other content is parsed as print
		 * XML.
		 */
		private boolean isBelrarelXml(String xmlContent)
		{
			if (xmlContent == null) return false;

			String lowerCase = xmlContent.toLowerCase();

			int position = lowerCase.indexOf("<belrarel");
			return (position == -1 ? false : true);
		}

		@Override
		protected Integer doInBackground(Void ...voids)
		{
			// Stays -1 only if the loop gives up; both parse branches overwrite it.
			int taskStatus = -1;

			String urlContent = null;

			// The loop returns -1 when its third read fails too. It sleeps 500 ms after every other
			// read, even after one that succeeds.
			int loopCount = 0;
			while (urlContent == null)
			{
				urlContent = openCartClient.readXML(openCartFileUrl);

				loopCount++;
				if (urlContent == null && loopCount > 2) return -1;
				else
				{
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						// An interrupt from cancel(true) lands here and is only logged, so the
						// loop keeps reading until it gets content or reaches its limit.
						e.printStackTrace();
					}
				}
			}
			
			if (isBelrarelXml(urlContent))
			{
				try
				{
					// Status by outcome: null result or XmlPullParserException -244,
					// NotBelrarelException -202, IOException -2, PrintException -247,
					// InvalidBelrarelException -248.
					BookDocument xmlObj = xmlReader.parse(urlContent);

					if (xmlObj == null)
					{
						taskStatus = -244;	
					}
					else
					{
						taskStatus = 0;
						
						// Each run sets only one of belrarelXmlObj and printXmlObj. The other keeps
						// its earlier value.
						belrarelXmlObj = xmlObj;
					}
				}
				catch (NotBelrarelException e1)
				{
					e1.printStackTrace();
					
					taskStatus = -202;
				}
				catch (IOException e1)
				{
					taskStatus = -2;
				}
				catch (XmlPullParserException e1)
				{
					taskStatus = -244;
				}
				catch (PrintException e) {
					e.printStackTrace();
					taskStatus = -247;
				} catch (InvalidBelrarelException ine) {
					ine.printStackTrace();
					taskStatus = -248;
				}
			}
			else
			{
				// The static PrintXmlParser.parser does the work here; a null result gives -21000.
				ProjectDocument xmlObj = PrintXmlParser.parser(urlContent);

				if (xmlObj == null)
				{
					taskStatus = -21000;
				}
				else
				{
					taskStatus = 0;

					printXmlObj = xmlObj;
				}
			}

			return taskStatus;
		}

		private AlertDialog.Builder dialogBuilder;
		
		@Override
		protected void onPostExecute(Integer taskStatus)
		{
			super.onPostExecute(taskStatus);

			Log.d("dev", "loadEditXML taskStatus : " + taskStatus);

			if (taskStatus > -1)
			{
				// The activity is told only if it implements ResultCallback, with code 1002 and no
				// data; otherwise success passes silently.
				if (activity instanceof ResultCallback)
				{
					((ResultCallback)activity).resultTask(1002, 0, null);
				}
			}
			else
			{
				// show error
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The retry reruns only the load step, reading openCartFileUrl again
						// without asking the server for the file list.
						startLoadEditXmlTask();
					}
				};

				AlertDialog.Builder alertDialog = null;
				
				if (taskStatus == -500)
				{
					alertDialog = AlertDialogs.resErrorDialog_closeBtn(activity, result, listener);
				}
				else
				{
					// Each negative code from doInBackground gets a retry dialog with the message
					// looked up for that code.
					String message = ErrorMessages.getErrorMassage(taskStatus);					
					alertDialog = AlertDialogs.retryDialog(activity, message, listener);
				}
				
				alertDialog.show();
			}
		}
	}

	
}
