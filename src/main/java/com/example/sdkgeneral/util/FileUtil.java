package com.example.sdkgeneral.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File helpers on plain paths. Copy, move, rename and delete report failure by their result and
 * never throw checked exceptions, so they can run inside background tasks without a try.
 */
public final class FileUtil {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "3gp", "3g2", "mkv", "webm", "avi", "mov", "flv", "wmv", "ts", "mpg", "mpeg");

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    public static boolean renameFile(String dir, String oldName, String newName) {
        return new File(dir, oldName).renameTo(new File(dir, newName));
    }

    /**
     * "clip.mp4" gives "clip"; a name without a dot, or with only a leading one, is returned as is.
     */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Copies srcDir/fileName to destDir/fileName, replacing any file of that name there.
     */
    public static boolean copyFile(String fileName, String srcDir, String destDir) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(new File(srcDir, fileName));
            out = new FileOutputStream(new File(destDir, fileName));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Renames into destDir when both are on one file system, otherwise copies and deletes the
     * source.
     */
    public static boolean moveFile(String fileName, String srcDir, String destDir) {
        File src = new File(srcDir, fileName);
        if (src.renameTo(new File(destDir, fileName))) {
            return true;
        }
        return copyFile(fileName, srcDir, destDir) && src.delete();
    }

    public static boolean deleteFileInDir(String dir, String fileName) {
        return deleteFile(dir + fileName);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * 0 when the file does not exist.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static boolean isVideoFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return file.isFile() && dot >= 0
                && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    /**
     * Opens the video in an external player; throws ActivityNotFoundException when none is installed.
     */
    public static void openFile(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(activity, new File(path)), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Creates the folder on external storage when it is missing.
     */
    public static File getDownloadDir(String folderName) {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName);
        dir.mkdirs();
        return dir;
    }

    /**
     * A file:// uri may not leave the app from API 24 on, so newer systems get the app's
     * FileProvider uri (authority "<package>.fileprovider").
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
