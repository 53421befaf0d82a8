/*
 * A compound view that inflates its own layout and shows external storage usage once, during
 * construction. The bar gives the percentage used, and the text gives the used and available
 * sizes. Every constructor funnels into updateStorageInfo, and nothing refreshes the values
 * afterwards.
 */
package com.exam.myvids.module.preparedownload;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.exam.myvids.R;
import com.example.sdkgeneral.util.FileSizeFormatter;
import com.example.sdkgeneral.util.StorageUtil;

import java.io.File;

public class StorageInfo extends LinearLayout {

    private ProgressBar progressBar;

    private TextView textView;

    public StorageInfo(Context context) {
        super(context);
        updateStorageInfo();
    }

    public StorageInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateStorageInfo();
    }

    public StorageInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateStorageInfo();
    }

    private void updateStorageInfo() {

        // The -1 values remain if storage is not mounted; then used becomes -1 - (-1) = 0 and the
        // bar ends at 0.
        long total = -1;

        long available = -1;

        long used = -1;


        inflate(getContext(), R.layout.storage_info, this);

        progressBar = findViewById(R.id.progress_bar);

        textView = findViewById(R.id.text_view);


        if (StorageUtil.isExternalStorageMounted()) {

            File path = Environment.getExternalStorageDirectory();

            StatFs stat = new StatFs(path.getPath());

            // From API 18 the long getters are used; older devices read int values that are
            // widened to long before multiplying.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                long blockSize = stat.getBlockSizeLong();

                long blockCount = stat.getAvailableBlocksLong();

                // Available bytes are the block size times the blocks usable by apps, for example
                // 4096 × 1,000,000 = 4,096,000,000.
                available = blockSize * blockCount;
            } else {

                @SuppressWarnings("deprecation")

                long blockSize = stat.getBlockSize();

                @SuppressWarnings("deprecation")

                long blockCount = stat.getAvailableBlocks();

                available = blockSize * blockCount;
            }
        }


        if (StorageUtil.isExternalStorageMounted()) {

            File path = Environment.getExternalStorageDirectory();

            StatFs stat = new StatFs(path.getPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                long blockSize = stat.getBlockSizeLong();

                long blockCount = stat.getBlockCountLong();

                total = blockSize * blockCount;
            } else {

                @SuppressWarnings("deprecation")

                long blockSize = stat.getBlockSize();

                @SuppressWarnings("deprecation")

                long blockCount = stat.getBlockCount();

                total = blockSize * blockCount;
            }
        }


        // Used bytes are the total minus the app-available bytes, so blocks reserved by the system
        // count as used.
        used = total - available;


        progressBar.setMax(100);

        // Float division rounded up: 30 GB used of a 64 GB total gives 46.875, shown as 47 on the
        // 0–100 bar.
        int progress = (int) Math.ceil((float) used / (float) total * 100);

        progressBar.setProgress(progress);


        textView.setText(getContext().getString(R.string.storage_info_status, FileSizeFormatter.formatFileSize(used), FileSizeFormatter.formatFileSize(available)));

    }

}
