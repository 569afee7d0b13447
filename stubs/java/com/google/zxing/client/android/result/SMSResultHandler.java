/* Stand-in for the zxing Android scanner's SMSResultHandler (not served by a registry here). */
package com.google.zxing.client.android.result;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;

public final class SMSResultHandler extends ResultHandler {

    public SMSResultHandler(CaptureActivity activity, ParsedResult result) {
        super(activity, result);
    }
}
