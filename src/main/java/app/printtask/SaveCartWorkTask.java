/*
 * Upload step of the cart save, run between SaveCartStartupTask, which calls into it, and
 * SaveCartCompleteTask, which it starts. It rebuilds the print XML, swaps local image references
 * for the uploaded URLs in fileUrls, writes and hashes the file, and posts it with the preview
 * captures. Success means the server echoes the same MD5. onPreExecute shows the dialog,
 * doInBackground does the work, and onPostExecute either chains to the next task or shows an error
 * dialog.
 */
package app.printtask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.book.PrintEditor;
import app.belrarel.ErrorMessages;
import app.belrarel.ResourceStorage;
import app.cartsave.SaveCartCompleteTask;
import app.cartsave.SaveCartStartupTask;
import app.config.FileInfo;
import app.config.ServerResponse;
import app.dialog.AlertDialogs;
import app.model3.CartConfig;
import app.model3.PrintSpec;
import app.model3.ProjectDocument;
import app.model3.XmlElement;
import app.network.ApiClient;
import app.print.FileDownloader;
import app.print.Md5Util;
import app.print.SkinLookup;
import app.resources.Strings;
import app.xml.PrintXmlWriter;
import app.xml.ResponseXmlParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends the save-cart-update request of the prints editor: print.xml, with the uploaded image URLs
 * in place of the local names, and the preview files. On success it starts SaveCartCompleteTask.
 */
public class SaveCartWorkTask extends AsyncTask<Void, String, Integer> {

    /**
     * This name is used both for the temp file and as the upload's file name.
     */
    public static final String xmlName = "print.xml";

    private ProgressDialog progressDialog;
    private String errorDetail = "";

    private ApiClient apiClient;
    private FileDownloader storageClient;
    private GlobalConfig config;
    private ResourceStorage helper;
    private ResponseXmlParser parser = new ResponseXmlParser();
    private ServerResponse response;

    private Context context;
    private SaveCartStartupTask parentTask;
    private SaveCartCompleteTask nextTask;
    /**
     * Raw map keyed by an image's local file name. Each value is a String array holding the source
     * URL at index 0 and the thumbnail URL at index 1, cast when read.
     */
    private HashMap fileUrls;
    private CartConfig request;

    public SaveCartWorkTask(SaveCartStartupTask parentTask, GlobalConfig config,
            Context context, HashMap<String, String[]> urls, CartConfig request) {
        this.parentTask = parentTask;
        this.config = config;
        this.fileUrls = urls;
        this.request = request;
        this.apiClient = new ApiClient();
        this.storageClient = new FileDownloader();
        this.helper = ResourceStorage.getInstance(context);
        this.context = context;
        // The dialog is created on the constructing thread and made non-cancellable, so the user
        // cannot dismiss it while the save runs.
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setCancelable(false);
    }

