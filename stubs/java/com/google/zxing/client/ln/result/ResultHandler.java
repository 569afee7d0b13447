/*
 * Stand-in for the zxing Android scanner's ResultHandler (not served by a registry here): it holds
 * the scanner, the parsed result and, where ResultHandlerFactory gives it, the raw result.
 */
package com.google.zxing.client.ln.result;

import com.google.zxing.Result;
import com.google.zxing.client.ln.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;

public abstract class ResultHandler {

    protected final CaptureActivity activity;
    protected final ParsedResult result;
    protected final Result rawResult;

    ResultHandler(CaptureActivity activity, ParsedResult result) {
        this(activity, result, null);
    }

    ResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }
}
