package com.dralabex.DralaBexTongXing.presenter;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

/**
 * The app's image loader: a Picasso over the downloader and disk cache of a PicassoInfo, made
 * the process-wide Picasso when none is set yet, with the cache's size and clean-up for settings.
 */
public class NetworkImageLoadPresenter {

    private final File cacheDir;

    private NetworkImageLoadPresenter(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static NetworkImageLoadPresenter create(Context context, PicassoInfo info) {
        Picasso.Builder builder = new Picasso.Builder(context.getApplicationContext()).downloader(info.downloader);
        if (info.listener != null) {
            builder.listener(info.listener);
        }
        Picasso picasso = builder.build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // Picasso.with was used before: that instance stays the shared one.
        }
        return new NetworkImageLoadPresenter(info.cacheDir);
    }

    /**
     * The size of the image cache on disk, e.g. "0B", "12.5KB", "3.2MB".
     */
    public String calculateCacheSize() {
        double size = sizeOf(cacheDir);
        if (size < 1024) {
            return (long) size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024);
        }
        return String.format(Locale.US, "%.1fMB", size / 1024 / 1024);
    }

    /**
     * Deletes every cached image file; the folder itself stays.
     */
    public void cleanCacheAll() {
        deleteContents(cacheDir);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
