/*
 * Shows a paged list of pages or groups and opens a video list for the one the user taps. onCreate
 * sets up the toolbar and RecyclerView, then calls loadNextPage. loadNextPage picks a fetcher from
 * the intent's list type and hands it the stored cursor. The fetcher reports back to this activity
 * through onPagesLoaded or onError. The cursor fields and the isLoading and noMorePages flags are
 * shared by these callbacks: onPagesLoaded either replaces or appends to the adapter's list, then
 * stores the new cursor or marks the end. Scrolling to the bottom and the refresh button both lead
 * back into loadNextPage; the button first clears the cursor and rebuilds the adapter.
 */
package com.exam.myvids.module.fetchpagelist;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.general.Constants;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.fetchpagelist.basic.BasicPageFetcher;
import com.exam.myvids.module.fetchpagelist.category.CategoryPageFetcher;
import com.exam.myvids.module.fetchpagelist.timed.TimedPageFetcher;
import com.exam.myvids.module.fetchvideolist.FetchVideoListActivity;
import com.exam.myvids.module.login.LoginActivity;
import com.exam.myvids.rest.object.RESTPageInfoRes;
import com.example.sdkgeneral.connection.ApiConstants;
import com.example.sdkgeneral.connection.HttpResult;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.ui.EndlessScrollListener;
import com.example.sdkgeneral.ui.SpaceItemDecoration;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.LogUtil;
import com.example.sdkgeneral.util.NetworkUtil;

import java.util.ArrayList;

/**
 * 列出 page(group) 列表，點選項目後開啟該 page 的影片列表。
 */
