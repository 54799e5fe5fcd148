package com.belveria.wallet.dao.local;

import java.util.Map;

/**
 * A push message as the push service hands it to the app (the "body" extra of the intent):
 * "extra" holds the custom key/value pairs sent with the message, "body" the displayed part.
 */
public class UmengData {

    public Map<String, String> extra;

    private Map<String, String> body;

    public Map<String, String> getBody() {
        return body;
    }
}
