// Stand-in for the image loader internals that com.c.b.y builds on: the static helpers (Picasso's
// Utils), of which y calls only the system service look-up.
package com.c.b;

import android.content.Context;

final class aj {

    private aj() {
    }

    static Object a(Context context, String name) {
        return context.getSystemService(name);
    }
}
