/*
 * Runs the save-to-cart sequence for an edited book as a chain of AsyncTasks. Local images are
 * copied, converted to JPG where needed, and get thumbnails in temp folders. Page previews are
 * then captured, and the copies are uploaded and checked by hash or size. The cart is then
 * started, updated with an exported XML and the previews, completed, and confirmed with order
 * parameters. onTaskFinished starts each stage only after the previous one reports OK, and a
 * failing stage shows a dialog whose retry reruns that same stage. The stages share copiedFiles,
 * uploadedFileUrls, savePages, storageId and saveParams, and init must run before save.
 */
package app.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Size;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.book.BookEditor;
import app.config.AppConfig;
import app.config.BookDocument;
import app.config.DownloadRecord;
import app.config.ExtensionMapping;
import app.config.FileInfo;
import app.config.IdName;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.PageTag;
import app.config.Book;
import app.config.ServerResponse;
import app.config.SvgElement;
import app.config.TemplateConfig;
import app.config.UserAccount;
import app.dialog.AlertDialogs;
import app.element.PageRenderer;
import app.element.PageRenderer.PageDirection;
import app.layout.RectUtils;
import app.model3.CartConfig;
import app.model3.CartUrls;
import app.model3.ImageFile;
import app.model3.ImageItem;
import app.model3.PageModel;
import app.model3.PrintOrderParams;
import app.model3.SelectedImage;
import app.network.ApiClient;
import app.belrarel.EditorTypes;
import app.belrarel.ErrorMessages;
import app.belrarel.PageSectionType;
import app.belrarel.ResourceStorage;
import app.editor.ImageSelector;
import app.resources.Strings;
import app.xml.BelrarelXmlExporter;
import app.xml.ResponseXmlParser;
import bitmapcache.BitmapLoader;
import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import photo.effect.CompletionCallback;

/**
 * Holds weak references to the activity, the editor, the thumbnail maker and both configs, so
 * every getter below may return null once its referent is collected. The inner tasks read them
 * through those getters each time they run instead of caching them at construction, except where a
 * constructor stores one.
 */
public class EditTaskManager {

    /**
     * First stage. Its background result is 0 on success or -1 with errorMessage filled; only 0
     * lets the chain move on to preview capture.
     */
    public class ImageCopyTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Copy candidates: the selected images keyed as in the selection manager's map, with SNS
         * images left out. Filled by copyImages before the copy loop reads it.
         */
        private HashMap<String, SelectedImage> selectedImages = new HashMap<String, SelectedImage>();

        /**
         * Horizontal, non-cancelable progress dialog; it is created only when getActivity returned
         * an activity at construction.
         */
        private ProgressDialog progressDialog;

        private ResourceStorage storage;

        /**
         * Byte-level copier used for non-converted sources and for copying existing thumbnails
         * under a converted name.
         */
        private ImageUtils fileCopier;

        /**
         * Text shown in the result dialog when copyImages returns -1; each failure path overwrites
         * it right before returning.
         */
        String errorMessage = "";

