// Stand-in for the Umeng push Huawei channel registrar (org.android.agoo.huawei.HuaWeiRegister):
// the vendor push channel is not available, so registering does nothing.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
