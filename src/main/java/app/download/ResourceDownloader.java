/*
 * Collects the resource files that a set of belrarel documents reference and downloads them into
 * local directories supplied by ResourceStorage. runCreateDownloadListTask clears downloadList,
 * empties the temp folders and walks the draw tags of every page of each SkinInfo, adding one
 * DownloadInfo per distinct file name and url. runResDownloderTask then downloads the list in
 * order and stops at the first failure. Both tasks show a ProgressDialog and report to the
 * activity, if it implements ResourceDownloadListener, with their task type and a status.
 * downloadList is shared, and ResDownloadTask reads its size when it is built, so the list task
 * must finish first.
 */
package app.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.model3.SkinInfo;

import app.download2.DownloadInfo;
import app.config.AppConfig;
import app.config.ImageElement;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.PageTag;
import app.config.BookDocument;
import app.config.ResourceFile;
import app.config.Skin;
import app.config.SvgElement;
import app.config.TextFrameTag;
import app.network.ApiClient;
import app.belrarel.ResourceStorage;
import app.print.DateUtil;
import app.print.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds a list of resource files that belrarel documents need, then downloads them in the
 * background. Each stage is reported to the activity through ResourceDownloadListener.
 */
public class ResourceDownloader
{
	/**
	 * Passed as taskType to ResourceDownloadListener: 0 when list building ends, 1 when
	 * downloading ends.
	 */
	public static final int TASK_TYPE_CREATEDOWNLOADLIST = 0;
	public static final int TASK_TYPE_PODLITERESDOWN  = 1;

	/**
	 * Held weakly, so this object does not keep the activity alive; getContext returns null once
	 * the activity is collected.
	 */
	private WeakReference contextRef;
	private FileDownloader downloader = new FileDownloader();
	private ApiClient httpClient = new ApiClient();

	/**
	 * Shared by both tasks and the public methods; entries that are null or not DownloadInfo are
	 * skipped wherever the list is read.
	 */
	private ArrayList downloadList = new ArrayList();
	private ResourceStorage pathManager;

	private CreateDownloadListTask createListTask;
	private ResDownloadTask downloadTask;

	public ResourceDownloader(Activity context)
	{
		contextRef = new WeakReference(context);
		
		pathManager = ResourceStorage.getInstance(context);
	}

	// resources of a scene element
	private void addFrameDownload(ImageElement imgFrame, HashMap resourceList)
	{
		// Only elements whose src is res:frame, in any case, are queued, into the masks directory
		// with type 106. The value stored as url is the cdate of the "masks" entry in
		// resourceList. If that entry is missing, url is null: isInDownloadList then returns
		// false, so the entry is added for each such element, and resDownload later skips it
		// because its url is null.
		if ((imgFrame == null) || (resourceList == null)) return;

		String src = imgFrame.getSrc();
		if ((src == null) || (!src.equalsIgnoreCase("res:frame"))) return;
		
		String imgFrameName = imgFrame.getFileName();
		String strFramePath = pathManager.getAbsolute_dir_masks();
		
		ResourceFile resInfo = null;
		String resDate = null;
		
		resInfo = (ResourceFile)resourceList.get("masks");
		if(resInfo != null)
		{
			resDate = resInfo.getCdate();
		}
		
		if (!isInDownloadList(imgFrameName, resDate))
		{
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.setFileName(imgFrameName);
			downloadInfo.setLocalPath(strFramePath);
			downloadInfo.setUrl(resDate);
			downloadInfo.setType(106);
			
			downloadList.add(downloadInfo);
		}
	}

	/**
	 * Both file name and url must match, ignoring case; e.g. "A.PNG" with url "U" matches an entry
	 * "a.png" with url "u". A null name or url always returns false.
	 */
	private boolean isInDownloadList(String filename, String cdate)
	{
		if ((downloadList == null) || (filename == null) || (cdate == null)) return false;
		
		if (downloadList.size() < 1) return false;
		
		for (Object obj : downloadList)
		{
			if (obj == null) continue;
			if (!(obj instanceof DownloadInfo)) continue;

			DownloadInfo downloadInfo = (DownloadInfo)obj;
			
			if ((filename.equalsIgnoreCase(downloadInfo.getFileName())) && 
				(cdate.equalsIgnoreCase(downloadInfo.getUrl()))) return true;
		}
		
		return false;
	}

