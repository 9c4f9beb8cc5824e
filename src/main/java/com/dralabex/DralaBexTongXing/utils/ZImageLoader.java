/*
 * Lazily builds one shared network image loader backed by a disk cache under the app's external
 * cache directory, and reuses it afterwards.
 */
package com.dralabex.DralaBexTongXing.utils;

import android.content.Context;

import com.dralabex.DralaBexTongXing.activity.MyApplication;
import com.dralabex.DralaBexTongXing.presenter.NetworkImageLoadPresenter;
import com.dralabex.DralaBexTongXing.presenter.PicassoInfo;
import com.squareup.picasso.OkHttpDownloader;

import java.io.File;

public class ZImageLoader {
	
	private static NetworkImageLoadPresenter imageLoader;
	
	public static NetworkImageLoadPresenter getImageLoader(){
		// Created on first use with no locking, so the instance depends on which thread calls
		// first.
		if (imageLoader == null) {
			Context context=MyApplication.getContext();
			
			// Cache folder "cache-test" under the external cache dir, also passed to the OkHttp
			// downloader.
			File cache = new File(context .getExternalCacheDir(), "cache-test");
			imageLoader=NetworkImageLoadPresenter.create(context,  PicassoInfo.createPicassoInfo(context,new OkHttpDownloader(cache),cache,null));
			
		}
		return imageLoader;
	}

}