        /**
         * Reads the activity through the weak reference once; storage, fileCopier and the dialog
         * are set only if the activity is still alive.
         */
        public ImageCopyTask() {

            Activity activity = getActivity();
            if (activity != null) {
                storage = ResourceStorage.getInstance(activity);
                fileCopier = new ImageUtils(activity);

                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getResources().getString(Strings.copy_image));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
            }
        }

        /**
         * Runs on the worker thread. Steps in order: merge page-referenced local images into the
         * selection, keep non-SNS images, prepare the temp folders, check free space, copy and
         * thumbnail each image not already copied, then rewrite page image elements to the copies
         * or to SNS links. Any failure returns -1 at once; copies made before it stay recorded in
         * copiedFiles and are skipped on the next run.
         */
        protected Integer copyImages(Void... params) {

            // Current selection keyed by file name; used to find page images that are not selected
            // yet and then to pick the copy candidates.
            HashMap<String, SelectedImage> scrapSelectedImageList = selectedImageManager.getSelectLists();

            // File names of every image frame whose src is res:local, across page tag 0 of each
            // saved page; see getLocalImageFileName.
            ArrayList<String> localImageFileInfoList = getLocalImageFileName();
            if (localImageFileInfoList.size() > 0) {
                // 스크랩 이미지 셀렉트에 포함하는 처리
                for (String scrapImageFileName : localImageFileInfoList) {
                    if (scrapImageFileName != null) {
                        // Only names absent from the selection are added, so an image that is
                        // already selected is not added a second time.
                        if (!scrapSelectedImageList.containsKey(scrapImageFileName)) {
                            selectedImageManager.addMultiple(scrapImageFileName, false);  // 선택 이미지 목록과 동기화
                        }
                    }
                }
            }

            // SNS 이미지를 제외한 선택 이미지 목록 ( 복사대상 )
            if (scrapSelectedImageList != null && scrapSelectedImageList.keySet().iterator() != null) {
                // Walks the keys and looks each value up again; an entry whose isSnsImg is true is
                // skipped, so SNS images are never copied to the temp folder.
                for (Iterator<String> it = scrapSelectedImageList.keySet().iterator(); it.hasNext(); ) {
                    String selectedImgKey = it.next();
                    if (!scrapSelectedImageList.get(selectedImgKey).isSnsImg()) {
                        selectedImages.put(selectedImgKey, scrapSelectedImageList.get(selectedImgKey));
                    }
                }
            }


            // The bar's maximum is the number of candidates, but progress is published only for
            // images actually copied below, so when some were copied on an earlier run the bar
            // ends before reaching this maximum.
            int selectedImageCount = 0;
            if (selectedImages.size() > 0) {
                selectedImageCount = selectedImages.size();
            }
            progressDialog.setMax(selectedImageCount);



            // 임시 폴더 생성.
            File tempPath = new File(storage.getAbsolute_dir_temp());
            File tempthumbPath = new File(storage.getAbsolute_dir_temp_thumb());  // 썸네일 저장

            // The copy folder and the thumbnail folder go through the same create-or-clear step
            // below.
            ArrayList<File> workingDirList = new ArrayList<File>();
            workingDirList.add(tempPath);
            workingDirList.add(tempthumbPath);

            // A missing folder is created with mkdir, which needs its parent to exist; an existing
            // folder is emptied only when clearTempOnCopy is set, deleting its direct children one
            // by one.
            for (File f : workingDirList) {
                if (!f.exists()) {
                    f.mkdir();
                } else {
                    if (clearTempOnCopy) {
                        File[] fileArr = f.listFiles();
                        if (fileArr.length > 0) {
                            for (File deleteFile : fileArr) {
                                if (deleteFile.exists()) {
                                    deleteFile.delete();   // 이전 작업시 생성된 *_temp 폴더의 파일들을 저장하기 전에 모두 지우는 작업.
                                }
                            }
                        }
                    }
                }
            }

            // The clear is one-shot: the flag is reset so a later run keeps the files copied so
            // far, which checkCopied then recognises and skips.
            if (clearTempOnCopy) {
                clearTempOnCopy = false;
            }


            // START 저장공간 확인해서 파일 복사 가능한지 판단.
            long storageFreeSize = ResourceStorage.getAvailableInternalMemorySize();
            // Sum in bytes of the sources that still need copying; already-copied images add
            // nothing.
            long totalFileSize = 0;

            // 복사 대상의 selectedImages 의 사진들의 파일크기 합산. ( 메모리 용량을 체크하기 위해 합산하는 용도)
            ArrayList<SelectedImage> list = new ArrayList<SelectedImage>();



            // Sizes only images whose copy and thumbnail are not both on disk. A source file
            // missing from its path stops the whole task with -1 before any file is copied.
            for (String k : selectedImages.keySet()) {
                SelectedImage el = selectedImages.get(k);
                if (el == null) {
                    continue;
                }
                String imagePath = el.getImgFile().getAbsolutePath();
                if (imagePath == null) {
                    continue;
                }
                File orgFile = new File(imagePath);
                if (!orgFile.exists()) {
                    errorMessage = "파일이 경로에 존재하지 않습니다. (" + imagePath + ")";
                    return -1;
                }

                // checkCopied needs both the copy and its thumbnail present; anything less counts
                // as not copied, so the image is added and copied again.
                if (!checkCopied(imagePath)) {
                    list.add(el);  // 복사대상에 추가
                    totalFileSize += orgFile.length();  // 복사대상의 사진용량을 더한다.
                }
            }

            // Slack of 100 KB (102,400 bytes) per file to copy. Example: 3 files totalling
            // 5,000,000 bytes need 3 × 102,400 + 5,000,000 = 5,307,200 bytes free.
            long parseSizeMb = 100 * 1024;

            // 복사 대상 파일마다 100KB 의 여유공간을 더한 필요 용량
            long requiredSize = (list.size() * parseSizeMb) + totalFileSize;


            // Human-readable form of the required size, placed in the shortage message.
            String formatSize = ResourceStorage.FormatSize(requiredSize);
            String storageFreeSizeCompareMessage = "";

            // Free internal storage is compared with the required sum; on shortage nothing is
            // copied and -1 is returned with a message giving the needed space. Both sizes are
            // logged for diagnosis.
            if (storageFreeSize < requiredSize) {
                Log.d("dev", " totalFileSize :  " + totalFileSize);
                Log.d("dev", " storageFreeSize :  " + storageFreeSize);
                storageFreeSizeCompareMessage = "내장 메모리 용량이 부족합니다. 여유공간( " + formatSize + ") 확보 후 다시 시도해 주세요. ";  // 내장메모리 용량이 부족(필요용량 표시)
                errorMessage = storageFreeSizeCompareMessage;
                return -1;


            }
            // END  저장공간 확인해서 파일 복사 가능한시 판단.



            int index = 0;
            // Copies each image gathered above; index counts finished copies and drives the
            // progress bar through publishProgress.
            for (SelectedImage el : list) {

                if (el == null) {
                    errorMessage = "복사하고자 하는 파일 정보가 존재하지 않음.";
                    return -1;
                }

                String imagePath = el.getImgFile().getAbsolutePath();

                if (imagePath == null) {
                    errorMessage = "복사하고자 하는 파일 정보가 존재하지 않음.";
                    return -1;
                }


                // Checked again per image; every entry in list was uncopied during sizing, so this
                // normally passes and guards only against files appearing in between.
                if (!checkCopied(imagePath)) {

                    // Decides whether the source is re-encoded to JPG. When true the copy gets the
                    // .jpg extension and a name prefixed with the source extension; otherwise the
                    // source extension is kept.
                    boolean needConvertJPG = app.print.ImageCopyTask.needToConvertToJPG(el.getImgFile(), false);
                    String fileName = ThumbnailManager.getFileName(imagePath);
                    // A null extension becomes empty so the string work below has a value to use.
                    String ext = StringUtils.findExt(imagePath);
                    if (ext == null) {
                        ext = "";
                    }


                    String _extension = "";
                    if (needConvertJPG) {
                        _extension = ".jpg";
                    } else {
                        _extension = ext;
                    }


                    // The thumbnail maker comes through a weak reference. When it already made a
                    // thumbnail for this path, that thumbnail's path and name are reused;
                    // otherwise a new name is generated inside the temp thumbnail folder.
                    ThumbnailManager thumbnailManager = getThumnailMakerManager();
                    boolean existName = thumbnailManager.existThumnailName(imagePath);

                    String thumbFileName;
                    String thumbFullPath;
                    if (existName) {
                        thumbFullPath = thumbnailManager.getThumnailName(imagePath);  // 썸네일 이미지 full path
                        thumbFileName = ThumbnailManager.getFileName(thumbFullPath);
                    } else {
                        thumbFileName = thumbnailManager.makeThumnailFileName(imagePath);
                        thumbFullPath = storage.getAbsolute_dir_temp_thumb() + "/" + thumbFileName;
                    }

                    // 복사 대상의 원본 파일의 full path
                    String desFileName = StringUtils.replaceExt(storage.getAbsolute_dir_temp() + "/" + thumbFileName, _extension).replace("//", "/");
                    // 복사 대상의 썸네일 파일의 full path
                    String desThumbnailFileName = thumbFullPath.replace("//", "/");


                    // Name of the copy inside the temp folder. Example: if ext is ".png",
                    // conversion is needed and the copy path ends in abc.jpg, the name is
                    // pngtoJPG_abc.jpg; without conversion it is just the last part of
                    // desFileName.
                    String originalJPGName = "";
                    if (needConvertJPG) {
                        originalJPGName = ext.replace(".", "") + "toJPG_" + StringUtils.getUrlLastString(desFileName);
                    } else {
                        originalJPGName = StringUtils.getUrlLastString(desFileName);
                    }


                    Log.d("dev", "----------------------------------");
                    Log.d("dev", "copyFile : " + desFileName);
                    Log.d("dev", "copy thumFile : " + desThumbnailFileName);
                    Log.d("dev", "----------------------------------");


                    // The folders are re-created if removed since the setup step, with mkdirs so
                    // any missing parent folders are made too.
                    File fileImageDir = new File(storage.getAbsolute_dir_temp());

                    File fileThumHnailDir = new File(storage.getAbsolute_dir_temp_thumb());


                    // 폴더가 없을 경우 다시 생성 처리
                    if (!fileImageDir.exists()) {
                        fileImageDir.mkdirs();
                    }
                    if (!fileThumHnailDir.exists()) {
                        fileThumHnailDir.mkdirs();
                    }

                    // Reusing an existing thumbnail counts as success up front. In every other
                    // case -1 stays until a thumbnail is made or copied below, so a path that
                    // produces none is reported as a failure.
                    int thumbnailResultCode;
                    if (existName && !needConvertJPG) {
                        thumbnailResultCode = 0;
                    } else {
                        thumbnailResultCode = -1;
                    }

                    // 원본 이미지 복사 ( JPG 변환이 필요하면 변환해서 저장 )
                    int copyResultCode;
                    // Converted images are written by saveJPG straight into the temp folder under
                    // originalJPGName; the rest are copied byte for byte to desFileName. Both
                    // outcomes map to 0 or a negative code.
                    if (needConvertJPG) {
                        boolean sucessConvertJPG = ImageUtils.saveJPG(imagePath, storage.getAbsolute_dir_temp(), originalJPGName);
                        if (sucessConvertJPG) {
                            copyResultCode = 0;
                        } else {
                            copyResultCode = -1;
                        }
                    } else {
                        copyResultCode = fileCopier.copy(imagePath, desFileName);
                    }


                    // 썸네일이 없으면 새로 생성
                    if (!existName && !needConvertJPG) {
                        // Only an unconverted image without an earlier thumbnail gets a new one,
                        // made from the original source into the thumbnail path.
                        thumbnailResultCode = thumbnailManager.makeThumbNail(imagePath, desThumbnailFileName);
                    }

                    // JPG 변환이 필요할 때, 기존 썸네일을 변환된 파일명으로 썸네일 폴더에 복사.
                    if (needConvertJPG) {

                        // For a converted image, the existing thumbnail is copied (or a new one made)
                        // under the converted source's name. Copy and thumbnail then share one name across
                        // their two directories.
                        desThumbnailFileName = storage.getAbsolute_dir_temp_thumb() + "/" + originalJPGName;

                        // An earlier thumbnail is copied under the new name; without one, the
                        // thumbnail is made from the converted JPG copy rather than from the
                        // source.
                        if (existName) {
                            thumbnailResultCode = fileCopier.copy(thumbnailManager.getThumnailName(imagePath), desThumbnailFileName);
                        } else {
                            thumbnailResultCode = thumbnailManager.makeThumbNail(storage.getAbsolute_dir_temp() + "/" + originalJPGName, desThumbnailFileName);
                        }
                        // The recorded thumbnail name must match the file just written, since
                        // checkCopied and UploadTask rebuild its path from this name.
                        thumbFileName = originalJPGName;
                    }


                    // A record is stored only when both steps succeeded. copiedFiles is keyed by
                    // the source's absolute path, which checkCopied looks up; the page rewrite
                    // below finds an entry only when a page image's file name equals that path.
                    if ((copyResultCode > -1) && thumbnailResultCode > -1) {
                        ImageFile fileCopy = new ImageFile();
                        fileCopy.setFileName(fileName);
                        fileCopy.setCopyFileName(originalJPGName);
                        fileCopy.setThumbNailName(thumbFileName);
                        fileCopy.setOriginalFullPath(imagePath);  // 원본 이미지 full path
                        copiedFiles.put(imagePath, fileCopy);
                    }


                    // Errors are checked after recording, so a copy error names the source and
                    // target paths and a thumbnail error names the thumbnail path.
                    if (copyResultCode < 0) {
                        errorMessage = "파일 복사 오류 ( 원본 : " + imagePath + ", 대상 : " + desFileName + ")";
                        return -1;
                    }
                    if (thumbnailResultCode < 0) {
                        errorMessage = "섬네일 생성 오류 발생 ( 원본 : " + imagePath + ", 대상 : " + desThumbnailFileName + ")";
                        return -1;
                    }

                    index++;
                    publishProgress(index);
                }
            }


            // 복사작업이 끝나면 로컬 이미지의 파일 정보를 복사본 또는 SNS 링크로 재설정.
            for (PageModel el : savePages) {
                // Walks page tag 0 of each saved page and rewrites only image frames whose src is
                // res:local, so this edits the copies in savePages and not the editor's pages.
                PageTag page = BookTagUtils.getPageTag(0, el);
                if (page != null && page.getDrawTags() != null) {
                    for (SvgElement s : page.getDrawTags()) {
                        if (s instanceof ImageFrame) {

                            ImageElement2 image = ((ImageFrame) s).getImage();
                            if (image != null) {
                                if (image.getSrc() != null) {
                                    if (image.getSrc().equalsIgnoreCase("res:local")) {
                                        String srcValue = image.getFileName();

                                        if (srcValue != null) {
                                            String originFileName = srcValue;
                                            String location = image.getLocation();


                                            // Location link marks an SNS image: its file name
                                            // becomes a cleaned name derived from the image link,
                                            // src the image link and preview the thumbnail link. A
                                            // missing link of either kind fails the task with -1.
                                            if("link".equals(location))
                                            {
                                                // SNS 이미지는 링크 정보로 설정
                                                BookEditor bookControl = getBookControl();
                                                String snsImageLink = bookControl.getSnsImageLink(originFileName);
                                                String snsThumnnailLink = bookControl.getSnsThumnnailLink(originFileName);

                                                if(snsImageLink != null  && snsThumnnailLink != null)
                                                {
                                                    String imageFileName = UrlUtils.getFileName(snsImageLink);
                                                    imageFileName = ImageUtils.generateFileName(imageFileName);
                                                    imageFileName = ImageUtils.replaceSpecialChar(imageFileName);
                                                    image.setFileName(imageFileName);  // 이미지 파일명
                                                    image.setSrc(snsImageLink);  // 이미지 파일경로
                                                    image.setPreview(snsThumnnailLink); // 썸네일 링크
                                                }
                                                else
                                                {
                                                    errorMessage = "SNS 링크를 찾을 수 없음. (파일명: "+originFileName+")";
                                                    return -1;
                                                }


                                            }
                                            else
                                            {
                                                // Every other local image must have a copy record:
                                                // its file name becomes the copy's name and src is
                                                // cleared. An image without a record fails the task,
                                                // so each page image must have been copied above.
                                                if (copiedFiles.containsKey(originFileName)) {

                                                    ImageFile imageFile = copiedFiles.get(originFileName);

                                                    if (imageFile != null) {
                                                        image.setFileName(imageFile.getCopyFileName());  // 복사된 원본이미지

                                                        image.setSrc(null);
                                                    }
                                                    else
                                                    {
                                                        errorMessage = "복사본 생성이 되지 않은 이미지 파일 ( 원본 : " + originFileName + ")";
                                                        return -1;
                                                    }
                                                }
                                                else
                                                {
                                                    errorMessage = "복사본 생성이 되지 않은 이미지 파일 ( 원본 : " + originFileName + ")";
                                                    return -1;
                                                }




                                            }
                                        }
                                    }
                                }




                            }
                        }
                    }
                }
            }
            // 0 makes showCopyResult start preview capture.
            return 0;
        }


        /**
         * Runs on the UI thread with copyImages' result. On failure a result dialog shows
         * errorMessage and its button does nothing, so the chain stops until save is called again.
         * On success UPLOAD_FILE_COPY is reported OK to onTaskFinished, which starts the preview
         * task.
         */
        protected void showCopyResult(Integer resultCode) {
            super.onPostExecute(resultCode);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            TaskType type = TaskType.UPLOAD_FILE_COPY;
            TaskResult result = TaskResult.OK;
            if (resultCode < 0) {

                OnClickListener onClickListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                AlertDialog.Builder dialog = AlertDialogs.resultDialog(getActivity(), errorMessage, onClickListener);
                dialog.show();
            } else {
                onTaskFinished(type, result);

            }


        }

        /**
         * Moves the bar to the count of finished copies sent by publishProgress.
         */
        protected void updateCopyProgress(Integer... value) {
            super.onProgressUpdate(value);
            progressDialog.setProgress(value[0]);

        }


        /**
         * True only when copiedFiles has an entry for the path with both names set, and the copy
         * exists in the temp folder and the thumbnail in the temp thumbnail folder. A null path,
         * no entry or a null name gives false. Example: entry {abc.jpg, t_abc.jpg} with only
         * abc.jpg on disk returns false, so the image is copied again.
         */
        public boolean checkCopied(String originImagePath) {
            boolean checked = false;
            if (originImagePath == null) {
                return false;
            }

            if (copiedFiles.containsKey(originImagePath)) {

                String copytName = copiedFiles.get(originImagePath).getCopyFileName();
                String thumbName = copiedFiles.get(originImagePath).getThumbNailName();

                if (copytName != null && thumbName != null) {
                    String full_copyName = storage.getAbsolute_dir_temp() + "/" + copytName;
                    String full_thumbName = storage.getAbsolute_dir_temp_thumb() + "/" + thumbName;
                    File checkCopiedFile = new File(full_copyName);
                    File checkThumbFile = new File(full_thumbName);

                    checked = checkCopiedFile.exists();
                    if (checked) {
                        checked = checkThumbFile.exists();
                    }
                }

            }


            return checked;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Worker-thread entry; its result goes to onPostExecute.
            return copyImages(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            showCopyResult(resultCode);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the dialog before the background work starts; skipped when no dialog was
            // created or it is already visible.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            updateCopyProgress(value);
        }

        /**
         * Collects the file names of image frames whose src equals res:local ignoring case, from
         * page tag 0 of each saved page. Duplicates are kept, since the caller only checks each
         * name against the selection. Returns an empty list when no page has such images.
         */
        public ArrayList<String> getLocalImageFileName() {
            ArrayList<String> localImageList = new ArrayList<String>();
            for (PageModel el : savePages) {
                PageTag page = BookTagUtils.getPageTag(0, el);
                if (page != null && page.getDrawTags() != null) {
                    for (SvgElement s : page.getDrawTags()) {
                        if (s instanceof ImageFrame) {
                            ImageElement2 image = ((ImageFrame) s).getImage();
                            if (image != null) {
                                if (image.getSrc() != null) {
                                    if (image.getSrc().equalsIgnoreCase("res:local")) {
                                        String srcValue = image.getFileName();
                                        if (srcValue != null) {
                                            localImageList.add(srcValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return localImageList;
        }


        /**
         * Reads the image header with Commons Imaging and reports whether the format is PNG.
         * ImageReadException, IOException and NegativeArraySizeException are printed and give
         * false.
         */
        public boolean isPngFile(File imageFile) {
            boolean isPngFormat = false;
            try {
                if (Imaging.getImageInfo(imageFile).getFormat() == ImageFormats.PNG) {
                    isPngFormat = true;
                }
            } catch (ImageReadException | IOException | NegativeArraySizeException e) {
                e.printStackTrace();
            }
            return isPngFormat;
        }

    }


    /**
     * Second stage. Renders each page of bookPages to JPG files in the temp folder and stores the
     * capture info on the page and on its copy in savePages. Returns 0, or a negative code that
     * ErrorMessages turns into the retry dialog text.
     */
    public class PreviewTask extends AsyncTask<Void, Integer, Integer> {

        private ProgressDialog progressDialog;
        private AlertDialog.Builder dialogBuilder;
        private ResourceStorage storage;
        private Activity activity;
        /**
         * When true, each page also gets left and right half captures besides the whole spread.
         */
        private boolean separatePreview;
        /**
         * Picks section-based names for half captures instead of numbered ones.
         */
        private boolean stopBook;

        public PreviewTask(Activity activity, boolean separatePreview, boolean stopBook) {

            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            this.separatePreview = separatePreview;
            this.stopBook = stopBook;

            progressDialog.setMessage(activity.getString(Strings.building_preview));

            // The cancel button cancels the task and closes the dialog. After cancel, AsyncTask
            // calls onCancelled instead of onPostExecute, so no retry dialog appears and the chain
            // stops; generatePreviews sees isCancelled before the next page.
            progressDialog.setButton("취소", new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                    progressDialog.dismiss();
                }
            });

            this.activity = activity;
            dialogBuilder = new AlertDialog.Builder(activity);
            storage = ResourceStorage.getInstance(activity);


            OnClickListener onClickListener = new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            };


            dialogBuilder.setNeutralButton("확인", onClickListener);

        }


        /**
         * Renders one page, either the whole spread or one half, into a JPG sized to fit
         * parms_size, then records file name, folder and MD5 on the page model and returns 0.
         * Returns -1 for a null page, a failed capture or a missing folder. A null page size skips
         * rendering yet still returns 0.
         */
        private int capturePage(PageModel pageModel, String fileName, PageDirection pageDirection, Size parms_size) {

            int result = -1;
            if (pageModel != null) {

                String dir = storage.getAbsolute_dir_temp();

                app.model3.FileInfo captureFile = new app.model3.FileInfo();
                captureFile.setFileName(fileName);
                captureFile.setDir(dir);

                Rect size = new Rect(0, 0, parms_size.getWidth(), parms_size.getHeight());
                RectF pageSize = pageModel.getPageSizeWithMargin();

                // A half keeps the full height and half the width. Example: a 2000×1000 spread
                // captured as LEFT is treated as a 1000×1000 page.
                if (pageDirection == PageDirection.RIGHT || pageDirection == PageDirection.LEFT) {
                    pageSize = new RectF(0, 0, pageSize.width() / 2, pageSize.height());
                }

                if (pageSize != null) {
                    // The render size comes from fitting the page rectangle into the preview box
                    // with innerFit.
                    Rect captureSize = RectUtils.innerFit(size, RectUtils.rectF2Rect(pageSize));

                    BookDocument editData = pageModel.getEditStructure();

                    // The renderer draws from bitmapCache slot 0, which generatePreviews fills
                    // with this page before calling here.
                    PageRenderer pageDrawView = new PageRenderer(activity, editData, captureSize.width(), captureSize.height(), null, null, pageDirection, bitmapCache.get(0));

                    // The area outside the cutting line is painted white in the captured image.
                    pageDrawView.setPageCuttingAreaColor(Color.WHITE);
                    boolean pageCapturedJPG = ImageSaver.capture(pageDrawView, dir, fileName);
                    if (!pageCapturedJPG) {

                        result = -1;
                        return result;
                    }

                    if (!new File(dir).exists()) {

                        result = -1;
                        return result;
                    }

                    // Hash of the JPG as written to disk; SaveCartUpdateTask later sends these
                    // files with the cart update.
                    captureFile.setHash(Md5Util.buildMD5(new File(dir, fileName)));
                    captureFile.setFileName(fileName);


                    // The direction decides which of the three capture slots on the page model is
                    // filled.
                    if (pageDirection == PageDirection.LEFT) {
                        pageModel.setCaptureLeftPageVo(captureFile);       // 좌측 페이지 페이지 캡쳐
                    } else if (pageDirection == PageDirection.RIGHT) {
                        pageModel.setCaptureRightPageVo(captureFile);      // 우측 페이지 페이지 캡쳐
                    } else {
                        pageModel.setCaptureVo(captureFile);   // 펼침 페이지 캡쳐
                    }

                }
                result = 0;
            }
            return result;
        }

        /**
         * Spread captures are named (1001 + page index) followed by _preview.jpg, e.g. index 0
         * gives 1001_preview.jpg. Halves use _preview_half_ with 01 or 02, e.g.
         * 1001_preview_half_02.jpg for the right half of index 0.
         */
        public final String previewFileName = "_preview.jpg";
        public final String previewHalfFileName = "_preview_half_";
        public int fileNameStartNum = 1001;

        /**
         * DOUBLE and any other direction besides LEFT and RIGHT get the spread name.
         */
        private String generatePreviewFileName(int pageNum, PageDirection pos) {

            String fileName = (fileNameStartNum + pageNum) + previewFileName;
            if (pos == PageDirection.LEFT) {
                fileName = (fileNameStartNum + pageNum) + previewHalfFileName + "01.jpg";
            } else if (pos == PageDirection.RIGHT) {
                fileName = (fileNameStartNum + pageNum) + previewHalfFileName + "02.jpg";
            }

            return fileName;
        }


        /**
         * Names stop-book half captures by page type and a 1-based section counter, zero-padded
         * below 10: type T, counter 3 and LEFT give T03_01.jpg, RIGHT gives T03_02.jpg. For type
         * page, ignoring case, only counter 1 gets a name; higher counters return null, which
         * makes generatePreviews skip both halves. DOUBLE uses the numbered spread name.
         */
        private String generateStopBookPreviewFileName(int pageNum, PageDirection pos, String pageType) {

            if (pageType.equalsIgnoreCase("page")) {
                if (pageNum > 1) {
                    return null;
                }
            }

            String fileName = "";
            if (pos == PageDirection.DOUBLE) {
                fileName = generatePreviewFileName(pageNum, PageDirection.DOUBLE);

            } else {
                fileName = pageType + ((pageNum < 10) ? "0" + pageNum : pageNum) + ((pos == PageDirection.LEFT) ? "_01" : "_02") + ".jpg";


            }
            Log.d("dev", "generateStopBookPreviewFileName : " + fileName);
            return fileName;
        }

        /**
         * Needs bookPages and savePages of equal length, since captures are copied to savePages by
         * index; otherwise -2. Per page: clear old captures, load the page into bitmap slot 0,
         * capture the spread, store its name as preview of the saved page's first page tag, then
         * optionally capture halves. -6 means a capture failed, -1 a missing saved structure,
         * -2001 cancellation.
         */
        protected Integer generatePreviews(Void... params) {
            int result = 0;
            if (bookPages.size() != savePages.size()) {
                result = -2;
            } else {
                int index = 0;
                // Per-section counters, raised before naming so the first page of each section is
                // number 1; they feed only the stop-book names.
                int nCover = 0; // 표지의 경우 index를 계산하기 위한 임시용 값
                int nProlog = 0;
                int nBody = 0;
                int nEpilog = 0;
                for (PageModel el : bookPages) {
                    if (isCancelled()) {
                        result = -2001;
                        break;
                    }

                    // Old capture info is cleared first so a retry never keeps a stale half
                    // capture for a page whose halves are skipped this time.
                    el.setCaptureVo(null);
                    el.setCaptureRightPageVo(null);
                    el.setCaptureLeftPageVo(null);
                    // Slot 0 holds this page's bitmaps for capturePage and is removed at the end
                    // of each iteration and on every failure exit.
                    bitmapCache.add(0, el);
                    bitmapCache.loadBitmap(0);
                    Size getPreviewSize = getGlobalConfig().getPreviewSize();
                    if (capturePage(el, generatePreviewFileName(index, PageDirection.DOUBLE), PageDirection.DOUBLE, getPreviewSize) < 0) {
                        result = -6;
                        bitmapCache.removeItem(0);
                        break;
                    }


                    try {
                        // A null anywhere along the saved page chain returns -1 at once, after
                        // releasing slot 0, instead of breaking out of the loop.
                        savePages.get(index).getEditStructure().getBook().getPageTags().get(0).setPreview(el.getCaptureVo().getFileName());
                        savePages.get(index).setCaptureVo(el.getCaptureVo());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        bitmapCache.removeItem(0);
                        return -1;
                    }


                    if (separatePreview) {
                        String leftPreivewFileName = "";
                        String rightPreivewFileName = "";

                        // Each branch raises its own section counter, then names the left half by
                        // that counter in stop-book mode or by page index otherwise.
                        if (el.getSkinType() == PageSectionType.COVER) {
                            nCover++;
                            if (stopBook) {
                                leftPreivewFileName = generateStopBookPreviewFileName(nCover, PageDirection.LEFT, el.getType());
                            } else {
                                leftPreivewFileName = generatePreviewFileName(index, PageDirection.LEFT);
                            }
                        } else if (el.getSkinType() == PageSectionType.PROLOG) {
                            nProlog++;
                            if (stopBook) {

                                leftPreivewFileName = generateStopBookPreviewFileName(nProlog, PageDirection.LEFT, el.getType());
                            } else {
                                leftPreivewFileName = generatePreviewFileName(index, PageDirection.LEFT);
                            }
                        } else if (el.getSkinType() == PageSectionType.EPILOG) {
                            nEpilog++;
                            if (stopBook) {

                                leftPreivewFileName = generateStopBookPreviewFileName(nEpilog, PageDirection.LEFT, el.getType());
                            } else {
                                leftPreivewFileName = generatePreviewFileName(index, PageDirection.LEFT);
                            }
                        } else {
                            nBody++;
                            if (stopBook) {

                                leftPreivewFileName = generateStopBookPreviewFileName(nBody, PageDirection.LEFT, el.getType());
                            } else {
                                leftPreivewFileName = generatePreviewFileName(index, PageDirection.LEFT);
                            }
                        }

                        // A null left name, a stop-book page past the first, skips both halves for
                        // this page.
                        if (leftPreivewFileName != null) {
                            if (capturePage(el, leftPreivewFileName, PageDirection.LEFT, getPreviewSize) < 0) {
                                result = -6;
                                bitmapCache.removeItem(0);
                                break;
                            }


                            // The right name reuses the counter already raised for this page, so
                            // both halves of a page share one number.
                            if (stopBook) {
                                if (el.getSkinType() == PageSectionType.COVER) {
                                    rightPreivewFileName = generateStopBookPreviewFileName(nCover, PageDirection.RIGHT, el.getType());
                                } else if (el.getSkinType() == PageSectionType.PROLOG) {
                                    rightPreivewFileName = generateStopBookPreviewFileName(nProlog, PageDirection.RIGHT, el.getType());
                                } else if (el.getSkinType() == PageSectionType.EPILOG) {
                                    rightPreivewFileName = generateStopBookPreviewFileName(nEpilog, PageDirection.RIGHT, el.getType());
                                } else {
                                    rightPreivewFileName = generateStopBookPreviewFileName(nBody, PageDirection.RIGHT, el.getType());
                                }
                            } else {
                                rightPreivewFileName = generatePreviewFileName(index, PageDirection.RIGHT);
                            }

                            if (capturePage(el, rightPreivewFileName, PageDirection.RIGHT, getPreviewSize) < 0) {   // 스톱북 일경우와 일반 북의 경우 파일명을 결정
                                result = -6;
                                bitmapCache.removeItem(0);
                                break;
                            }

                            // Half captures are copied onto the saved page of the same index so
                            // the update stage can send them.
                            try {
                                savePages.get(index).setCaptureLeftPageVo(el.getCaptureLeftPageVo());
                                savePages.get(index).setCaptureRightPageVo(el.getCaptureRightPageVo());
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                result = -1;
                                bitmapCache.removeItem(0);
                                break;
                            }
                        }
                    }

                    bitmapCache.removeItem(0);

                    index++;

                }
            }

            return result;

        }

        @Override
        protected Integer doInBackground(Void... params) {
            return generatePreviews(params);
        }


        /**
         * Non-negative results start the image upload. Otherwise the mapped error message is shown
         * in a retry dialog whose button reruns preview capture from the start through
         * startPreview.
         */
        protected void onPreviewFinished(Integer result) {

            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result > -1) {
                onTaskFinished(TaskType.PREVIEW_FILE_CREATE, TaskResult.OK);
            } else {
                String message = ErrorMessages.getErrorMassage(result);

                OnClickListener onClickListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startPreview(activity);
                    }
                };
                AlertDialog.Builder dialog = AlertDialogs.retryDialog(this.activity, message, onClickListener);

                dialog.show();
            }


        }

        @Override
        protected void onPostExecute(Integer result) {
            onPreviewFinished(result);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }



    }

    /**
     * Third stage. Obtains a storage id, builds saveParams and uploadParams from the config, then
     * uploads each copied image with its thumbnail, checks the server's answer and stores the
     * returned URLs in uploadedFileUrls. Returns 0 or a negative code; -500 means the server
     * returned a nonzero result code.
     */
    public class UploadTask extends AsyncTask<Integer, Integer, Integer> {

        private ResponseXmlParser parser;
        private ServerResponse response;
        private ProgressDialog progressDialog;
        private AlertDialog.Builder dialogBuilder;

        private String errorMessage = "";
        /**
         * Records gathered from copiedFiles; each retry creates a new UploadTask, so this list
         * starts empty on every run.
         */
        ArrayList<ImageFile> list = new ArrayList<ImageFile>();


        public UploadTask() {
            parser = new ResponseXmlParser();
            Activity activity = getActivity();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("데이터 저장 중..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setButton("취소", new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                    progressDialog.dismiss();
                }
            });
            dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setNeutralButton("확인", new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        /**
         * True only for source or thumbnail, ignoring case; null gives false.
         */
        private boolean isValidFileType(String fileType) {
            if (fileType == null) {
                return false;
            }

            boolean isTargetTypeS = fileType.equalsIgnoreCase("source");
            boolean isTargetTypeT = fileType.equalsIgnoreCase("thumbnail");


            if (isTargetTypeS || isTargetTypeT) {
                return true;
            }

            return false;


        }


        /**
         * Worker-thread body of the upload. Fails early with -250 for no config, -211 for no
         * storage URL, -223 for no storage id and -209 for no image upload URL; network exhaustion
         * gives -4 and cancellation -2001.
         */
        protected Integer uploadImages(Integer... params) {

            // Cleared first so a run that fails before rebuilding it leaves no URL set from an
            // earlier run.
            uploadParams = null;

            AppConfig configXMLObj = getConfigXMLObj();
            BookEditor bookControl = getBookControl();


            if (configXMLObj == null) {
                return -250;
            }

            String userId = configXMLObj.getUser().getId();
            String userNum = configXMLObj.getUser().getNum();
            String userKey = configXMLObj.getUser().getKey();


            String getStorageUrl = configXMLObj.getStorage().getGetStorageId();
            String uploadCartImageUrl = configXMLObj.getStorage().getUploadCartImageUrl();
            String saveCartStartupUrl = configXMLObj.getStorage().getSaveCartStartupUrl();
            String saveCartUpdateUrl = configXMLObj.getStorage().getSaveCartUpdateUrl();
            String saveCartCompleteUrl = configXMLObj.getStorage().getSaveCartCompleteUrl();
            String saveCartOkUrl = configXMLObj.getStorage().getSaveCartOkUrl();
            String openCartFilesUrl = configXMLObj.getStorage().getOpenCartFilesUrl();

            // Custom save-ok URLs are optional; they stay null when the config has none, and
            // SaveCartOkTask skips null or empty ones.
            String saveCartCustom1 = null;
            String saveCartCustom2 = null;
            if(configXMLObj.getStorage().getSaveCartCustom1() != null)
            {
                saveCartCustom1 = configXMLObj.getStorage().getSaveCartCustom1();
            }

            if(configXMLObj.getStorage().getSaveCartCustom2() != null)
            {
                saveCartCustom2 = configXMLObj.getStorage().getSaveCartCustom2();
            }

            if (getStorageUrl == null) {
                return -211;
            }

            // New work fetches a storage id from the server only while storageId is null; the
            // field outlives retries, so a retried upload reuses it. Existing work takes the id
            // from the launcher URL scheme in the global config.
            if (bookControl.isNewWork()) {
                if (storageId == null) {
                    int count = 0;
                    String responseStr = null;



                    // Up to three tries. A URL containing .html is read as text in UTF-8, others
                    // through get; an IOException leaves the reply null and counts as a failed
                    // try. Example: three null replies bring count to 3 and return -4. A 300 ms
                    // pause follows each try.
                    while (responseStr == null) {
                        try {

                            int indexHtml = getStorageUrl.indexOf(".html");
                            if(indexHtml != -1)
                            {
                                responseStr = apiClient.read(getStorageUrl, "UTF-8");
                            }
                            else
                            {
                                responseStr = apiClient.get(getStorageUrl);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        count++;
                        if (responseStr == null && count > 2) {
                            return -4;
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // An unparseable storage reply gives -603.
                    ServerResponse res = parser.parse(responseStr);

                    if (res == null) {
                        return -603;
                    }
                    response = res;

                    storageId = response.getsId();
                }
            } else

            {
                GlobalConfig globalConfig = getGlobalConfig();
                if (globalConfig != null) {

                    storageId = globalConfig.getEditorLauncherUrlSchemeVO().getStorageId();

                }
            }
            // A null or empty id stops the upload with -223 before any file is sent.
            if (storageId == null) {
                return -223;
            }
            if(storageId.length() < 1)
            {
                return -223;
            }
            Log.d("dev", "upload storageId : " + storageId);

            // The site id is optional and stays null without a site entry.
            IdName site = configXMLObj.getSite();
            String siteId = null;
            if (site != null) {
                if (site.getId() != null) {
                    siteId = site.getId();
                }
            }

            // Both parameter objects are rebuilt on each run; saveParams carries user, site,
            // storage id and every cart URL and is read by all later stages.
            uploadParams = new CartUrls();
            saveParams = new CartConfig();
            uploadParams.setUploadCartImageUrl(uploadCartImageUrl);
            uploadParams.setOpenCartFiles(openCartFilesUrl);
            uploadParams.setSaveCartStartUpUrl(saveCartStartupUrl);
            uploadParams.setSaveCartUpdateUrl(saveCartUpdateUrl);
            uploadParams.setSaveCartCompleteUrl(saveCartCompleteUrl);
            uploadParams.setSaveCartOkUrl(saveCartOkUrl);


            saveParams.setSiteId(siteId);
            saveParams.setUserNum(userNum);
            saveParams.setUserId(userId);
            saveParams.setUserKey(userKey);
            saveParams.setSid(storageId);
            saveParams.setUploadCartImageUrl(uploadCartImageUrl);
            saveParams.setOpenCartFiles(openCartFilesUrl);
            saveParams.setSaveCartStartUpUrl(saveCartStartupUrl);
            saveParams.setSaveCartUpdateUrl(saveCartUpdateUrl);
            saveParams.setSaveCartCompleteUrl(saveCartCompleteUrl);
            saveParams.setSaveCartOkUrl(saveCartOkUrl);

            saveParams.setSaveCartCustom1(saveCartCustom1);
            saveParams.setSaveCartCustom2(saveCartCustom2);




            // Every recorded copy is queued for upload; copyFileCount keeps how many there are.
            if (copiedFiles.size() > 0) {
                for (String el : copiedFiles.keySet()) {
                    if (el != null) {
                        ImageFile imageFile = copiedFiles.get(el);
                        list.add(imageFile);

                    }
                }
            }

            copyFileCount = list.size();

            ArrayList<ImageItem> uploadFiles = new ArrayList<ImageItem>();

            if (list.size() > 0) {
                // Records missing a copy or thumbnail name are skipped. Each item carries the user
                // fields, the copy and thumbnail files from the temp folders, and MD5 of both,
                // kept for comparing with the server's hashes.
                for (ImageFile el : list) {

                    if (el != null) {

                        if (el.getCopyFileName() == null) {
                            continue;
                        }

                        if (el.getThumbNailName() == null) {
                            continue;
                        }

                        ImageItem file2 = new ImageItem();
                        file2.setUserNum(userNum);
                        file2.setSiteId(siteId);
                        file2.setSid(storageId);
                        file2.setUserKey(userKey);
                        file2.setUserId(userId);


                        File file = new File(storageManager.getAbsolute_dir_temp(), el.getCopyFileName());
                        File thumbFile = new File(storageManager.getAbsolute_dir_temp_thumb(), el.getThumbNailName());

                        file2.setSource(file);
                        file2.setThumbnail(thumbFile);


                        String sourceHash = Md5Util.buildMD5(file);
                        String thumbnailHash = Md5Util.buildMD5(thumbFile);
                        file2.setSourceHash(sourceHash);
                        file2.setThumbailHash(thumbnailHash);
                        uploadFiles.add(file2);
                    }
                }
            }


            if (uploadCartImageUrl == null) {

                return -209;
            }



            progressDialog.setMax(uploadFiles.size());

            int index = 0;
            // Items whose copy file name is already a key in uploadedFileUrls count as done
            // without uploading, so a retry after a partial failure resumes where it stopped.
            // Cancellation is checked before each item.
            for (ImageItem uploadImgItem : uploadFiles) {
                String sourceName = uploadImgItem.getSource().getName();



                if(isCancelled())
                {
                    return -2001;
                }

                if (uploadedFileUrls.containsKey(sourceName)) {
                    index++;
                    publishProgress(index);
                } else {

                    if(isCancelled())
                    {
                        return -2001;
                    }

                    String responseStr = null;

                    int count = 0;
                    // Up to three tries; a null reply after the third returns -4. A non-null reply
                    // ends the loop, though the 300 ms pause still runs once after it.
                    while (responseStr == null) {

                        responseStr = apiClient.uploadCartImage(uploadCartImageUrl, uploadImgItem);

                        count++;
                        if (responseStr == null && count > 2) {

                            return -4;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }


                    // An unparseable reply gives -212 and a nonzero result code -500; both put the
                    // raw reply into errorMessage.
                    ServerResponse res = parser.parse(responseStr);

                    response = res;

                    if (res == null) {
                        errorMessage = "\n" + responseStr;
                        return -212; // 서버 통신 예외.
                    } else {
                        if (res.getResCode() != 0) {
                            errorMessage = "\n" + responseStr;
                            return -500;
                        }

                    }


                    // The answer must list at least two files; with fewer the item is left
                    // unrecorded and the loop moves on, leaving the final check below to look for
                    // it.
                    ArrayList<FileInfo> fileList = res.getFiles();

                    if (fileList.size() > 1) {


                        // Only the first two entries are read. Both must be source or thumbnail
                        // and must differ, else -231; they are swapped when needed so fileInfo1 is
                        // the source. Example: [thumbnail, source] is reordered to source first,
                        // while [source, source] gives -231.
                        FileInfo fileInfo1 = fileList.get(0);
                        FileInfo fileInfo2 = fileList.get(1);

                        String fileType1 = fileInfo1.getFileType();
                        String fileType2 = fileInfo2.getFileType();
                        boolean boo1 = isValidFileType(fileType1);
                        boolean boo2 = isValidFileType(fileType2);
                        if(boo1 && boo2)
                        {
                            if(fileType1.equalsIgnoreCase(fileType2))
                            {
                                // 에러.
                                return -231;
                            }
                            else
                            {
                                if (!fileType1.equalsIgnoreCase("source")) {
                                    FileInfo temp = fileInfo1;
                                    fileInfo1 = fileInfo2;
                                    fileInfo2 = temp;
                                }

                            }

                        }
                        else
                        {
                            return -231;
                        }




                        String sourceHashReceived = fileInfo1.getHash();
                        String thumbHashReceived = fileInfo2.getHash();


                        // 검증 ( 해시가 없으면 대용량 파일인지와 파일 크기로 확인 )
                        for (int i = 0; i < 2; i++) {
                            String localHash = null;
                            File tmpFile = null;
                            long receivedFileBytes = 0;
                            String hashReceived = null;

                            // Pass 0 checks the source file, pass 1 the thumbnail.
                            if (i == 0) { // source
                                localHash = uploadImgItem.getSourceHash();
                                tmpFile = uploadImgItem.getSource();
                                receivedFileBytes = fileInfo1.getFileSize();
                                hashReceived = sourceHashReceived;
                            } else { // thumnail
                                localHash = uploadImgItem.getThumbailHash();
                                tmpFile = uploadImgItem.getThumbnail();
                                receivedFileBytes = fileInfo2.getFileSize();
                                hashReceived = thumbHashReceived;
                            }
                            String failFileName = tmpFile.getName();


                            // Without a server hash, only files of 9 MB or more are accepted, and
                            // only when the reported size equals the local length (-201
                            // otherwise); a smaller file without a hash gives -230. With a hash,
                            // it must equal the local MD5 ignoring case, else -203.
                            if (hashReceived == null || hashReceived.length() < 1) {

                                if (!isLargeFile(tmpFile)) {
                                    errorMessage = "파일이름 : " + failFileName;
                                    return -230;
                                } else {
                                    boolean checkFileSizeMatch = checkFileSizeMatch(tmpFile, receivedFileBytes);
                                    if (!checkFileSizeMatch) {
                                        errorMessage = " 파일이름:" + failFileName;
                                        return -201;
                                    }

                                }
                            } else {
                                if (!hashReceived.equalsIgnoreCase(localHash)) {
                                    errorMessage = " 파일이름:" + failFileName;
                                    // no match
                                    return -203;
                                }
                            }

                        }

                        // Stored as {source URL, thumbnail URL} under the copy's file name;
                        // SaveCartUpdateTask reads index 0 as src and index 1 as preview.
                        String _valUrl = fileInfo1.getFileUrl();
                        String _valThumnail = fileInfo2.getFileUrl();


                        String[] value = {_valUrl, _valThumnail};
                        uploadedFileUrls.put(sourceName, value);
                        index++;
                        publishProgress(index);
                    }
                }
            }




            if(isCancelled())
            {
                return -2001;
            }

            // 모든 이미지 리스트 업로드 okay.
            for (ImageFile imgFile : list) {
                // Every copied image must appear in uploadedFileUrls, under its original file name
                // or under its copy's file name; otherwise -218 with the expected path in
                // errorMessage.
                String fName = imgFile.getFileName();


                if (!uploadedFileUrls.containsKey(fName)) {
                    String path1 = new File(storageManager.getAbsolute_dir_temp(), imgFile.getCopyFileName()).getName();
                    if (!uploadedFileUrls.containsKey(path1)) {
                        String fileName = storageManager.getAbsolute_dir_temp() + imgFile.getCopyFileName();
                        String errorFormat = "파일경로 : ";
                        errorMessage = errorFormat + fileName;
                        return -218;
                    }
                }
            }

            return 0;
        }

        /**
         * Threshold 9 × 1024 × 1024 = 9,437,184 bytes. A null, missing or non-regular file is not
         * large. Example: a 10,000,000-byte file is large, so a missing server hash is accepted if
         * the sizes match.
         */
        boolean isLargeFile(File file) {

            if (file == null) {
                return false;
            }

            if (file.exists() && file.isFile() == true) {
                long size = file.length();
                long limitSize = (9 * 1024) * 1024;
                Log.i("dev", "limit size : " + limitSize);
                if (size >= limitSize) {
                    return true;
                }

            }

            return false;
        }

        /**
         * Exact byte comparison of the local length with the size the server reported; false for a
         * null, missing or non-regular file. Both sizes are logged.
         */
        public boolean checkFileSizeMatch(File localFile, long uploadfilesize) {

            boolean match = false;
            if (localFile != null && localFile.exists() && localFile.isFile() == true) {
                String fileName = localFile.getAbsolutePath();
                long localFileSize = localFile.length();

                if (localFileSize == uploadfilesize) {
                    match = true;
                }
                Log.d("dev", "fileName : " + fileName + " / " + "match : " + match + " / " + "localFileSize : " + localFileSize + " / " + "uploadfilesize : " + uploadfilesize);

            }


            return match;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return uploadImages(params);
        }


        /**
         * 0 starts cart startup. A negative code shows a retry dialog that reruns the upload: -500
         * shows the server response, others the mapped message plus errorMessage. No dialog is
         * shown when the activity is gone.
         */
        protected void onUploadFinished(Integer result) {

            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result == 0) {
                onTaskFinished(TaskType.UPLOAD_CART_IMAGE, TaskResult.OK);
            } else if (result < 0) {

                OnClickListener onClickListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startUploadCartImage();
                    }
                };

                Activity activity = getActivity();
                AlertDialog.Builder dialog = null;
                if (result == (-500)) {
                    if (activity != null) {
                        dialog = AlertDialogs.resErrorDialog(activity, response, onClickListener);
                    }
                } else {
                    if (activity != null) {
                        String errMsgAdded = ErrorMessages.getErrorMassage(result.intValue(), errorMessage);
                        dialog = AlertDialogs.taskRetryDialog_addCancelBtn(activity, errMsgAdded, onClickListener);
                    }
                }

                if (dialog != null) {
                    dialog.show();
                }
            }
        }

        protected void onUploadProgress(Integer... value) {
            super.onProgressUpdate(value);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(value[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUploadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            onUploadProgress(value);
        }


    }

    /**
     * Fourth stage: posts saveParams to the startup URL and accepts only a zero result code.
     */
    public class SaveCartStartupTask extends AsyncTask<Void, Void, Integer> {

        private ResponseXmlParser parser;
        private ServerResponse response;
        private ProgressDialog progressDialog;
        private AlertDialog.Builder dialogBuilder;

        private String errorMessage = "";

        public SaveCartStartupTask() {
            parser = new ResponseXmlParser();
            Activity activity = getActivity();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setNeutralButton("확인", new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        /**
         * Up to three tries: an IOException waits 300 ms and retries, and the first call that
         * returns ends the loop. Example: three IOExceptions bring count to 3 and return -4. A
         * null reply also gives -4, an unparseable one -214 and a nonzero code -500, both with the
         * raw reply in errorMessage.
         */
        protected Integer requestStartup(Void... params) {
            String responseStr = null;
            int count = 0;

            while (count < 3) {
                try {
                    responseStr = apiClient.saveCartStartup(saveParams.getSaveCartStartUpUrl(), saveParams);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                count++;
                if (count > 2) {
                    return -4;
                }
            }

            if (responseStr == null) {
                return -4;
            }

            ServerResponse res = parser.parse(responseStr);

            response = res;
            if (res == null) {
                errorMessage = "\n" + responseStr;
                return -214; // 서버 통신 예외.
            }
            if (res.getResCode() == 0) {
                return 0;
            } else {
                errorMessage = "\n" + responseStr;
                return -500;
            }

        }

        @Override
        protected Integer doInBackground(Void... params) {
            return requestStartup(params);
        }

        /**
         * Success starts the cart update; failure shows a retry dialog that reruns startup, with
         * the server response for -500 and the mapped message otherwise.
         */
        protected void onStartupFinished(Integer result) {
            super.onPostExecute(result);
            Log.d("dev", "[end saveCartStartUP Capture task.]");
            progressDialog.dismiss();
            if (result > -1) {
                onTaskFinished(TaskType.SAVE_CART_STARTUP, TaskResult.OK);
            } else {
                OnClickListener onClickListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startSaveCartStartup();
                    }
                };
                Activity activity = getActivity();
                AlertDialog.Builder dialog = null;
                if (result.intValue()== -500) {
                    ErrorMessages.getErrorMassage(result.intValue(), this.errorMessage);
                    dialog = AlertDialogs.resErrorDialog(activity, response, onClickListener);
                } else {
                    dialog = AlertDialogs.taskRetryDialog_addCancelBtn(activity,
                            ErrorMessages.getErrorMassage(result.intValue(), this.errorMessage), onClickListener);
                }
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onStartupFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = getActivity();
            // The message is read from the activity's strings here, on the UI thread, right before
            // the dialog is shown.
            progressDialog.setMessage(activity.getString(Strings.saveing));
            progressDialog.show();
        }

    }

    /**
     * Fifth stage: writes uploaded URLs into the saved page documents, exports them as
     * belrarel.xml and posts the XML with every capture file. Success needs the server's exml hash
     * to equal the local XML hash.
     */
    public class SaveCartUpdateTask extends AsyncTask<Void, Void, Integer> {

        private ResponseXmlParser parser;
        private ServerResponse response;
        private ProgressDialog progressDialog;
        private AlertDialog.Builder dialogBuilder;

        private String errorMessage = "";

        public SaveCartUpdateTask() {
            parser = new ResponseXmlParser();
            Activity activity = getActivity();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setNeutralButton("확인", new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        protected Integer buildAndSaveCartUpdate(Void... params) {

            // One document per saved page, in page order; the URL rewrite and the export below
            // both use this list.
            ArrayList<BookDocument> editStructures = new ArrayList<BookDocument>();

            for (PageModel el : savePages) {
                BookDocument editData = el.getEditStructure();
                editStructures.add(editData);
            }


            // 업로드된 이미지의 URL 을 XML 용 이미지 정보에 세팅하는 부분.
            for (BookDocument editData : editStructures) {
                // Walks every page tag, not only tag 0. Image frames give their inner image and
                // bare image elements are used directly. Only images of type user or picture whose
                // file name is a key in uploadedFileUrls get src and preview set to the trimmed
                // URLs.
                ArrayList<PageTag> pageTags = editData.getBook().getPageTags();

                if (pageTags.size() > 0) {
                    for (PageTag pageTag : pageTags) {
                        if (pageTag != null) {
                            ArrayList<SvgElement> svgElements = pageTag.getDrawTags();
                            if (svgElements != null && svgElements.size() > 0) {
                                for (SvgElement element : svgElements) {
                                    if (element != null) {
                                        String tagName = element.getTagName();
                                        ImageElement2 image = null;
                                        if (tagName.equalsIgnoreCase("imageFrame")) {
                                            image = ((ImageFrame) element).getImage();
                                        } else if (tagName.equalsIgnoreCase("image")) {
                                            image = (ImageElement2) element;
                                        }

                                        if (image != null) {

                                            if (image.getType() != null && (image.getType().equalsIgnoreCase("user") || image.getType().equalsIgnoreCase("picture"))) {
                                                String fileName = image.getFileName();

                                                boolean containsFileName = false;
                                                if (fileName != null) {
                                                    containsFileName = uploadedFileUrls.containsKey(fileName);
                                                }
                                                if (containsFileName) {
                                                    String[] value = uploadedFileUrls.get(fileName);
                                                    String src = value[0];
                                                    String thumbnailSrc = value[1];

                                                    // Preview is set only when the source URL is
                                                    // present.
                                                    if (src != null) {
                                                        image.setSrc(src.trim());
                                                        image.setPreview(thumbnailSrc.trim());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

            Activity activity = getActivity();
            BookEditor bookControl = getBookControl();

            BelrarelXmlExporter xml = new BelrarelXmlExporter(activity);


            // Builds one document from the per-page list; null gives -240.
            BookDocument belrarelObj = xml.createBelraRelObj(editStructures);
            if (belrarelObj == null) {
                return -240; // XML 오브젝트 생성 Error
            }

            belrarelObj.setThemeSetId(bookControl.getThemeSetId());
            // The export works on a copy made with ObjectCopier.deepCopy; null gives -243.
            BookDocument xmlData = (BookDocument) ObjectCopier.deepCopy(belrarelObj);
            if (xmlData == null) {
                return -243; // XML 오브젝트 복제 error
            }


            // Collects every capture file that exists on disk, spread first then left and right
            // half, page by page; missing ones are left out without an error.
            ArrayList<File> previewFiles = new ArrayList<File>();
            for (PageModel imgObj : savePages) {

                app.model3.FileInfo[] fileInfos = {imgObj.getCaptureVo(), imgObj.getCaptureLeftPageVo(), imgObj.getCaptureRightPageVo()};
                for (app.model3.FileInfo elVo : fileInfos) {
                    if (elVo != null) {
                        String fileName = elVo.getFileName();
                        String dir = elVo.getDir();
                        if (fileName != null && dir != null) {
                            File file = new File(dir, fileName);
                            if (file.exists()) {
                                previewFiles.add(file);
                            }
                        }
                    }
                }

            }


            GlobalConfig globalConfig = getGlobalConfig();


            // toXML also receives the package name, the config URL and the object-control switch;
            // null XML gives -241.
            String xmlContent = xml.toXML(xmlData, activity.getPackageName(), globalConfig.getConfigXMLUrl(), bookControl.isEnableObejctControl());
            if (xmlContent == null) {
                return -241;
            }
            String xmlHash = null;
            File xmlFile = null;
            try {
                // Written to the temp dir as "belrarel.xml" and hashed. If the file is absent, the
                // hash stays null and the hash check below returns -203.
                tempFileWriter.write(xmlContent.getBytes("UTF-8"), storageManager.getAbsolute_dir_temp(), "belrarel.xml");
                // The XML file is kept for the request below even when no hash could be made.
                xmlFile = new File(storageManager.getAbsolute_dir_temp(), "belrarel.xml");
                if (xmlFile.exists()) {
                    xmlHash = Md5Util.buildMD5(xmlFile);
                }

            } catch (IOException e2) {
                e2.printStackTrace();
                return -2;
            }

            ArrayList<BookDocument> xmlTotList = new ArrayList<BookDocument>();
            xmlTotList.add(xmlData);

            // Counts of user images and image frames in the exported document are stored on the
            // manager; SaveCartOkTask reports them as progress and decides completeness from them.
            maskCount = BookTagUtils.getUserImageCount(xmlTotList);
            imageFrameCount = BookTagUtils.getImageFrameCount(xmlTotList);

            Log.d("dev", "maskCount : " + maskCount);


            String responseStr = null;
            // The server kind from the config changes how saveCartUpdate builds the request.
            boolean phpServer = SkinLookup.isPHPServer(globalConfig.getConfigXMLObj());
            int count = 0;
            // Same retry pattern as startup: three tries, 300 ms apart, -4 when all fail or the
            // reply is null.
            while (count < 3) {
                try {
                    responseStr = apiClient.saveCartUpdate(saveParams, xmlFile, previewFiles, "belrarel.xml", phpServer);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                count++;
                if (count > 2) {
                    return -4;
                }
            }

            if (responseStr == null) {
                return -4;
            }

            ServerResponse res = null;
            try {
                // A RuntimeException while parsing is treated like an unparseable reply and gives
                // -213 with the raw reply in errorMessage.
                res = parser.parse(responseStr);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            if (res == null) {
                errorMessage = "\n" + responseStr;
                return -213; // 서버 통신 예외.
            }
            response = res;

            if (res.getResCode() != 0) {
                return -500;
            }
            if (res.getFiles() == null) {
                return -500;
            }
            // Only the first exml entry decides: equal hash gives 0, a different hash -203, a
            // missing hash -230. No exml entry at all gives -101, and a null file list -500.
            for (FileInfo el : res.getFiles()) {
                if (el != null) {
                    if (el.getFileType() != null) {
                        if (el.getFileType().equalsIgnoreCase("exml")) {
                            String hash = el.getHash();
                            if (hash != null) {
                                if (hash.equalsIgnoreCase(xmlHash)) {
                                    return 0;
                                } else {
                                    return -203;
                                }
                            } else {
                                return -230;
                            }
                        }
                    }
                }
            }
            return -101;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return buildAndSaveCartUpdate(params);
        }

        /**
         * Success starts cart completion; failure shows a retry dialog that rebuilds and resends
         * the whole update.
         */
        protected void onUpdateFinished(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result > -1) {
                onTaskFinished(TaskType.SAVE_CART_UPDATE, TaskResult.OK);
            } else {
                String message = ErrorMessages.getErrorMassage(result.intValue());
                OnClickListener onClickListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startSaveCartUpdate();
                    }
                };
                Activity activity = getActivity();
                AlertDialog.Builder dialog = null;
                if (result.intValue() == (-500)) {
                    dialog = AlertDialogs.resErrorDialog(activity, response, onClickListener);
                } else {
                    dialog = AlertDialogs.taskRetryDialog_addCancelBtn(activity, message, onClickListener);
                }
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUpdateFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = getActivity();
            progressDialog.setMessage(activity.getString(Strings.saveing));
            progressDialog.show();
        }

    }

    /**
     * Sixth stage: sends the storage id and user fields to the complete URL.
     */
    public class SaveCartCompleteTask extends AsyncTask<Void, Void, Integer> {

        private ResponseXmlParser parser;
        private ServerResponse response;
        private ProgressDialog progressDialog;
        private AlertDialog.Builder dialogBuilder;

        private String errorMessage = "";

        public SaveCartCompleteTask() {
            parser = new ResponseXmlParser();
            Activity activity = getActivity();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setNeutralButton("확인", new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        /**
         * count <= 2 gives the same three tries as the other stages. Exhaustion or a null reply
         * gives -4, an unparseable reply -215, a nonzero result code -500.
         */
        protected Integer requestComplete(Void... params) {
            String responseStr = null;
            int count = 0;
            while (count <= 2) {
                try {
                    responseStr = apiClient.saveCartComplete(saveParams.getSaveCartCompleteUrl(), saveParams.getSid(),
                            saveParams.getUserKey(), saveParams.getUserId(), saveParams.getUserNum(), saveParams.getSiteId());
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                count++;
                if (count > 2) {
                    return -4;
                }
            }

            if (responseStr == null) {

                return -4;
            }

            ServerResponse res = parser.parse(responseStr);

            response = res;
            if (res == null) {
                errorMessage = "\n" + responseStr;
                return -215; // 서버 통신 예외.
            }
            if (res.getResCode() == 0) {
                return 0;
            } else {
                return -500;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return requestComplete(params);
        }

        /**
         * Success starts the save-ok stage; failure shows a retry dialog that reruns completion.
         */
        protected void onCompleteFinished(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result > -1) {
                onTaskFinished(TaskType.SAVE_CART_COMPLETE_TASK, TaskResult.OK);
            } else {
                OnClickListener onClickListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startSaveCartComplete();
                    }
                };
                Activity activity = getActivity();
                AlertDialog.Builder dialog = null;
                if (result.intValue() == (-500)) {
                    dialog = AlertDialogs.resErrorDialog(activity, response, onClickListener);
                } else {
                    dialog = AlertDialogs.taskRetryDialog_addCancelBtn(activity,
                            ErrorMessages.getErrorMassage(result.intValue(), this.errorMessage), onClickListener);
                }
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCompleteFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = getActivity();
            // Sets only the title; unlike the other stages, this method does not call show.
            progressDialog.setTitle(activity.getString(Strings.saveing));
        }
    }

    /**
     * Last stage: builds PrintOrderParams from config, editor type, page counts and image counts,
     * optionally asks for a price, posts to any custom save-ok URLs and then to the main one.
     */
    public class SaveCartOkTask extends AsyncTask<Void, Void, Integer> {

        private ResponseXmlParser parser;
        private ServerResponse response;

        private String errorMessage = "";

        /**
         * Holds the last result after onSaveOkFinished runs; -1 until then.
         */
        private int result = -1;

        private ProgressDialog progressDialog;


        public SaveCartOkTask() {
            parser = new ResponseXmlParser();
            Activity activity = getActivity();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);

        }

        /**
         * Worker-thread body of the final stage. Fails early with -204 for no editor number, -251
         * for no product and -227 for a book editor without skin set id.
         */
        protected Integer requestSaveOk(Void... params) {
            GlobalConfig globalConfig = getGlobalConfig();
            AppConfig configXMLObj = getConfigXMLObj();

            int errCode = -4;

            String editorNum = globalConfig.getEditorNum();
            if (editorNum == null) {
                return -204;
            }
            String sessionparam = null;
            int errCode_mask_count = 0;
            int errCode_image_count = 0;
            UserAccount user = configXMLObj.getUser();
            if (user != null) {
                sessionparam = user.getSessionparam();
            }

            String pid = null;

            Book product = configXMLObj.getProduct();
            if (product == null) {
                return -251;  // 상품 정보 없음
            }
            pid = product.getId();

            errCode_mask_count = maskCount;
            errCode_image_count = imageFrameCount;


            product.getPage().getPer();
            product.getPage().getMax();
            // Base page count of the product; it sets the added-page count and is sent with the
            // price request.
            int base = product.getPage().getBase();
            product.getPage().getMin();


            String maskCount = String.valueOf(errCode_mask_count);
            String imageCount = String.valueOf(errCode_image_count);
            String complete = "";  // 완료 플래그


            // Marked incomplete while fewer user images are filled than there are frames. Example:
            // 8 of 10 gives complete 0 and progress 8/10; 10 of 10 gives complete 1.
            if (errCode_mask_count < errCode_image_count) {
                complete = "0";
            }
            else
            {
                complete = "1";
            }

            String progress = maskCount + "/" + imageCount;

            PrintOrderParams param = new PrintOrderParams();


            // Book editors need the skin set id taken from the editor in init; without it the task
            // returns -227.
            if (editorNum.equalsIgnoreCase(EditorTypes.BOOK_EDITOR) || editorNum.equalsIgnoreCase(EditorTypes.VAR_BOOK_EDITOR_1)) {
                if (skinSetId == null) {
                    errCode = -227;
                    return errCode;
                } else {
                    param.setSkinSetId(skinSetId);
                }
            }

            // mode2 is update for existing work and open for new work; existing work also sets
            // openwork to open.
            String mode2 = null;
            if (!globalConfig.isNewwork()) {
                mode2 = "update";
            } else {
                mode2 = "open";
            }
            if (!globalConfig.isNewwork()) {
                param.setOpenwork("open");
            }
            // Storage id is sent twice, as sid and as rsid.
            param.setSid(saveParams.getSid());
            param.setRsid(saveParams.getSid());
            param.setEditor(editorNum);
            if (sessionparam != null) {
                param.setSessionParam(sessionparam);
            }

            param.setMode2(mode2);
            param.setMode("mobile");
            param.setUserKey(saveParams.getUserKey());
            param.setUserId(saveParams.getUserId());
            param.setUserNum(saveParams.getUserNum());
            param.setSiteId(saveParams.getSiteId());
            param.setSite_id(saveParams.getSiteId());
            param.setUser_id(saveParams.getUserId());

            if (pid != null) {
                param.setPid(pid);
            }
            // 채워진 이미지 수가 이미지 프레임 수보다 적으면 20, 아니면 30
            String completeDigit = "";
            if (complete.equals("0")) {
                completeDigit = "20";
            } else {
                completeDigit = "30";

            }
            param.setComplete(completeDigit);
            // mask_count is sent only for the listed editor types; progress is sent for every
            // editor.
            if (editorNum.equalsIgnoreCase(EditorTypes.BOOK_EDITOR) || editorNum.equalsIgnoreCase(EditorTypes.VAR_BOOK_EDITOR_1) ||
                    editorNum.equalsIgnoreCase(EditorTypes.MULTI_FANCY_EDITOR) || editorNum.equalsIgnoreCase(EditorTypes.ID_PHOTO_EDITOR) || editorNum.equalsIgnoreCase(EditorTypes.SMART_PHOTOBOOK_EDITOR)) {
                param.setMask_count(progress);
            }
            param.setProgress(progress);

            BookEditor bookControl = getBookControl();
            int pageTotalCount = bookControl.getPageTotalCount();

            // Pages added beyond the base, floored at 0. Example: total 24 with base 20 gives 4;
            // total 18 gives 0.
            int pageAdded = pageTotalCount - base;
            if (pageAdded < 0) {
                pageAdded = 0;
            }
            param.setPage_added_count(String.valueOf(pageAdded));
            param.setPage_total_count(String.valueOf(pageTotalCount));
            param.setPages(String.valueOf(pageTotalCount));
            // The base page count is sent as pure count only for VAR_BOOK_EDITOR_1.
            if (editorNum.equalsIgnoreCase(EditorTypes.VAR_BOOK_EDITOR_1)) {
                param.setPage_pure_count(String.valueOf(base));
            }
            param.setCount(globalConfig.getEditorLauncherUrlSchemeVO().getCounter());
            // For these two editors the order info string and the first non-null addpage option
            // value are attached when present.
            if (editorNum.equalsIgnoreCase(EditorTypes.MULTI_FANCY_EDITOR) || editorNum.equalsIgnoreCase(EditorTypes.ID_PHOTO_EDITOR)) {
                String orderInfo = bookControl.getResultOrderInfoString();
                String addPage = null;
                TemplateConfig options = configXMLObj.getOptions();
                if (options != null) {
                    for (ExtensionMapping el : options.getOptionList()) {
                        if (el != null) {
                            String id = el.getId();
                            if (id != null) {
                                if (id.equalsIgnoreCase("addpage")) {
                                    addPage = el.getValue();
                                    if (addPage != null) {
                                        break;
                                    }

                                }
                            }
                        }
                    }
                }

                if (orderInfo != null) {
                    param.setOrderInfo(orderInfo);
                }
                if (addPage != null) {
                    param.setAddpage(addPage);
                }

            }
            int totalCount = bookControl.getTotalCount();
            param.setTotalcount(String.valueOf(totalCount));

            // A price is requested only when the options hold a get_price entry; its URL is read
            // from the record's getCdate.
            HashMap<String, DownloadRecord> urls = configXMLObj.getOptions() != null ? configXMLObj.getOptions().getUrls() : null;
            if (urls != null && urls.containsKey("get_price")) {
                DownloadRecord record = urls.get("get_price");
                // 가격 조회는 한 번만 시도하고, 실패하면 가격 없이 진행
                try {
                    String priceUrl = record.getCdate();
                    if (priceUrl != null) {
                        String userKey = param.getUserKey();
                        String userId = param.getUserId();
                        String userNum = param.getUserNum();
                        String siteId = param.getSiteId();
                        String responseStr = null;
                        try {
                            // Single call: an IOException waits 300 ms and an
                            // IllegalArgumentException does not, but either leaves the reply null.
                            // Any other exception in this block is swallowed by the outer catch
                            // and the order goes out without a price.
                            responseStr = apiClient.getPrice(priceUrl, userKey, userId, userNum, siteId, pid, base, pageAdded);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } catch (IllegalArgumentException e1) {
                            e1.printStackTrace();
                        }

                        ServerResponse res = parser.parse(responseStr);
                        // Price and price code are set only on a parsed reply with result code 0.
                        if ((res != null) && (res.getResCode() == 0)) {
                            String price = res.getPrice();
                            String priceCode = res.getPriceCode();
                            param.setPrice(price);
                            param.setPricecode(priceCode);
                        }

                    }
                } catch (Exception e) {
                }
            }

            // Non-empty custom URLs are posted first, custom 1 before custom 2, with the same
            // params. Only a null reply stops the task (-4); the content of these replies is not
            // checked.
            ArrayList<String> saveCartCustomTargets = new ArrayList<String>();

            String _saveCartCustom1 = saveParams.getSaveCartCustom1();
            String _saveCartCustom2 = saveParams.getSaveCartCustom2();


            if (_saveCartCustom1 != null && _saveCartCustom1.length() > 0) {
               saveCartCustomTargets.add(_saveCartCustom1);
            }
            if (_saveCartCustom2 != null && _saveCartCustom2.length() > 0) {
               saveCartCustomTargets.add(_saveCartCustom2);
            }

            if(saveCartCustomTargets != null && saveCartCustomTargets.size()> 0)
            {
                for(String s : saveCartCustomTargets)
                {
                    if(s!= null)
                    {
                        String customResponseStr = saveCarkOk(s, param);
                        if(customResponseStr == null)
                        {
                            return -4;
                        }
                    }
                }
            }

            // The main save-ok reply decides the result: -4 for none, -216 for unparseable, -500
            // for a nonzero code, else 0.
            String saveCartOkUrl = saveParams.getSaveCartOkUrl();
            String responseStr = saveCarkOk(saveCartOkUrl, param);
            if (responseStr == null) {
                return -4;
            }

            ServerResponse res = null;
            res = parser.parse(responseStr);

            response = res;
            if (res == null) {
                errorMessage = "\n" + responseStr;
                return -216; // 서버 통신 예외.
            }

            if (res.getResCode() == 0) {
                return 0;
            } else {
                return -500;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return requestSaveOk(params);
        }

        /**
         * Success reports SAVE_CART_OK_TASK, which makes onTaskFinished call the completion
         * callback; failure shows a retry dialog that rebuilds and resends the whole order.
         */
        protected void onSaveOkFinished(Integer result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            this.result = result.intValue();

            if (result > -1) {
                onTaskFinished(TaskType.SAVE_CART_OK_TASK, TaskResult.OK);
            } else {
                OnClickListener onClickListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startSaveCartOk();
                    }
                };
                Activity activity = getActivity();
                AlertDialog.Builder dialog = null;

                if (result.intValue() == (-500)) {
                    dialog = AlertDialogs.resErrorDialog(activity, response, onClickListener);
                } else {
                    dialog = AlertDialogs.taskRetryDialog_addCancelBtn(activity,
                            ErrorMessages.getErrorMassage(result.intValue(), this.errorMessage), onClickListener);
                }
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onSaveOkFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            Activity activity = getActivity();
            progressDialog.setMessage(activity.getString(Strings.saveing));
            if (!progressDialog.isShowing())
                progressDialog.show();
        }


        /**
         * Up to three calls; an IOException waits 300 ms, while a null reply without an exception
         * retries at once. Returns the first non-null reply, or null after the third failure.
         * Example: two IOExceptions then a reply return that reply on the third call.
         */
        public String saveCarkOk(String saveCartOkUrl, PrintOrderParams param) {
            String responseStr = null;
            int limitTryCount = 2;
            int tryCount = 0;

            while (tryCount <= limitTryCount) {
                try {
                    responseStr = apiClient.saveCartOk(saveCartOkUrl, param);
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                if (responseStr != null) {
                    break;
                }
                tryCount++;
                if (tryCount > limitTryCount) {
                    return null;
                }
            }

            return responseStr;

        }

    }





    /**
     * The editor's page list taken in init; preview capture writes capture info onto these pages.
     */
    private ArrayList<PageModel> bookPages;
    /**
     * Copies of bookPages made by copyPagesForSave; the copy, preview and update stages write into
     * these, and generatePreviews needs both lists to be the same length.
     */
    private ArrayList<PageModel> savePages = new ArrayList<PageModel>();
    private ImageSelector selectedImageManager;
    /**
     * Weak references; each getter below returns null once its referent is gone or before it is
     * set.
     */
    private WeakReference activityRef;
    private WeakReference bookControlRef;

    private WeakReference thumbnailManagerRef;

    private WeakReference configXmlRef;

    private WeakReference globalConfigRef;

    /**
     * Writes belrarel.xml into the temp folder during the update stage.
     */
    private FileDownloader tempFileWriter;


    /**
     * Called with null when the last stage finishes.
     */
    private CompletionCallback taskCallback;
    /**
     * Source absolute path to copy record. Filled by ImageCopyTask, kept across retries and read
     * by checkCopied and UploadTask.
     */
    private HashMap<String, ImageFile> copiedFiles = new HashMap<String, ImageFile>();

    /**
     * Current instance of each stage; starting a stage cancels and replaces its previous instance.
     */
    private ImageCopyTask copyTask;
    private UploadTask uploadTask;
    private SaveCartStartupTask saveStartupTask;
    private SaveCartUpdateTask saveUpdateTask;
    private SaveCartCompleteTask saveCompleteTask;
    private SaveCartOkTask saveOkTask;
    private PreviewTask previewTask;

    private ResourceStorage storageManager;
    /**
     * Stage most recently started; written by each start method.
     */
    private TaskType taskType = TaskType.UPLOAD_FILE_COPY;

    private int copyFileCount;
    /**
     * Set by SaveCartUpdateTask from the exported document and read by SaveCartOkTask.
     */
    int maskCount;
    int imageFrameCount;
    /**
     * Kept across stages and retries; for new work it is fetched from the server only while still
     * null.
     */
    private String storageId;
    private CartUrls uploadParams;
    private CartConfig saveParams;


    /**
     * One-shot switch that makes the next copy run empty the temp folders; the copy task resets
     * it.
     */
    private boolean clearTempOnCopy = false;
    /**
     * Skin set id from the editor, required by book editors in the final stage.
     */
    private String skinSetId = null;

    private ApiClient apiClient = new ApiClient();

    private HashMap<String, String[]> uploadedFileUrls = new HashMap<String, String[]>();  // 업로드된 파일명 -> { 원본 URL, 썸네일 URL }
    /**
     * Bitmap cache whose slot 0 holds the page being captured; created in init.
     */
    private BitmapLoader bitmapCache;


    /**
     * Takes the editor and its thumbnail maker; the activity, pages and configs come from init, so
     * getActivity returns null until init runs.
     */
    public EditTaskManager(BookEditor activity) {
        bookControlRef = new WeakReference(activity);
        thumbnailManagerRef = new WeakReference(activity.getmThumbnailMaker());
        tempFileWriter = new FileDownloader();
    }

    /**
     * Rebuilds savePages from bookPages: null pages are skipped, every other page is deep-copied,
     * and page tag 0 of the copy gets the page's type and its skin XML, empty when absent, as
     * templet. A null copy is still added. Skipped null pages make savePages shorter, which
     * generatePreviews reports as -2.
     */
    private void copyPagesForSave() {
        BookEditor control = getBookControl();
        if (control == null) {
            return;
        }

        savePages.clear();
        PageModel page;
        PageModel imgObj;
        BookDocument bookDocument;
        for (Iterator it = bookPages.iterator(); it.hasNext(); ) {
            page = (PageModel) it.next();
            if (page == null) {
                continue;
            }

            imgObj = (PageModel) ObjectCopier.deepCopy(page);


            if (imgObj != null) {

                bookDocument = imgObj.getEditStructure();
                if (bookDocument != null) {


                    String skinId = "";
                    if (page.getSkinTagObj() != null) {
                        if (page.getSkinTagObj().getXml() != null) {
                            skinId = page.getSkinTagObj().getXml();
                        }
                    }

                    BookTagUtils.setType(bookDocument, 0, page.getType());
                    BookTagUtils.setTemplet(bookDocument, 0, skinId);

                }


            }
            savePages.add(imgObj);
        }
    }

    /**
     * Must run before save. Stores the activity and callback, reads pages, selection and skin set
     * id from the editor, rebuilds savePages, and takes weak references to the config and to the
     * application context cast to GlobalConfig. Without a live editor only the activity, callback
     * and storage are set.
     */
    public void init(Activity activity, CompletionCallback taskCallback) {
        activityRef = new WeakReference(activity);
        this.taskCallback = taskCallback;
        storageManager = ResourceStorage.getInstance(activity);

        BookEditor control = getBookControl();
        if (control != null) {
            bookPages = control.getAllEditDataStructres();
            selectedImageManager = control.getSelectedImageManager();
            selectedImageManager.getSelectLists();
            if (savePages.size() > 0) {
                savePages.clear();
            }
            skinSetId = control.getCurrentPagesetId();
            copyPagesForSave();
            configXmlRef = new WeakReference(control.getmConfigXMLObj());
            globalConfigRef = new WeakReference((GlobalConfig) activity.getApplicationContext());
            bitmapCache = new BitmapLoader(activity.getApplicationContext());
        }
    }

    /**
     * Entry point; starts the chain with the image copy stage.
     */
    public void save() {
        this.startImageCopy();
    }

    /**
     * Every start method keeps the same order: cancel the previous instance of that stage, record
     * the task type, then create and execute a new task, since an AsyncTask instance can run only
     * once.
     */
    private void startImageCopy() {
        this.taskType = TaskType.UPLOAD_FILE_COPY;
        this.stopImageFileCopyTask();
        this.copyTask = new ImageCopyTask();
        this.copyTask.execute();
    }

    public void stopImageFileCopyTask() {
        if (copyTask != null) {
            copyTask.cancel(true);
            copyTask = null;
        }
    }

    /**
     * Separate-preview and stop-book settings are read from the global config each time preview
     * capture starts.
     */
    private void startPreview(Activity activity) {
        this.cancelPreview();
        this.taskType = TaskType.PREVIEW_FILE_CREATE;

        this.previewTask = new PreviewTask(activity, getGlobalConfig().isSeparatePreview(), getGlobalConfig().isStopbook());
        this.previewTask.execute();
    }

    private void startSaveCartComplete() {
        this.cancelSaveCartComplete();
        this.taskType = TaskType.SAVE_CART_COMPLETE_TASK;
        this.saveCompleteTask = new SaveCartCompleteTask();
        this.saveCompleteTask.execute();
    }

    private void startSaveCartOk() {
        this.cancelSaveCartOk();
        this.taskType = TaskType.SAVE_CART_OK_TASK;
        this.saveOkTask = new SaveCartOkTask();
        this.saveOkTask.execute();
    }

    private void startSaveCartStartup() {
        this.cancelSaveCartStartup();
        this.taskType = TaskType.SAVE_CART_STARTUP;
        this.saveStartupTask = new SaveCartStartupTask();
        this.saveStartupTask.execute();
    }

    private void startSaveCartUpdate() {
        this.cancelSaveCartUpdate();
        this.taskType = TaskType.SAVE_CART_UPDATE;
        this.saveUpdateTask = new SaveCartUpdateTask();
        this.saveUpdateTask.execute();
    }

    private void startUploadCartImage() {
        this.cancelUploadCartImage();
        this.taskType = TaskType.UPLOAD_CART_IMAGE;
        this.uploadTask = new UploadTask();
        this.uploadTask.execute();
    }

    /**
     * cancel(true) may interrupt a running worker thread; the reference is cleared so the next
     * start creates a new task.
     */
    private void cancelPreview() {
        if (previewTask != null) {
            previewTask.cancel(true);
            previewTask = null;
        }
    }

    private void cancelSaveCartComplete() {
        if (saveCompleteTask != null) {
            saveCompleteTask.cancel(true);
            saveCompleteTask = null;
        }
    }

    private void cancelSaveCartOk() {
        if (saveOkTask != null) {
            saveOkTask.cancel(true);
            saveOkTask = null;
        }
    }

    private void cancelSaveCartStartup() {
        if (saveStartupTask != null) {
            saveStartupTask.cancel(true);
            saveStartupTask = null;
        }
    }

    private void cancelSaveCartUpdate() {
        if (saveUpdateTask != null) {
            saveUpdateTask.cancel(true);
            saveUpdateTask = null;
        }
    }

    private void cancelUploadCartImage() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    /**
     * Dispatcher of the chain: each OK result starts the next stage in the order copy, preview,
     * upload, startup, update, complete, ok. Non-OK results start nothing.
     */
    private void onTaskFinished(TaskType type, TaskResult result) {
        if (type == TaskType.UPLOAD_FILE_COPY) {
            if (result == TaskResult.OK) {
                Activity activity = getActivity();
                if (activity != null) {
                    this.startPreview(activity);
                }
            }
        } else if (type == TaskType.PREVIEW_FILE_CREATE) {
            if (result == TaskResult.OK) {
                this.startUploadCartImage();
            }
        } else if (type == TaskType.UPLOAD_CART_IMAGE) {
            if (result == TaskResult.OK) {
                this.startSaveCartStartup();
            }
        } else if (type == TaskType.SAVE_CART_STARTUP) {
            if (result == TaskResult.OK) {
                this.startSaveCartUpdate();
            }
        } else if (type == TaskType.SAVE_CART_UPDATE) {
            if (result == TaskResult.OK) {
                this.startSaveCartComplete();
            }
        } else if (type == TaskType.SAVE_CART_COMPLETE_TASK) {
            if (result == TaskResult.OK) {
                this.startSaveCartOk();
            }
        } else if (type == TaskType.SAVE_CART_OK_TASK) {
            // Reached only from onSaveOkFinished after a non-negative result, so the callback
            // marks the end of a successful save.
            taskCallback.complete(null);
        }
    }

    /**
     * Null before init or once the activity has been collected.
     */
    public Activity getActivity() {
        Activity activity = null;
        if (activityRef != null) {
            activity = (Activity) activityRef.get();
        }
        return activity;
    }

    public BookEditor getBookControl() {
        BookEditor control = null;
        if (bookControlRef != null) {
            control = (BookEditor) bookControlRef.get();
        }
        return control;
    }

    public AppConfig getConfigXMLObj() {
        AppConfig configObj = null;
        if (configXmlRef != null) {
            configObj = (AppConfig) configXmlRef.get();
        }
        return configObj;
    }

    public GlobalConfig getGlobalConfig() {
        GlobalConfig globalConfig = null;
        if (globalConfigRef != null) {
            globalConfig = (GlobalConfig) globalConfigRef.get();
        }
        return globalConfig;
    }

    public ThumbnailManager getThumnailMakerManager() {
        ThumbnailManager thumbnailManager = null;
        if (thumbnailManagerRef != null) {
            thumbnailManager = (ThumbnailManager) this.thumbnailManagerRef.get();
        }
        return thumbnailManager;
    }

    /**
     * Stage identifiers passed between the start methods and onTaskFinished.
     */
    public static enum TaskType {
        UPLOAD_FILE_COPY, PREVIEW_FILE_CREATE, BELRAREL_CREATE, UPLOAD_CART_IMAGE, SAVE_CART_STARTUP, SAVE_CART_UPDATE, SAVE_CART_COMPLETE_TASK, SAVE_CART_OK_TASK
    }

    /**
     * Outcome passed to onTaskFinished; only OK moves the chain forward.
     */
    public static enum TaskResult {
        OK, ERROR
    }
}
