// Stand-in for Picasso's Utils, the static helpers that RemoteViewsAction builds on (Picasso itself
// is not served here: the app carries only that piece of it). RemoteViewsAction calls only the
// system service look-up.
package com.squareup.picasso;

import android.content.Context;

final class Utils {

    private Utils() {
    }

    static Object getService(Context context, String name) {
        return context.getSystemService(name);
    }
}
