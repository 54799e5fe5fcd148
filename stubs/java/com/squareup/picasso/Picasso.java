// Stand-in for Picasso, the loader itself, which RemoteViewsAction builds on (Picasso is not served
// here: the app carries only that piece of it). RemoteViewsAction reads only its context, and the
// kind of source a bitmap was loaded from.
package com.squareup.picasso;

import android.content.Context;

class Picasso {

    final Context context;

    Picasso(Context context) {
        this.context = context;
    }

    // Where a delivered bitmap came from; RemoteViewsAction does not look at it.
    enum LoadedFrom {
    }
}
