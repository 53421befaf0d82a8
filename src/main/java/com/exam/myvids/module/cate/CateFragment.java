/*
 * Shows a grid of category tiles and routes each tap to a browser, a video list, a page list or a
 * logout confirmation. onCreateView builds the view once and caches it, and the grid's column
 * layout and its nine tiles are filled in a posted task after layout has given the grid a width. A
 * tap first asks AdManager to show an interstitial. When one is shown, the routing runs in its
 * close callback; otherwise it runs at once, and both paths reload the interstitial. Everything
 * here relies on onAttach having stored the host activity first.
 */
package com.exam.myvids.module.cate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.exam.myvids.R;
import com.exam.myvids.general.Constants;
import com.exam.myvids.helper.AdManager;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.browser.BrowserActivity;
import com.exam.myvids.module.fetchpagelist.FetchPageListActivity;
import com.exam.myvids.module.fetchvideolist.FetchVideoListActivity;
import com.exam.myvids.module.login.LoginActivity;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.DisplayUtil;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

public class CateFragment extends Fragment {
    public static final String TAG = CateFragment.class.getSimpleName();
    /**
     * Set on the first onCreateView and kept for later calls, because the whole view is cached.
     */
    GridView gridView;
    /**
     * Stays null until the posted task in onCreateView has measured the grid and built it.
     */
    CateAdapter adapter;
    private RelativeLayout bannerContainer;

    /**
     * Host activity stored in onAttach. Every intent, preference read, string lookup in the click
     * path and dialog here uses it as its context.
     */
    Activity activity;
    /**
     * Cached view: when onCreateView runs again, for example when the fragment comes back from the
     * back stack, this view is returned instead of being inflated anew.
     */
    private View rootView;

    /**
     * The fragment reads no arguments, so no bundle is attached.
     */
    public static CateFragment newInstance() {
        return new CateFragment();
    }

    /**
     * Opens the video list for a NavItem code with its screen title, and passes the stored cover
     * URL as the list's backdrop.
     */
    private void startVideoList(int facebookCategoryKey, String title) {
        Intent intent = new Intent(activity, FetchVideoListActivity.class);
        intent.putExtra("facebookCategoryKey", facebookCategoryKey);
        intent.putExtra("fetchVideoListTitle", title);
        intent.putExtra("fetchVideoListBackDropUrl", AppPrefs.getFacebookCoverUrl(activity));
        startActivity(intent);
    }

