/*
 * Stand-in for zxing-library's CaptureActivity (com.uuzuche.lib_zxing.activity.CaptureActivity), the
 * camera scanner; a camera is a device, so this is a plain stand-in. It scans nothing: the text a
 * scan would have decoded is given in the starting intent under the extra SCANNED_TEXT, which a test
 * or run adds. It finishes at once with the result the callers read, a bundle in the result
 * intent: a non-empty text gives RESULT_OK with "result_type" 1 (CodeUtils.RESULT_SUCCESS) and the
 * text under "result_string"; an empty text gives "result_type" 2 (CodeUtils.RESULT_FAILED, no
 * code read); without the extra it finishes with RESULT_CANCELED and no data, as when the user
 * leaves the scanner.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    /** Extra of the starting intent: the text that the scan decodes. */
    public static final String SCANNED_TEXT = "scanned_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(SCANNED_TEXT);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, text.isEmpty() ? CodeUtils.RESULT_FAILED : CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, text);
            Intent result = new Intent();
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
