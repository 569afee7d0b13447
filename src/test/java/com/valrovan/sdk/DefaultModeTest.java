/*
 * Runs with the DefaultModeAssets shadow, which makes ln_version.properties fail to open. As a
 * result, SdkAgent.isRepackage() is false and the SDK works only through the official platform.
 * Init puts the game's appid and host into ValroVanContext.appInfo and leaves
 * FusionSdkContext.initResult null. A restarted SDK with a wrong key fails with 1001. Login,
 * logout, exit and hasUserCenter go through the official side. A charge opens PyActivity directly
 * and passes its unpaid result on to the game.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.vo.AppInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A game packaged without ln_version.properties: only the official platform runs. */
@Config(shadows = FusionTestBase.DefaultModeAssets.class)
public class DefaultModeTest extends FusionTestBase {

    @Test
    public void initGivesTheGamesAppInfoToTheOfficialPlatform() {
        assertFalse(SdkAgent.isRepackage());
        init();
        assertEquals(List.of("init"), events);
        assertNull(FusionSdkContext.initResult);
        assertEquals("10001", ValroVanContext.appInfo.getAppid());
        assertEquals("local", ValroVanContext.appInfo.getHost());

        // newSdk restarts the SDK as if the game started again, so a second init with a wrong key
        // is a fresh attempt.
        newSdk();
        events.clear();
        sdk.valroVanInit(game, new AppInfo("10001", "another-key"), initListener);
        await(() -> !events.isEmpty());
        assertEquals(List.of("init failed 1001 wrong appkey"), events);
    }

    @Test
    public void loginLogoutAndExitGoToTheOfficialPlatform() {
        init();
        officialLogin();
        UserBean user = ValroVanContext.currentUser;
        // Unlike the official tests, this login line holds the union uid value itself, compared
        // against ValroVanContext.currentUser.
        assertEquals("login " + user.getAccount() + " " + user.getUnion_uid() + " true", events.get(1));
        assertEquals("valrovan", sdk.getChannelLabel(game));
        // hasUserCenter returns "0" and also sends the compat listener a JSON line with the
        // channel, interface, method and data.
        assertEquals("0", sdk.valroVanInvokeMethod(game, "hasUserCenter", null));
        assertEquals("compat {\"channel\":\"valrovan\",\"interface\":\"SdkAgent\",\"methodName\":\"hasUserCenter\",\"data\":{\"isHasUserCenter\":\"0\"}}",
                events.get(events.size() - 1));

        sdk.valroVanLogout(game);
        await(() -> events.contains("logout"));
        // Logout clears FusionSdkContext.curUserId.
        assertNull(FusionSdkContext.curUserId);

        sdk.valroVanExit(game, exit);
        await(() -> events.contains("game exit"));
    }

    @Test
    public void chargeGoesStraightToTheOfficialPayPageAndItsResultToTheGame() {
        init();
        officialLogin();
        // The billing service answers unpaid (ChargeTest has a paid order on this platform).
        String order = "cp" + System.nanoTime();
        // Events are counted before charging, since login may have added a varying number of
        // lines, and the result is taken as the last line.
        int told = events.size();
        sdk.valroVanCharge(game, order, "60 gems", 600, "s1", "Hero", "10", true, "ext", charge);
        PyActivity pay = next(game, PyActivity.class);
        ListView channels = view(pay, "ln4_py_channel_list");
        await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 2);
        shadowOf(channels).performItemClick(0);
        await(() -> events.size() > told);
        String result = events.get(events.size() - 1);
        // 2001 with a "VO" order number is the official platform's unpaid answer.
        assertTrue(result, result.matches("charge failed 2001 order VO\\d+ is not paid"));
    }
}
