package com.mzelzoghbi.zgallery.activities;

// Stand-in for the zgallery library (com.mzelzoghbi.zgallery); not the real library. The viewer
// opened from the grid: the tapped file's frame, full screen, titled with its file name.

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class ZGalleryActivity extends AppCompatActivity {

    public static final String EXTRA_POSITION = "selectedImgPos";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> images = (ArrayList<String>) getIntent().getSerializableExtra(ZGridActivity.EXTRA_IMAGES);
        String path = images.get(getIntent().getIntExtra(EXTRA_POSITION, 0));
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        setTitle(new File(path).getName());
        ZGridActivity.showFrame(image, path, -1);
    }
}
