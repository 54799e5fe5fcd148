// Stand-in for the image loader internals that com.c.b.y builds on: the base of one image
// request's action (Picasso's Action). It holds the loader, the target and the error image
// resource; a subclass is told when the bitmap arrives or the load fails.
package com.c.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

abstract class a_2 {

    final v a;
    final Object c;
    final int g;

    a_2(v picasso, Object target, z request, int memoryPolicy, int networkPolicy, int errorResId,
        Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.a = picasso;
        this.c = target;
        this.g = errorResId;
    }

    // The object the image goes to.
    Object d() {
        return c;
    }

    // The bitmap has arrived.
    abstract void a(Bitmap bitmap, v.d_2 source);

    // The load failed.
    abstract void a();
}
