/* Stand-in for the zxing Android scanner's TextResultHandler (not served by a registry here). */
package com.google.zxing.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;

public final class TextResultHandler extends ResultHandler {

    public TextResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }
}
