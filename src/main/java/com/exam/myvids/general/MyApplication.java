/*
 * Initializes process-wide services when the application starts, and closes the database when it
 * terminates. onCreate works in a fixed order. It sets up crash reporting, publishes the static
 * instance, and runs the installer check that sets BuildFlags.installedFromStore. It then keeps
 * push-topic subscriptions in step with values stored in AppPrefs, builds the database manager
 * whose anonymous helper creates and migrates the video table, and ends by configuring the
 * download library. The static databaseHelper and instance fields are shared with the rest of the
 * app and are only set once onCreate has run.
 */
package com.exam.myvids.general;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.helper.TopicManager;
import com.exam.myvids.video.VideoDaoFactory;
import com.example.sdkgeneral.SdkFlags;
import com.example.sdkgeneral.db.DatabaseConfig;
import com.example.sdkgeneral.db.DatabaseHelper;
import com.example.sdkgeneral.db.DatabaseManager;
import com.example.sdkgeneral.db.orm.BaseDao;
import com.example.sdkgeneral.db.orm.Column;
import com.example.sdkgeneral.util.LogUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.FileDownloader;

import java.lang.reflect.Field;
import java.net.Proxy;
import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess"})
public class MyApplication extends MultiDexApplication {

    public static DatabaseManager databaseHelper;
    public static MyApplication instance;
    public static final String TAG = MyApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

        // Set before the checks below, which read the context through this static instance.
        MyApplication.instance = this;

        // Forced off here, so FileDownloadLog.NEED_LOG below is also false.
        SdkFlags.debugEnabled = false;

        // remember whether an installer package is known for this app
        Context context = MyApplication.instance;
        // A null or empty installer name leaves the flag at its default false; this block never
        // sets it back to false.
        if (!TextUtils.isEmpty(context.getPackageManager().getInstallerPackageName(context.getPackageName()))) {
            BuildFlags.installedFromStore = true;
        }

        // unsubscribe old topic
        if (!TextUtils.isEmpty(AppPrefs.getAppId(this))
                && !"com.exam.myvids".equals(AppPrefs.getAppId(this))) {
            // A stored id other than the current package name is unsubscribed. Clearing the stored
            // id then makes the next check see it empty and subscribe to the current topic.
            TopicManager.unsubscribeFromTopic(AppPrefs.getAppId(this));
            AppPrefs.setAppId(this, "");
        }

        // subscribe new topic
        if (TextUtils.isEmpty(AppPrefs.getAppId(this))) {
            // Runs on first launch or right after the block above. For example, stored id
            // "old.pkg" is unsubscribed and cleared, then "com.exam.myvids" is subscribed and
            // stored, and later launches skip both blocks.
            TopicManager.subscribeToTopic("com.exam.myvids");
            AppPrefs.setAppId(this, "com.exam.myvids");
        }

        // unsubscribe old topic
        if (!TextUtils.isEmpty(AppPrefs.getTopicVersionName(this))
                && !"3.9".equals(AppPrefs.getTopicVersionName(this))) {
            // Same pattern keyed by version name: a stored value other than "3.9" is unsubscribed
            // and cleared, so the block below subscribes to "3.9" and stores it.
            TopicManager.unsubscribeFromTopic(AppPrefs.getTopicVersionName(this));
            AppPrefs.setTopicVersionName(this, "");
        }

        // subscribe new topic
        if (TextUtils.isEmpty(AppPrefs.getTopicVersionName(this))) {
            TopicManager.subscribeToTopic("3.9");
            AppPrefs.setTopicVersionName(this, "3.9");
        }

        // Only logs the current token; it is not stored here.
        LogUtil.logDebug("Firebase token", FirebaseInstanceId.getInstance().getToken());


