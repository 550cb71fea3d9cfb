/*
 * Creates, migrates, reads and writes a local SQLite store of saved entries. A row in main owns,
 * through its id stored as mainId, rows in print, photobook or premium_book. Photobook rows in
 * turn own photobookpage rows (by photobookId), and pages own photobookImage rows (by
 * photobookPageId). Every data method takes the SQLiteDatabase from the caller, so the caller
 * decides the connection and any transaction. Write methods copy fields of in-memory items into
 * ContentValues. Read methods either return new objects or refill static lists in PrintContents
 * and AlbumContents. The usual order is: insert a main row first, then use its returned id as
 * mainId for the child rows.
 */
package com.cyrinix.lguplusprint.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.AlbumContents;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.flipbook.item.PremiumPhotobook;
import com.cyrinix.lguplusprint.item.SaveItem;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper subclass whose schema work happens in onCreate and onUpgrade. The remaining
 * public methods are plain helpers that run against whatever database handle they are given.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Tag used when logging that a table could not be created or altered.
     */
    private String ERROR_TAG = "DATABASE ERROR";// TAG
    private Context context;
    /**
     * The name and version are passed straight to SQLiteOpenHelper. On first open, the version
     * decides whether the framework calls onCreate (no file yet) or onUpgrade (stored version is
     * lower).
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        this.context = context;
        SMLog.e("DEBUG", String.format("DatabaseHelper"));
    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        SMLog.e("DEBUG", String.format("DatabaseHelper.onCreate"));

        createTable(db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        SMLog.e("DEBUG", String.format("DatabaseHelper.onUpgrade oldVersion:%s newVersion:%s", oldVersion, newVersion));

        if (oldVersion == 1 && newVersion == 2)
        {
            try
            {
                // IF NOT EXISTS makes the table statement a no-op when premium_book already
                // exists. Both statements share one try, so a failure in the first skips the
                // index.
                db.execSQL("CREATE TABLE IF NOT EXISTS premium_book (id integer primary key autoincrement,mainId integer, albumId integer, themeIdx integer, albumName text, fromType integer, sizeId integer, tidx integer, pageList blob)");
                db.execSQL("create index idx_album_id on premium_book(albumId,mainId)");
            } catch (SQLException e)
            {
                Log.d(ERROR_TAG, "premium_book table cannot create.");
                SMLog.e("DEBUG", e);
            }
        }
        else if (oldVersion < 3 && newVersion == 3)
        {
            // 포토북페이지에 필드 추가하자.
            SMLog.e("DEBUG", String.format("포토북에 필드를 추가하자."));
            SMLog.e("DEBUG", "ALTER TABLE photobookpage ADD COLUMN sort INTEGER DEFAULT 0");
            try
            {
                // ALTER TABLE ADD COLUMN appends sort after pageImgSPath with default 0. Existing
                // pages all start with sort 0 and, when loaded, fall back to ordering by id.
                db.execSQL("ALTER TABLE photobookpage ADD COLUMN sort INTEGER DEFAULT 0");
            } catch (SQLException e)
            {
                SMLog.e(ERROR_TAG, "photobook page table cannot alter sort.");
                SMLog.e("DEBUG", e);
            }
        }
    }

    public void createTable(SQLiteDatabase db)
    {
        SMLog.e("DEBUG", String.format("DatabaseHelper.createTable"));

        createTableVersion1(db);
    }

    public void createTableVersion1(SQLiteDatabase db)
    {
        SMLog.e("DEBUG", String.format("DatabaseHelper.createTableVersion1"));

        try
        {
            // Columns id, type, name, day sit at positions 0 to 3. getAllMain reads them by those
            // positions.
            db.execSQL("CREATE TABLE IF NOT EXISTS main (id integer primary key autoincrement, type integer, name text, day text)");
        }
        catch (SQLException e)
        {
            Log.d(ERROR_TAG, "main table cannot create.");
            SMLog.e("DEBUG", e);
        }


        try
        {
            // getPrintByMainId reads this table by column position 0 to 18. Reordering the columns
            // would shift every value it loads; new columns would need to go at the end.
            db.execSQL("CREATE TABLE IF NOT EXISTS print (id integer primary key autoincrement, mainId integer, thumbnailId integer, sizeId integer, filename text, fullPath text, printCount integer, lightIndex integer, retouchIndex integer, printOption integer, isCroped integer, left float, top float, right float, bottom float, rotation integer, isChanged integer, extId text, formatedSize text)");
        }
        catch (SQLException e)
        {
            Log.d(ERROR_TAG, "print table cannot create.");
            SMLog.e("DEBUG", e);
        }

        try
        {
            // getPhotobookByMainId reads positions 0 to 16 (id through cover) by index, so
            // glossary is at 14, category at 15 and cover at 16 as declared here.
            db.execSQL("CREATE TABLE IF NOT EXISTS photobook (id integer primary key autoincrement, mainId integer, size text, price integer, addPrice integer, code text, albumName text, albumId integer, width integer, height integer, minPage integer, maxPage integer, addPage integer, pIdx integer, glossary integer, category integer, cover text, skinPath text)");
        }
        catch (SQLException e)
        {
            Log.d(ERROR_TAG, "photobook table cannot create.");
            SMLog.e("DEBUG", e);
        }

        try
        {
            // Page columns occupy positions 0 to 11 and are read by index in
            // getPhotobookPageAndImage. The sort column added below lands at position 12.
            db.execSQL("CREATE TABLE IF NOT EXISTS photobookpage (id integer primary key autoincrement, photobookId integer, pageType integer, type text, code text, imgPath text, imgBackPath text, img text, imgback text, imgcnt integer, pageImgMPath text, pageImgSPath text)");
        }
        catch (SQLException e)
        {
            Log.d(ERROR_TAG, "photobook page table cannot create.");
            SMLog.e("DEBUG", e);
        }

        // 소트 필드는 포토북페이지 생성 이후에 업데이트 되야함

        SMLog.e("DEBUG", "ALTER TABLE photobookpage ADD COLUMN sort INTEGER DEFAULT 0");
        try
        {
            // ADD COLUMN appends at the end of the table, so the positional reads of columns 0 to
            // 11 are not shifted. If the column already exists or the table is missing, the
            // SQLException is caught below.
            db.execSQL("ALTER TABLE photobookpage ADD COLUMN sort INTEGER DEFAULT 0");
        } catch (SQLException e)
        {
            SMLog.e(ERROR_TAG, "photobook page table cannot alter sort.");
            SMLog.e("DEBUG", e);
        }

        try
        {
            // The 23 columns, positions 0 to 22, are read in this exact order by
            // getPhotobookPageAndImage. Booleans haveImage, haveEdge and isTrimming are stored as
            // integers 0 or 1.
            db.execSQL("CREATE TABLE IF NOT EXISTS photobookImage (id integer primary key autoincrement, photobookPageId integer, localThumbId integer, externalId text, pageIndex integer, localPath text, originLocalPath text, pageType integer, pageNum integer, posType integer, haveImage integer, haveEdge integer, imageNum integer, x integer, y integer, w integer, h integer, trimX integer, trimY integer, trimWidth integer, trimHeight integer, isTrimming integer, rotation integer)");
        }
        catch (SQLException e)
        {
            Log.d(ERROR_TAG, "photobook image table cannot create.");
            SMLog.e("DEBUG", e);
        }

        try
        {
            // Same statements as the 1-to-2 upgrade branch, so fresh and upgraded databases share
            // this table layout. pageList holds the raw byte array from PremiumPhotobook.
            db.execSQL("CREATE TABLE IF NOT EXISTS premium_book (id integer primary key autoincrement,mainId integer, albumId integer, themeIdx integer, albumName text, fromType integer, sizeId integer, tidx integer, pageList blob)");
            db.execSQL("create index idx_album_id on premium_book(albumId,mainId)");
        } catch (SQLException e)
        {
            Log.d(ERROR_TAG, "premium_book table cannot create.");
            SMLog.e("DEBUG", e);
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed. That id is
     * the mainId the other insert methods attach child rows to.
     */
    public long insertMain(SQLiteDatabase db, int type, String name, String day)
    {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        values.put("day", day);

        return db.insert("main", null, values);
    }

    /**
     * Overwrites all three columns of the row whose id matches. It returns the number of rows
     * changed: 0 when no row has that id, 1 otherwise, since id is the primary key.
     */
    public long updateMain(SQLiteDatabase db, long id, int type, String name, String day)
    {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        values.put("day", day);

        return db.update("main", values, "id=" + id, null);
    }

    public void deleteMain(SQLiteDatabase db, long id)
    {
        String sql;
        sql = "DELETE FROM main WHERE id=" + id + ";";
        db.execSQL(sql);

        // print 에서도 삭제해야 한다.
        deletePrint(db, id, -1);
    }

    /**
     * One SaveItem per main row, filled from columns 0 to 3 in the order SQLite returns the rows.
     * An empty table gives an empty list, never null.
     */
    public ArrayList<SaveItem> getAllMain(SQLiteDatabase db)
    {
        Cursor cursor = db.rawQuery("SELECT * FROM main", null);


        ArrayList<SaveItem> alarmList = new ArrayList<SaveItem>();
        while (cursor.moveToNext())
        {
            SaveItem item = new SaveItem();
            item.mId = cursor.getLong(0);
            item.mType = cursor.getInt(1);
            item.mName = cursor.getString(2);
            item.mDay = cursor.getString(3);

            alarmList.add(item);
        }

        return alarmList;
    }

    /**
     * Takes its data from the static PrintContents.lstPrintFiles rather than a parameter. That
     * list must already hold an item at index, or get throws IndexOutOfBoundsException before
     * anything is written. Returns the new row id or -1.
     */
    public long insertPrintProduct(SQLiteDatabase db, long mainId, int index)
    {
        PrintContents.PrintFile item = PrintContents.lstPrintFiles.get(index);

        ContentValues values = new ContentValues();
        values.put("mainId", mainId);
        values.put("thumbnailId", item.m_lThumbnailId);
        values.put("sizeId", item.m_nSizeId);
        values.put("filename", item.m_strName);
        values.put("fullPath", item.m_strFullPath);
        values.put("printCount", item.m_nPrintCount);
        values.put("lightIndex", item.m_nLightIndex);
        values.put("retouchIndex", item.m_nRetouchIndex);
        values.put("printOption", item.m_nPrintOption);
        // Booleans are written as 1 or 0. getPrintByMainId turns them back into true only when the
        // stored value equals 1.
        if (item.m_bCroped)
            values.put("isCroped", 1);
        else
            values.put("isCroped", 0);
        // Crop edges go into float columns and are read back with getFloat, so fractional values
        // survive a round trip.
        values.put("left", item.m_nCropLeft);
        values.put("top", item.m_nCropTop);
        values.put("right", item.m_nCropRight);
        values.put("bottom", item.m_nCropBottom);
        values.put("rotation", item.m_nRotation);
        if (item.m_bChanged)
            values.put("isChanged", 1);
        else
            values.put("isChanged", 0);
        values.put("extId", item.m_strExtId);
        values.put("formatedSize", item.m_strFomartedSize);


        return db.insert("print", null, values);
    }

    /**
     * Same field mapping as insertPrintProduct. Here index selects the in-memory item and id
     * selects the row to overwrite, mainId included. Returns the count of rows changed.
     */
    public long updatePrintProduct(SQLiteDatabase db, long mainId, long id, int index)
    {
        PrintContents.PrintFile item = PrintContents.lstPrintFiles.get(index);

        ContentValues values = new ContentValues();
        values.put("mainId", mainId);
        values.put("thumbnailId", item.m_lThumbnailId);
        values.put("sizeId", item.m_nSizeId);
        values.put("filename", item.m_strName);
        values.put("fullPath", item.m_strFullPath);
        values.put("printCount", item.m_nPrintCount);
        values.put("lightIndex", item.m_nLightIndex);
        values.put("retouchIndex", item.m_nRetouchIndex);
        values.put("printOption", item.m_nPrintOption);
        if (item.m_bCroped)
            values.put("isCroped", 1);
        else
            values.put("isCroped", 0);
        values.put("left", item.m_nCropLeft);
        values.put("top", item.m_nCropTop);
        values.put("right", item.m_nCropRight);
        values.put("bottom", item.m_nCropBottom);
        values.put("rotation", item.m_nRotation);
        if (item.m_bChanged)
            values.put("isChanged", 1);
        else
            values.put("isChanged", 0);
        values.put("extId", item.m_strExtId);
        values.put("formatedSize", item.m_strFomartedSize);

        return db.update("print", values, "id=" + id, null);
    }

    public void deletePrint(SQLiteDatabase db, long mainId, long id)
    {
        String sql;
        if(mainId != -1){
            sql = "DELETE FROM print WHERE mainId=" + mainId + ";";

        }else{
            sql = "DELETE FROM print WHERE id=" + id + ";";
        }
        db.execSQL(sql);
    }

    /**
     * Returns nothing; instead it replaces the contents of the static PrintContents.lstPrintFiles.
     * The list is cleared before reading, so an entry with no print rows leaves it empty rather
     * than holding the previous entry's prints.
     */
    public void getPrintByMainId(SQLiteDatabase db, long id){

        Cursor cursor = db.rawQuery("SELECT * FROM print WHERE mainId=" + id, null);

        PrintContents.lstPrintFiles.clear();

        while (cursor.moveToNext())
        {
            PrintContents.PrintFile item = new PrintContents.PrintFile();
            // Indexes 0 to 18 follow the column order declared in createTableVersion1 for the
            // print table.
            item.mDatabaseId = cursor.getLong(0);
            item.mDatabaseMainId = cursor.getLong(1);
             item.m_lThumbnailId = cursor.getLong(2);
            item.m_nSizeId = cursor.getInt(3);
            item.m_strName = cursor.getString(4);
            item.m_strFullPath = cursor.getString(5);
            item.m_nPrintCount = cursor.getInt(6);
            item.m_nLightIndex = cursor.getInt(7);
            item.m_nRetouchIndex = cursor.getInt(8);
            item.m_nPrintOption = cursor.getInt(9);
            if(cursor.getInt(10) == 1){
                item.m_bCroped = true;
            }else{
                item.m_bCroped = false;
            }
            item.m_nCropLeft = cursor.getFloat(11);
            item.m_nCropTop = cursor.getFloat(12);
            item.m_nCropRight = cursor.getFloat(13);
            item.m_nCropBottom = cursor.getFloat(14);
            item.m_nRotation = cursor.getInt(15);
            if(cursor.getInt(16) == 1){
                item.m_bChanged = true;
            }else{
                item.m_bChanged = false;
            }
            item.m_strExtId = cursor.getString(17);
            item.m_strFomartedSize = cursor.getString(18);
            // 경로 보고 예외처리 해야할 듯 싶다.
            BitmapFactory.Options bop = new BitmapFactory.Options();
            bop.inJustDecodeBounds = true;//옵션을 true로 주면 내용물은 null을 넣어도 그 파일에 대한 정보를 얻어 올 수 있습니다.
            // Width and height come from the image file on disk at load time, not from the
            // database. They reflect the file as it exists now.
            BitmapFactory.decodeFile(item.m_strFullPath, bop);
            item.m_nWidth = bop.outWidth;
            item.m_nHeight = bop.outHeight;
            // EXIF orientation is read from the file into m_nInitRotation. It is kept apart from
            // the saved rotation loaded from column 15.
            item.m_nInitRotation = Utils.GetExifOrientation(item.m_strFullPath);
            // The size index is seeded from the stored sizeId, so both fields hold the same value
            // right after loading.
            item.m_nPrintSizeIndex = item.m_nSizeId;

            PrintContents.lstPrintFiles.add(item);
        }
    }

    public long insertPhotobookProduct(SQLiteDatabase db, long mainId, GlobalStat.SelectPhotoBookInfo book)
    {
        ContentValues values = new ContentValues();
        values.put("mainId", mainId);
        values.put("size", book.getSize());
        values.put("price", book.getPrice());
        values.put("addPrice", book.getAddPrice());
        values.put("code", book.getCode());
        values.put("albumName", book.getAlbumName());
        values.put("albumId", book.getAlbumId());
        values.put("width", book.getWidth());
        values.put("height", book.getHeight());
        values.put("minPage", book.getMinPage());
        values.put("maxPage", book.getMaxPage());
        values.put("addPage", book.getAddPage());
        values.put("pIdx", book.getPidx());
        values.put("category", book.getCategory());
        values.put("cover", book.getCover());
        values.put("skinPath", book.skinPath);
        if(book.isGlossary())
            values.put("glossary", 1);
        else
            values.put("glossary", 0);

        return db.insert("photobook", null, values);
    }

    public long updatePhotobookProduct(SQLiteDatabase db, GlobalStat.SelectPhotoBookInfo book)
    {
        ContentValues values = new ContentValues();
        values.put("mainId", book.mainId);
        values.put("size", book.getSize());
        values.put("price", book.getPrice());
        values.put("addPrice", book.getAddPrice());
        values.put("code", book.getCode());
        values.put("albumName", book.getAlbumName());
        values.put("albumId", book.getAlbumId());
        values.put("width", book.getWidth());
        values.put("height", book.getHeight());
        values.put("minPage", book.getMinPage());
        values.put("maxPage", book.getMaxPage());
        values.put("addPage", book.getAddPage());
        values.put("pIdx", book.getPidx());
        values.put("category", book.getCategory());
        values.put("cover", book.getCover());
        values.put("skinPath", book.skinPath);
        if(book.isGlossary())
            values.put("glossary", 1);
        else
            values.put("glossary", 0);

        return db.update("photobook", values, "id=" + book.databaseId, null);
    }

    public void savePhotobookPage(SQLiteDatabase db, long id, ArrayList<AlbumPageItem> lst, ArrayList<AlbumPageItem> del)
    {
        int nPageLoop = 0;

        // 북페이지 업데이트 or 인서트
        for(nPageLoop = 0; nPageLoop < lst.size(); nPageLoop++)
        {
            AlbumPageItem item = lst.get(nPageLoop);

            ContentValues values = new ContentValues();
            values.put("photobookId", id);
            values.put("pageType", item.getPageType());
            values.put("type", item.getType());
            values.put("code", item.getCode());
            values.put("imgPath", item.getImgPath());
            values.put("imgBackPath", item.getImgBackPath());
            values.put("img", item.getImg());
            values.put("imgback", item.getImgBack());
            values.put("imgcnt", item.getImgCnt());
            values.put("pageImgMPath", item.getPageImgMPath());
            values.put("pageImgSPath", item.getPageImgSPath());

            // Position in lst becomes the stored order. For example, the third page gets sort 2
            // even if it was just inserted.
            values.put("sort", nPageLoop);

            long nPageId = -1;

            // Matching on photobookId as well as id means a page whose databaseId belongs to a
            // different book takes the insert path, not the update path.
            Cursor cursor = db.query("photobookpage", null, "photobookId=? AND id=?", new String[]{String.format("%s", id), String.format("%s", item.databaseId)}, null, null, null);
            cursor.moveToFirst();
            int cnt = cursor.getCount();

            // 존재하면 업데이트
            if (cnt > 0)
            {
                // An existing page keeps its id. For a new page, nPageId becomes the id returned
                // by insert, and the images below are linked to that new id.
                nPageId = item.databaseId;
                db.update("photobookpage", values, "id=" + item.databaseId, null);
            }
            // 없으면 인서트
            else
            {
                SMLog.e("DEBUG", String.format("cursor.cnt:%s 인서트", cnt));
                nPageId = db.insert("photobookpage", null, values);
                SMLog.e("DEBUG", String.format("cursor.cnt 인서트 photobookPageId:%s", nPageId));
            }

            int nImageLoop = 0;
            //이미지 업데이트 인서트
            for(nImageLoop = 0; nImageLoop < item.getPageImageList().size(); nImageLoop++)
            {
                AlbumImageItem itemImage = item.getPageImageList().get(nImageLoop);

                ContentValues valuesImage = new ContentValues();
                // Images are re-pointed to nPageId on every save, so images of a newly inserted
                // page reference the freshly created page row.
                valuesImage.put("photobookPageId", nPageId);
                valuesImage.put("localThumbId", itemImage.m_lLocalThumbId);
                valuesImage.put("externalId", itemImage.m_strExternalId);
                valuesImage.put("pageIndex", itemImage.m_nPageIndex);
                valuesImage.put("localPath", itemImage.m_strLocalPath);
                valuesImage.put("originLocalPath", itemImage.m_strFullPath);
                valuesImage.put("pageType", itemImage.pageType);
                valuesImage.put("pageNum", itemImage.pageNum);
                valuesImage.put("posType", itemImage.posType);

                if (itemImage.haveImage)
                    valuesImage.put("haveImage", 1);
                else
                    valuesImage.put("haveImage", 0);

                if (itemImage.haveEdge)
                    valuesImage.put("haveEdge", 1);
                else
                    valuesImage.put("haveEdge", 0);

                valuesImage.put("imageNum", itemImage.imageNum);
                valuesImage.put("x", itemImage.x);
                valuesImage.put("y", itemImage.y);
                valuesImage.put("w", itemImage.w);
                valuesImage.put("h", itemImage.h);
                valuesImage.put("trimX", itemImage.getTrimX());
                valuesImage.put("trimY", itemImage.getTrimY());
                valuesImage.put("trimWidth", itemImage.getTrimWidth());
                valuesImage.put("trimHeight", itemImage.getTrimHeight());

                if (itemImage.isTrimming())
                    valuesImage.put("isTrimming", 1);
                else
                    valuesImage.put("isTrimming", 0);

                valuesImage.put("rotation", itemImage.getRotation());

                // The lookup uses the image id alone. An image with no stored row, for example a
                // databaseId that has never been saved, is inserted as a new row.
                Cursor cursorImage = db.query("photobookImage", null, "id=?", new String[]{String.format("%s", itemImage.databaseId)}, null, null, null);
                cursorImage.moveToFirst();
                int cntImage = cursorImage.getCount();

                // 존재하면 업데이트
                if (cntImage > 0)
                {
                    db.update("photobookImage", valuesImage, "id=" + itemImage.databaseId, null);
                }
                // 없으면 인서트
                else
                {
                    SMLog.e("DEBUG", String.format("savePhotobookPage.cursor.cntImage:%s 인서트", cntImage));
                    db.insert("photobookImage", null, valuesImage);
                }
            }
        }

        // 삭제 컬렉션 관련 페이지와 이미지를 삭제하자.
        for(nPageLoop = 0 ;nPageLoop < del.size(); nPageLoop++)
        {
            AlbumPageItem item = del.get(nPageLoop);

            // Images are deleted before their page so no photobookImage rows remain pointing at a
            // removed page id.
            db.delete("photobookImage", "photobookPageId=" + item.databaseId, null);
            db.delete("photobookpage", "id=" + item.databaseId, null);
        }
    }

    @Deprecated
    public void insertPhotobookPage(SQLiteDatabase db, long id, ArrayList<AlbumPageItem> lst)
    {
        for(int i = 0; i < lst.size(); i++)
        {
            AlbumPageItem item = lst.get(i);

            ContentValues values = new ContentValues();
            values.put("photobookId", id);
            values.put("pageType", item.getPageType());
            values.put("type", item.getType());
            values.put("code", item.getCode());
            values.put("imgPath", item.getImgPath());
            values.put("imgBackPath", item.getImgBackPath());
            values.put("img", item.getImg());
            values.put("imgback", item.getImgBack());
            values.put("imgcnt", item.getImgCnt());
            values.put("pageImgMPath", item.getPageImgMPath());
            values.put("pageImgSPath", item.getPageImgSPath());

            long nPageId = db.insert("photobookpage", null, values);

            for(int j = 0; j < item.getPageImageList().size(); j++)
            {
                AlbumImageItem itemImage = item.getPageImageList().get(j);

                ContentValues valuesImage = new ContentValues();
                valuesImage.put("photobookPageId", nPageId);
                valuesImage.put("localThumbId", itemImage.m_lLocalThumbId);
                valuesImage.put("externalId", itemImage.m_strExternalId);
                valuesImage.put("pageIndex", itemImage.m_nPageIndex);
                valuesImage.put("localPath", itemImage.m_strLocalPath);
                valuesImage.put("originLocalPath", itemImage.m_strFullPath);
                valuesImage.put("pageType", itemImage.pageType);
                valuesImage.put("pageNum", itemImage.pageNum);
                valuesImage.put("posType", itemImage.posType);

                if(itemImage.haveImage)
                    valuesImage.put("haveImage", 1);
                else
                    valuesImage.put("haveImage", 0);

                if(itemImage.haveEdge)
                    valuesImage.put("haveEdge", 1);
                else
                    valuesImage.put("haveEdge", 0);

                valuesImage.put("imageNum", itemImage.imageNum);
                valuesImage.put("x", itemImage.x);
                valuesImage.put("y", itemImage.y);
                valuesImage.put("w", itemImage.w);
                valuesImage.put("h", itemImage.h);
                valuesImage.put("trimX", itemImage.getTrimX());
                valuesImage.put("trimY", itemImage.getTrimY());
                valuesImage.put("trimWidth", itemImage.getTrimWidth());
                valuesImage.put("trimHeight", itemImage.getTrimHeight());

                if(itemImage.isTrimming())
                    valuesImage.put("isTrimming", 1);
                else
                    valuesImage.put("isTrimming", 0);

                valuesImage.put("rotation", itemImage.getRotation());

                db.insert("photobookImage", null, valuesImage);
            }
        }
    }

    @Deprecated
    public void udpatePhotobookPage(SQLiteDatabase db, long id, ArrayList<AlbumPageItem> lst)
    {
        for(int i = 0; i < lst.size(); i++)
        {
            AlbumPageItem item = lst.get(i);

            if(item.isPageChange)
            {
                ContentValues values = new ContentValues();
                values.put("photobookId", id);
                values.put("pageType", item.getPageType());
                values.put("type", item.getType());
                values.put("code", item.getCode());
                values.put("imgPath", item.getImgPath());
                values.put("imgBackPath", item.getImgBackPath());
                values.put("img", item.getImg());
                values.put("imgback", item.getImgBack());
                values.put("imgcnt", item.getImgCnt());
                values.put("pageImgMPath", item.getPageImgMPath());
                values.put("pageImgSPath", item.getPageImgSPath());

                db.update("photobookpage", values, "id=" + item.databaseId, null);
            }

            for(int j = 0; j < item.getPageImageList().size(); j++)
            {
                AlbumImageItem itemImage = item.getPageImageList().get(j);

                if(itemImage.isChanged)
                {
                    ContentValues valuesImage = new ContentValues();
                    valuesImage.put("photobookPageId", itemImage.pageId);
                    valuesImage.put("localThumbId", itemImage.m_lLocalThumbId);
                    valuesImage.put("externalId", itemImage.m_strExternalId);
                    valuesImage.put("pageIndex", itemImage.m_nPageIndex);
                    valuesImage.put("localPath", itemImage.m_strLocalPath);
                    valuesImage.put("originLocalPath", itemImage.m_strFullPath);
                    valuesImage.put("pageType", itemImage.pageType);
                    valuesImage.put("pageNum", itemImage.pageNum);
                    valuesImage.put("posType", itemImage.posType);

                    if(itemImage.haveImage)
                        valuesImage.put("haveImage", 1);
                    else
                        valuesImage.put("haveImage", 0);

                    if(itemImage.haveEdge)
                        valuesImage.put("haveEdge", 1);
                    else
                        valuesImage.put("haveEdge", 0);

                    valuesImage.put("imageNum", itemImage.imageNum);
                    valuesImage.put("x", itemImage.x);
                    valuesImage.put("y", itemImage.y);
                    valuesImage.put("w", itemImage.w);
                    valuesImage.put("h", itemImage.h);
                    valuesImage.put("trimX", itemImage.getTrimX());
                    valuesImage.put("trimY", itemImage.getTrimY());
                    valuesImage.put("trimWidth", itemImage.getTrimWidth());
                    valuesImage.put("trimHeight", itemImage.getTrimHeight());

                    if(itemImage.isTrimming())
                        valuesImage.put("isTrimming", 1);
                    else
                        valuesImage.put("isTrimming", 0);

                    valuesImage.put("rotation", itemImage.getRotation());

                    db.update("photobookImage", valuesImage, "id=" + itemImage.databaseId, null);
                }
            }
        }
    }

    public GlobalStat.SelectPhotoBookInfo getPhotobookByMainId(SQLiteDatabase db, long id){

        Cursor cursor = db.rawQuery("SELECT * FROM photobook WHERE mainId=" + id, null);

        GlobalStat.SelectPhotoBookInfo item = new GlobalStat.SelectPhotoBookInfo();
        while (cursor.moveToNext())
        {
            item.databaseId = cursor.getLong(0);
            item.mainId = id;
            item.size = cursor.getString(2);
            item.price = cursor.getInt(3);
            item.addPrice = cursor.getInt(4);
            item.code = cursor.getString(5);
            item.albumName = cursor.getString(6);
            item.albumId = cursor.getLong(7);
            item.width = cursor.getInt(8);
            item.height = cursor.getInt(9);
            item.minPage = cursor.getInt(10);
            item.maxPage = cursor.getInt(11);
            item.addPage = cursor.getInt(12);
            item.pIdx = cursor.getInt(13);
            if(cursor.getInt(14) == 1){
                item.glossary = true;
            }else{
                item.glossary = false;
            }
            item.category = cursor.getInt(15);
            item.cover = cursor.getString(16);
        }

        return item;
    }

    public ArrayList<AlbumPageItem> getPhotobookPageAndImage(SQLiteDatabase db, long id){
        // Returns the book's pages ordered by sort, then id, each with its images ordered by id.
        // As a side effect it rebuilds the static AlbumContents.arrBunHalFiles as one flat list of
        // every image across all pages, in that same order.
        AlbumContents.arrBunHalFiles.clear();
        ArrayList<AlbumPageItem> retList = new ArrayList<AlbumPageItem>();
        retList.clear();

        // id breaks ties in sort. For example, pages with sort 0, 0, 1 and ids 9, 4, 2 load as 4,
        // 9, 2.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM photobookpage WHERE photobookId=%s ORDER BY sort, id", id), null);

        int nLoop = 0;

        while (cursor.moveToNext())
        {
            AlbumPageItem item = new AlbumPageItem();
            item.databaseId = cursor.getLong(0);
            item.bookId = cursor.getLong(1);
            item.pageType = cursor.getInt(2);
            item.type = cursor.getString(3);
            item.code = cursor.getString(4);
            item.imgPath = cursor.getString(5);
            item.imgBackPath = cursor.getString(6);
            item.img = cursor.getString(7);
            item.imgback = cursor.getString(8);
            item.imgcnt = cursor.getInt(9);
            item.pageImgMPath = cursor.getString(10);
            item.pageImgSPath = cursor.getString(11);

            // sort is renumbered from load position rather than read from the table. Stored values
            // such as 0, 0, 2 come back as 0, 1, 2, and the next savePhotobookPage writes them
            // back that way.
            item.sort = nLoop;

            item.albumImageList = new ArrayList<AlbumImageItem>();
            Cursor cursorImage = db.rawQuery(String.format("SELECT * FROM photobookImage WHERE photobookPageId=%s ORDER BY id", item.databaseId), null);

            while(cursorImage.moveToNext())
            {
                AlbumImageItem itemImage = new AlbumImageItem();
                itemImage.databaseId = cursorImage.getLong(0);
                itemImage.pageId = cursorImage.getLong(1);
                itemImage.m_lLocalThumbId = cursorImage.getLong(2);
                itemImage.m_strExternalId = cursorImage.getString(3);
                itemImage.m_nPageIndex = cursorImage.getInt(4);
                itemImage.m_strLocalPath = cursorImage.getString(5);
                itemImage.m_strFullPath = cursorImage.getString(6);
                itemImage.pageType = cursorImage.getInt(7);
                itemImage.pageNum = cursorImage.getInt(8);
                itemImage.posType = cursorImage.getInt(9);

                if(cursorImage.getInt(10) == 1)
                    itemImage.haveImage = true;
                else
                    itemImage.haveImage = false;

                if(cursorImage.getInt(11) == 1)
                    itemImage.haveEdge = true;
                else
                    itemImage.haveEdge = false;

                itemImage.imageNum = cursorImage.getInt(12);
                itemImage.x = cursorImage.getInt(13);
                itemImage.y = cursorImage.getInt(14);
                itemImage.w = cursorImage.getInt(15);
                itemImage.h = cursorImage.getInt(16);
                itemImage.trimX = cursorImage.getInt(17);
                itemImage.trimY = cursorImage.getInt(18);
                itemImage.trimWidth = cursorImage.getInt(19);
                itemImage.trimHeight = cursorImage.getInt(20);

                if(cursorImage.getInt(21) == 1)
                    itemImage.isTrimming = true;
                else
                    itemImage.isTrimming = false;

                itemImage.rotation = cursorImage.getInt(22);

                item.albumImageList.add(itemImage);
                // 이미지
                AlbumContents.BookPageImageInfo data = new AlbumContents.BookPageImageInfo();

                data.m_lLocalThumbId = itemImage.m_lLocalThumbId;
                data.m_strExternalId = itemImage.m_strExternalId;
                data.m_nPageIndex = itemImage.m_nPageIndex;
                data.m_strLocalPath = itemImage.m_strLocalPath;
                data.m_strFullPath = itemImage.m_strFullPath;
                data.pageType = itemImage.pageType;
                data.pageNum = itemImage.pageNum;
                data.posType = itemImage.posType;
                // Each flattened entry is marked as having an image whatever the stored haveImage
                // value, and only position, size and path fields are copied into it.
                data.haveImage = true;

                data.x = itemImage.x;
                data.y = itemImage.y;
                data.w = itemImage.w;
                data.h = itemImage.h;
                AlbumContents.arrBunHalFiles.add(data);
            }

            retList.add(item);

            ++nLoop;
        }

        return retList;
    }

    public void deletePhotoBook(SQLiteDatabase db, long id, long main){

        GlobalStat.SelectPhotoBookInfo book = getPhotobookByMainId(db, id);

        Cursor cursorPage = db.rawQuery("SELECT * FROM photobookpage WHERE photobookId=" + book.databaseId, null);

        while(cursorPage.moveToNext())
        {
            db.execSQL("DELETE FROM photobookImage WHERE photobookPageId=" + cursorPage.getLong(0) + ";");
        }

        db.execSQL("DELETE FROM photobookpage WHERE photobookId=" + book.databaseId + ";");


        String sql;

        if(id != -1)
            sql = "DELETE FROM photobook WHERE mainId=" + id + ";";
        else
            sql = "DELETE FROM photobook WHERE id=" + main + ";";

        db.execSQL(sql);
    }

    public PremiumPhotobook getPremiumPhotobook(SQLiteDatabase db, long mainId)
    {
        Cursor cursor = db.rawQuery("SELECT * FROM premium_book WHERE mainId=" + mainId, null);
        PremiumPhotobook item = null;
        if(cursor.moveToNext())
        {
            item = new PremiumPhotobook();
            item.id = cursor.getLong(0);//id
            item.mainId = cursor.getLong(1);
            item.albumId = cursor.getLong(2);//albumId
            item.themeIdx = cursor.getInt(3);//themeIdx
            item.albumName = cursor.getString(4);//albumName
            item.fromType = cursor.getInt(5);//fromType
            item.sizeId = cursor.getInt(6);//sizeId
            item.tidx = cursor.getInt(7);//tidx
            item.pageList = cursor.getBlob(8);//pageList
        }

        return item;
    }

    public long insertPremiumPhotobook(SQLiteDatabase db, PremiumPhotobook premiumPhotobook)
    {
        ContentValues values = new ContentValues();

        values.put("mainId", premiumPhotobook.mainId);
        values.put("albumId", premiumPhotobook.albumId);
        values.put("themeIdx", premiumPhotobook.themeIdx);
        values.put("albumName", premiumPhotobook.albumName);
        values.put("fromType", premiumPhotobook.fromType);
        values.put("sizeId", premiumPhotobook.sizeId);
        values.put("tidx", premiumPhotobook.tidx);
        values.put("pageList", premiumPhotobook.pageList);

        return db.insert("premium_book", null, values);
    }

    public long updatePremiumPhotobook(SQLiteDatabase db, PremiumPhotobook premiumPhotobook)
    {
        ContentValues values = new ContentValues();

        values.put("mainId", premiumPhotobook.mainId);
        values.put("albumId", premiumPhotobook.albumId);
        values.put("themeIdx", premiumPhotobook.themeIdx);
        values.put("albumName", premiumPhotobook.albumName);
        values.put("fromType", premiumPhotobook.fromType);
        values.put("sizeId", premiumPhotobook.sizeId);
        values.put("tidx", premiumPhotobook.tidx);
        values.put("pageList", premiumPhotobook.pageList);

        return db.update("premium_book", values, "id=" + premiumPhotobook.id, null);
    }

    public long getPremiumPhotobookId(SQLiteDatabase db, long id)
    {
        Cursor cursor = db.rawQuery("SELECT id FROM premium_book WHERE mainId=" + id, null);
        long premiumPhotobookId = -1;
        if(cursor.moveToNext())
        {
            premiumPhotobookId = cursor.getLong(0);//id
        }
        return premiumPhotobookId;
    }

    public void deletePremiumPhotobook(SQLiteDatabase db, long id)
    {
        String sql;
        sql = "DELETE FROM main WHERE id=" + id + ";";
        db.execSQL(sql);
        sql = "DELETE FROM premium_book WHERE mainId=" + id + ";";
        db.execSQL(sql);
    }
}
