package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.vo.GameRoleBean;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.FusionServer;

/** What the game's lifecycle calls do. */
public class LifecycleTest extends FusionTestBase {

    @Test
    public void startActivatesCreateWatchesTheBatteryStopPausesTheTimerAndStopsRequests() {
        app.thirdPartyLogin = true;
        // Turns on online-time reporting, which the counts below rely on.
        app.alive = 1;
        sdk.onCreate(game);
        // A level of 42 on a scale of 100 gives 42 percent. The main looper is idled so the
        // registered receiver runs before the asserts.
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, FusionSdkContext.batteryPercent);
        assertTrue(FusionSdkContext.isCharge);

        // Activation waits for the phone-state permission.
        sdk.onStart(game);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(game).getNextStartedActivity().getAction());
        shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
        // The permission result is handed to the SDK by hand, as the activity would; activation
        // must then be counted once.
        sdk.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> app.activations.get() == 1);

        init();
        gpLogin();
        GameRoleBean role = role("3");
        sdk.setRoleData(game, role);
        // At least two reports prove the timer is running before it is stopped.
        await(() -> FusionServer.online(APPID, "s1", role.getRoleid()) >= 2);
        sdk.onStop(game);
        // The first wait lets any report already under way land before the count is sampled. After
        // that, two more seconds must add nothing.
        pass(1200);
        long stopped = FusionServer.online(APPID, "s1", role.getRoleid());
        pass(2000);
        assertEquals(stopped, FusionServer.online(APPID, "s1", role.getRoleid()));
        sdk.onStart(game);
        await(() -> FusionServer.online(APPID, "s1", role.getRoleid()) > stopped);

        // A request still running when the game stops is dropped: the page opens as given.
        sdk.valrovanOpenWeb(game, "http://example.test/page");
        // Stopping at once cuts the URL request short. The page still opens with the URL as given,
        // and the player sees the connection-error toast.
        sdk.onStop(game);
        assertEquals("http://example.test/page", next(game, FloatWebViewActivity.class).getIntent().getStringExtra("url"));
        assertEquals(Constant.Message.HTTP_CONNECT_ERROR, ShadowToast.getTextOfLatestToast());

        sdk.onDestroy(game);
        assertNull(FusionSdkContext.curUserId);
    }
}