	/**
	 * Entries from earlier items stay in downloadList when a later item fails; a SkinInfo without
	 * a document stops the loop with -245.
	 */
	public int addDownloadList(ArrayList<SkinInfo> items, AppConfig configXMLObj)
	{
		int status = 0;
		
		for (SkinInfo skinInfo : items)
		{
			BookDocument resourceXmlObj = skinInfo.getmBelrarelXMLObj();
			Skin skin = skinInfo.getSkinTagObj();

			if (resourceXmlObj == null) return -245;

			status = addDownloadList(skin, resourceXmlObj, configXMLObj);

			if (status < 0) return status;
		}
		
		return 0;
	}

	

	public void clearDownloadFileList()
	{
		downloadList.clear();
	}

	/**
	 * Runs synchronously on the caller's thread and returns the first error message, or null when
	 * every entry downloaded or was skipped.
	 */
	public String download()
	{
		if (downloadList.size() > 0)
		{
			for (Object obj : downloadList)
			{
				if (obj == null) continue;
				if (!(obj instanceof DownloadInfo)) continue;
				
				DownloadInfo downloadInfo = (DownloadInfo)obj;

				String errors = resDownload(downloadInfo);
				if (errors != null) return errors;
			}
		}

		return null;
	}

	public Activity getContext()
	{
		if (contextRef != null) return (Activity)contextRef.get();
		else return null;
	}

	public String getSkinUrl(Skin skin) throws MalformedURLException
	{
		if ((skin == null) || (skin.getXml() == null)) return null;

		String skinDir = null;

		String sXMLUrl = skin.getXml();
		// calculate skinDir (except last file name)
		if (sXMLUrl != null)
		{
			// A malformed URL throws MalformedURLException, an IOException, which addDownloadList
			// catches and turns into -1.
			URL url = new URL(sXMLUrl);
			String protocol = url.getProtocol();
			String host = url.getHost();
			
			String filePart = url.getFile();
			
			StringBuffer sbAboveSkinDir = new StringBuffer();
			
			String[] subDir = filePart.split("/");
			if(subDir.length > 0)
			{
				// Only the last segment is blanked, and only when it contains ".xml" or ".XML";
				// otherwise it stays part of the result.
				if (
					(subDir[subDir.length-1].indexOf(".xml") != -1) ||
				    (subDir[subDir.length-1].indexOf(".XML") != -1)
				   )
					subDir[subDir.length-1] = "";
			}

			sbAboveSkinDir.append(protocol);
			sbAboveSkinDir.append("://");
			sbAboveSkinDir.append(host);
			for (int dirIndex = 0; dirIndex < subDir.length; dirIndex++)
			{
				String tempDir = null;
				tempDir = subDir[dirIndex];
				if(tempDir.length() >= 1)
				{
					sbAboveSkinDir.append("/");
					sbAboveSkinDir.append(tempDir);
				}
			}
			
			{	// calculate fullPath
				StringBuffer sbFullPath = sbAboveSkinDir;
				skinDir = sbFullPath.toString();
			}
		}

		return skinDir;
	}

	/**
	 * Entries already marked downloaded or without a url return null at once, which callers count
	 * as success. A successful write marks the entry, so a second pass skips it.
	 */
	public String resDownload(DownloadInfo downloadInfo)
	{
		if (!downloadInfo.isDownloaded() && downloadInfo.getUrl() != null)
		{
			try
			{
				URL url = new URL(downloadInfo.getUrl());
				if ((downloadInfo.getFileName() != null) &&
					!isInsideDirectory(downloadInfo.getLocalPath(), downloadInfo.getFileName()))
				{
					throw new IOException("invalid file name : " + downloadInfo.getFileName());
				}
				downloader.write(url, downloadInfo.getLocalPath(), downloadInfo.getFileName());
			}
			catch (IOException e)
			{
				e.printStackTrace();

				String url = "";
				if (downloadInfo.getUrl() != null)
					url = downloadInfo.getUrl();
				String fileName = "";
				if (downloadInfo.getFileName() != null)
					fileName = downloadInfo.getFileName();

				// The message ends with the url, a "/" added if missing, then the file name; empty
				// strings stand in for null parts.
				return "리소스 다운로드 실패 : " +
						(url.endsWith("/") ? url : (url + "/")) +
						fileName;
			}

			downloadInfo.setIsDownload(true);
		}
				
		return null;
	}

