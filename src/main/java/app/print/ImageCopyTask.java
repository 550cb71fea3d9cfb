/*
 * Copies print source images into the editor's temp folder, makes a thumbnail for each, and
 * registers each one in the config's upload list, keyed by its source path. onPreExecute shows a
 * progress dialog, and doInBackground runs copyImages. copyImages first checks that free internal
 * memory covers the new files plus thumbnail room, then prepares both temp folders, then copies or
 * converts each image to JPG while publishing progress. onPostExecute passes the result code to
 * handleResult, which closes the dialog. It then shows dialogs and re-adds sources to the select
 * list activity, or reports to the listener. Codes: 0 for done or an empty list, -1 for a null
 * list, -2 for a copy or thumbnail failure, -7 for too little storage.
 */
package app.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import app.dialog.AlertDialogs;
import app.editor.TaskListener;
import app.model3.ApiResponse;
import app.model3.ImageFile;
import app.model3.PrintSource;
import app.belrarel.ResourceStorage;
import app.resources.Strings;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.printseditor.PrintsSelectListActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;

public class ImageCopyTask extends AsyncTask {
        // 소스 이미지
        private ArrayList<PrintSource> images;

        // context
        private Context context;

        /**
         * Built non-cancelable in the constructor and shown before the background work starts. Its
         * maximum is set to the list size, and handleResult dismisses it.
         */
        private ProgressDialog progressDialog;

        /**
         * Holds the upload image list, a map from source path to ImageFile, which both loops
         * consult to skip images already copied. It also holds the editor control used to drop
         * failed images.
         */
        private GlobalConfig config;

        private ImageUtils fileHelper;

        private ResourceStorage storageManager;

        /**
         * When true, files lying directly in existing temp folders are deleted before copying.
         */
        private boolean overwriteExisting = false;

        /**
         * Only read when there is no listener and the result is -7: pressing OK on the storage
         * dialog then finishes the hosting activity.
         */
        private boolean finishOnExit = false;

        private boolean reserved = false;

        /**
         * Filled by copyImages on a storage shortage, or by handleResult for other failures when a
         * listener is set, and then sent in the ApiResponse.
         */
        private String message = "";

        /**
         * When null, results go to dialogs, and for an editing session the sources are re-added to
         * the activity; otherwise only the listener is told.
         */
        private TaskListener listener;


        private boolean useBitmapBuffer = true;

