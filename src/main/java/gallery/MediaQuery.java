/*
 * Reads image metadata from the media store's external images table through a ContentResolver and
 * turns the rows into the app's model items. getAlbumList scans every image, keeps one SearchItem
 * per bucket id, and for each new bucket runs photoCountByAlbum and getAlbumTitleThumbnailPath as
 * separate queries. The two fetchImages overloads list the images of one bucket, newest first. One
 * returns plain FileEntry objects; the other returns DateImageItem objects, optionally interleaved
 * with per-day header items, and reports progress to a TaskListener. All methods are static and
 * keep no state between calls.
 */
package gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import app.model3.DateImageItem;
import app.model3.FileEntry;
import app.model3.SearchItem;
import app.model3.SelectableItem;

import app.print.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import app.editor.TaskListener;

public class MediaQuery {

    /**
     * Lists one bucket's images sorted by date taken, newest first, and returns an empty list if a
     * NullPointerException occurs, for example when the query returns a null cursor.
     */
    public static ArrayList<FileEntry> fetchImages(Context activity , String album_id) {
        ArrayList<FileEntry> result = null;
        try {
            ContentResolver cr = activity.getContentResolver();
            String[] projection = { MediaStore.Images.ImageColumns.DATA,   MediaStore.Images.ImageColumns._ID };
            String dbFolderName = MediaStore.Images.ImageColumns.BUCKET_ID;
            String condition = dbFolderName + "=?" ;
            String sorting = "datetaken DESC" ;
            String[] selectionArgs = { album_id };
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, condition, selectionArgs, sorting);
            result = new ArrayList<>(cursor.getCount());
            int dataColumns = cursor.getColumnIndex( projection[0] );
            int idColumns  = cursor.getColumnIndex( projection[1]   );
            if ( cursor.moveToFirst() ) {
                do {
                    String uri = cursor.getString( dataColumns );
                    String _id = cursor.getString( idColumns );

                    // Uri.encode escapes characters such as '#' and '?' along with '/', and
                    // getPath decodes them again. A path like /a/b#c.jpg therefore comes back
                    // whole instead of being cut at '#'.
                    Uri parse = Uri.parse(Uri.encode(uri));
                    File imageFile = new File(parse.getPath());
                    // The thumbnail is the same file as the image, not a separate thumbnail file.
                    File thumnailFile = new File(parse.getPath());
                    FileEntry fileEntry = new FileEntry();
                    fileEntry.setFile(imageFile);
                    fileEntry.setThumbnail(thumnailFile);

                    result.add( fileEntry );

                } while ( cursor.moveToNext()) ;
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (NullPointerException e ){

            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Rows come sorted by bucket display name, so apart from the camera album the result follows
     * name order.
     */
    public static ArrayList<SearchItem> getAlbumList(final Context context) {
        final String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATA};
        final Uri imagesUri =   MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(imagesUri, projection, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        ArrayList<SearchItem> tittleList = new ArrayList<>();
        // Holds the bucket ids already seen, so each bucket is handled once even though the cursor
        // has one row per image.
        Hashtable ht = new Hashtable();
        String bucket;
        String date;
        String data;
        long bucket_id;
        boolean cameraInsert = false;
        if (cursor.moveToFirst()) {
            final int bucketColumn = cursor.getColumnIndex(projection[1]);
            final int dateColumn = cursor.getColumnIndex(projection[2]);
            final int dataColumn = cursor.getColumnIndex(projection[3]);
            final int bucketColumnId = cursor.getColumnIndex(projection[0]);
            do {
                bucket = cursor.getString(bucketColumn);
                date = cursor.getString(dateColumn);
                data = cursor.getString(dataColumn);
                // The id is read as an int and widened to long; that long is the key in ht and the
                // value passed to the count and thumbnail queries.
                bucket_id = cursor.getInt(bucketColumnId);

                if ( ht.containsKey(bucket_id) ) continue ;
                // The id is recorded before the name check, so a bucket with a null or empty name
                // is also skipped on all its later rows.
                ht.put(bucket_id, bucket_id) ;
                if ( bucket != null && bucket.length() > 0  ) {
                    SearchItem item = new SelectableItem();
                    // Each album costs two more queries: this count and the thumbnail path below.
                    item.setCount( photoCountByAlbum( bucket_id, context ) );
                    item.setTitle(bucket);
                    item.setSeachParam(   bucket );
                    item.setTumbNailPath( getAlbumTitleThumbnailPath(context, bucket_id)  );
                    item.setSearchParamType( SearchItem.SearchParamType.DB_NAME);
                    item.setId( String.valueOf( bucket_id ));
                    // The first bucket with either camera name goes to index 0. A later bucket
                    // with one of those names but a different id is not added at all.
                    if ( bucket.equals("카메라") || bucket.equals("Camera") ) {
                        if ( cameraInsert == false ) {
                            tittleList.add(0, item);
                            cameraInsert = true ;
                        }
                    } else {
                        tittleList.add( item );
                    }

                    Log.v("ListingImages", " bucket=" + bucket + "  date_taken=" + date + "  _data=" + data + " bucket_id="  + bucket_id);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        return tittleList;
    }

    /**
     * Returns the file path of the bucket's newest image by date taken, or null when the bucket
     * has no rows.
     */
    public static String getAlbumTitleThumbnailPath( Context context, long album_id) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = { MediaStore.Images.ImageColumns.DATA };
        Log.d("dev", "android version : "  + Build.VERSION.SDK_INT );
        String condition = MediaStore.Images.ImageColumns.BUCKET_ID + "=?" ;
        String sorting =  "datetaken DESC"; // 최신순.. 남아있는 첫하나.
        String[] selectionArgs = { String.valueOf( album_id ) };
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, condition, selectionArgs, sorting);
        int dataColumns = cursor.getColumnIndex( projection[0] );
        String uri = null;
        if ( cursor.moveToFirst() ) {
            uri = cursor.getString(dataColumns);
        }
         if (!cursor.isClosed()) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Counts rows using a null projection, which selects all columns. Any exception, such as a
     * null cursor, or an empty bucket returns 0.
     */
    public static int photoCountByAlbum(   long album_id, Context ctx) {
        try {
            String[] selectionArgs = { String.valueOf( album_id ) };
            String sorting =  "datetaken DESC"; // 최신순.. 남아있는 첫하나.
            Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.BUCKET_ID + "=?", selectionArgs, sorting);
            int count = cursor.getCount();
            cursor.close();
            if( count > 0 ) {
                return count;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     *
     * gallery 에 save 한 시간 순으로 정렬해서 ...
     */
    public static ArrayList<DateImageItem> fetchImages(Context activity , String album_id , boolean createYearColumn , boolean getAll, TaskListener taskListener) {
        ArrayList<DateImageItem> result = null;
        String prevDate = "";
        Cursor cursor = null;
        try {
            String dataFlag =   MediaStore.Images.ImageColumns.DATA ;  /*0*/
            String IdFlag = MediaStore.Images.ImageColumns._ID ;        /*1*/
            String dateFlag =  MediaStore.Images.ImageColumns.DATE_MODIFIED;  // if ever changed order , must change db query column order  /*2*/
            ContentResolver cr = activity.getContentResolver();
            String[] projection = { dataFlag, IdFlag, dateFlag};
            String dbFolderName = MediaStore.Images.ImageColumns.BUCKET_ID;
            String condition = dbFolderName + "=?" ;
            // Rows are ordered by date modified in the media store, but the day used for grouping
            // comes from the file's own lastModified time, so the two can differ.
            String sorting =   dateFlag + " DESC" ;
            String[] selectionArgs = { album_id };
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, condition, selectionArgs, sorting);
            result = new ArrayList<>(cursor.getCount());
            int dataColumns = cursor.getColumnIndex( projection[0] );
            int idColumns  = cursor.getColumnIndex( projection[1]   );
            int dateColumns = cursor.getColumnIndex( projection[2]   );
            if ( cursor.moveToFirst() ) {


                // send task state to UI
                int index = 0;

                // With 5 rows, total is 5 and accepted items report indexes 1 through 5. Rows
                // rejected by supportImage do not advance the index.
                int total = 0;
                if ( cursor.getCount() > 0 ) {
                    total = cursor.getCount();
                }
                // An initial call with index 0 and a null item tells the listener the total before
                // any item is reported.
                taskListener.onProgressUpdate( 0 , total, null );

                ArrayList<DateImageItem> sortItems = new ArrayList<>();
                do {
                    String uri = cursor.getString( dataColumns );
                    String encodedImageUri = Uri.encode(uri);
                    Uri parse = Uri.parse( encodedImageUri );
                    File file = new File(parse.getPath());
                    String pattern = "yyyy-MM-dd";
                    // Formats the file's last modification time as yyyy-MM-dd, so split yields the
                    // year, month and day in that order.
                    String time = DateUtil.time( pattern, file.lastModified() );
                    String[] dateArr = time.split("-") ;
                    DateImageItem item = new DateImageItem( false, file.getAbsolutePath() );
                    // With getAll true every row is kept; otherwise only files that the
                    // DateImageItem accepts through supportImage are added.
                    if ( getAll || item.supportImage() ) {
                        // A header item goes in before an item whose day differs from the last
                        // accepted item's day. For accepted items on days A, A, B the result is
                        // header A, item, item, header B, item; with createYearColumn false it is
                        // only the three items.
                        if ( ! prevDate.equalsIgnoreCase(time) && createYearColumn ) {
                            DateImageItem groupItem = new DateImageItem(true, null );  // null for group item.
                            if ( dateArr != null && dateArr.length > 2 ) {
                                groupItem.setYear(dateArr[0]);
                                groupItem.setMm(dateArr[1]);
                                groupItem.setDd(dateArr[2]);
                                result.add(groupItem);
                            }
                        }

                        if (dateArr != null && dateArr.length > 2) {
                            item.setYear(dateArr[0]);
                            item.setMm(dateArr[1]);
                            item.setDd(dateArr[2]);
                        }
                        index ++ ;
                        taskListener.onProgressUpdate( index , total, item );
                        result.add( item);
                        // Updated only for accepted items, so rejected files never start or split
                        // a day group.
                        prevDate = time;
                    }


                } while ( cursor.moveToNext()) ;
            }
            // Closed here on success; the finally block closes the cursor when an exception stops
            // the loop early.
            if (!cursor.isClosed()) {
                cursor.close();
            }

        } catch (NullPointerException e ){
            // A NullPointerException, such as one caused by a null cursor or a null listener,
            // yields an empty list, and the items gathered so far are dropped.
            result = new ArrayList<>();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

}
