package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.valrovan.official.activity.CertActivity;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.vo.GameRoleBean;
import com.zalbezo.gp.EyouSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.FusionServer;

/** Repackaged: the role reaches the server and the platform; online time; anti-addiction. */
public class RoleDataTest extends FusionTestBase {

    @Test
    public void theRoleReachesTheServerAndEnteringTheGameReportsOnlineTime() {
        app.thirdPartyLogin = true;
        app.alive = 1;
        init();
        gpLogin();
        GameRoleBean created = role("1");
        sdk.setRoleData(game, created);
        await(() -> FusionServer.role(APPID, "s1", created.getRoleid()) != null);
        Map<String, String> sent = FusionServer.role(APPID, "s1", created.getRoleid());
        assertEquals("Hero", sent.get("rolename"));
        assertEquals("1", sent.get("type"));
        // A created role (type "1") is sent but starts no online time.
        assertEquals(0, FusionServer.online(APPID, "s1", created.getRoleid()));

        GameRoleBean entered = role("3");
        sdk.setRoleData(game, entered);
        // The Google Play platform tracks the game's start with the role.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("game_completed") && l.msg.contains(entered.getRoleid())));
        // 1 s at once, then one report a second.
        await(() -> FusionServer.online(APPID, "s1", entered.getRoleid()) >= 3);
    }

    @Test
    public void withLoginAndPayClosedTheRoleReachesTheServerOnly() {
        app.alive = 1;
        init();
        officialLogin();
        GameRoleBean entered = role("3");
        sdk.setRoleData(game, entered);
        await(() -> FusionServer.role(APPID, "s1", entered.getRoleid()) != null);
        await(() -> FusionServer.online(APPID, "s1", entered.getRoleid()) >= 2);
        // The Google Play platform, not inited, passes the game's results and end over; the end stops the online time.
        sdk.onActivityResult(1, 0, null);
        sdk.onDestroy(game);
        assertNull(ReflectionHelpers.getStaticField(EyouSDK.class, "instance"));
        pass(1200);
        long ended = FusionServer.online(APPID, "s1", entered.getRoleid());
        pass(2000);
        assertEquals(ended, FusionServer.online(APPID, "s1", entered.getRoleid()));
    }

    @Test
    public void aLogoutWhileTheGameIsInTheBackgroundEndsTheOnlineTimer() {
        List<Long> reports = new ArrayList<>();
        // Reports go to the list instead of the server, so they can be counted without the
        // network.
        OnlineTimeTask.start(game, 100, reports::add);
        // The game's onStop pauses the timer; its logout ends it.
        OnlineTimeTask.pause();
        OnlineTimeTask.exit();
        // 1 at once, then the last count as it ends.
        await(() -> reports.size() == 2);
    }

    @Test
    public void antiAddictionForcesTheExitOrOpensTheCertification() {
        app.thirdPartyLogin = true;
        app.antiAddiction = true;
        // A one-second limit trips at once and gives the message below. The dialog's positive
        // button must exit with code 0 and finish the activity.
        app.limitTime = 1;
        init();
        gpLogin();
        sdk.setRoleData(game, role("3"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("防沉迷系统", shadowOf(dialog).getTitle().toString());
        assertEquals("online time limit of 1s reached", shadowOf(dialog).getMessage().toString());
        List<Integer> exits = exitsDuring(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(List.of(0), exits);
        assertTrue(game.isFinishing());

        newSdk();
        // Limit type 2 sends the player to certification instead of the exit dialog.
        app.limitType = 2;
        init();
        gpLogin();
        sdk.setRoleData(game, role("3"));
        next(game, CertActivity.class);
    }
}
