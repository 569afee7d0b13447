package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.zalbezo.gp.EyouSDK;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.FusionServer;
import standin.OfficialServer;

/** Repackaged: the fusion init, then the platforms its answer calls for. */
public class InitTest extends FusionTestBase {

    @Test
    public void theFusionInitDecidesWhichPlatformsInit() {
        // {login open, pay open} -> {official platform inited, Google Play platform inited}; with
        // one of the two open (either) both init.
        boolean[][] cases = {{false, false, true, false}, {true, true, false, true}, {true, false, true, true}};
        for (boolean[] c : cases) {
            newSdk();
            events.clear();
            app.thirdPartyLogin = c[0];
            app.thirdPartyPay = c[1];
            init();
            assertEquals(List.of("init"), events);
            assertEquals(c[0], FusionSdkContext.initResult.isOpenLogin());
            assertEquals(c[2], ValroVanContext.isInitSucc());
            assertEquals(c[3], ReflectionHelpers.getStaticField(EyouSDK.class, "instance") != null);
        }
        // A second call after success answers at once.
        sdk.valroVanInit(game, null, initListener);
        assertEquals(List.of("init", "init"), events);
    }

    @Test
    public void anInitWithoutAListenerEndsSoTheNextCallIsAnswered() {
        sdk.valroVanInit(game, null, null);
        await(() -> {
            sdk.valroVanInit(game, null, initListener);
            return !events.isEmpty();
        });
        assertEquals(List.of("init"), events);
    }

    @Test
    public void aRefusedInitWithoutAListenerEndsSoTheNextCallTriesAgain() {
        FusionServer.addApp(APPID, "another-key");
        sdk.valroVanInit(game, null, null);
        // No call after the answer: it would leave a request open into the next test.
        await(() -> {
            if (events.isEmpty()) {
                sdk.valroVanInit(game, null, initListener);
            }
            return !events.isEmpty();
        });
        assertEquals(List.of("init failed 1002 bad sign"), events);
    }

    @Test
    public void anInitThatReachedNoHostOffersARetryThatInits() {
        HostList.HOSTS.put("dead", List.of(new HostList.Host("http://127.0.0.1:1", 1, "")));
        FusionSdkContext.host = "dead";
        sdk.valroVanInit(game, null, initListener);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(List.of(), events);
        // The network is back when the player retries.
        FusionSdkContext.host = "local";
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !events.isEmpty());
        assertEquals(List.of("init"), events);
        assertTrue(FusionSdkContext.isInitSucc());
    }

    @Test
    public void aRefusedFusionInitReachesTheGameWithItsCodeAndAPlatformFailureToo() {
        FusionServer.addApp(APPID, "another-key");
        init();
        assertEquals(List.of("init failed 1002 bad sign"), events);
        assertTrue(FusionSdkContext.initResult == null);

        // The fusion init passes and the official platform's server refuses its key.
        app = FusionServer.addApp(APPID, "example-fusion-key");
        OfficialServer.addApp(OfficialServer.DEMO_APPID, "another-key");
        try {
            newSdk();
            events.clear();
            init();
            assertEquals(List.of("init failed 1001 wrong appkey"), events);
        } finally {
            OfficialServer.addApp(OfficialServer.DEMO_APPID, OfficialServer.DEMO_APPKEY);
        }
    }
}
