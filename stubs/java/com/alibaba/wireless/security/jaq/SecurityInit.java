// Stand-in for the Alibaba JAQ security SDK (com.alibaba.wireless.security.jaq.SecurityInit): the
// security service is not available, so there is nothing to set up and the start always succeeds.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityInit {

    /** Returns 0, the code for a successful start. */
    public static int Initialize(Context context) throws JAQException {
        return 0;
    }
}
