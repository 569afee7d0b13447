/* Stand-in for the zxing Android scanner's AddressBookResultHandler (not served by a registry here). */
package com.google.zxing.client.android.result;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;

public final class AddressBookResultHandler extends ResultHandler {

    public AddressBookResultHandler(CaptureActivity activity, ParsedResult result) {
        super(activity, result);
    }
}
