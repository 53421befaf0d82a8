package com.exam.myvids.module.fetchpagelist;

import com.exam.myvids.rest.object.RESTPageInfoRes;
import com.example.sdkgeneral.connection.HttpResult;

import java.util.ArrayList;

/**
 * PageListCallback 提供 page 載入後，呼叫相關物件 method 的介面。 方法 onPagesLoaded 會是 FetchPageListActivity 類別實作
 */
public interface PageListCallback {
    /**
     * @param items           載入的資料 Array
     * @param nextCursor      下一筆資料載入的 paging 參數值
     * @param nextCursorExtra 預留給下一筆資料載入的 paging 參數值
     */
    void onPagesLoaded(ArrayList<RESTPageInfoRes> items, String nextCursor, String nextCursorExtra);

    /**
     * Called instead of onPagesLoaded when a load fails; FetchPageListActivity clears its loading
     * flag here so another load can start.
     */
    void onError(HttpResult errorResponse);
}
