/*
 * Reads and writes video rows in VID_TABLE. It covers single-column updates by row id, a bulk
 * error reset for a failed download, and lookups by download id, path, status and password state.
 * Every query goes through the inherited database handle and turns each row into a VideoItem
 * through fromCursor. Lists are ordered newest row first by _id. The update methods are
 * synchronized on this instance, so two of them on the same dao never run at once; the query
 * methods are not synchronized.
 */
package com.exam.myvids.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.exam.myvids.general.Constants;
import com.example.sdkgeneral.db.DatabaseManager;
import com.example.sdkgeneral.db.orm.BaseDao;

import java.util.ArrayList;

public final class VideoDao extends BaseDao<VideoItem> {

    /**
     * @param clazz           entity class
     * @param databaseManager database manager
     * @param context         handle needed to access app resources
     */
    public VideoDao(Class<VideoItem> clazz, DatabaseManager databaseManager, final Context context) {
        super(clazz, databaseManager, context);
    }

    /**
     * Sets only col_download_status on the row whose _id equals id. It returns the number of rows
     * changed, which is 0 when no such row exists. The update methods that follow repeat this
     * pattern, each for one other column.
     */
    public final synchronized int updateDownloadStatus(long id, int downloadStatus){
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_download_status", downloadStatus);
        return database.update("VID_TABLE", initialValues, "_id=?", new String[]{String.valueOf(id)});
    }

    public final synchronized int updateUnseen(long id, int unseen){
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_unseen", unseen);
        return database.update("VID_TABLE", initialValues, "_id=?", new String[]{String.valueOf(id)});
    }

