// Stand-in for Picasso's Action, which RemoteViewsAction builds on (Picasso itself is not served
// here: the app carries only that piece of it): the base of one image request's action. It holds
// the loader, the target and the error image resource; a subclass is told when the bitmap arrives
// or the load fails.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

abstract class Action {

    final Picasso picasso;
    final Object target;
    final int errorResId;

    Action(Picasso picasso, Object target, Request request, int memoryPolicy, int networkPolicy, int errorResId,
        Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        this.target = target;
        this.errorResId = errorResId;
    }

    // The object the image goes to.
    Object getTarget() {
        return target;
    }

    // The bitmap has arrived.
    abstract void complete(Bitmap bitmap, Picasso.LoadedFrom source);

    // The load failed.
    abstract void error();
}
