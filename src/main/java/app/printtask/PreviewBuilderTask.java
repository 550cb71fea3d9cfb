/*
 * Builds a preview image for each child PrintSpec of the print editor on a background thread, then
 * hands off to upload. onPreExecute shows a non-cancelable progress dialog, and its cancel button
 * cancels the task. doInBackground runs buildPreviews, which calls createPreview for each spec in
 * turn: each call renders the spec at 500 by 500, saves it to disk, and records the file info, MD5
 * hash and preview name back on the spec. onPostExecute passes the status to handleResult, which
 * calls runUpload on success or offers a retry that restarts preview building on a
 * PrintsUploadActivity.
 */
package app.printtask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.printseditor.PrintsUploadActivity;

import app.model3.FileInfo;
import app.model3.PrintSpec;

import app.print.ImageSaver;
import app.print.Md5Util;

import app.resources.Strings;

import app.belrarel.ErrorMessages;
import app.belrarel.ResourceStorage;

import app.dialog.AlertDialogs;

import app.element.PrintPreviewRenderer;

import app.book.PrintEditor;

import java.io.File;
import java.util.ArrayList;

public class PreviewBuilderTask extends AsyncTask<Void, Void, Integer> {
    private ProgressDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;
    private GlobalConfig config;


    private Context context;
    private Activity activity;


    private ResourceStorage dirHelper;
    public static final String previewfileName = "_preview.jpg";
    /**
     * Counter for generated file names: the first spec without file info gets "1001_preview.jpg",
     * the next "1002_preview.jpg". It is an instance field, so every new task starts again at
     * 1001.
     */
    public int fileNameStartNum = 1001;


    public PreviewBuilderTask(GlobalConfig config, final Activity activity, final Context context) {
        this.config = config;

        progressDialog = new ProgressDialog(context);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(Strings.building_preview));
        // The dialog is not cancelable, so this button is the only way out; cancel(true) also
        // interrupts the worker thread, and the dialog must be dismissed by hand.
        progressDialog.setButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel(true);
                progressDialog.dismiss();
            }
        });

        this.activity = activity;
        this.context = context;

        dialogBuilder = new AlertDialog.Builder(context);

        dirHelper = ResourceStorage.getInstance(context);

        dialogBuilder.setNeutralButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

    }


    /**
     * Returns 0 once the image is saved and its hash and name are stored on the spec. It returns
     * -1 for a null spec, a failed capture, or a missing target directory.
     */
    private int createPreview(PrintSpec printSpec ){

        int result = -1;

        if(printSpec != null){

            FileInfo fileInfo = printSpec.getCaptureObj();

            // Only specs without file info get a new name in the temp directory; specs that
            // already have file info are captured again over their existing file.
            if(fileInfo == null){
                ///파일정보가 없으면.
                String  fileName = fileNameStartNum+previewfileName;
                fileInfo = new FileInfo ();
                fileInfo.setFileName(fileName);
                fileInfo.setDir(dirHelper.getAbsolute_dir_temp());
                fileNameStartNum++;
            }

            String fileName = fileInfo.getFileName();
            String dir = fileInfo.getDir();

            PrintPreviewRenderer mCapturable = new PrintPreviewRenderer();
            // The renderer is sized to 500 by 500 and bound to this spec before ImageSaver writes
            // it to dir/fileName.
            mCapturable.init(printSpec, 500f, 500f, context, false,true);

            boolean captureResult  = ImageSaver.capture( mCapturable , dir, fileName);

            if(captureResult){
                // This checks the directory, not the saved file, before the file is hashed.
                File file = new File(dir);
                if(file.exists() == false ){
                    return -1;
                }

                String md5 = Md5Util.buildMD5(new File(dir,fileName));
                fileInfo.setHash(md5);
                // The file info is stored back on the spec so the same file is reused the next
                // time previews are built.
                printSpec.setCaptureObj(fileInfo);
                printSpec.setPreview(fileName);
                result =0;
            }
        }



        return result;

    }
    /**
     * Checks isCancelled before each spec and returns -2001 when it is set; any failed preview
     * stops the loop with -6, and so does a null child list. An empty list returns 0.
     */
    protected Integer buildPreviews(Void... params) {
        int result;

        PrintEditor mPrintEditor = config.getPrintEditorControl();

        ArrayList<PrintSpec> childPrintSpecs = mPrintEditor.getChildEditorStructures();

        if(childPrintSpecs==null){
            return  -6;
        }


        for(PrintSpec printSpec: childPrintSpecs ){

            if(isCancelled()){
                result = -2001;
                return result;
            }

            int i= createPreview(printSpec);
            if(i < 0){
                result = -6;
                return result;
            }
        }

        result = 0;




        return  result;
    }

    protected void handleResult(Integer result) {
        super.onPostExecute(result);

        progressDialog.dismiss();
        // Any non-negative status counts as success; negative codes are turned into a message by
        // ErrorMessages.
        if (result.intValue() > -1) {       //처리 성공

            nextTask();

        } else {
            //에러가 있을때...
            String msg = ErrorMessages.getErrorMassage(result.intValue());

            // The retry listener restarts preview building through the activity only when it is a
            // PrintsUploadActivity; for any other activity the click does nothing.
            AlertDialog.Builder builder = AlertDialogs.retryDialog(context, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if((activity instanceof PrintsUploadActivity)){
                        ((PrintsUploadActivity)activity).runPreviewFileBuilder();
                    }
                }
            });
            builder.show();

        }
    }
    /**
     * 백그라운드 스래드를 실행한다
     */
    @Override
    protected Integer doInBackground(Void... params) {
        return buildPreviews(params);
    }


    /**
     * Upload starts only when the hosting activity is a PrintsUploadActivity.
     */
    public void nextTask(){
        if((activity instanceof PrintsUploadActivity)){
            ((PrintsUploadActivity)activity).runUpload();
        }

    }


    /**
     * 쓰레드 실행전에 처리...
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog.show();
    }

    /**
     * 쓰레드 실행 마무리에 처리....
     */
    @Override
    protected void onPostExecute(Integer result) {

        handleResult(result);

    }







}