    /**
     * Returns 0 when the server's hash of print.xml matches. -241 no document, -2 write error, -4
     * no reply, -213 unparsable reply, -500 server error, -203 hash mismatch, -230 no hash, -101
     * no xml entry in the reply.
     */
    protected Integer requestSaveCartUpdate(Void... voids) {
        PrintEditor printEditor = config.getPrintEditorControl();
        ProjectDocument doc = printEditor.buildPrintXML(context, config.getConfigXMLUrl());
        if (doc == null) {
            return -241;
        }
        // Images missing a filename, source or thumbnail child, or a filename value, are skipped.
        // Only names whose first URL is present get their source and thumbnail replaced.
        for (XmlElement image : doc.getImages()) {
            XmlElement fileName = image.getChildElement("filename");
            XmlElement source = image.getChildElement("source");
            XmlElement thumbnail = image.getChildElement("thumbnail");
            if (fileName == null || source == null || thumbnail == null || fileName.getCdata() == null) {
                continue;
            }
            String[] urls = (String[]) fileUrls.get(fileName.getCdata());
            if (urls != null && urls[0] != null) {
                source.setCdata(urls[0].trim());
                thumbnail.setCdata(urls[1].trim());
            }
        }
        String xml = PrintXmlWriter.toXMLString(doc);
        if (xml == null) {
            return -241;
        }

        // xmlFile points at the same path that write targets, so the hash and the upload both read
        // the bytes just written.
        File xmlFile = new File(helper.getAbsolute_dir_temp(), xmlName);
        try {
            storageClient.write(xml.getBytes("UTF-8"), helper.getAbsolute_dir_temp(), xmlName);
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        }
        // The MD5 of the file on disk is kept so the server's echoed hash can be checked against
        // it.
        String xmlHash = Md5Util.buildMD5(xmlFile);

        ArrayList<File> previews = new ArrayList<File>();
        // Only capture files that exist on disk are sent as previews. Missing ones are left out
        // without an error.
        for (PrintSpec spec : printEditor.getChildEditorStructures()) {
            app.model3.FileInfo capture = spec.getCaptureObj();
            if (capture != null && capture.getDir() != null && capture.getFileName() != null) {
                File file = new File(capture.getDir(), capture.getFileName());
                if (file.exists()) {
                    previews.add(file);
                }
            }
        }

        boolean phpServer = SkinLookup.isPHPServer(config.getConfigXMLObj());
        String res;
        try {
            res = apiClient.saveCartUpdate(request, xmlFile, previews, xmlName, phpServer);
        } catch (IOException e) {
            // not repeated here: the error dialog's retry runs this step again
            e.printStackTrace();
            return -4;
        }
        // A null reply is treated the same as a transport failure.
        if (res == null) {
            return -4;
        }
        response = parser.parse(res);
        if (response == null) {
            // The raw reply is kept so the error message can show what could not be parsed.
            errorDetail = "\n" + res;
            return -213;
        }
        if (response.getResCode() != 0 || response.getFiles() == null) {
            return -500;
        }
        // The first "exml" entry decides the result, and any later entries are ignored. The
        // comparison ignores case, so "AB12" matches "ab12".
        for (FileInfo el : response.getFiles()) {
            if (el != null && "exml".equalsIgnoreCase(el.getFileType())) {
                if (el.getHash() == null) {
                    return -230;
                }
                return el.getHash().equalsIgnoreCase(xmlHash) ? 0 : -203;
            }
        }
        return -101;
    }

    protected void showResult(Integer errorCode) {
        super.onPostExecute(errorCode);
        progressDialog.dismiss();
        // Every failure code is negative and success is 0, so any value above -1 means success.
        if (errorCode > -1) {
            runNextTask();
        } else {
            // The error dialogs get this listener, which hands control back to the startup task's
            // runNextTask.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (parentTask != null) {
                        parentTask.runNextTask();
                    }
                }
            };
            AlertDialog.Builder adbuilder = null;
            // A server error is shown from the parsed response. Every other code is turned into a
            // message with any saved detail, and shown in a dialog with retry and cancel buttons.
            if (errorCode == -500) {
                adbuilder = AlertDialogs.resErrorDialog(context, response, listener);
            } else {
                String msg = ErrorMessages.getErrorMassage(errorCode, errorDetail);
                adbuilder = AlertDialogs.taskRetryDialog_addCancelBtn(context, msg, listener);
            }
            adbuilder.show();
        }
    }

    public void runNextTask() {
        // Any earlier completion task is cancelled without interrupting it before a fresh one is
        // started with the same URLs and request.
        if (nextTask != null) {
            nextTask.cancel(false);
        }
        nextTask = new SaveCartCompleteTask(this, config, context, fileUrls, request);
        nextTask.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread before doInBackground, so the saving message is visible for
        // the whole upload.
        progressDialog.setMessage(context.getString(Strings.saveing));
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The work runs off the UI thread, and its code is delivered to onPostExecute.
        return requestSaveCartUpdate(params);
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        showResult(errorCode);
    }
}
