// Stand-in for the Umeng push Xiaomi channel registrar (org.android.agoo.xiaomi.MiPushRegistar):
// the vendor push channel is not available, so registering does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
