package com.exam.myvids.general;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.db.orm.BaseDao;
import com.example.sdkgeneral.db.orm.BaseEntity;
import com.example.sdkgeneral.db.orm.Column;
import com.example.sdkgeneral.db.orm.Table;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /**
     * The database file name. The upgrade test deletes this file and rebuilds it by hand.
     */
    private static final String DB = "com.exam.myvids.db";

    private static Set<String> entityColumns() {
        Set<String> names = new HashSet<>();
        for (Class<?> c = VideoItem.class; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null) names.add(column.name());
            }
        }
        return names;
    }

    private static Set<String> tableColumns(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        // table_info returns one row per column, with the column's name in the "name" field.
        // Try-with-resources closes the cursor even when a read throws.
        try (Cursor c = db.rawQuery("PRAGMA table_info(VID_TABLE)", null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    @Test
    public void freshStartCreatesTableFromVideoItemAndSubscribesTopics() {
        SQLiteDatabase db = MyApplication.databaseHelper.database;
        assertEquals(3, db.getVersion());
        assertEquals(entityColumns(), tableColumns(db));
        // The entity declares 18 columns, and the check above requires the table to have exactly
        // the same set.
        assertEquals(18, entityColumns().size());
        assertFalse(BuildFlags.installedFromStore);

        // The DAO the screens use writes and reads through the opened database.
        VideoItem item = new VideoItem();
        item.title = "clip";
        item.fileName = "clip.mp4";
        // insert returns the new row id, which must match the rowId read back below.
        long id = VideoDaoFactory.newVideoDao().insert(item);
        List<VideoItem> rows = ((VideoDao) VideoDaoFactory.newVideoDao()).queryAll(false);
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).rowId);
        assertEquals("clip.mp4", rows.get(0).fileName);

        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.exam.myvids", AppPrefs.getAppId(app));
        assertEquals("3.9", AppPrefs.getTopicVersionName(app));
        // Start-up subscribes to two topics: the app id and the stored version name.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.contains("com.exam.myvids"));
        assertTrue(topics.contains("3.9"));
    }

    @Test
    public void olderDatabaseIsUpgradedKeepingRows() {
        // The version 1 table has 11 columns. Version 2 adds 6 more, making 17, and version 3
        // matches the 18 columns of the entity, so each upgrade must add columns while keeping
        // rows.
        String v1 = "_id INTEGER PRIMARY KEY AUTOINCREMENT, col_ext TEXT, col_size TEXT, col_title TEXT,"
                + " col_duration TEXT, col_bitmap_url TEXT, col_url TEXT, col_parent TEXT,"
                + " col_file_name TEXT, col_download_status TEXT, col_unseen TEXT";
        String v2 = v1 + ", col_download_id TEXT, col_download_processor TEXT, col_download_size TEXT,"
                + " col_password TEXT, col_name_archive TEXT, col_download_time TEXT";
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String[] schemas = {v1, v2};
        for (int version = 1; version <= 2; version++) {
            // The helper's open connection is closed before the file is deleted, so start-up
            // reopens the rebuilt file and not a stale handle.
            MyApplication.databaseHelper.database.close();
            app.deleteDatabase(DB);
            // The old file is built with raw SQL, without the helper, so it looks like a database
            // left by an earlier install.
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DB), null);
            old.execSQL("CREATE TABLE VID_TABLE (" + schemas[version - 1] + ")");
            ContentValues values = new ContentValues();
            values.put("col_title", "kept " + version);
            values.put("col_file_name", "kept.mp4");
            values.put("col_download_status", "0");
            old.insert("VID_TABLE", null, values);
            // The stored user_version tells the helper which version to upgrade from: 1 on the
            // first pass and 2 on the second.
            old.setVersion(version);
            old.close();

            // Rerunning start-up opens the file at version 1 or 2 and has to bring it to version
            // 3.
            app.onCreate();

            SQLiteDatabase db = MyApplication.databaseHelper.database;
            assertEquals(3, db.getVersion());
            assertEquals(entityColumns(), tableColumns(db));
            ArrayList<VideoItem> rows = ((VideoDao) VideoDaoFactory.newVideoDao()).queryAll(false);
            assertEquals(1, rows.size());
            assertEquals("kept " + version, rows.get(0).title);
            // The old row had no source column, and after the upgrade its source reads as the
            // DOWNLOAD code.
            assertEquals(Constants.VideoSource.DOWNLOAD.code, rows.get(0).source);
        }
    }

    @Test
    public void storedOldAppIdAndVersionTopicsAreSwapped() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Swaps the current subscriptions and stored values for an older app id and version name,
        // as a previous install would have left them.
        messaging.unsubscribeFromTopic("com.exam.myvids");
        messaging.unsubscribeFromTopic("3.9");
        messaging.subscribeToTopic("com.exam.oldvids");
        messaging.subscribeToTopic("3.8");
        AppPrefs.setAppId(app, "com.exam.oldvids");
        AppPrefs.setTopicVersionName(app, "3.8");

        // Start-up compares the stored values with the current ones, unsubscribes from the old
        // topics and subscribes to the new ones.
        app.onCreate();

        Set<String> topics = messaging.getSubscribedTopics();
        assertFalse(topics.contains("com.exam.oldvids"));
        assertFalse(topics.contains("3.8"));
        assertTrue(topics.contains("com.exam.myvids"));
        assertTrue(topics.contains("3.9"));
        assertEquals("com.exam.myvids", AppPrefs.getAppId(app));
        assertEquals("3.9", AppPrefs.getTopicVersionName(app));
    }

    /**
     * A test-only entity mapped to BLOB_TABLE. Its single byte[] field checks how the ORM writes
     * and reads BLOB columns.
     */
    @Table(name = "BLOB_TABLE")
    public static class Blob extends BaseEntity {
        @Column(name = "col_data", type = "BLOB")
        public byte[] data;
    }

    @Test
    public void byteArrayFieldReadsBackAsWritten() {
        // The table is created here with raw SQL on the database the application opened.
        MyApplication.databaseHelper.database.execSQL("CREATE TABLE BLOB_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, col_data BLOB)");
        BaseDao<Blob> dao = new BaseDao<>(Blob.class, MyApplication.databaseHelper, RuntimeEnvironment.getApplication());
        Blob blob = new Blob();
        blob.data = new byte[]{1, 2, 3};
        dao.insert(blob);
        // assertArrayEquals compares the contents, so the check fails if any byte differs after
        // the round trip.
        assertArrayEquals(new byte[]{1, 2, 3}, dao.queryAll(true).get(0).data);
    }
}