        /**
         * ResourceStorage supplies the temp and thumbnail folder paths used while copying; the
         * progress dialog is created here so onPreExecute can show it.
         */
        public ImageCopyTask(ArrayList<PrintSource> source, GlobalConfig config, boolean overwriteExisting,boolean finishOnExit,Context context,TaskListener listener) {
            images = source;
            this.context = context;
            storageManager = ResourceStorage.getInstance(context);
            this.config = config;
            fileHelper = new ImageUtils(context);
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources()
            .getString(Strings.copy_image));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            this.overwriteExisting = overwriteExisting;
            this.finishOnExit = finishOnExit;
            this.reserved = reserved;
            this.listener = listener;
        }

    /** Checks whether the image file has to be converted to JPG.
     *  @param  strictType true: only JPEG is accepted, false: JPEG and PNG are accepted
     *  @return true if the format is not accepted or the file can't be read,
     *  false if the format is accepted or no image info is available.
     */
    public static boolean needToConvertToJPG(File file,boolean strictType) {
        // Starting at true means a read exception leaves the answer as "convert". For example, a
        // GIF gives true in both modes, and a PNG gives true only when strictType is set.
        boolean convert = true;
        try {
            ImageInfo imageInfo = Imaging.getImageInfo(file);
            if (imageInfo == null) {
                return false;
            }
            if(strictType){
                if (imageInfo.getFormat() == ImageFormats.JPEG) {
                    convert = false;
                }
            }else{
                if (imageInfo.getFormat() == ImageFormats.JPEG || imageInfo.getFormat() == ImageFormats.PNG) {
                    convert = false;
                }
            }
        } catch (ImageReadException | IOException | NegativeArraySizeException e) {
            e.printStackTrace();
        }
        return convert;
    }
        protected Integer copyImages(Void... params)
        {
            // -1 is returned only when the list itself is null.
            int resultCode = -1;

            if(images==null) {
                return resultCode;
            }
            if (images.size() > 0)
            {
                ArrayList<PrintSource>  selectedSrc = new ArrayList<PrintSource>();
                String fileName = "";

                String src = "";
                // First pass: only non-null sources that are not yet uploaded and that exist on
                // disk are counted in the size and collected in selectedSrc.
                long availStorageSize = ResourceStorage
                        .getAvailableInternalMemorySize();
                long totalFileSize = 0;
                for (PrintSource image : images)
                {
                    if(image==null) {
                        continue;
                    }
                    src = image.getSrc();
                    if(src==null) {
                        continue;
                    }

                    File sourceFile = new File(src);
                    if(!config.getUploadImageList().containsKey(src)){
                        if(sourceFile.exists()){
                            totalFileSize+=sourceFile.length();
                            selectedSrc.add(image);
                        }
                    }
                }

                // Reserve 100 KB per image for the thumbnail.
                totalFileSize += (100 * 1024 * selectedSrc.size());


                String  totalfileSize_formatted = ResourceStorage.FormatSize(totalFileSize);

                // Equal sizes count as enough; otherwise nothing is copied and the formatted size
                // goes into the shortage message.
                if (availStorageSize >= totalFileSize)
                {

                    // The maximum counts every entry in the list, including the ones the copy loop
                    // skips.
                    int total = images.size();
                    int progress = 0;
                    progressDialog.setMax(total);

                    File tempPath = new File(
                            storageManager.getAbsolute_dir_temp());

                    File tempThumbPath = new File(
                            storageManager.getAbsolute_dir_temp_thumb());

                    ArrayList<File> pathList = new ArrayList<File>();
                    pathList.add(tempPath);
                    pathList.add(tempThumbPath);

                    for (File path : pathList)
                    {
                        if (!path.exists())
                        {
                            // mkdir creates only the last folder level; the per-image mkdirs calls
                            // below create the full path if it is still missing.
                            path.mkdir();
                        } else {
                            if(overwriteExisting){
                                File[] tmplist = path.listFiles();
                                if (tmplist.length > 0)
                                {
                                    for (File file : tmplist) {
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Copy
                    for (PrintSource image : images)
                    {
                        if(image==null) {
                            continue;
                        }
                        {

                            src = image.getSrc();
                            if(src==null) {
                                continue;
                            }
                            // Skip images that are already in the upload list.
                            if(config.getUploadImageList().containsKey(src)){
                                continue;
                            }

                        }


                        fileName = StringUtils
                                .getUrlLastString(src);

                        String copyFileName = ImageUtils.generateFileName(fileName);
                        String thumbNailName = copyFileName;
                        // The thumbnail keeps the copy's base name, with the extension chosen by
                        // ThumbnailManager.
                        thumbNailName = StringUtils.replaceExt(thumbNailName,ThumbnailManager.thumbnailExt(thumbNailName));

                        int thumbNailResult  = 0;
                        int copyResult  = 0;

                        Log.d("dev", "fileName : " + fileName + ", copyFileName :" + copyFileName);
                        if(copyFileName==null){
                            break;
                        }

                        // These default targets apply when no conversion happens; the JPG branch
                        // replaces both on success.
                        String dest = storageManager.getAbsolute_dir_temp()+"/"+copyFileName;
                        String thumbnailDest = storageManager.getAbsolute_dir_temp_thumb()+"/"+thumbNailName;
                        //Check directory.
                        File dir = new File(storageManager.getAbsolute_dir_temp());
                        File thumbDir = new File(storageManager.getAbsolute_dir_temp_thumb());

                        // The folders are checked again for each image, so a folder removed after
                        // setup is recreated before writing.
                        if(!dir.exists()){
                            dir.mkdirs();
                        }
                        if(!thumbDir.exists()){
                            thumbDir.mkdirs();
                        }
                        // In strict mode, anything that is not JPEG, or that cannot be read, is
                        // converted.
                        boolean needToConvertJPG = needToConvertToJPG(new File(image.getSrc()),true);
                        Log.d("dev", "fileName : " + fileName+" / convertJPG : "+needToConvertJPG);
                        // If conversion is needed, the extensions of copyFileName and fileName are changed to .jpg.
                        if(needToConvertJPG){
                            // Both names get a .jpg ending. For example, the copy name "abc.png"
                            // becomes "abc.jpg", the original "photo.png" becomes "photo.jpg", and
                            // a name without a dot just gets ".jpg" appended.
                            ArrayList<String> rename = new ArrayList<String>();
                            rename.add(copyFileName);
                            rename.add(fileName);
                            int fileNum = 0;
                            for(String fName : rename){
                                int dotIndex = fName.lastIndexOf(".");
                                rename.set(fileNum,(dotIndex < 0 ? fName : fName.substring(0,dotIndex))+".jpg");
                                fileNum++;
                            }

                            // The prefix is the original file's extension with its dots removed,
                            // taken before fileName is overwritten on the next line. For example,
                            // if findExt yields ".png", the copy is named "pngtoJPG_abc.jpg".
                            copyFileName = StringUtils.findExt(fileName).replace(".","")+"toJPG_"+rename.get(0);
                            fileName = rename.get(1);
                            boolean success =  ImageUtils.saveJPG(src,storageManager.getAbsolute_dir_temp(),copyFileName);

                            // Setting both codes to -1 sends this image down the failure path
                            // below.
                            if(!success){
                                copyResult = -1;
                                thumbNailResult = -1;
                            }
                            else{
                                // After a conversion, the thumbnail takes the converted copy's
                                // name and is built from the converted file, not from the source.
                                thumbnailDest = storageManager.getAbsolute_dir_temp_thumb()+"/"+copyFileName;
                                dest = storageManager.getAbsolute_dir_temp()+"/"+copyFileName;
                                thumbNailName = copyFileName;
                                thumbNailResult = ImageUtils.makeThumbNail(dest,thumbnailDest);
                            }
                        }else{
                            // No conversion: copy the file as it is.
                            copyResult = fileHelper.copy(src, dest);

                            thumbNailResult = ImageUtils.makeThumbNail(src, thumbnailDest);
                        }

                        //Check the status after copying.
                        if(copyResult > -1 && thumbNailResult > -1){
                            ImageFile uploadImageFile = new ImageFile();
                            uploadImageFile.setFileName(fileName);
                            uploadImageFile.setCopyFileName(copyFileName);
                            uploadImageFile.setThumbNailName(thumbNailName);
                            uploadImageFile.setPrintQuality(image.getPrintsQuality());

                            // The key is the source path, so later runs skip this image in both
                            // loops.
                            config.getUploadImageList().put(src,uploadImageFile);
                            // Progress counts only successful copies, so it can stay below the
                            // dialog's maximum.
                            progress++;
                            this.publishProgress(new Integer[]{progress});
                        }else{
                            // On the first failure, the image is removed from the editor and the
                            // task stops with -2. Images copied before it stay in the upload list.
                            config.getEditorControl().removeImage(image.getSrc());
                            resultCode = -2;
                            return resultCode;
                        }
                    }

                    resultCode = 0;
                }
                else
                {
                    Log.d("dev"," totalFileSize :  "+totalFileSize);
                    Log.d("dev"," storageFreeSize :  "+availStorageSize);
                    // The user-facing Korean text says internal memory is short and quotes the
                    // required size.
                    message = "내장 메모리 용량이 부족합니다. 여유공간( "+totalfileSize_formatted+") 확보 후 다시 시도해 주세요. ";
                    resultCode = -7;
                }

            }
            else
            {
                resultCode = 0;
            }

            return resultCode;

        }

        protected void handleResult(Integer result)
        {
            // Closes the progress dialog in every case, before any result dialog or listener call.
            super.onPostExecute(result);
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            DialogInterface.OnClickListener positiveListener = null;
            if(listener==null){
                // Without a listener the result is shown in a dialog;
                // on a storage shortage the activity is finished if requested.
                if(result==-7){

                    positiveListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(context instanceof Activity){
                                if(finishOnExit){
                                    ((Activity)context).finish();
                                }
                            }
                        }
                    };

                    // Returning here skips the generic failure dialog and the re-adding of
                    // sources.
                    AlertDialogs.resultDialog(context,message,positiveListener).show();
                    return;
                }

                // Other negative codes (-1 and -2) show a title-only alert with no buttons.
                if(result < 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("일부 파일이 복사되지 않았습니다.");
                    builder.show();
                }


                // This also runs after a failure, and it re-adds every non-null source in the
                // list, not only the copied ones.
                if(config.getEditorNum()!=null && context instanceof PrintsSelectListActivity) // 편집작업,
                {
                    if(images!=null){
                            if(images.size()>0){
                                for(PrintSource image : images){
                                    if(image==null) continue;
                                    String src = image.getSrc();
                                    if(src==null) continue;
                                    ((PrintsSelectListActivity) context).addImage(src);
                                }
                            }

                    }

                }

            }else{
                // -7 keeps the storage message from copyImages, other failures get a generic text,
                // and 0 sends the empty message.
                if(result < 0){
                    if(result != -7){
                        message = "일부 파일이 복사되지 않았습니다. 내장 메모리 용량 확보 후 다시 시도해 보시기 바랍니다.";
                    }
                }
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.setResultCode(result);
                apiResponse.setMsg(message);
                listener.onTaskComplete(apiResponse);
            }


        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // With the raw AsyncTask type, params are ignored and the Integer code comes back as
            // an Object, which onPostExecute casts back.
            return copyImages();
        }


        protected void updateProgress(Integer... progress)
        {
            super.onProgressUpdate(progress);
            // The value is the running count of copied images published by copyImages.
            progressDialog.setProgress(progress[0]);
        }

        public boolean isPngFile(File file)
        {
            boolean result = false;
            try
            {
                // A PNG is recognised by its content first, then by a ".png" ending in any letter
                // case. A read exception returns false even for a ".png" name.
                ImageInfo imageInfo = Imaging.getImageInfo(file);

                if (imageInfo.getFormat() == ImageFormats.PNG)
                {
                    result = true;
                }
                else
                {
                    if (file.getAbsolutePath().toLowerCase().endsWith(".png"))
                    {
                        result = true;
                    }
                    else
                    {
                        result = false;
                    }
                }
            }
            catch (ImageReadException | IOException | NegativeArraySizeException e)
            {
                e.printStackTrace();
            }
            return result;
        }

        public boolean isUseBitmapBuffer()
        {
            return useBitmapBuffer;
        }


        @Override
        protected void onPostExecute(Object result)
        {
            handleResult((Integer)result);
        }


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible while copying.
            if ((progressDialog != null) && (!progressDialog.isShowing()))
            {
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values)
        {
            // The cast works because copyImages publishes an Integer array.
            updateProgress((Integer[])values);
        }

        public void setUseBitmapBuffer(boolean useBitmapBuffer)
        {
            this.useBitmapBuffer = useBitmapBuffer;
        }



    }
