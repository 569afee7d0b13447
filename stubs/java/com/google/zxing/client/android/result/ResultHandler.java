/*
 * Stand-in for the zxing Android scanner's ResultHandler (not served by a registry here): the type
 * of the handlers that ResultHandlerFactory picks, made from the scanner, the parsed result and,
 * for some, the raw result.
 */
package com.google.zxing.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;

public abstract class ResultHandler {

    ResultHandler(CaptureActivity activity, ParsedResult result) {
    }

    ResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
    }
}
