/*
 * Deletes the plain files of a folder, and writes bitmaps into the gallery picture folder through
 * ImageSaver.writeBitmap, which returns the written file or null. saveBitmap does the write on a
 * new thread and reports through a ValidationCallback on that same thread. saveImage writes on the
 * caller's thread and reports through SaveCallback. Both build the target folder with pictureDir.
 */
package com.belveria.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belveria.wallet.activity.photobrowser.ImageSaver;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件工具类
 * <p>
 * Pictures go to the same gallery folder as ImageSaver.saveBitmap ("tokenew_pic" on external
 * storage).
 **/
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final String PICTURE_DIR = "tokenew_pic";

    public interface SaveCallback<T> {
        void onSuccess(T t);

        void onCancel();

        void onFinish();
    }

    /**
     * 删除文件夹下的文件，文件夹本身保留
     */
    public static void deleteFilesInFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // listFiles gives null when the path is not a directory or cannot be read; that case
        // returns quietly.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are skipped and kept with their content. A failed delete is only logged,
            // and the loop goes on with the next file.
            if (file.isFile() && !file.delete()) {
                LogUtils.log(TAG, "删除失败——>" + file.getAbsolutePath());
            }
        }
    }

    /**
     * 在后台线程保存图片到相册：成功回调 onCancel，失败回调 onFinish
     */
    public static void saveBitmap(final Activity activity, final Bitmap bitmap, final String fileName,
                                  final ValidationCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callbacks below run on this worker thread, not the main thread, so a
                // callback that touches views has to switch to the UI thread itself.
                File file = ImageSaver.writeBitmap(activity, bitmap, pictureDir(), fileName, true);
                if (callback == null) {
                    return;
                }
                if (file != null) {
                    callback.onCancel();
                } else {
                    callback.onFinish();
                }
            }
        }).start();
    }

    /**
     * 保存图片，文件名取当前时间：成功 onSuccess(路径)，失败 onCancel，最后 onFinish
     */
    public static void saveImage(Context context, Bitmap bitmap, boolean notifyGallery,
                                 SaveCallback<String> callback) {
        // The name has second resolution, so two saves within the same second get the same file
        // name.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
        File file = ImageSaver.writeBitmap(context, bitmap, pictureDir(), fileName, notifyGallery);
        if (callback == null) {
            return;
        }
        if (file != null) {
            callback.onSuccess(file.getAbsolutePath());
        } else {
            callback.onCancel();
        }
        // onFinish follows both outcomes, after onSuccess or onCancel.
        callback.onFinish();
    }

    private static File pictureDir() {
        File root = ImageSaver.getExternalDir();
        // Null when ImageSaver finds no external directory; that null is passed on to writeBitmap
        // as the folder.
        return root == null ? null : new File(root, PICTURE_DIR);
    }

}
