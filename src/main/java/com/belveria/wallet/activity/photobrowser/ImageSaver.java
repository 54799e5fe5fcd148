package com.belveria.wallet.activity.photobrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.PhotoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers that write a bitmap or a view to external storage, resolve the file path of a
 * picked image and decode a base64 PNG data URL.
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
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
					callback.onSaveSuccess();
				} catch (FileNotFoundException e) {
					callback.onSaveFailure();
					e.printStackTrace();
					return;
				} catch (IOException e) {
					callback.onSaveFailure();
					e.printStackTrace();
					return;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ignored) {
						}
					}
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

	/**
	 * Draws the view as it is on screen into a bitmap and saves it as directory + fileName (a
	 * leading "/" in fileName is allowed), then tells the result in a toast.
	 */
	public static void saveImage(Activity activity, View view, String directory, String fileName) {
		if (activity == null || view == null) {
			return;
		}
		File file = null;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			file = writeBitmap(activity, bitmap, new File(directory), fileName, true);
		}
		Toast.makeText(activity.getApplicationContext(), file != null ? R.string.save_success : R.string.save_fail,
				Toast.LENGTH_SHORT).show();
	}

	public static void saveViewAsImage(Activity activity, View view, String directory, String fileName) {
		saveImage(activity, view, directory, fileName);
	}

	/**
	 * Writes the bitmap as PNG into dir (created if missing) and, if asked, adds it to the
	 * gallery. Returns the file, or null when it could not be written.
	 */
	public static File writeBitmap(Context context, Bitmap bitmap, File dir, String fileName, boolean notifyGallery) {
		if (bitmap == null || dir == null) {
			return null;
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				return null;
			}
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
		if (notifyGallery) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
		return file;
	}

	/**
	 * File path of a picked image: the path of a file Uri, else the "_data" column of the
	 * content Uri; null when neither gives one.
	 */
	public static String getPathFromUri(Activity activity, Uri uri) {
		if (activity == null || uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			return PhotoUtil.getDataColumn(activity, uri, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String resolvePath(Activity activity, Uri uri) {
		return getPathFromUri(activity, uri);
	}
}
