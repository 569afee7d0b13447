/*
 * Checks that ResultHandlerFactory picks the handler class from a QR scan's text. A web address, a
 * tel: number and plain text each map to their own handler, and a Robolectric-built
 * CaptureActivity is passed as the factory requires.
 */
package com.google.zxing.client.android.result;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlerFactoryTest {

    private static Class<?> handlerFor(CaptureActivity activity, String text) {
        // Only the text and the format are set; the raw bytes and the result points are null.
        Result scan = new Result(text, null, null, BarcodeFormat.QR_CODE);
        return ResultHandlerFactory.makeResultHandler(activity, scan).getClass();
    }

    @Test
    public void picksTheHandlerForTheTypeOfTheScan() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
        assertEquals(URIResultHandler.class, handlerFor(activity, "https://pc.example.com/login?qrcode_token=abc"));
        assertEquals(TelResultHandler.class, handlerFor(activity, "tel:+81312345678"));
        assertEquals(TextResultHandler.class, handlerFor(activity, "a plain line of text"));
    }
}
