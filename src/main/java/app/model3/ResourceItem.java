/*
 * Describes one downloadable resource, with its source URL, local folder and file name, group and
 * type data and a last-update stamp, and carries the Android views that display it. needDownload
 * compares the file on disk, and the last-update value ResourceDownloader stored for its full
 * path, against this item's lastUpdate. download runs that check on an AsyncTask, fetches the file
 * with FileDownloader when needed, records the new stamp and reports to a TaskListener. The other
 * members are plain accessors.
 */
package app.model3;

import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.ResourceDownloader;
import app.editor.TaskListener;
import app.print.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class ResourceItem implements Serializable {
    private String calDate;
    private ViewGroup columnContainer;
    private boolean downloaded;
    private String fileName;
    private String groupId;
    private String groupName;
    private String id;
    private ImageView imageView;
    private boolean image;
    private String itemId;
    private String lastUpdate;
    private String localPath;
    private String resName;
    private String resType;
    private FrameLayout selectBox;
    /**
     * Starts empty rather than null, so download's null check passes for it by default; localPath
     * and fileName start null and must be set before download does anything.
     */
    private String srcUrl = "";
    private TextView textView;

    public String getCalDate() {
        return this.calDate;
    }

    public ViewGroup getColumnContainer() {
        return this.columnContainer;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getId() {
        return this.id;
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    /**
     * Joins localPath, a slash and fileName, skipping whichever is null: "/res" and "a.png" give
     * "/res/a.png", a null path gives "a.png", and both null give an empty string.
     */
    public String getLocalFullPath() {
        StringBuffer sb = new StringBuffer();
        if (this.localPath != null) {
            sb.append(this.localPath).append("/");
        }
        if (this.fileName != null) {
            sb.append(this.fileName);
        }
        return sb.toString();
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getResName() {
        return this.resName;
    }

    public String getResType() {
        return this.resType;
    }

    public FrameLayout getSelectBox() {
        return this.selectBox;
    }

    public String getSrcUrl() {
        return this.srcUrl;
    }

    public TextView getTextView() {
        return this.textView;
    }

    public boolean isDownload() {
        return this.downloaded;
    }

    public boolean isImage() {
        return this.image;
    }

    /**
     * True when the file at getLocalFullPath() is missing or empty, when no last-update value is stored or
     * it is empty, or when it differs from this item's. A null current lastUpdate always forces a
     * download. A null localPath checks the file name alone.
     */
    public boolean needDownload(ResourceDownloader downloader) {
        File saveFile = new File(getLocalFullPath());
        // The stored stamp is keyed by the full path, the same key download passes to
        // saveLastUpdate after a successful write.
        String prevLastUpdate = downloader.loadLastUpdate(getLocalFullPath());
        if (!saveFile.exists() || prevLastUpdate == null || saveFile.length() <= 0 || prevLastUpdate.length() <= 0 || !prevLastUpdate.equals(getLastUpdate())) {
            return true;
        }
        // Reached only when the file exists with content and the stored stamp is non-empty and
        // equal to this item's.
        Log.d("dev", "resourceDownload : 동일한 파일이 이미 존재함(" + this.fileName + ")");
        return false;
    }

    public void setCalDate(String calDate) {
        this.calDate = calDate;
    }

    public void setColumnContainer(ViewGroup columnContainer) {
        this.columnContainer = columnContainer;
    }

    public void setDownload(boolean isDownload) {
        this.downloaded = isDownload;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setIsImage(boolean isImage) {
        this.image = isImage;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setSelectBox(FrameLayout selectBox) {
        this.selectBox = selectBox;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    // Downloads the resource in the background unless the local copy is already up to date.
    public void download(ResourceDownloader downloader, FileDownloader downloaderForFIle, TaskListener listener) {
        // With srcUrl, localPath or fileName null, no task starts and the listener is never
        // called.
        if (this.srcUrl != null && this.localPath != null && this.fileName != null) {
            final ResourceItem item = this;
            final FileDownloader fileDownloader = downloaderForFIle;
            final ResourceDownloader resourceDownloader = downloader;
            final TaskListener taskListener = listener;
            new AsyncTask<Integer, Integer, Integer>() {
                // The fields are copied when the task is created, so later setter calls do not
                // change the URL or target of a running download. Initializers run in declaration
                // order, so localPath and fileName are already set when localFullPath is built
                // from them.
                final String srcUrl = item.srcUrl;
                final String localPath = item.localPath;
                final String fileName = item.fileName;
                final String localFullPath = (this.localPath + "/" + this.fileName);

                protected void handleResult(Integer result) {
                    super.onPostExecute(result);
                    // Only a result of 0 marks the item downloaded and calls onTaskComplete; -1
                    // leaves the flag unchanged and sends no completion, although onTaskStart was
                    // already called.
                    if (result.intValue() == 0) {
                        item.setDownload(true);
                        taskListener.onTaskComplete(result);
                    }
                }

                protected Integer downloadInBackground(Integer... params) {
                    // needDownload reads the item's current fields, not the snapshot; when it
                    // finds the copy current, nothing is fetched and 0 is returned, so the item is
                    // still marked downloaded.
                    if (item.needDownload(resourceDownloader)) {
                        try {
                            URL srcUrl2 = new URL(this.srcUrl);
                            Log.d("dev", "resourceDownload : 파일 다운로드(" + this.fileName + ")..");
                            Log.d("dev", "resourceDownload : 원본파일 경로(" + this.srcUrl + ")..");
                            fileDownloader.write(srcUrl2, this.localPath, this.fileName);
                            // Saved only after write returns without an exception, so a failed
                            // transfer keeps the old or missing stamp and the next check downloads
                            // again.
                            resourceDownloader.saveLastUpdate(this.localFullPath, item.getLastUpdate());
                        } catch (MalformedURLException e) {
                            return -1;
                        } catch (IOException e2) {
                            return -1;
                        }
                    }
                    return 0;
                }

                @Override
                protected void onPreExecute() {
                    // AsyncTask runs this on the UI thread before the background work, so the
                    // listener sees a start for every task that executes.
                    taskListener.onTaskStart();
                }

                @Override
                protected Integer doInBackground(Integer... objArr) {
                    return downloadInBackground(objArr);
                }

                @Override
                protected void onPostExecute(Integer num) {
                    handleResult(num);
                }
            }.execute(new Integer[0]);
        }
    }
}
