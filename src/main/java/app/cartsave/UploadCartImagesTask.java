/*
 * Uploads every image registered in the editor config to cart storage and then starts the save
 * sequence. On the worker thread it reads user, site and URL settings from the config XML,
 * resolves a storage ID, fills a CartConfig, hashes each image's copy and thumbnail with MD5, and
 * uploads the images one at a time. Each reply must name one source file and one thumbnail file
 * that pass a hash check, or failing that a size check; their URLs are then stored by source file
 * name and progress advances. When every image has URLs, SaveCartStartupTask receives the map and
 * the CartConfig. Any negative code shows a dialog instead, and the Cancel button stops the task.
 */
package app.cartsave;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.printseditor.PrintsUploadActivity;

import app.model3.CartConfig;
import app.model3.CartUrls;
import app.model3.ImageFile;
import app.model3.ImageItem;
import app.print.Md5Util;
import app.network.ApiClient;
import app.xml.ResponseXmlParser;
import app.config.AppConfig;
import app.config.UploadConfig;
import app.config.FileInfo;
import app.config.IdName;
import app.config.ServerResponse;
import app.belrarel.ErrorMessages;
import app.belrarel.ResourceStorage;
import app.dialog.AlertDialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UploadCartImagesTask extends AsyncTask<Integer, Integer, Integer> {


	/**
	 * Horizontal bar (style 1) whose maximum is the number of images to upload and whose position
	 * is the count verified so far.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog.Builder dialogBuilder;
	private String errorDetail = "";
	
	private ApiClient apiClient;
	private GlobalConfig config;
	private ResourceStorage helper;
	private ResponseXmlParser parser = new ResponseXmlParser();
	private ServerResponse response;
	/**
	 * Maps a source file name to a two-element array holding the source URL and then the thumbnail
	 * URL. Its size is compared with the image list at the end, and it is handed to
	 * SaveCartStartupTask.
	 */
	private HashMap uploadedFileUrls = new HashMap();

	private Context context;
    private SaveCartStartupTask nextTask;
	private CartUrls uploadRequest;
	private CartConfig request;

	public UploadCartImagesTask(Context context, GlobalConfig config) {

		this.config = config;

		this.apiClient = new ApiClient();

		this.helper = ResourceStorage.getInstance(context);

		this.context = context;
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setMessage("데이터 저장 중..");
		this.progressDialog.setProgressStyle(1);

		this.progressDialog.setButton("취소", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// cancel(true) marks the task cancelled and interrupts the worker. AsyncTask then
				// calls onCancelled rather than onPostExecute, so neither the next task nor an
				// error dialog follows.
				UploadCartImagesTask.this.cancel(true); 
				UploadCartImagesTask.this.progressDialog.dismiss();
			}
		});

		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setNeutralButton("확인", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){}
		});
	}
	
	
	
	/**
	 * Returns 0 when every image has verified URLs. Otherwise it returns a negative code: -208,
	 * -250, -254 or -211 for missing config parts, -4 for no reply, -603 or -223 for a missing
	 * storage ID, -209 for no upload URL, -2001 on cancel, and -212, -500, -231, -203, -230, -201
	 * or -218 for upload replies that fail the checks below.
	 */
	protected Integer uploadInBackground(Integer... allSize) {
		if (config == null) {
			return -208;
		}

        uploadRequest = null;

		AppConfig xmlConfig = config.getConfigXMLObj();
		if (xmlConfig == null) {
			return -250;
		}
		
		UploadConfig uploadConfig = xmlConfig.getStorage();
		if (uploadConfig == null) {
			return -254;
		}



		String userId = xmlConfig.getUser().getId();
		String userNum = xmlConfig.getUser().getNum();
		String userKey = xmlConfig.getUser().getKey();
		String storageUrl = uploadConfig.getGetStorageId();
		String uploadUrl = uploadConfig.getUploadCartImageUrl();
		String saveCartStartupUrl =  uploadConfig.getSaveCartStartupUrl();
		String saveCartUpdateUrl = uploadConfig.getSaveCartUpdateUrl();
		String saveCartCompleteUrl = uploadConfig.getSaveCartCompleteUrl();
		String saveCartOkUrl = uploadConfig.getSaveCartOkUrl();
		String openCartFilesUrl = uploadConfig.getOpenCartFilesUrl();

		

        String saveCartCustom1 = (uploadConfig.getSaveCartCustom1() != null) ?
                uploadConfig.getSaveCartCustom1() : null;

        String saveCartCustom2 = (uploadConfig.getSaveCartCustom2() != null) ?
                uploadConfig.getSaveCartCustom2() : null;

		// Checked before the storage ID source is chosen, so a missing storage URL fails with -211
		// even when the ID would come from the launcher scheme.
		if (storageUrl == null) {
			return -211;

		}
			
			String storageId = null;
			
			// When isNewwork() is true, the ID cached on config is reused and is fetched from
			// storageUrl only when absent; otherwise it comes from the launcher URL scheme object.
			if (config.isNewwork()) {

                storageId = config.getStoraegeID();

                if (storageId == null) {
                    String res = null;
                    int requestCount = 0;
                    while (true) {
                        try {

                            // URLs containing .html are read as UTF-8 text through read; any other
                            // URL goes through get.
                            int end = storageUrl.indexOf(".html");

                            if (end != -1) {
                                res = apiClient.read(storageUrl, "UTF-8");
                            } else {
                                res = apiClient.get(storageUrl);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The count rises on every pass. Only a third pass with no reply returns
                        // -4, so a reply on any of the three passes is used. A 300 ms pause
                        // follows even a successful call.
                        requestCount++;
                        if (res == null && requestCount > 2) {
                            return -4;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (res != null) {
                            break;
                        }
                    }

                    // A reply that parses but carries no ID leaves storageId null, which is caught
                    // as -223 below.
                    response = parser.parse(res);

                    if (response == null) {
                        return -603;
                    }
                    storageId = response.getsId();
                }
			} else {
				
				storageId = config.getEditorLauncherUrlSchemeVO().getStorageId();
			}


            if (storageId == null) {
                return -223;
            }
            if (storageId.length() < 1) {
                return -223;
            }

            // Caching the fetched ID lets later runs in this mode skip the network lookup above.
            if (config.isNewwork()) {
                config.setStoraegeID(storageId);
            }


            IdName site = xmlConfig.getSite();
            // Stays null when the config has no site or the site has no ID; the null is then
            // copied into the request and into every item.
            String siteId = null;
            if (site != null) {
                if (site.getId() != null) {
                    siteId = site.getId();
                }
            }

            // 아래 두 객체 초기화 해야함.
            uploadRequest = new CartUrls();
            request = new CartConfig();

            // uploadRequest
            uploadRequest.setUploadCartImageUrl(uploadUrl);
            uploadRequest.setOpenCartFiles(openCartFilesUrl);
            uploadRequest.setSaveCartStartUpUrl(saveCartStartupUrl);
            uploadRequest.setSaveCartUpdateUrl(saveCartUpdateUrl);
            uploadRequest.setSaveCartCompleteUrl(saveCartCompleteUrl);
            uploadRequest.setSaveCartOkUrl(saveCartOkUrl);

            // request
            request.setSiteId(siteId);
            request.setUserNum(userNum);
            request.setUserId(userId);
            request.setUserKey(userKey);
            request.setSid(storageId);

            request.setUploadCartImageUrl(uploadUrl);
            request.setOpenCartFiles(openCartFilesUrl);
            request.setSaveCartStartUpUrl(saveCartStartupUrl);
            request.setSaveCartUpdateUrl(saveCartUpdateUrl);
            request.setSaveCartCompleteUrl(saveCartCompleteUrl);
            request.setSaveCartOkUrl(saveCartOkUrl);
            request.setSaveCartCustom1(saveCartCustom1);
            request.setSaveCartCustom2(saveCartCustom2);


			ArrayList imageFileList = new ArrayList();
			// Only the values are used, in HashMap iteration order. Entries with a null key are
			// skipped, and null values are dropped in the next loop.
			HashMap map = config.getUploadImageList();
			if (map.size() > 0) {
		        Iterator localIterator1 = map.keySet().iterator();
		        while (localIterator1.hasNext()) {
		          String key = (String)localIterator1.next();
		          if (key != null) {
		            imageFileList.add(map.get(key));
		          }
		        }
	      	}

	      	int imageCount = imageFileList.size();
	      	ArrayList imageList = new ArrayList();
	      	if (imageCount > 0) {
	      		Iterator it = imageFileList.iterator();

	      		while(it.hasNext()) {
	      			ImageFile imageFile = (ImageFile)it.next();

	      			if (imageFile == null) {
	      				continue;
	      			}

	      			// Images without a copy or thumbnail name are left out of the upload but stay
	      			// in imageFileList, so the count check at the end fails with -218. For
	      			// example, with three listed images where one lacks a thumbnail name, two get
	      			// URLs, the sizes 3 and 2 differ, and that image's copy name is missing from
	      			// the map.
	      			if (imageFile.getCopyFileName() == null ||
	      					imageFile.getThumbNailName() == null) {
	      				continue;
	      			}

	      			ImageItem item = new ImageItem();

	      			item.setUserNum(userNum);
	      			item.setSiteId(siteId);
	      			item.setSid(storageId);
	      			item.setUserKey(userKey);
	      			item.setUserId(userId);


	      			File sourceFile = new File(helper.getAbsolute_dir_temp(), imageFile.getCopyFileName());
	      			File thumbFile = new File(helper.getAbsolute_dir_temp_thumb(), imageFile.getThumbNailName());

	      			item.setSource(sourceFile);
	      			item.setThumbnail(thumbFile);

	      			String sourceMd5 = Md5Util.buildMD5(sourceFile);
	      			String thumbMd5 = Md5Util.buildMD5(thumbFile);

	      			item.setSourceHash(sourceMd5);
	      			item.setThumbailHash(thumbMd5);

	      			imageList.add(item);
	      		}
	      	}


			// Checked only after every image has been hashed, so a missing upload URL still costs
			// one MD5 pass over all images.
			if (uploadUrl == null) {
				return -209;

			} else {
				

				// With no uploadable images nothing is sent. If imageFileList is empty too, both
				// sizes are 0, the method returns 0, and the next task starts with an empty URL
				// map.
				int newImgCnt = imageList.size();
                if (newImgCnt <= 0) {

                } else {
                    progressDialog.setMax(newImgCnt);
                    int progressCnt = 0;

                    Iterator it = imageList.iterator();
                    while (it.hasNext()) {
                        ImageItem item = (ImageItem)it.next();

                        if (item == null) {
                            continue;
                        }

                        // The flag is read before each image, not during an upload.
                        if (isCancelled()) {
                            return -2001;
                        }

                        if (isCancelled()) {
                            continue;
                        }

                        String res = null;
                        int requestCount = 0;
                        // Same counting as the storage-ID loop: each image gets at most three
                        // calls, and -4 follows only when the third call gets no reply.
                        while (true) {
                            res = apiClient.uploadCartImage(uploadUrl, item);

                            requestCount++;
                            if (res == null && requestCount > 2) {
                                return -4;
                            }

                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (res != null) {
                                break;
                            }
                        }


                        // An unparsable reply gives -212 and a nonzero result code gives -500;
                        // each keeps the raw reply as error detail.
                        response = parser.parse(res);
                        if (response == null) {
                            errorDetail = "\n" + res;
                            return -212;

                        } else if (response.getResCode() != 0) {
                            errorDetail = "\n" + res;
                            return -500;

                        }

                        // hash check
                        ArrayList rsArrays = response.getFiles();
                        // A reply listing fewer than two files is neither checked nor recorded.
                        // The image is then missing from the URL map, and the final count check
                        // reports -218.
                        if (rsArrays.size() > 1) {

                            FileInfo oneFile = (FileInfo)rsArrays.get(0);
                            FileInfo twoFile = (FileInfo)rsArrays.get(1);

                            String oneType = oneFile.getFileType();
                            String twoType = twoFile.getFileType();

                            // Both entries must be typed source or thumbnail, case ignored, and
                            // the two types must differ, so exactly one of each is accepted;
                            // anything else gives -231.
                            if (!isSourceOrThumbnail(oneType) ||
                                    !isSourceOrThumbnail(twoType)) {
                                return -231;
                            }

                            // filetype 확인
                            if (oneType.equalsIgnoreCase(twoType)) {
                                return -231;
                            }

                            // Reply order is not fixed: if the first entry is not the source, the
                            // two entries are swapped.
                            FileInfo sourceFile = oneFile;
                            FileInfo thumbnailFile = twoFile;
                            if (!sourceFile.getFileType().equalsIgnoreCase("source")) {
                                sourceFile = twoFile;
                                thumbnailFile = oneFile;
                            }
                            String tempSourcdeStr = sourceFile.getHash();
                            String tempThumbnailStr = thumbnailFile.getHash();


                            // Pass 0 checks the source file and pass 1 the thumbnail, each against
                            // its own server hash and size.
                            for (int index = 0; index < 2; index++) {
                                String serverHashStr = null; // 서버 hash
                                File pcFile = null; // upload file
                                long fileSize = -1; // server file size
                                String fileName = null;

                                String localHash = null;

                                if (index == 0) {
                                    serverHashStr = tempSourcdeStr;
                                    localHash = item.getSourceHash();
                                    pcFile = item.getSource();
                                    fileSize = sourceFile.getFileSize();
                                    fileName = pcFile.getName();

                                } else {
                                    serverHashStr = tempThumbnailStr;
                                    localHash = item.getThumbailHash();
                                    pcFile = item.getThumbnail();
                                    fileSize = thumbnailFile.getFileSize();
                                    fileName = pcFile.getName();
                                }

                                boolean filesizeCheck = false;

                                // A non-empty server hash decides on its own: a mismatch with the
                                // local MD5 returns -203, and a match skips the size checks. Only
                                // an absent or empty hash falls back to them.
                                if (serverHashStr == null || serverHashStr.length() < 1) {
                                    filesizeCheck = true;

                                } else if (!serverHashStr.equalsIgnoreCase(localHash)) {
                                    errorDetail = " 파일이름:" + fileName;
                                    return -203;
                                }

                                if(filesizeCheck ) {
                                    // On the fallback path, a file that is missing or smaller than
                                    // 9437184 bytes makes isOverSizeLimit false and returns -230.
                                    // Only a file at or above that size goes on to the size
                                    // comparison.
                                    if (!isOverSizeLimit(pcFile)) {
                                        errorDetail = "파일이름 : " + fileName;
                                        return -230;
                                    }
                                    // The local length must equal the size the server reports for
                                    // that file, or the result is -201.
                                    if (!checkFileSizeMatch(pcFile, fileSize)) {
                                        // 파일사이즈가 로컬 파일사이즈와 동일한지 체크
                                        errorDetail = " 파일이름:" + fileName;
                                        return -201;
                                    }
                                }
                            }

                            String[] urls = new String[2];
                            urls[0] = sourceFile.getFileUrl();
                            urls[1] = thumbnailFile.getFileUrl();

                            // Keyed by the copy file name, so two images sharing a copy name keep
                            // only one entry.
                            uploadedFileUrls.put(item.getSource().getName(), urls);
                            progressCnt++;

                            publishProgress(progressCnt);
                        }
                    }
                }
			}

		if (isCancelled()) {
			return -2001;
		}
		
		
		// Any difference means some listed image got no URLs; the loop names the first one whose
		// copy file name is absent from the map.
		if (imageFileList.size() != uploadedFileUrls.size()) {
			Iterator it = imageFileList.iterator();
			while (it.hasNext()) {
				ImageFile imgFile = (ImageFile)it.next();
				
				if (imgFile == null || imgFile.getCopyFileName() == null) {
					continue;
				}
				
				File sourceFile = new File(helper.getAbsolute_dir_temp(), imgFile.getCopyFileName());
				String fileName = sourceFile.getName();
				
				if (!uploadedFileUrls.containsKey(fileName)) {
					errorDetail = 
						"파일경로 : " + helper.getAbsolute_dir_temp() + imgFile.getCopyFileName();
					
					return -218;
				}
				
			}
			
			// Reached when every name is present yet the sizes differ; for example, two listed
			// images sharing one copy name give sizes 2 and 1. No single file can be named, so the
			// detail is cleared.
			errorDetail = "";
			return -218;
		}

		return 0;
	}
	


	protected void onPostResult(Integer statusCode) {
		super.onPostExecute(statusCode);
		
		progressDialog.dismiss();

		if (statusCode == 0) {
			runNextTask();
		} else if(statusCode < 0) {
			
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry restarts the whole upload through the activity; with any other
					// context, the button only closes the dialog.
					if(context instanceof PrintsUploadActivity){
		    			((PrintsUploadActivity)context).runUpload();
		    		}
				}
			};

			AlertDialog.Builder adbuilder = null;
			if (statusCode == -500) {
				adbuilder = AlertDialogs.resErrorDialog(context, response,
                        listener);
			} else {
				String errorMassage = ErrorMessages.getErrorMassage(statusCode, errorDetail);
				adbuilder = AlertDialogs.taskRetryDialog_addCancelBtn(context, 
					errorMassage, listener);
			}
			adbuilder.show();
		}
	}
	
	/**
	 * progress[0] is the number of images verified so far, shown against the maximum set before
	 * the loop.
	 */
	protected void updateProgress(Integer... progress) {
		super.onProgressUpdate(progress);
		this.progressDialog.setProgressStyle(1);
		this.progressDialog.setProgress(progress[0]);
	}
	
	public void runNextTask() {

		if (nextTask != null) {
			// Any earlier startup task is cancelled with interruption before a new one is made
			// with this task as its parent. That task's failure dialog calls back here, so each
			// retry reruns the startup step with the same URL map and request.
			nextTask.cancel(true);
		}
		
		nextTask = new SaveCartStartupTask(this, config, context, uploadedFileUrls, request);
		nextTask.execute();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}
	
	@Override
	protected Integer doInBackground(Integer... imageUids) {
		return uploadInBackground(imageUids);
	}

	  
	@Override
	protected void onPostExecute(Integer errorCode) {
		onPostResult(errorCode);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}


	/**
	 * True only when the file is non-null, exists as a regular file, and has a length equal to
	 * patchFileSize. For example, a 2048-byte file against 2048 gives true and against 2047 gives
	 * false. The log line is written only for existing files.
	 */
	public static boolean checkFileSizeMatch(File file, long patchFileSize) {
		boolean checkFlag = false;
		
		if (file == null) {
			return false;
		}
		
		if (file.exists() && file.isFile()) {
			long localFileSize = file.length();
			
			if(localFileSize == patchFileSize){
				checkFlag = true;
			}
			Log.d("dev", "fileName : " + file.getAbsolutePath() + " / match : " + checkFlag + " / localFileSize : " + localFileSize + " / uploadfilesize : " + patchFileSize );
			return checkFlag;
		}
		
		return checkFlag;
	}

    /**
     * Accepts source or thumbnail in any letter case; null and every other string give false.
     */
    private boolean isSourceOrThumbnail(String typeStr) {
        boolean retValue = false;

        if (typeStr == null) {
            return retValue;
        }

        boolean sourceCheck = typeStr.equalsIgnoreCase("source");
        boolean thumbanilCheck = typeStr.equalsIgnoreCase("thumbnail");

        if (sourceCheck || thumbanilCheck) {
            retValue = true;
        }

        return retValue;
    }

    /**
     * True only for an existing regular file of at least 9437184 bytes: exactly 9437184 gives
     * true, 9437183 gives false, and a null or missing file gives false.
     */
    boolean isOverSizeLimit(File file) {

        if (file == null) {
            return false;
        }

        boolean retValue = false;
        int sizelimit = 9437184;
        if (file.exists() && file.isFile()) {
            long fileSize = file.length();
            Log.i("dev", "limit size : " + sizelimit);
            if (fileSize >= sizelimit) {
                retValue = true;
            }
        }

        return retValue;
    }
	
	
}
