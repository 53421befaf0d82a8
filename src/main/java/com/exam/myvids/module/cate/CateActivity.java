/*
 * Hosts the category screen: onCreate wraps the inflated layout in a swipe-out side menu, adds
 * CateFragment to the container, asks for storage write permission so a download folder can be set
 * up, starts ad loading, and may force a new password. Drawer item selections arrive in
 * onItemSelected and open other screens, dialogs or store listings. A rating counter kept in
 * AppPrefs is shared by showRateDialog and its RateDialog listener, and it moves once per onResume
 * until the rate dialog appears. Request code 88 ties the password screen to onActivityResult, and
 * REQUEST_WRITE_STORAGE ties checkPermissions to onRequestPermissionsResult.
 */
package com.exam.myvids.module.cate;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvodex.layout.R2;
import com.elvodex.layout.SwipeLayout;
import com.elvodex.layout.SwipeLayoutBuilder;
import com.elvodex.layout.SwipeMarker;
import com.elvodex.layout.helper.ActionBarToggleAdapter;
import com.elvodex.layout.helper.DrawerListenerAdapter;
import com.elvodex.layout.helper.HiddenMenuClickConsumer;
import com.drawer.menu.DrawerAdapter;
import com.drawer.menu.DrawerItem;
import com.drawer.menu.SimpleItem;
import com.drawer.menu.SpaceItem;
import com.exam.myvids.R;
import com.exam.myvids.helper.AdManager;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.helper.AppTracker;
import com.exam.myvids.module.gallery.MyGalleryActivity;
import com.exam.myvids.module.mydownload.MyDownloadActivity;
import com.exam.myvids.module.pwd.ConfirmPwdDialog;
import com.exam.myvids.module.pwd.PwdActivity;
import com.exam.myvids.module.pwd.PwdFragment;
import com.exam.myvids.module.setup.SetupActivity;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.util.ColorUtil;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.FileUtil;
import com.example.sdkgeneral.util.MarketUtil;
import com.example.sdkgeneral.util.ToastUtil;
import com.google.android.gms.plus.PlusOneButton;