	private static boolean isInsideDirectory(String dir, String fileName) throws IOException
	{
		// A null or empty dir means ".". Canonical paths resolve ".." and links; e.g. base
		// /d/skins with "../x.png" gives /d/x.png, which lacks the "/d/skins/" prefix, so false.
		File base = new File((dir == null || dir.isEmpty()) ? "." : dir).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops /d/skins2/x from passing as inside /d/skins, and rejects a
		// name that resolves to the base itself.
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		return target.getPath().startsWith(basePath);
	}

	public void runCreateDownloadListTask(AppConfig configXMLObj, ArrayList<SkinInfo> items)
	{
		// Any running list task is cancelled and its dialog dismissed before a new one starts.
		stopCreateDownloadListTask();
		
		createListTask = new CreateDownloadListTask(configXMLObj, items);
		createListTask.execute();
	}

	public void runResDownloderTask()
	{
		stopResDownloaderTask();
		
		downloadTask = new ResDownloadTask();
		downloadTask.execute();
	}

	public void stopCreateDownloadListTask()
	{
		if (createListTask != null)
		{
			createListTask.cancel(true);
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its dialog would
			// stay on screen unless dismissed here.
			if ((createListTask.progressDialog != null) && (createListTask.progressDialog.isShowing()))
			{
				createListTask.progressDialog.dismiss();
			}
			
			createListTask = null;
		}
	}

	public void stopResDownloaderTask()
	{
		if (downloadTask != null)
		{
			downloadTask.cancel(true);
			if ((downloadTask.progressDialog != null) && (downloadTask.progressDialog.isShowing()))
			{
				downloadTask.progressDialog.dismiss();
			}
			
			downloadTask = null;
		}
	}

