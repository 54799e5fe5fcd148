/*
 * Carries one JSON call request sent from JavaScript to native code, filled in by Gson in
 * JsPageRouter.handleNativeCall. Mode "1" makes that method launch the target with params; any
 * other mode value only checks the target, and mode defaults to "0" when the JSON omits it.
 */
package com.belveria.wallet.utils.jsbridge;

import java.io.Serializable;

/**
 * @description js传给原生的调用参数
 **/
public class JsCallParams implements Serializable {
    public static final String MODE_WITH_PARAM = "1";
    public static final String MODE_DEFAULT = "0";
    private String mode = MODE_DEFAULT;
    private String target;
    /**
     * Only read when mode is MODE_WITH_PARAM; it is passed along unparsed as a raw string.
     */
    private String params;//如果有参数，传入参数

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
