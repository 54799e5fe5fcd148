/*
 * Stand-in for the obfuscated copy of zxing-library's CodeUtils
 * (com.uuzuche.lib_zxing.activity.CodeUtils) that the app's release build carries as
 * com.uuzuche.lib_zxing.activity.b_2; the library is not served, zxing core does the work.
 * a(String, int, int, Bitmap) = createImage; a(String, a_2) = analyzeBitmap, which reads the QR code
 * in a picture file. The nested a_2 = AnalyzeCallback: a(Bitmap, String) = onAnalyzeSuccess,
 * a() = onAnalyzeFailed.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class b_2 {
    /** Pictures are read at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 1024;

    public interface a_2 {
        void a(Bitmap bitmap, String result);

        void a();
    }

    public static Bitmap a(String text, int width, int height, Bitmap logo) {
        return CodeUtils.createImage(text, width, height, logo);
    }

    /** Reads the code in the picture at path and tells the callback its text, or that none was found. */
    public static void a(String path, a_2 callback) {
        Bitmap bitmap = path != null ? load(path) : null;
        if (bitmap == null) {
            callback.a();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            callback.a();
            return;
        }
        callback.a(bitmap, result.getText());
    }

    private static Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