    /**
     * Works like startVideoList but for group, page and funny lists, which get no backdrop extra.
     */
    private void startPageList(int facebookCategoryKey, String title) {
        Intent intent = new Intent(activity, FetchPageListActivity.class);
        intent.putExtra("facebookCategoryKey", facebookCategoryKey);
        intent.putExtra("fetchPageListTitle", title);
        startActivity(intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflating and wiring run only while no view is cached, so the listeners and the
        // banner are set up once per fragment instance.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cate, container, false);
            gridView = rootView.findViewById(R.id.grid_view);
            bannerContainer = rootView.findViewById(R.id.banner_container);
            // Posted so it runs after layout. Before layout, getWidth returns 0 and no column
            // count could be computed.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached by the time the post runs, and getString would
                    // then throw IllegalStateException, so the task stops here.
                    if(!isAdded()) return;
                    int itemWidth = (int) DisplayUtil.dpToPx(activity, 150);
                    // Counts the whole 150dp columns that fit. Example: a 1080px grid at density 3
                    // gives itemWidth 450, so numCol is 2, 180px are left over, and offSet is 180
                    // / 4 = 45px on each side of each tile.
                    int numCol = gridView.getWidth() / itemWidth;
                    // With one column, or zero when the grid is narrower than a tile, no offset is
                    // used. This also keeps the division away from numCol * 2 being 0.
                    int offSet =
                            numCol <= 1 ? 0 : ((gridView.getWidth() - itemWidth * numCol) / (numCol * 2));
                    adapter = new CateAdapter(activity, numCol, offSet);
                    gridView.setAdapter(adapter);

                    // The three arrays are parallel: entry i of each describes the same tile, in
                    // display order. The loop runs to labelResIds.length, so a shorter icon or
                    // mode array throws ArrayIndexOutOfBoundsException and extra trailing entries
                    // are ignored.
                    int[] labelResIds = new int[] {
                            R.string.cate_item_browser,
                            R.string.cate_item_timeline,
                            R.string.cate_item_newsfeed,
                            R.string.cate_item_my_upload,
                            R.string.cate_item_tag,
                            R.string.cate_item_group,
                            R.string.cate_item_page,
                            R.string.cate_item_funny,
                            R.string.cate_item_logout,
                    };
                    int[] iconResIds = new int[] {
                            R.drawable.ic_cate_browser,
                            R.drawable.ic_cate_timeline,
                            R.drawable.ic_cate_newsfeed,
                            R.drawable.ic_cate_uploadedvideos,
                            R.drawable.ic_cate_tagged,
                            R.drawable.ic_cate_group,
                            R.drawable.ic_cate_pagevideo,
                            R.drawable.ic_cate_hottest,
                            R.drawable.ic_cate_logout,
                    };
                    int[] modes = new int[] {
                            Constants.NavItem.BROWSER_MODE.code,
                            Constants.NavItem.TIMELINE.code,
                            Constants.NavItem.NEWSFEED.code,
                            Constants.NavItem.UPLOADED.code,
                            Constants.NavItem.TAGGED.code,
                            Constants.NavItem.GROUP.code,
                            Constants.NavItem.PAGE.code,
                            Constants.NavItem.FUNNY.code,
                            Constants.NavItem.LOGOUT.code,
                    };
                    ArrayList<CateItem> cateItems = new ArrayList<>();
                    for (int i = 0; i < labelResIds.length; i++) {
                        CateItem cateItem = new CateItem();
                        cateItem.title = getString(labelResIds[i]);
                        cateItem.iconRes = iconResIds[i];
                        cateItem.mode = modes[i];
                        // Only the timeline tile gets a backdrop, taken from the stored avatar
                        // URL. It is empty if none is saved.
                        if (cateItem.mode == Constants.NavItem.TIMELINE.code) {
                            cateItem.backdropUrl = AppPrefs.getFacebookAvatarUrl(activity);
                        }
                        cateItems.add(cateItem);
                    }
                    // Items are set after the adapter is attached, so the change notice is what
                    // makes the grid draw them.
                    adapter.items = cateItems;
                    adapter.notifyDataSetChanged();
                }
            });
            // Routing compares the clicked item's id, not its position, with the NavItem codes, so
            // it depends on the adapter reporting each tile's mode as its id.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, final View v, int position, final long id) {
                    // The click is handled once the interstitial closes, or right away when none is shown
                    boolean hasShownInterstitial = AdManager.showInterstitialOne(activity, new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Reloads first so a fresh interstitial is ready for the next tap,
                            // then routes the same way as the branch below that runs when no ad is
                            // shown. The two chains must be kept in step.
                            AdManager.loadInterstitialOne(activity);
                            // The browser is started through the host activity, while the other
                            // targets go through the fragment's own startActivity.
                            if (id == Constants.NavItem.BROWSER_MODE.code) {
                                Intent intent = new Intent(activity, BrowserActivity.class);
                                activity.startActivity(intent);
                            } else if (id == Constants.NavItem.TIMELINE.code) {
                                startVideoList((int) id, activity.getString(R.string.timeline_label));
                            } else if (id == Constants.NavItem.NEWSFEED.code) {
                                startVideoList((int) id, activity.getString(R.string.newsfeed_label));
                            } else if (id == Constants.NavItem.UPLOADED.code) {
                                startVideoList((int) id, activity.getString(R.string.uploaded_label));
                            } else if (id == Constants.NavItem.TAGGED.code) {
                                startVideoList((int) id, activity.getString(R.string.tagged_label));
                            } else if (id == Constants.NavItem.GROUP.code) {
                                startPageList((int) id, activity.getString(R.string.group_label));
                            } else if (id == Constants.NavItem.PAGE.code) {
                                startPageList((int) id, activity.getString(R.string.page_label));
                            } else if (id == Constants.NavItem.FUNNY.code) {
                                startPageList((int) id, activity.getString(R.string.hottest_label));
                            }

                            else if (id == Constants.NavItem.LOGOUT.code) {
                                // Logout asks for confirmation first. The negative button does
                                // nothing, so choosing it leaves the session as it was.
                                CommonDialog commonDialog = new CommonDialog(activity);

                                commonDialog.setTitle(getString(R.string.dialog_logout_confirm_title))
                                        .setMessage(getString(R.string.dialog_logout_confirm_content))
                                        .setNegativeButton(getString(R.string.dialog_logout_confirm_negative),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                })
                                        .setPositiveButton(getString(R.string.dialog_logout_confirm_positive),
                                                new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        // removeAllCookies exists from API 21 on, and older
                                                        // releases use the synchronous removeAllCookie. The
                                                        // callback's value is not used.
                                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                                            CookieManager.getInstance().removeAllCookie();
                                                        } else {
                                                            CookieManager.getInstance().removeAllCookies(new ValueCallback() {
                                                                @Override
                                                                public void onReceiveValue(Object value) {

                                                                }
                                                            });
                                                        }
                                                        // Wipes the saved session after the cookies. This
                                                        // also removes the cover and avatar URLs that serve
                                                        // as the list and timeline tile backdrops.
                                                        AppPrefs.setFacebookAccessToken(activity, null);
                                                        AppPrefs.setFacebookTokenExpireTime(activity, 0L);
                                                        AppPrefs.setFacebookCoverUrl(activity, null);
                                                        AppPrefs.setFacebookAvatarUrl(activity, null);
                                                        AppPrefs.setFacebookGrantedPermissions(activity, null);
                                                        AppPrefs.setFacebookAppId(activity, null);
                                                        AppPrefs.setFacebookUserId(activity, null);
                                                        // Finishing the host after starting LoginActivity
                                                        // keeps Back from returning to this screen once the
                                                        // session is cleared.
                                                        Intent intent = new Intent(activity, LoginActivity.class);
                                                        startActivity(intent);
                                                        activity.finish();
                                                    }
                                                });

                                // Back press and taps outside the dialog close it without logging
                                // out.
                                commonDialog.setCancelable(true);
                                commonDialog.setCanceledOnTouchOutside(true);
                                DialogUtil.showDialogSafely(activity, commonDialog);
                            }

                        }
                    });
                    // No interstitial was shown, so routing happens now instead of waiting for
                    // onAdClosed, using the same chain as the close callback.
                    if (!hasShownInterstitial) {
                        AdManager.loadInterstitialOne(activity);
                        if (id == Constants.NavItem.BROWSER_MODE.code) {
                            Intent intent = new Intent(activity, BrowserActivity.class);
                            activity.startActivity(intent);
                        } else if (id == Constants.NavItem.TIMELINE.code) {
                            startVideoList((int) id, activity.getString(R.string.timeline_label));
                        } else if (id == Constants.NavItem.NEWSFEED.code) {
                            startVideoList((int) id, activity.getString(R.string.newsfeed_label));
                        } else if (id == Constants.NavItem.UPLOADED.code) {
                            startVideoList((int) id, activity.getString(R.string.uploaded_label));
                        } else if (id == Constants.NavItem.TAGGED.code) {
                            startVideoList((int) id, activity.getString(R.string.tagged_label));
                        } else if (id == Constants.NavItem.GROUP.code) {
                            startPageList((int) id, activity.getString(R.string.group_label));
                        } else if (id == Constants.NavItem.PAGE.code) {
                            startPageList((int) id, activity.getString(R.string.page_label));
                        } else if (id == Constants.NavItem.FUNNY.code) {
                            startPageList((int) id, activity.getString(R.string.hottest_label));
                        }
                        else if (id == Constants.NavItem.LOGOUT.code) {
                            // Same confirmation and session wipe as in the close-callback branch.
                            CommonDialog commonDialog = new CommonDialog(activity);
                            commonDialog.setTitle(getString(R.string.dialog_logout_confirm_title))
                                    .setMessage(getString(R.string.dialog_logout_confirm_content))
                                    .setNegativeButton(getString(R.string.dialog_logout_confirm_negative),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            })
                                    .setPositiveButton(getString(R.string.dialog_logout_confirm_positive),
                                            new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                                        CookieManager.getInstance().removeAllCookie();
                                                    } else {
                                                        CookieManager.getInstance().removeAllCookies(new ValueCallback() {
                                                            @Override
                                                            public void onReceiveValue(Object value) {

                                                            }
                                                        });
                                                    }
                                                    AppPrefs.setFacebookAccessToken(activity, null);
                                                    AppPrefs.setFacebookTokenExpireTime(activity, 0L);
                                                    AppPrefs.setFacebookCoverUrl(activity, null);
                                                    AppPrefs.setFacebookAvatarUrl(activity, null);
                                                    AppPrefs.setFacebookGrantedPermissions(activity, null);
                                                    AppPrefs.setFacebookAppId(activity, null);
                                                    AppPrefs.setFacebookUserId(activity, null);
                                                    Intent intent = new Intent(activity, LoginActivity.class);
                                                    startActivity(intent);
                                                    activity.finish();
                                                }
                                            });
                            commonDialog.setCancelable(true);
                            commonDialog.setCanceledOnTouchOutside(true);
                            DialogUtil.showDialogSafely(activity, commonDialog);
                        }

                    }

                }
            });
            // The last argument is read from the private preferences file com.exam.myvids.ads
            // under pref_key_admob_banner_1. A missing key yields true.
            AdManager.showBanner(activity, bannerContainer, "ca-app-pub-0000000000000000/0000000000",
                    activity.getSharedPreferences("com.exam.myvids.ads", 0).getBoolean("pref_key_admob_banner_1", true));
        }
        return rootView;
    }

    /**
     * The context is cast to Activity, so attaching to a host that is not an Activity throws
     * ClassCastException. This runs before onCreateView, which is why activity is already set
     * there.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    /**
     * Only delegates to Fragment, and final keeps subclasses from overriding it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