	// resources of a belrarel object
	public int addDownloadList(Skin skin, BookDocument resouceXmlObj, AppConfig configXMLObj)
	{
		// Return codes: 0 when there is no document, no page list, or all went well; -250 no
		// config; -5 no resource section or an incomplete entry; -245 no book; -1 skin URL
		// failure.
		int status = 0;
		
		if (resouceXmlObj == null) return status;
		if (configXMLObj == null) return -250;
		if (configXMLObj.getResource() == null) return -5;
		
		// Looked up by "masks", "backgrounds", "skins", "icons" and "logos"; each ResourceFile's
		// cdate is used as the download url.
		HashMap resourceList = configXMLObj.getResource().getUrls();
		
		if (resouceXmlObj.getBook() == null) return -245;
		ArrayList<PageTag> allPages = resouceXmlObj.getBook().getPageTags();

		if (allPages == null) return status;

		for (PageTag pageTag : allPages)
		{
			if (pageTag == null) continue;

			// draw tag from page tag
			ArrayList<SvgElement> listDrawTags = pageTag.getDrawTags();

			if (listDrawTags.size() > 0)
			{
				for (SvgElement drawTag : listDrawTags)
				{
					String tagName = drawTag.getTagName();
					ImageElement2 resourceImage = null;
					
					if (tagName == null) continue;

					// The cast comes before any type check, so a tag named imageFrame must be an
					// ImageFrame. An imageFrame queues its frame here and then also goes through
					// the image branch below for its image.
					if (tagName.equalsIgnoreCase("imageFrame") &&
						((ImageFrame)drawTag).getFrame() != null)
					{
						ImageFrame imgFrame = (ImageFrame)drawTag;
						if (imgFrame.getFrame() != null)
						{
							addFrameDownload(imgFrame.getFrame(), resourceList);
						}
					}
					else if (tagName.equalsIgnoreCase("textFrame") &&
							 ((TextFrameTag)drawTag).getFrame() != null)
					{
						TextFrameTag txtFrame = (TextFrameTag)drawTag;
						if (txtFrame.getFrame() != null) addFrameDownload(txtFrame.getFrame(), resourceList);
					}

					if (tagName.equalsIgnoreCase("image") ||
						tagName.equalsIgnoreCase("imageFrame"))
					{
						if (tagName.equalsIgnoreCase("imageFrame"))
						{
							if (drawTag instanceof ImageFrame) resourceImage = ((ImageFrame)drawTag).getImage();
						}
						else
						{
							if (drawTag instanceof ImageElement2) resourceImage = (ImageElement2)drawTag;
						}

						if (resourceImage == null) continue;
						
						String src = resourceImage.getSrc();
						String type = resourceImage.getType();

						String resourcePath = null;
						String filename = null;
						String resDate = null;
						int resourceType = 0;
						boolean doNext = false;

						if ((src != null) && (!doNext))
						{
							// doNext stays true only for the four known res: values; any other src
							// leaves it false unless the type branch below sets it.
							doNext = true;
							
							src = src.trim();
							
							if (src.equalsIgnoreCase("res:background"))
							{
								filename = resourceImage.getFileName();
								resourcePath = pathManager.getAbsolute_dir_backgrounds();
								
								ResourceFile resInfo = (ResourceFile)resourceList.get("backgrounds");
								if (resInfo != null) resDate = resInfo.getCdate();
								
								resourceType = 103;
							}
							else if (src.equalsIgnoreCase("res:skin"))
							{
								filename = resourceImage.getFileName();
								resourcePath = pathManager.getAbsolute_dir_skins();
								
								ResourceFile resInfo = (ResourceFile)resourceList.get("skins");
								if (resInfo != null) resDate = resInfo.getCdate();
								
								// With no "skins" cdate, the directory of the skin's XML URL is
								// used instead.
								if (resDate == null)
								{
									try
									{
										resDate = getSkinUrl(skin);
									}
									catch (IOException e)
									{
										e.printStackTrace();

										return -1;
									}
								}
						
								resourceType = 102;
							}
							else if (src.equalsIgnoreCase("res:icon"))
							{
								filename = resourceImage.getFileName();
								resourcePath = pathManager.getAbsolute_dir_icons();

								ResourceFile resInfo = (ResourceFile)resourceList.get("icons");
								if (resInfo != null) resDate = resInfo.getCdate();
								
								resourceType = 104;
							}
							else if (src.equalsIgnoreCase("res:logo"))
							{
								filename = resourceImage.getFileName();
								resourcePath = pathManager.getAbsolute_dir_logos();

								ResourceFile resInfo = null;
								
								if (resourceList != null)
								{
									resInfo = (ResourceFile)resourceList.get("logos");
									if (resInfo != null) resDate = resInfo.getCdate();
								}
							
								resourceType = 105;
							}
							else
							{
								doNext = false;
							}
						}

						// user images
						if ((type != null) && ((type.equalsIgnoreCase("user")) || (type.equalsIgnoreCase("picture"))))
						{
							resourcePath = pathManager.getDownloadUserImgLocalPath(resourceImage);
							filename = pathManager.getDownloadUserImgLocalFileName(resourceImage);

							resDate = resourceImage.getPreview();
							
							if ((src == null) || (!doNext))
							{
								doNext = true;
							}

							resourceType = 108;
						}
						
						if (doNext)
						{
							// One incomplete entry aborts the whole walk with -5; entries added
							// before it remain in downloadList.
							if ((resDate == null) || (resourcePath == null) || (filename == null))
							{
								return -5;
							}

							if (!isInDownloadList(filename, resDate))
							{
								DownloadInfo downloadInfo = new DownloadInfo();
								downloadInfo.setFileName(filename);
								downloadInfo.setLocalPath(resourcePath);
								downloadInfo.setUrl(resDate);
								downloadInfo.setType(resourceType);

								downloadList.add(downloadInfo);
							}
						}
					}
					else if (tagName.equalsIgnoreCase("svg") ||
							 tagName.equalsIgnoreCase("mask"))
					{
						// svg and mask tags are cast to ImageElement and queued only when their
						// src is res:frame.
						addFrameDownload((ImageElement)drawTag, resourceList);
					}
				}
			}
		}
		
		return status;
	}


