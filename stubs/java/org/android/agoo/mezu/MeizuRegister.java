// Stand-in for the Umeng push Meizu channel registrar (org.android.agoo.mezu.MeizuRegister):
// the vendor push channel is not available, so registering does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
