package org.egret.java.MahjongAndroid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class BitmapNetUtil {

	/** Fetches an image off the main thread and waits for it: null when it can't be had. */
	public static Bitmap netTask(String url) {
		FutureTask<Bitmap> task = new FutureTask<>(() -> {
			try (InputStream in = new URL(url).openStream()) {
				return BitmapFactory.decodeStream(in);
			}
		});
		new Thread(task).start();
		try {
			return task.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			Log.e("BitmapNetUtil", url, e);
			return null;
		}
	}
}