public class FetchPageListActivity extends AppCompatActivity
        implements PageAdapter.OnPageClickListener, PageListCallback, View.OnClickListener {

    public static final String TAG = FetchPageListActivity.class.getSimpleName();

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView loadingIndicator;
    private PageAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Paging cursor sent with the next fetch; while it is null or empty, the next result replaces
     * the list instead of being appended.
     */
    private String nextCursor;
    private String nextCursorExtra;
    /**
     * Set once a response arrives with no next cursor; loadNextPage then does nothing until the
     * refresh button clears it.
     */
    private boolean noMorePages;
    private LinearLayoutManager layoutManager;
    /**
     * Stops a second fetch from starting while one is running; onPagesLoaded and onError both
     * clear it.
     */
    private boolean isLoading;
    private FloatingActionButton refreshButton;

    /**
     * 設定 RecyclerView，當使用者滑動到底部，設定對應 adapter 載入下一頁資料．
     */
    private void setupRecyclerView() {
        // Replaces any earlier listener; the refresh button calls this again, so each refresh
        // swaps in a fresh listener and builds a fresh adapter with no pages.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public final void onLoadMore() {
                LogUtil.logDebug(TAG, "load more request");
                loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new PageAdapter(this);
        // The adapter reports row taps back to this activity through onPageClick.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }

    /**
     * 依照類別載入下一頁 page(group) 列表。
     */
    final void loadNextPage() {
        // Checked before the network test, so a finished list never shows the offline dialog.
        if (noMorePages) return;

        if (NetworkUtil.isNetworkAvailable(this)) {

            if (isLoading) {
                return;
            } else {
                isLoading = true;
            }

            // The refresh button stays hidden and the loading text stays shown until onPagesLoaded
            // or onError restore them.
            refreshButton.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);

            // The list type comes from the launching intent; -1 or any code not matched below
            // starts no fetcher and ends the loading state at once, as an empty last page would.
            int type = getIntent().getIntExtra("facebookCategoryKey", -1);

            if (type == Constants.NavItem.PAGE.code) {
                LogUtil.logDebug(TAG, "next Page: " + nextCursor);
                // Load Page List
                TimedPageFetcher pageFetcher = new TimedPageFetcher(this, nextCursor);
                pageFetcher.listener = this;
                pageFetcher.start();
            } else if (type == Constants.NavItem.GROUP.code) {
                LogUtil.logDebug(TAG, "next Group: " + nextCursor);
                // Load Group List
                BasicPageFetcher pageFetcher = new BasicPageFetcher(this, nextCursor);
                pageFetcher.listener = this;
                pageFetcher.start();
            } else if (type == Constants.NavItem.FUNNY.code) {
                LogUtil.logDebug(TAG, "next Recommended: " + nextCursor);
                // Load Recommended List
                CategoryPageFetcher pageFetcher = new CategoryPageFetcher(this, nextCursor);
                pageFetcher.listener = this;
                pageFetcher.start();
            } else {
                // Null items and a null cursor make onPagesLoaded clear isLoading and set
                // noMorePages, so later calls return at once.
                onPagesLoaded(null, null, null);
            }
        } else {
            // Offline, no fetch starts and isLoading is left unchanged; one dialog callback
            // retries loadNextPage and the other does nothing.
            DialogUtil.createNoNetworkDialog(this, view -> {
            }, view -> loadNextPage());
        }
    }

    @Override
    public void onError(HttpResult error) {
        // Loading state is reset first, so a retry from either dialog is not blocked by isLoading.
        isLoading = false;
        refreshButton.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);

        // Only a 400 whose body mentions "expired" gets the re-login dialog; every other failure
        // gets the retryable dialog below.
        if (error.statusCode == ApiConstants.HttpStatus.C400.code && error.errorBody.contains("expired")) {
            // Error code 400 and message contains "expired" => access token expired.
            CommonDialog dialog = new CommonDialog(FetchPageListActivity.this);
            dialog.setTitle(getString(R.string.dialog_error_avatar_title))
                    .setMessage(getString(R.string.dialog_error_token_expired))
                    .setNegativeButton(getString(R.string.dialog_error_avatar_negative), view -> {
                        FetchPageListActivity.this.finish();
                    })
                    .setPositiveButton(getString(R.string.dialog_error_token_expired_positive), view -> {
                        // 清除原本已存在的 access token 和 存活期限
                        AppPrefs.setFacebookAccessToken(FetchPageListActivity.this, null);
                        // The saved token and its expiry are wiped before login opens; this
                        // activity is not finished, so it stays under the login screen.
                        AppPrefs.setFacebookTokenExpireTime(FetchPageListActivity.this, 0L);

                        // 重新啟動登入流程
                        Intent intent = new Intent(FetchPageListActivity.this, LoginActivity.class);
                        intent.putExtra("key_go_to_mainpage_after_login", false);
                        startActivity(intent);
                    });
            // Back and outside touches are disabled, so the user must choose between leaving and
            // logging in again.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            DialogUtil.showDialogSafely(FetchPageListActivity.this, dialog);
        } else {
            CommonDialog dialog = new CommonDialog(FetchPageListActivity.this);
            dialog.setTitle(getString(R.string.dialog_error_title))
                    .setMessage(getString(R.string.dialog_error_loading_content))
                    .setNegativeButton(getString(R.string.dialog_error_loading_negative), view -> {
                        // 不執行任何動作
                    })
                    .setPositiveButton(getString(R.string.dialog_error_loading_positive), view -> {
                        // The retry resumes from the same cursor, because onError never changes
                        // nextCursor.
                        loadNextPage();
                    });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            DialogUtil.showDialogSafely(FetchPageListActivity.this, dialog);
        }
    }

    @Override
    public void onPagesLoaded(ArrayList<RESTPageInfoRes> items, String nextCursor, String nextCursorExtra) {
        isLoading = false;
        // This logs the cursor that was just used, before it is replaced below.
        LogUtil.logDebug(TAG, "resultAlready-next: " + this.nextCursor);
        refreshButton.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);

        if (items != null && !items.isEmpty()) {
            // The stored cursor, not the new one, decides the mode. On the first load it is null,
            // so the batch replaces the list. On the next call, with "abc" stored, the batch is
            // appended.
            if (TextUtils.isEmpty(this.nextCursor)) {
                // Reset
                adapter.pages = items;
                adapter.notifyDataSetChanged();
            } else {
                // Append
                try {
                    if (adapter.pages == null) {
                        adapter.pages = new ArrayList<>();
                    }
                    // A batch whose items are all already present (by equals) is skipped; a batch
                    // that only partly overlaps is added whole.
                    if (!adapter.pages.containsAll(items)) {
                        adapter.pages.addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // The exception is printed and swallowed, so the cursor update below still
                    // runs.
                    e.printStackTrace();
                }
            }
        }

        // An empty new cursor ends paging; both cursors are nulled, so after a refresh the next
        // batch again replaces the list.
        if (TextUtils.isEmpty(nextCursor)) {
            // No more pages
            noMorePages = true;
            // Clear cursor
            this.nextCursor = null;
            this.nextCursorExtra = null;
        } else {
            // Update cursor
            this.nextCursor = nextCursor;
            this.nextCursorExtra = nextCursorExtra;
        }

        // Try load more if no items
        if (!TextUtils.isEmpty(this.nextCursor) && (items == null || (items != null && items.isEmpty()))) {
            loadNextPage();
        }
    }

    @Override
    public void onPageClick(int position) {
        if (adapter == null || adapter.pages == null) return;

        RESTPageInfoRes item = adapter.pages.get(position);
        if (item == null) return;

        // The video list is always opened with the PAGE type, whatever type this screen was
        // started with.
        int type = Constants.NavItem.PAGE.code;
        String title = item.getName();
        // 取得 backdrop 圖 url，根據是否有 cover 決定。
        String backDropUrl = item.getCover() == null ? item.getPicture().getData().getUrl() : item.getCover().getSource();
        String pageId = item.getId();

        Intent intent = new Intent(this, FetchVideoListActivity.class);
        intent.putExtra("facebookCategoryKey", type);
        intent.putExtra("fetchVideoListTitle", title);
        intent.putExtra("fetchVideoListBackDropUrl", backDropUrl);
        intent.putExtra("fetchVideoListPageId", pageId);

        LogUtil.logDebug(TAG, "pageId: " + pageId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_refresh:
                // Clears all paging state and rebuilds the listener and an empty adapter, so the
                // first page is fetched fresh and replaces the list.
                nextCursor = null;
                nextCursorExtra = null;
                noMorePages = false;
                setupRecyclerView();
                loadNextPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_page_list);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        loadingIndicator = findViewById(R.id.loading_indicator);
        refreshButton = findViewById(R.id.fab_refresh);

        // Setup Toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        // Get Fetch Page List Title
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // The screen title comes from the launching intent's extra.
            getSupportActionBar().setTitle(startIntent.getStringExtra("fetchPageListTitle"));
        }

        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration((int) getResources().getDimension(R.dimen.fetch_video_list_space));
        recyclerView.addItemDecoration(spaceItemDecoration);
        recyclerView.setHasFixedSize(true);

        // Setup RecyclerView
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        setupRecyclerView();

        refreshButton.setOnClickListener(this);
        // Hidden at start; loadNextPage shows it while a fetch runs.
        loadingIndicator.setVisibility(View.GONE);

        loadNextPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Returns to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
