/*
 * Helpers for bringing a user image into the app: a connectivity check, launchers for the camera,
 * gallery and crop activities, lookup of a returned content Uri to a file path, and shrinking of a
 * decoded image. The launchers only start activities. Their results reach the caller's
 * onActivityResult under REQUEST_CAMERA, REQUEST_PICK or REQUEST_CROP. After that, the path
 * helpers and loadBitmapFromPath turn the Uri into a reduced Bitmap, which compressBitmap both
 * returns and passes to a ValidationCallback.
 */
package com.belveria.wallet.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class PhotoUtil {

    private static final String TAG = "PhotoUtil";
    /**
     * Request codes passed to startActivityForResult. Callers tell results apart by these values,
     * so they must stay distinct.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_CROP = 2;
    public static final int REQUEST_PICK = 3;


    /**
     * 判断网络是否连接
     */
    public static boolean ensureNetwork(Context context) {
        // Runs the same test as isNetworkAvailable and also shows the net_not_open toast when it
        // fails, so a caller only has to return on false.
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.net_not_open, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cmanager.getActiveNetworkInfo();
        // A missing active network gives null. A network counts only when it is both available and
        // connected.
        if (networkinfo != null) {
            if (networkinfo.isAvailable() && networkinfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static String getPathFromIntent(Context context, Intent intent) {
        Uri uri = intent.getData();
        // A null selection means the first row that the Uri resolves to is read. getDataColumn
        // returns null when no path can be found.
        String path = getDataColumn(context, uri, null);
        return path;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathFromIntentApi19(Context context, Intent intent) {
        Cursor cursor = null;
        try {
            Uri originalUri = intent.getData();
            String[] proj = {MediaStore.Images.Media.DATA};

            // Projects only the MediaStore DATA column. Any exception, including a null cursor at
            // moveToFirst, is printed and the method falls through to return null. The cursor is
            // closed in finally either way.
            cursor = context.getContentResolver().query(originalUri, proj,
                    null, null, null);

            cursor.moveToFirst();
            String path = cursor.getString(cursor
                    .getColumnIndex(proj[0]));
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getDataColumn(Context context, Uri uri, String selection) {

        Cursor cursor = null;
        final String column = "_data";

        // Queries with no projection and reads the "_data" column by name. The value stays null
        // when the cursor is null, empty or lacks that column, and any non-null cursor is closed.
        cursor = context.getContentResolver().query(uri, null, selection, null, null);
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndex(column);
                if (column_index >= 0) {
                    value = cursor.getString(column_index);
                }
            }
            cursor.close();
        }
        return value;
    }


    /**
     * 打开系统相机拍照并返回照片的Uri
     *
     * @param activity
     * @return 拍照后的照片URI
     */
    public static Uri takePhoto(Activity activity) {

        // Always targets the same fixed file and deletes any earlier capture first, so each photo
        // replaces the last one. An IOException while preparing the file is only printed.
        File outputImageUrl = new File(Environment.getExternalStorageDirectory(), "tokenewdownload" + File.separator + "authpic.png");
        LogUtils.log("outputImageUrl",Environment.getExternalStorageDirectory().toString());

        try {
            File path = new File(Environment.getExternalStorageDirectory(), "tokenewdownload");
            if (!path.exists()) {
                path.mkdirs();
            }
            if (outputImageUrl.exists()) {
                outputImageUrl.delete();
            }
            outputImageUrl.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri authUrl = null;
        if (Build.VERSION.SDK_INT>=24){
            authUrl = FileProvider.getUriForFile(activity, activity.getPackageName()+".fileprovider", outputImageUrl);
            LogUtils.log(TAG,"系统版本>=24，Uri路径——>"+authUrl.getPath());
        }else{
            authUrl = Uri.fromFile(outputImageUrl);
            LogUtils.log(TAG,"系统版本<24，Uri路径——>"+authUrl.getPath());
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write into the file, so the caller must keep the returned
        // Uri to find the photo when REQUEST_CAMERA comes back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, authUrl);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
        return authUrl;
    }

    /**
     * 选择照片
     *
     * @param activity
     */
    public static void pickImage(Activity activity) {
        // The result arrives under REQUEST_PICK with the chosen image's Uri as the result Intent's
        // data, which getPathFromIntent can resolve.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * 裁剪照片
     *
     * @param activity
     */
    public static void cropPhoto(Activity activity, Uri contentUri, boolean returnData) {
        LogUtils.log(TAG, "doCropPhotoOperation——>" + contentUri.toString());

        // Uses an action string that is not defined in the SDK, so a device may have no handler
        // for it. The resulting exception is caught below and only printed.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(contentUri, "image/*");


        // 个性化Intent部分
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", returnData);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Output goes back to the input Uri, so the crop overwrites the source image. The grant
        // flags below let the crop activity read and write it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

        //添加读写权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 通过文件路径获取对应bitmap
     *
     * @param callback
     * @param path
     */
    public static Bitmap loadBitmapFromPath(String path, final ValidationCallback<Bitmap> callback) {
        LogUtils.log("PhotoUtil", "getimage");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes bounds only, so bitmap is null here and only outWidth and
        // outHeight are filled in.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        //获取原图的宽度
        int h = options.outHeight;
        //获取高度
        LogUtils.log(TAG, "图片的宽高为——>" + w + "   " + h);


        int height = 800;
        int width = 480;
        int be = 1;
        // Compares the longer side against a 480x800 box, truncating the ratio. For example,
        // 1920x1080 gives 1920/480 = 4, 1080x1920 gives 1920/800 = 2.4, truncated to 2, and
        // 400x300 keeps 1. The next guard keeps the result at least 1.
        if (w >= h && w > width) {
            be = (int) (options.outWidth / (float) width);
        } else if (w < h && h > height) {
            be = (int) (options.outHeight / (float) height);
        }
        if (be <= 0) be = 1;

        options.inSampleSize = be;
        LogUtils.log(TAG, "图片的缩放比例为——>" + options.inSampleSize);
        // The second pass decodes real pixels at that sample size. If the decode yields null,
        // compressBitmap returns null without calling the callback.
        bitmap = BitmapFactory.decodeFile(path, options);
        return compressBitmap(bitmap,callback);

    }

    /**
     * 适当压缩bitmap
     *
     * @param bitMap
     */
    public static Bitmap compressBitmap(Bitmap bitMap,final ValidationCallback<Bitmap> callback) {
        if (bitMap == null) {
            return null;
        }

        LogUtils.log(TAG, "compressImage start" + " " + "原图片的bitmap大小——>" + (bitMap.getByteCount() / 1024));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Starts at quality 80, then tries 70, 60 and so on while the JPEG exceeds 120 in integer
        // KB, which means 123904 bytes or more. The options > 10 guard makes 20 the lowest quality
        // tried.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        LogUtils.log(TAG, "baos的大小是——>" + baos.toByteArray().length / 1024);
        int options = 70;
        while (baos.toByteArray().length / 1024 > 120 && options > 10) {    //循环判断如果压缩后图片是否大于120kb,大于继续压缩
            baos.reset();    //重置baos即清空baos
            bitMap.compress(Bitmap.CompressFormat.JPEG, options, baos);    //这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
            LogUtils.log(TAG, "baos的大小是——>" + baos.toByteArray().length / 1024);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());    //把压缩后的数据baos存放到ByteArrayInputStream中
        // Decodes the compressed bytes again so the returned Bitmap carries the JPEG loss. Its
        // getByteCount is pixel memory, not the JPEG size.
        bitMap = BitmapFactory.decodeStream(isBm, null, null);    //把ByteArrayInputStream数据生成图片
        LogUtils.log(TAG, "生成的bitmap大小是——>" + bitMap.getByteCount() / 1024 + "  options——>" + options);
        LogUtils.log(TAG, "compressImage end");
        // The callback runs synchronously before the return, so it must be non-null whenever the
        // bitmap is, and it receives the same object that is returned.
        callback.onSuccess(bitMap);
        return bitMap;
    }


}
