// Stand-in for the image loading library com.image.loader: gathers the request and hands it on to
// Glide, which loads the image into the view.
package com.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class ImageLoader {

    private final Context context;
    private String url;
    private boolean centerCrop;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public void into(ImageView imageView) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (centerCrop) {
            request = request.centerCrop();
        }
        request.into(imageView);
    }
}
