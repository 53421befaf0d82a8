/*
 * Shows a grid of local video items. On first view creation it starts a GalleryImageLoader; when
 * the file paths arrive, it finishes the host activity and opens a ZGrid image grid over them.
 * onAttach keeps the context as an Activity, which both the loader and the grid need. onCreateView
 * inflates the layout only while rootView is null, so one fragment instance starts the loader at
 * most once. The two string arguments are always put as null by newInstance and copied back in
 * onCreate.
 */
package com.exam.myvids.module.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.exam.myvids.R;
import com.mzelzoghbi.zgallery.ZGrid;
import com.mzelzoghbi.zgallery.entities.ZColor;

import java.util.ArrayList;

public class GalleryFragment extends Fragment {

    public static final String TAG = GalleryFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Both keys are written by newInstance and read back in onCreate under the same names, so
     * renaming one means changing both places.
     */
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private View rootView;

    private GalleryCallback callback;

    /**
     * Arguments are set through a Bundle so they survive fragment recreation; both values are null
     * here, so onCreate reads back nulls.
     */
    public static GalleryFragment newInstance() {

        GalleryFragment fragment = new GalleryFragment();

        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, null);
        args.putString(ARG_PARAM2, null);

        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Dropping the callback on detach means the fragment keeps no reference to the host once
        // it leaves.
        callback = null;
    }

    /**
     * Callback interface for the host; it declares no methods yet.
     */
    public interface GalleryCallback {

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host to be an Activity; any other Context throws
        // ClassCastException here.
        activity = (Activity) context;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            firstParam = getArguments().getString(ARG_PARAM1);

            secondParam = getArguments().getString(ARG_PARAM2);

        }

    }

    Activity activity;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On later view creations the cached view is returned without inflating again or starting
        // another loader.
        if(rootView == null){

            rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

            GalleryImageLoader loader = new GalleryImageLoader(activity);

            loader.listener = new GalleryImageLoader.OnImagesLoadedListener() {

                @Override
                public void onImagesLoaded(ArrayList<String> livePaths) {

                    // The host is finished before the grid opens, so backing out of the grid does
                    // not return to this screen; ZGrid.with still receives that activity as its
                    // context.
                    activity.finish();

                    ZGrid gallery = ZGrid.with(activity, livePaths);

                    gallery.setToolbarColorResId(R.color.colorPrimary);
                    gallery.setTitle(getString(R.string.fragment_gallery_label));
                    gallery.setToolbarTitleColor(ZColor.WHITE);
                    // A span count of 3 lays the images out three per row.
                    gallery.setSpanCount(3);
                    gallery.setGridImgPlaceHolder(R.color.colorPrimary);

                    // open the grid screen with the gallery settings
                    gallery.show();

                }

            };

            loader.start();

        }

        return rootView;
    }

}
