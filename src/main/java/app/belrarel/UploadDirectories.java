/*
 * Defines the upload folder paths under external storage, the intent extra key for an edit-data
 * index, and the request code matched in the image picker result.
 */
package app.belrarel;

import android.os.Environment;

import java.io.File;

public class UploadDirectories {
    /**
     * Evaluated once at class initialization, so a later change of the storage root is not
     * reflected.
     */
    public static final String DIRECTORY_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "upload";
    public static final String DIRECTORY_PHOTO_PATH = DIRECTORY_PATH + File.separator + "photo";

    public static final String INTENT_EXTRA_KEY__EDITDATA_INDEX = "editDataIdx";

    // 이미지 선택자 실행시 onActivityResult 반환시에 Code 값
    public static final int INTENT_REQUEST_CODE__IMAGESELECTOR = 4;

}
