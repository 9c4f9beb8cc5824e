package com.dralabex.DralaBexTongXing.presenter;

import android.content.Context;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * What NetworkImageLoadPresenter needs to build its Picasso: the downloader, the folder of the
 * downloader's disk cache, and an optional listener for failed loads.
 */
public class PicassoInfo {
    OkHttpDownloader downloader;
    File cacheDir;
    Picasso.Listener listener;

    public static PicassoInfo createPicassoInfo(Context context, OkHttpDownloader downloader, File cacheDir,
                                                Picasso.Listener listener) {
        PicassoInfo info = new PicassoInfo();
        info.downloader = downloader;
        info.cacheDir = cacheDir;
        info.listener = listener;
        return info;
    }
}
