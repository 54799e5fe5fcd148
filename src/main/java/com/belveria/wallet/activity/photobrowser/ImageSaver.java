package com.belveria.wallet.activity.photobrowser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers that write a bitmap to external storage and decode a base64 PNG data URL.
 */
public class ImageSaver {

	public static void saveBitmap(final Context context, final Bitmap bitmap,
			final SaveCallback callback) {
		// If storage is not mounted, a toast is shown on the caller's thread, nothing is written
		// and the callback is never called.
		final File dir = getExternalDir();
		if (dir == null) {
			Toast.makeText(context, "设备自带的存储不可用", Toast.LENGTH_LONG).show();
			return;
		}
		// The write runs on a new thread, and the callback methods are invoked from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File appDir = new File(dir, "tokenew_pic");
				if (!appDir.exists()) {
					appDir.mkdir();
				}
				// Names have one-second resolution, so two saves within the same second target the
				// same file.
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
				File file = new File(appDir, fileName);
				try {
					FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
					callback.onSaveSuccess();
				} catch (FileNotFoundException e) {
					callback.onSaveFailure();
					e.printStackTrace();
				} catch (IOException e) {
					callback.onSaveFailure();
					e.printStackTrace();
				}
				// 最后通知图库
				Uri uri = Uri.fromFile(file);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		}).start();
	}

	public interface SaveCallback {
		void onSaveSuccess();

		void onSaveFailure();
	}

	public static File getExternalDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	public static Bitmap decodeBase64Image(String encoded) {
		// Only the PNG data-URL prefix is stripped. An empty remainder returns null.
		String withoutHead = encoded.replace("data:image/png;base64,", "");
		if (TextUtils.isEmpty(withoutHead)) return null;
		byte[] decodedBytes = Base64.decode(withoutHead, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	}
}