    public final synchronized int updateSize(long id, long size){
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_size", size);
        return database.update("VID_TABLE", initialValues, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * A null videoTitle stores SQL NULL in col_title.
     */
    public final synchronized int updateTitle(long id, String videoTitle){
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_title", videoTitle);
        return database.update("VID_TABLE", initialValues, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Changes only the stored directory; no file is moved here. getFilePath on items read
     * afterwards joins this new value.
     */
    public final synchronized int updateParent(long id, String dir){
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_parent", dir);
        return database.update("VID_TABLE", initialValues, "_id=?", new String[]{String.valueOf(id)});
    }

    public final synchronized int updateFileName(long id, String fileName){
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_file_name", fileName);
        return database.update("VID_TABLE", initialValues, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Storing 0 keeps the row out of listDownloadingWithId, which skips ids equal to 0.
     */
    public final synchronized int updateDownloadId(long id, long downloadId){
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_download_id", downloadId);
        return database.update("VID_TABLE", initialValues, "_id=?", new String[]{String.valueOf(id)});
    }

    public final synchronized int updateDownloadSize(long id, long downloadSize){
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_download_size", downloadSize);
        return database.update("VID_TABLE", initialValues, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Marks every row of this processor still bound to nowDownloadID as ERROR and clears its
     * download id to 0, so the row is not picked up again by listDownloadingWithId.
     */
    public final synchronized int resetFailedDownload(int processorId, long nowDownloadID){
        // Both columns go in one update, so a matching row never has the error status while
        // keeping its old download id. The returned count can exceed one when several rows share
        // the processor and id.
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_download_id", 0L);
        initialValues.put("col_download_status", Constants.DownloadStatus.ERROR.code);
        return database.update("VID_TABLE", initialValues, "col_download_processor=? AND col_download_id=?", new String[]{String.valueOf(processorId), String.valueOf(nowDownloadID)});
    }

    /**
     * Matches both columns, so equal download ids under different processors are told apart. With
     * several matches only the row with the highest _id is returned, and null is returned when
     * there is none.
     */
    public final VideoItem findByDownloadId(long downloadId, int processorId) {
        String selection = "col_download_id=? AND col_download_processor=?";
        String sortOrder = "_id DESC";
        String[] selectionArgs = {String.valueOf(downloadId), String.valueOf(processorId)};
        Cursor cursor = database.query("VID_TABLE", null, selection, selectionArgs, null, null, sortOrder);
        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            // Closing in finally releases the cursor on both return paths and also when fromCursor
            // throws.
            cursor.close();
        }
    }

    /**
     * finished downloads without password
     */
    public final ArrayList<VideoItem> listDoneUnprotected() {
        // The status code is concatenated into the SQL, and the password test treats NULL and ''
        // alike as having no password.
        String selection = "(col_password is null OR col_password = '') AND col_download_status=" + Constants.DownloadStatus.DONE.code;
        String sortOrder = "_id DESC";
        Cursor cursor = database.query("VID_TABLE", null, selection, null, null, null, sortOrder);
        ArrayList<VideoItem> list = new ArrayList<>();
        // An empty result skips the do-while because moveToFirst returns false, giving an empty
        // list, never null.
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every row at that directory and file name in any status, newest first, or an empty
     * list.
     */
    public final ArrayList<VideoItem> findByParentAndFileName(String parentDir, String srcFileName) {
        String selection = "col_parent=? AND col_file_name=?";
        String sortOrder = "_id DESC";
        String[] selectionArgs = {parentDir, srcFileName};
        Cursor cursor = database.query("VID_TABLE", null, selection, selectionArgs, null, null, sortOrder);
        ArrayList<VideoItem> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // password-protected videos when hasPwdOnly is set, otherwise the unprotected ones
    @Override
    public final ArrayList<VideoItem> queryAll(boolean hasPwdOnly) {
        String selection;
        // In SQL, NULL != '' is not true, so rows with a NULL password are excluded here. The two
        // branches therefore split the table, with no row in both and none in neither.
        if (hasPwdOnly)
            selection = "col_password!=''";
        else
            selection = "col_password is null OR col_password = ''";
        String sortOrder = "_id DESC";
        Cursor cursor = database.query("VID_TABLE", null, selection, null, null, null, sortOrder);
        ArrayList<VideoItem> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Each column is looked up by name with getColumnIndexOrThrow, so a renamed or dropped column
     * throws IllegalArgumentException rather than reading the wrong field.
     */
    private static VideoItem fromCursor(Cursor cursor) {
        VideoItem videoItem = new VideoItem();
        videoItem.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        videoItem.extension = cursor.getString(cursor.getColumnIndexOrThrow("col_ext"));
        videoItem.url = cursor.getString(cursor.getColumnIndexOrThrow("col_url"));
        videoItem.title = cursor.getString(cursor.getColumnIndexOrThrow("col_title"));
        videoItem.duration = cursor.getString(cursor.getColumnIndexOrThrow("col_duration"));
        videoItem.bitmapUrl = cursor.getString(cursor.getColumnIndexOrThrow("col_bitmap_url"));
        videoItem.size = cursor.getLong(cursor.getColumnIndexOrThrow("col_size"));
        videoItem.parentDir = cursor.getString(cursor.getColumnIndexOrThrow("col_parent"));
        videoItem.url = cursor.getString(cursor.getColumnIndexOrThrow("col_url"));
        videoItem.fileName = cursor.getString(cursor.getColumnIndexOrThrow("col_file_name"));
        videoItem.downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("col_download_status"));
        videoItem.unseen = cursor.getInt(cursor.getColumnIndexOrThrow("col_unseen"));
        videoItem.downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("col_download_id"));
        videoItem.downloadProcessor = cursor.getInt(cursor.getColumnIndexOrThrow("col_download_processor"));
        videoItem.downloadSize = cursor.getLong(cursor.getColumnIndexOrThrow("col_download_size"));
        videoItem.password = cursor.getString(cursor.getColumnIndexOrThrow("col_password"));
        videoItem.archiveName = cursor.getString(cursor.getColumnIndexOrThrow("col_name_archive"));
        videoItem.downloadTime = cursor.getLong(cursor.getColumnIndexOrThrow("col_download_time"));
        videoItem.source = cursor.getInt(cursor.getColumnIndexOrThrow("col_source"));
        return videoItem;
    }

    // videos still downloading that have a download id assigned
    public final ArrayList<VideoItem> listDownloadingWithId() {
        String selection = "col_download_id!=? AND col_download_status=" + Constants.DownloadStatus.DOWNLOADING.code;
        String sortOrder = "_id DESC";
        // Rows reset by resetFailedDownload fail this query twice over, because that method both
        // zeros the id and sets ERROR.
        String[] selectionArgs = {String.valueOf("0")};
        Cursor cursor = database.query("VID_TABLE", null, selection, selectionArgs, null, null, sortOrder);
        ArrayList<VideoItem> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public final ArrayList<VideoItem> listActiveByParentAndFileName(String dir, String fileName) {
        // Matches only DOWNLOADING or PAUSED rows, so an entry for the same path that finished or
        // failed is not returned.
        String selection = "col_parent=? AND col_file_name=? AND (col_download_status=? OR col_download_status=?)";
        String sortOrder = "_id DESC";
        String[] selectionArgs = {dir, fileName, String.valueOf(Constants.DownloadStatus.DOWNLOADING.code), String.valueOf(Constants.DownloadStatus.PAUSED.code)};
        Cursor cursor = database.query("VID_TABLE", null, selection, selectionArgs, null, null, sortOrder);
        ArrayList<VideoItem> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