import extra.menu.action.MenuAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CateActivity extends AppCompatActivity implements DrawerAdapter.OnItemSelectedListener {
    /**
     * Request code passed by checkPermissions and matched in onRequestPermissionsResult; that
     * switch has no case for any other code.
     */
    private static final int REQUEST_WRITE_STORAGE = 1;

    /**
     * Set at the end of the sliding-layout setup to the SwipeLayout that holds both the menu and
     * the original content.
     */
    private SwipeMarker drawer;
    private Toolbar toolbar;
    /**
     * Parallel with screenIcons and read by createMenuItem at the same index, so both arrays need
     * an entry at each index up to 8.
     */
    private String[] screenTitles;
    private Drawable[] screenIcons;
    private PlusOneButton plusOneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cate);

        // Must run after setContentView, because it expects the content frame to hold exactly the
        // one inflated root and throws otherwise.
        setupDrawerLayout(savedInstanceState);

        plusOneButton = this.findViewById(R.id.plus_one_button);

        CateFragment fragment = CateFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, CateFragment.TAG).commit();

        // Ask permission
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasPermission = true;
        // Below API 23 storage permission is granted at install, so hasPermission stays true. From
        // 23 on, checkPermissions may start a runtime request and return false, and then the
        // folder is set up later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have write permission
            hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? checkPermissions(this, permissions) : true;
        }

        if (hasPermission) {
            ensureDownloadDir();
        }

        AdManager.initMobileAds(this);
        AdManager.loadInterstitialTwo(this);

        AdManager.loadInterstitialOne(this);

        // Clear notification
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Only on a fresh start: a recreated activity has already acted on its intent's extras.
        if (savedInstanceState == null) handleIntentExtras();

        // Check password
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                !TextUtils.isEmpty(AppPrefs.getProtectPassword(this)) &&
                !AppPrefs.getProtectPassword(this).matches("\\d{6}")) {
            // Reached only on API 17 and up when a stored password exists that is not exactly six
            // digits; for example "1234" or "abc123" lead here while "123456" does not. The dialog
            // cannot be cancelled, so the user can only go on to ConfirmPwdDialog.
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(getString(R.string.request_new_pwd_title))
                    .setMessage(getString(R.string.request_new_pwd_msg, getString(R.string.app_name)))
                    .setPositiveButton(getString(R.string.request_new_pwd_positive), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ConfirmPwdDialog confirmPwdDialog = new ConfirmPwdDialog();
                            confirmPwdDialog.callback = new ConfirmPwdDialog.ConfirmCallback() {
                                @Override
                                public void onConfirmed() {
                                    Intent intent = new Intent(CateActivity.this, PwdActivity.class);
                                    intent.putExtra("key_pwd_type", PwdFragment.PWD_TYPE_GENERATE);
                                    // onActivityResult checks request code 88 and finishes this
                                    // activity on any result other than RESULT_OK, so leaving the
                                    // password screen without setting one closes this screen too.
                                    startActivityForResult(intent, 88);
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            };
                            confirmPwdDialog.setCancelable(false);
                            confirmPwdDialog.show(getSupportFragmentManager(), null);
                        }
                    });

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            DialogUtil.showDialogSafely(this, dialog);
        }

        AppTracker.track(this, "com.exam.myvids");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent now returns the new intent, so handleIntentExtras reads these extras and not
        // the ones from launch.
        setIntent(intent);
        handleIntentExtras();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // Every result must be a grant; an empty grantResults array leaves ok true and
                // still sets up the folder, while any denial finishes the activity.
                boolean ok = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    // Access permission granted
                    ensureDownloadDir();
                } else {
                    finish();
                }
                break;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Points the +1 button at this app's store page, built from the installed package
            // name, with request code 8. Any exception is printed and ignored so resuming still
            // reaches the rating check.
            plusOneButton.initialize("https://play.google.com/store/apps/details?id=" + getPackageName(), 8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each resume either advances the rating counter or shows the rate dialog.
        showRateDialog(false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only non-OK results matter: for request 88, the password screen started from onCreate,
        // they finish the activity, and other request codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            default:
                switch (requestCode) {
                    case 88:
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Builds the sliding menu by hand from a SwipeLayoutBuilder: the single child of the content
     * frame is detached, placed in the built SwipeLayout with the inflated menu and a
     * HiddenMenuClickConsumer, and re-attached. Then the drawer list, version label and app-name
     * font are set up.
     */
    private void setupDrawerLayout(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SwipeLayoutBuilder navBuilder = new SwipeLayoutBuilder(this);
        navBuilder.toolbar = toolbar;
        // With menuOpened set, the menu starts open on a fresh launch through the openMenu call
        // further down.
        navBuilder.menuOpened = true;
        navBuilder.savedState = savedInstanceState; // Store saved state
        navBuilder.menuLayoutRes = R.layout.menu_left_drawer;

        // Move the current content view into the sliding root layout
        if (navBuilder.decorView == null) {
            navBuilder.decorView = navBuilder.activity.findViewById(android.R.id.content);
        }
        // Exactly one child is required, the root inflated by setContentView; none or several stop
        // setup with an IllegalStateException.
        if (navBuilder.decorView.getChildCount() != 1) {
            throw new IllegalStateException(navBuilder.activity.getString(R2.string.srn_ex_bad_content_view));
        }
        ViewGroup contentView = navBuilder.decorView;
        View oldRoot = contentView.getChildAt(0);
        // The old root must leave its parent before it can be added inside the sliding layout,
        // since a view can have only one parent.
        contentView.removeAllViews();
        SwipeLayout rootLayout = navBuilder.build(oldRoot);
        // With no menu view supplied, the menu is inflated from menuLayoutRes without attaching,
        // because it is added to rootLayout explicitly below.
        if (navBuilder.menuView == null) {
            if (navBuilder.menuLayoutRes == 0) {
                throw new IllegalStateException(navBuilder.activity.getString(R2.string.srn_ex_no_menu_view));
            }
            navBuilder.menuView = LayoutInflater.from(navBuilder.activity).inflate(navBuilder.menuLayoutRes, rootLayout, false);
        }
        View menuView = navBuilder.menuView;
        if (navBuilder.toolbar != null) {
            // Hook the toolbar toggle to the sliding layout
            ActionBarToggleAdapter drawerLayoutAdapter = new ActionBarToggleAdapter(navBuilder.activity);
            drawerLayoutAdapter.setAdaptee(rootLayout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(navBuilder.activity, drawerLayoutAdapter, navBuilder.toolbar,
                    R2.string.srn_drawer_open, R2.string.srn_drawer_close);
            // syncState matches the toolbar icon to the drawer's current state, and the same
            // listener then gets both drag and state events from the root layout.
            toggle.syncState();
            DrawerListenerAdapter toggleListener = new DrawerListenerAdapter(toggle, menuView);
            rootLayout.addDragListener(toggleListener);
            rootLayout.addStateListener(toggleListener);
        }
        HiddenMenuClickConsumer menuClickConsumer = new HiddenMenuClickConsumer(navBuilder.activity);
        menuClickConsumer.setMenuHost(rootLayout);
        rootLayout.addView(menuView);
        rootLayout.addView(menuClickConsumer);
        rootLayout.addView(oldRoot);
        contentView.addView(rootLayout);
        // The menu is opened without animation only on a fresh start. After recreation, the saved
        // state passed in above decides its position.
        if (navBuilder.savedState == null && navBuilder.menuOpened) {
            rootLayout.openMenu(false);
        }
        // menuLocked is never set on this builder, so its default applies.
        rootLayout.setMenuLocked(navBuilder.menuLocked);
        drawer = rootLayout;


        // An entry with no drawable id leaves a null slot in icons instead of failing.
        TypedArray ta = getResources().obtainTypedArray(R.array.ld_activityScreenIcons);
        Drawable[] icons = new Drawable[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            int id = ta.getResourceId(i, 0);
            if (id != 0) {
                icons[i] = ContextCompat.getDrawable(this, id);
            }
        }
        // The TypedArray goes back to the system here, so every read must come before this call.
        ta.recycle();
        screenIcons = icons;
        screenTitles = getResources().getStringArray(R.array.ld_activityScreenTitles);

        // Setup recycle view
        List<DrawerItem> items = Arrays.asList(
                createMenuItem(0),
                createMenuItem(1),
                new SpaceItem(),
                createMenuItem(3),
                createMenuItem(4),
                createMenuItem(5),
                createMenuItem(6),
                createMenuItem(7),
                createMenuItem(8));
        // List positions are items at 0 and 1, a SpaceItem at 2, and items at 3 to 8, matching the
        // cases in onItemSelected.
        DrawerAdapter menuAdapter = new DrawerAdapter(items);
        menuAdapter.listener = this;

        RecyclerView rvDrawerMenu = findViewById(R.id.left_menu_recycler_view);
        rvDrawerMenu.setNestedScrollingEnabled(false);
        rvDrawerMenu.setLayoutManager(new LinearLayoutManager(this));
        rvDrawerMenu.setAdapter(menuAdapter);

        // Setup version
        TextView textViewVersion = findViewById(R.id.text_view_version);
        // The version text is the fixed string passed here, not a value read from the package.
        textViewVersion.setText(getString(R.string.menu_left_drawer_version, "3.9"));

        TextView textViewAppName = findViewById(R.id.text_view_app_name);
        // The font is read from the assets on every setup, and a missing file throws here during
        // onCreate.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Vonique 64 Bold.ttf");
        textViewAppName.setTypeface(typeface);
    }

    /**
     * The same index selects both icon and title, and the icon can be null when its resource entry
     * had no id. Unselected text uses the primary colour, while selection tints icon and text with
     * the accent colour.
     */
    private DrawerItem createMenuItem(int index) {
        SimpleItem item = new SimpleItem(screenIcons[index], screenTitles[index]);
        item.textTint = ColorUtil.getColor(this, R.color.textColorPrimary);
        item.selectedIconTint = ColorUtil.getColor(this, R.color.colorAccent);
        item.selectedTextTint = ColorUtil.getColor(this, R.color.colorAccent);
        return item;
    }

    /**
     * Writes a default folder path only when none is saved, so an existing saved path is kept; the
     * folder comes from FileUtil for the name MyVids.
     */
    private void ensureDownloadDir() {
        if (TextUtils.isEmpty(AppPrefs.getDefaultDir(this))) {
            File videoFolder = FileUtil.getDownloadDir("MyVids");
            AppPrefs.setDefaultDir(this, videoFolder.getAbsolutePath());
        }
    }

    /**
     * Collects the permissions not yet granted and requests only those under
     * REQUEST_WRITE_STORAGE. Returns true when all are already granted, and false when a request
     * is pending whose answer arrives in onRequestPermissionsResult. For example, with
     * WRITE_EXTERNAL_STORAGE missing it asks for that one permission and returns false.
     */
    private static boolean checkPermissions(Activity activity, String permissions[]) {
        boolean hasPermission = true;
        List<String> permissionList = new ArrayList();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.size() == 0) {
            hasPermission = true;
        } else {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), REQUEST_WRITE_STORAGE);
            hasPermission = false;
        }
        return hasPermission;
    }

    @Override
    public void onItemSelected(int pos) {
        // Position 2, the SpaceItem, has no case, nor does any position above 8.
        switch (pos) {
            case 0:
                // Start my download activity
                startActivity(new Intent(CateActivity.this, MyDownloadActivity.class));
                break;
            case 1:
                // Start my gallery activity
                startActivity(new Intent(CateActivity.this, MyGalleryActivity.class));
                break;
            case 3:
                // Start download setting activity
                startActivity(new Intent(CateActivity.this, SetupActivity.class));
                break;
            case 4:
                // true marks a request from the user; showRateDialog then shows the "already
                // rated" message instead once the counter is past 68.
                showRateDialog(true);
                break;
            case 5:
                new MenuAction.Builder(CateActivity.this)
                        .prepare().build().show();
                break;
            case 6:
                // Routes through the exit confirmation instead of finishing directly.
                this.onBackPressed();
                break;
            case 7:
                // Opens the store listing of another package by its id.
                MarketUtil.openMarket("com.examlab.videodownloader", CateActivity.this);
                break;
            case 8:
                MarketUtil.openMarket("com.exam.yourvids", CateActivity.this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back only shows this dialog, and the activity
        // finishes only from the positive button. The negative button, Back and an outside touch
        // just close the dialog.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.dialog_exit_title))
                .setMessage(getString(R.string.dialog_exit_msg))
                .setNegativeButton(getString(R.string.dialog_exit_negative), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setPositiveButton(getString(R.string.dialog_exit_positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DialogUtil.showDialogSafely(this, dialog);
    }

    /**
     * Called from onCreate on a fresh start and from onNewIntent. A missing extra counts as false,
     * so only an intent with the flag set to true opens MyDownloadActivity.
     */
    private void handleIntentExtras() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.getBooleanExtra("key_go_to_my_download_after_login", false)) {
                startActivity(new Intent(this, MyDownloadActivity.class));
            }
        }
    }

    /**
     * Uses the stored rating counter to pick one of three outcomes and returns true only when the
     * rate-dialog branch runs, shown or not. On resume, fromUser false, any counter other than 68
     * is incremented and stored while it stays at or below 68, so the dialog appears on the resume
     * after it reaches 68. From the menu, a counter at or below 68 shows the rate dialog at once,
     * while above 68, for example 88, the "already rated" message shows and the counter stays as
     * it is, because 89 exceeds 68.
     */
    private boolean showRateDialog(boolean fromUser) {
        int rateCounter = AppPrefs.getRatingCounter(this);
        boolean rateDialogBuilt = false;
        // The rate dialog shows when asked by the user before rating, or when the counter reaches 68
        if ((!fromUser || rateCounter > 68) && rateCounter != 68) {
            rateDialogBuilt = false;
            // The stored value stops at 68; a counter already past it, such as 88, is not written
            // back.
            if (++rateCounter <= 68) {
                AppPrefs.setRatingCounter(CateActivity.this, rateCounter);
            }
            if (fromUser) {
                CommonDialog dialog = new CommonDialog(this);
                dialog.setTitle(getString(R.string.dialog_rate_already_title))
                        .setMessage(getString(R.string.dialog_rate_already_msg))
                        .setPositiveButton(getString(R.string.dialog_rate_already_positive), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                DialogUtil.showDialogSafely(this, dialog);
            }
        } else {
            // Reached when the counter is exactly 68, or when fromUser is true and the counter is
            // at most 68.
            final RateDialog rateDialog = new RateDialog(this);
            rateDialog.listener = new RateDialog.RateDialogListener() {
                private final boolean finishOnDismiss = false;

                @Override
                public void onRateLater() {
                    // Rewinding to 62 brings the dialog back later: the next six resumes store 63
                    // through 68, and the seventh shows it.
                    AppPrefs.setRatingCounter(CateActivity.this, 62);
                }

                @Override
                public void onRatingHigh() {
                    // Any value above 68 stops the automatic prompts, and 88 is also the bound
                    // onDismissed checks before rewinding.
                    AppPrefs.setRatingCounter(CateActivity.this, 88);
                    MarketUtil.openMarket(getPackageName(), CateActivity.this);
                }

                @Override
                public void onSubmit(String title, String review, float rating) {
                    AppPrefs.setRatingCounter(CateActivity.this, 88);
                    ToastUtil.showShortToast(CateActivity.this, getString(R.string.dialog_rate_send_success));
                }

                @Override
                public void onNever() {
                    AppPrefs.setRatingCounter(CateActivity.this, 88);
                }

                @Override
                public void onDismissed() {
                    // Dismissing without a final answer rewinds to 62 like onRateLater, while a
                    // counter already at 88 or more is kept.
                    if(AppPrefs.getRatingCounter(CateActivity.this) < 88)
                        AppPrefs.setRatingCounter(CateActivity.this, 62);
                    if (finishOnDismiss) {
                        finish();
                    }
                }
            };
            // isShowing is a static flag shared by all RateDialog instances; while it is set, this
            // call builds a dialog but does not show it, yet still returns true.
            if (!RateDialog.isShowing) {
                RateDialog.isShowing = true;
                DialogUtil.showDialogSafely(rateDialog.activity, rateDialog.dialog);
            }
            rateDialogBuilt = true;
        }
        return rateDialogBuilt;
    }
}