        // The database file is named after the package, e.g. com.exam.myvids.db. The anonymous
        // helper supplies table creation and migration.
        databaseHelper = new DatabaseManager(getApplicationContext(), new DatabaseHelper(this, new DatabaseConfig(getPackageName() + ".db")) {

            @Override
            public final void onCreate(SQLiteDatabase database) {

                // Builds the CREATE TABLE statement by reflection from the video entity's @Column
                // fields; if the entity has no table name, nothing is created.
                BaseDao dao = VideoDaoFactory.newVideoDao();
                if (BaseDao.getTableName(dao.entityClass) != null) {
                    StringBuffer stringBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
                    stringBuffer.append(BaseDao.getTableName(dao.entityClass));
                    stringBuffer.append(" (");
                    ArrayList<Field> fields = dao.getAllFields();
                    for (Field field : fields) {
                        Column column = field.getAnnotation(Column.class);
                        if (column != null) {
                            // The primary-key column is written without a leading comma and every
                            // other column gets a ", " prefix. The statement is therefore well
                            // formed when the key is the first annotated field from getAllFields.
                            // For example, key id INTEGER with autoIncrement, then title TEXT,
                            // gives "id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT".
                            if (column.primaryKey()) {
                                stringBuffer.append(column.name());
                                stringBuffer.append(" ");
                                stringBuffer.append(column.type());
                                stringBuffer.append(" ");
                                stringBuffer.append("PRIMARY KEY");
                                if (column.autoIncrement()) {
                                    stringBuffer.append(" ");
                                    stringBuffer.append("AUTOINCREMENT");
                                }

                            } else {

                                stringBuffer.append(", ");
                                stringBuffer.append(column.name());
                                stringBuffer.append(" ");
                                stringBuffer.append(column.type());
                            }
                        }
                    }

                    // A second pass appends a FOREIGN KEY clause for each column whose notNull
                    // flag is set. The referenced table comes from constraint() and the referenced
                    // column from defaultValue(); visible adds ON UPDATE CASCADE and updatable
                    // adds ON DELETE CASCADE.
                    for (Field field : fields) {
                        Column column = field.getAnnotation(Column.class);
                        if (column != null && column.notNull()) {
                            stringBuffer.append(", ");

                            stringBuffer.append("FOREIGN KEY(");
                            stringBuffer.append(column.name());
                            stringBuffer.append(") REFERENCES ");
                            stringBuffer.append(column.constraint());
                            stringBuffer.append("(");
                            stringBuffer.append(column.defaultValue());
                            stringBuffer.append(")");

                            if (column.visible()) {
                                stringBuffer.append(" ON UPDATE CASCADE");
                            }
                            if (column.updatable()) {
                                stringBuffer.append(" ON DELETE CASCADE");
                            }
                        }
                    }

                    stringBuffer.append(");");

                    LogUtil.logDebug("sqlite", stringBuffer.toString());

                    // IF NOT EXISTS makes this a no-op when the table is already present.
                    database.execSQL(stringBuffer.toString());
                }
            }

            @Override
            public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Migrations are chained. Starting at version 1, the six download columns are
                // added and oldVersion becomes 2, so the col_source step below also runs. Starting
                // at 2, only col_source is added, and any other old version changes nothing here.
                switch (oldVersion) {
                    case 1:
                        db.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_download_id TEXT");

                        db.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_download_processor TEXT");

                        db.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_download_size TEXT");

                        db.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_password TEXT");

                        db.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_name_archive TEXT");

                        db.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_download_time TEXT");

                        oldVersion++;
                }

                if (oldVersion == 2) {
                    // Existing rows take DOWNLOAD's code, 0, as their source.
                    db.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_source INTEGER DEFAULT " + Constants.VideoSource.DOWNLOAD.code);
                }

            }

        });

        // Initialize connection to the database
        if (databaseHelper.helper != null) {
            // Opened once here and kept on the manager; onTerminate closes it.
            databaseHelper.database = databaseHelper.helper.getWritableDatabase();
        }

        // Download lib
        FileDownloadLog.NEED_LOG = SdkFlags.debugEnabled;
        Context applicationContext = getApplicationContext();
        // The maker collects library settings, here only the connection creator, before it is
        // handed to FileDownloader.init below.
        com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker initCustomMaker = new com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker();
        com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration connectionConfig = new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration();
        // Download connections made through this creator use 15000 ms connect and read timeouts
        // and no proxy.
        connectionConfig.connectTimeout(15000);
        connectionConfig.readTimeout(15000);
        connectionConfig.proxy(Proxy.NO_PROXY);
        initCustomMaker.connectionCreator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Creator(connectionConfig));
        FileDownloader.init(applicationContext, initCustomMaker);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The null check covers the case where no database was opened because the helper was null.
        if (databaseHelper.database != null) {
            databaseHelper.database.close();
        }
    }

}
