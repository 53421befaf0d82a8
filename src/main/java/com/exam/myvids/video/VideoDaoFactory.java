/*
 * Creates a new VideoDao on each call from MyApplication's database helper and instance.
 */
package com.exam.myvids.video;

import com.exam.myvids.general.MyApplication;
import com.example.sdkgeneral.db.orm.BaseDao;

public final class VideoDaoFactory {

    public static BaseDao newVideoDao() {
        return new VideoDao(VideoItem.class, MyApplication.databaseHelper, MyApplication.instance);
    }
}
