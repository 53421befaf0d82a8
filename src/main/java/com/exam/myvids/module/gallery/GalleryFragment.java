package com.exam.myvids.module.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.exam.myvids.R;
import com.mzelzoghbi.zgallery.activities.ZGridActivity;
import com.mzelzoghbi.zgallery.f;

import java.util.ArrayList;

/**
 * Loads gallery paths once and opens the grid screen with them.
 */
public class GalleryFragment extends l {

    public static final String TAG = GalleryFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private View rootView;

    private GalleryCallback callback;

    /**
     * Both arguments are stored as null, so firstParam and secondParam stay null after creation.
     */
    public static GalleryFragment newInstance() {

        GalleryFragment fragment = new GalleryFragment();

        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, null);
        args.putString(ARG_PARAM2, null);

        fragment.e(args);

        return fragment;

    }

    @Override
    public final void a() {
        super.a();

        callback = null;
    }

    /**
     * Callback interface for the host; it declares no methods yet.
     */
    public interface GalleryCallback {

    }

    @Override
    public final void a(Context context) {
        super.a(context);

        // The context is kept as an Activity for the loader and for launching the grid screen.
        activity = (Activity) context;

    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        if (p_2 != null) {

            firstParam = p_2.getString(ARG_PARAM1);

            secondParam = p_2.getString(ARG_PARAM2);

        }

    }

    Activity activity;

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view and the loader are created only once; later calls return the cached view
        // without reloading.
        if(rootView == null){

            rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

            GalleryImageLoader loader = new GalleryImageLoader(activity);

            loader.listener = new GalleryImageLoader.OnImagesLoadedListener() {

                @Override
                public void onImagesLoaded(ArrayList<String> livePaths) {

                    // The host activity is finished before the grid opens, so leaving the grid
                    // does not return to it.
                    activity.finish();

                    f gallery = new f(activity, livePaths);

                    gallery.e = R.color.colorPrimary;
                    gallery.c = a(R.string.fragment_gallery_label);
                    gallery.g = com.mzelzoghbi.zgallery.b.a_2.WHITE;
                    // Grid column count, sent to the grid screen as the count extra.
                    gallery.d = 3;
                    gallery.f = R.color.colorPrimary;

                    // open the grid screen with the gallery settings
                    Intent intent = new Intent(gallery.a, ZGridActivity.class);
                    // These extra keys must match the ones the grid screen reads, or it falls back
                    // to its defaults.
                    intent.putExtra("images", gallery.b);
                    intent.putExtra("count", gallery.d);
                    intent.putExtra("title", gallery.c);
                    intent.putExtra("toolbarColorId", gallery.e);
                    intent.putExtra("placeholder", gallery.f);
                    intent.putExtra("toolbarTitleColor", gallery.g);
                    gallery.a.startActivity(intent);

                }

            };

            loader.start();

        }

        return rootView;
    }

}