	/**
	 * create downloadable resource list on download button clicked
	 */
	private class CreateDownloadListTask extends AsyncTask<Void, Integer, Void>
	{
		private ProgressDialog progressDialog;

		private DateUtil helper = new DateUtil();
		
		private AppConfig configXMLObj;
		private ArrayList<SkinInfo> items;
		
		private int status;

		public CreateDownloadListTask(AppConfig configXMLObj, ArrayList<SkinInfo> items)
		{
			status = 0;

			// The dialog is created with the weakly held activity, so the activity must still be
			// alive when this task is built.
			Activity activity = getContext();
			
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("\ud15c\ud50c\ub9bf \ub9ac\uc2a4\ud2b8 \uc791\uc131 \uc911..");
			progressDialog.setCancelable(false);

			this.items = items;
			this.configXMLObj = configXMLObj;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if ((progressDialog != null) && (!progressDialog.isShowing()))
			{
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void ...params)
		{
			// Each run rebuilds the list from scratch, and the temp folders are emptied on the
			// background thread before the walk.
			downloadList.clear();

			//temp 폴더 삭제 로직
			ResourceStorage.removeFiles(pathManager.getAbsolute_dir_temp());
			ResourceStorage.removeFiles(pathManager.getAbsolute_dir_temp_thumb());
			
			// Stored in a field because onPostExecute reads it on the UI thread to report the
			// result.
			status = addDownloadList(items, configXMLObj);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if ((progressDialog != null) && (progressDialog.isShowing()))
			{
				progressDialog.dismiss();
			}

			Activity activity = getContext();
			// An activity that does not implement the listener gets no report.
			if (activity instanceof ResourceDownloadListener)
			{
				((ResourceDownloadListener)activity).belrarelResourceDonwloadTaskListener(ResourceDownloader.TASK_TYPE_CREATEDOWNLOADLIST, status, null);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
	}


	 /**
	  * resource download task
	  */
	private class ResDownloadTask extends AsyncTask<Void, Integer, Void>
	{
		private ProgressDialog progressDialog;

		/**
		 * Read when the task object is built, not when it runs; it becomes the progress bar's
		 * maximum.
		 */
		int totalCount = downloadList.size();
		private int resultCode = 0;
		String errorMessage = null;

		public ResDownloadTask()
		{
			Activity activity = getContext();
			
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("\ud15c\ud50c\ub9bf \ub85c\ub4dc \uc911..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if ((progressDialog != null) && (!progressDialog.isShowing()))
			{
				progressDialog.setMax(totalCount);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void ...params)
		{
			if (downloadList.size() > 0)
			{
				int currentIndex = 0;
				
				for (Object obj : downloadList)
				{
					if (obj == null) continue;
					if (!(obj instanceof DownloadInfo)) continue;
					
					DownloadInfo downloadInfo = (DownloadInfo)obj;
					
					// Skipped entries also return null, so currentIndex counts them as completed.
					String errors = resDownload(downloadInfo);

					if (errors == null)
					{
						currentIndex++;

						downloadInfo.setIsDownload(true);

						publishProgress(currentIndex, totalCount);
					}
					else
					{
						// The first failure stops the loop; -1 and the message reach the listener
						// as status and extra.
						resultCode = -1;
						errorMessage = errors;
						break;
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if ((progressDialog != null) && (progressDialog.isShowing()))
			{
				progressDialog.dismiss();
			}

			Activity activity = getContext();
			if (activity instanceof ResourceDownloadListener)
			{
				((ResourceDownloadListener)activity).belrarelResourceDonwloadTaskListener(ResourceDownloader.TASK_TYPE_PODLITERESDOWN, resultCode, errorMessage);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);

			// values[0] is the count of completed entries, matching the maximum set from
			// totalCount.
			progressDialog.setProgress(values[0]);
		}
	}
}
