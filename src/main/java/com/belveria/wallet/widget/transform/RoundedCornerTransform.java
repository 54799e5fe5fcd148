/*
 * A Glide bitmap transformation that draws the source through a clamped BitmapShader into a
 * rounded rectangle of the requested output size. The radius is fixed at construction from dp and
 * the system display density. It is part of getId, so loads with different radii get different
 * cache identities.
 */
package com.belveria.wallet.widget.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 *
 * 圆角的bitmapTransform
 */

public class RoundedCornerTransform extends BitmapTransformation {

    private float radius = 0f;
    private int height;
    private int width;

    public RoundedCornerTransform(Context context) {
        // The default radius is 8 dp.
        this(context, 8);
    }

    /**
     * Width and height are only stored; the radius stays at the 8 dp default.
     */
    public RoundedCornerTransform(Context context, int width, int height) {
        this(context, 8);
        this.width = width;
        this.height = height;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param dp      圆角半径，单位dp
     */
    public RoundedCornerTransform(Context context, int dp) {
        super(context);
        // Example: density 3.0 and 8 dp give a 24-pixel radius. Resources.getSystem supplies the
        // system's metrics rather than the context's.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Log.e("tag", "out--->" + outWidth + "---" + outHeight);
        return roundCrop(pool, toTransform, outWidth, outHeight);

    }


    private Bitmap roundCrop(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        if (source == null)
            return null;

        // The output has the source's dimensions, not outWidth by outHeight. A new ARGB_8888
        // bitmap is made when pool.get returns null.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }


        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle spans the requested output size from the top-left corner. Where it is
        // smaller than the source, the rest of the result is not drawn by this method; where it is
        // larger, only the part inside the source-sized bitmap is kept.
        RectF rectf = new RectF(0f, 0f, outWidth, outHeight);
        canvas.drawRoundRect(rectf, radius, radius, paint);

        return result;
    }

    @Override
    public String getId() {
        // Example: a 24-pixel radius gives the class name followed by 24, and radii that round to
        // the same integer share an id.
        return getClass().getName() + Math.round(radius);
    }


}
