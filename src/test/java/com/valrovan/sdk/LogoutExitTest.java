/*
 * With login open, logout runs the Google Play account-switch screens before the game hears
 * "logout" and the current user is cleared; the next login then yields a different union uid. Exit
 * hands the decision to the game's exit listener, which records "game exit".
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.valrovan.sdk.common.FusionSdkContext;
import com.zalbezo.gp.GpTestKit;

import java.util.List;

import org.junit.Test;

/** Repackaged with login open: logout switches the account; exit. */
public class LogoutExitTest extends FusionTestBase {

    @Test
    public void logoutSwitchesTheGooglePlayAccountThenTellsTheGame() throws Exception {
        app.thirdPartyLogin = true;
        init();
        String guest = gpLogin();
        sdk.valroVanLogout(game);
        // Choosing the other sign-in on the first dialog and agreeing on the second switches the
        // account; lineApp completes it.
        GpTestKit.tap(GpTestKit.dialog(), "ey_line_btn");
        GpTestKit.tap(GpTestKit.dialog(), "ey_agree_btn");
        GpTestKit.lineApp(game);
        await(() -> events.contains("logout"));
        assertNull(FusionSdkContext.curUserId);
        // The next login is the account switched to.
        sdk.valroVanLogin(game);
        await(() -> FusionSdkContext.curUserId != null);
        assertNotEquals(guest, FusionSdkContext.curUserId);
    }

    @Test
    public void exitLeavesTheExitDialogToTheGame() {
        app.thirdPartyLogin = true;
        init();
        sdk.valroVanExit(game, exit);
        await(() -> events.size() == 2);
        assertEquals(List.of("init", "game exit"), events);
    }
}
