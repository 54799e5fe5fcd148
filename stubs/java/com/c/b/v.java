// Stand-in for the image loader internals that com.c.b.y builds on: the loader itself (Picasso),
// of which y reads only the context, and the kind of source a bitmap was loaded from.
package com.c.b;

import android.content.Context;

class v {

    final Context d;

    v(Context context) {
        this.d = context;
    }

    // Where a delivered bitmap came from; y does not look at it.
    enum d_2 {
    }
}
