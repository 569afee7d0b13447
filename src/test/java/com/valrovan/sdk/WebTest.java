/*
 * Tests how the SDK opens web pages through FloatWebViewActivity, with page() reading the URL the
 * activity was given. Before init, an lnSdkUrl address opens unchanged, and the phone binding page
 * is not opened without a user. After init, the server maps the address to its own URL plus the
 * init access token. An empty address falls back to opening as given, after an error toast.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Web pages and the phone binding page, resolved by the server. */
public class WebTest extends FusionTestBase {

    private String page() {
        // The URL is read from the intent of the next started FloatWebViewActivity.
        return next(game, FloatWebViewActivity.class).getIntent().getStringExtra("url");
    }

    @Test
    public void theServerResolvesThePageOnceInitedOtherwiseItOpensAsGiven() {
        sdk.valrovanOpenWeb(game, "lnSdkUrl://help");
        assertEquals("lnSdkUrl://help", page());
        // No user yet: no binding page.
        sdk.valroVanBindPhone(game);
        // Running the main looper's pending work shows that nothing was posted to open the binding
        // page, not merely that it hasn't run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());

        app.thirdPartyLogin = true;
        init();
        String token = FusionSdkContext.initResult.getAccessToken();
        sdk.valrovanOpenWeb(game, "lnSdkUrl://help");
        assertEquals(StandInServer.URL + "/help?access_token=" + token, page());
        gpLogin();
        // Calling bindPhone through invokeMethod reaches the same binding page as a direct call
        // would.
        sdk.valroVanInvokeMethod(game, "bindPhone", null);
        assertEquals(StandInServer.URL + "/uc/user/bind?access_token=" + token, page());

        // The server refuses an empty address: it opens as given, after a toast.
        sdk.valrovanOpenWeb(game, "");
        assertEquals("", page());
        assertEquals(Constant.Message.HTTP_CONNECT_ERROR, ShadowToast.getTextOfLatestToast());
    }
}
