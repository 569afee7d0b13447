/* Stand-in for the zxing Android scanner's GeoResultHandler (not served by a registry here). */
package com.google.zxing.client.android.result;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;

public final class GeoResultHandler extends ResultHandler {

    public GeoResultHandler(CaptureActivity activity, ParsedResult result) {
        super(activity, result);
    }
}
