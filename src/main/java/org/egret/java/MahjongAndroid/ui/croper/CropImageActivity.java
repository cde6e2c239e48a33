/*
 * Works entirely in onCreate and finishes at once, without showing its own view. It decodes the
 * source through the content resolver and may cut a square. It writes the image as a PNG and
 * returns RESULT_OK with the destination, or Crop.RESULT_ERROR with the exception.
 */
package org.egret.java.MahjongAndroid.ui.croper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Cuts the centred square of the source image (or keeps it whole) and writes it to the destination file. */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri destination = Crop.getOutput(intent);
		try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
			Bitmap image = BitmapFactory.decodeStream(in);
			if (null == image) {
				throw new IOException("无法读取图片");
			}
			if (Crop.ENABLE_CROP && intent.getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
				// Centred square: a 400x300 image gives a side of 300 and offsets of (50, 0).
				int side = Math.min(image.getWidth(), image.getHeight());
				image = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
			}
			// The file is opened by path, so the destination must be a file URI.
			try (OutputStream out = new FileOutputStream(destination.getPath())) {
				// PNG is lossless, so the quality value of 100 has no effect.
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
		} catch (Exception e) {
			Log.e("CropImageActivity", "", e);
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		}
		finish();
	}
}
