/*
 * Covers the two login paths that the fusion init answer selects, plus login before init. With
 * third-party login open, the Google Play user is turned into a fusion union uid starting with
 * "U", and the next login reuses both. With it closed, the server's login notice comes first, then
 * the official guest login. The game's events read "login <platform uid> <union uid> true".
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;

import java.util.List;

import org.junit.Test;

import standin.FusionServer;

/** Repackaged: login through the platform the fusion server opens, then the fusion login. */
public class LoginTest extends FusionTestBase {

    @Test
    public void openLoginGoesThroughGooglePlayThenTheFusionLogin() {
        app.thirdPartyLogin = true;
        init();
        String unionUid = gpLogin();
        // The platform uid is the second word of the second event, the login event.
        String gpUid = events.get(1).split(" ")[1];
        assertEquals(List.of("init", "login " + gpUid + " " + unionUid + " true"), events);
        assertTrue(unionUid.startsWith("U"));
        // The next login reuses the platform's user, without its screens, and the same union uid.
        sdk.valroVanLogin(game);
        // Three events: init, the first login and this one.
        await(() -> events.size() == 3);
        assertEquals("login " + gpUid + " " + unionUid + " true", events.get(2));
    }

    @Test
    public void closedLoginGoesThroughTheOfficialLoginAfterTheLoginNotice() {
        app.loginNotice = "Servers restart at 3:00";
        init();
        sdk.valroVanLogin(game);
        // The notice text is prefixed with the global-notice label; the official index screen
        // opens after it is closed.
        assertEquals(Constant.Message.GLOBAL_NOTICE + ": Servers restart at 3:00", closeNotice(game));
        IndexActivity index = next(game, IndexActivity.class);
        view(index, "ln4_index_guest_txt").performClick();
        await(() -> events.size() == 2);
        String officialUid = ValroVanContext.currentUser.getUnion_uid();
        assertEquals("login " + officialUid + " " + FusionSdkContext.curUserId + " true", events.get(1));
        assertTrue(FusionSdkContext.curUserId.startsWith("U"));
    }

    @Test
    public void loginBeforeInitInitsFirstAndReportsAFailedInitAs104() {
        // With no init yet, login inits first. Login is closed by default, so it goes on to the
        // official screen.
        sdk.valroVanLogin(game);
        next(game, IndexActivity.class);
        assertTrue(FusionSdkContext.isInitSucc());

        newSdk();
        // A different key on the server makes the request's signature bad. The init failure then
        // reaches the game as login code -104, with NOT_INIT and the server's message in brackets.
        FusionServer.addApp(APPID, "another-key");
        sdk.valroVanLogin(game);
        await(() -> !events.isEmpty());
        assertEquals(List.of("login failed -104 " + Constant.Message.NOT_INIT + "(bad sign)"), events);
    }
}
