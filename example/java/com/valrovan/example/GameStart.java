package com.valrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.valrovan.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.FusionServer;
import standin.StandInServer;

/**
 * The program's start, under Robolectric: the local stand-in server, the launcher's SplashActivity
 * and the example game it starts, in repackaged mode for the Google Play channel (its login and pay
 * open on the fusion server). It plays the user's part (grants the permissions, agrees to the
 * terms), prints what the game is told and saves the game's screen as target/start.png.
 * Run it with: mvn -B test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // The game's operator registers it on the fusion server (ids from its channel.properties).
        FusionServer.App app = FusionServer.addApp("20001", "example-fusion-key");
        app.thirdPartyLogin = true;
        app.thirdPartyPay = true;

        // The device is on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        grantAll(splash);
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Settings.Secure.putString(splash.getContentResolver(), Settings.Secure.ANDROID_ID, "start-" + System.nanoTime());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        grantAll(game);
        // The Google Play platform's terms come before its first login.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && view(ShadowDialog.getLatestDialog(), "ey_agree_btn") != null);
        view(ShadowDialog.getLatestDialog(), "ey_agree_btn").performClick();
        waitFor(() -> told("login"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameActivity.TAG)) {
            System.out.println("the game is told: " + item.msg);
        }
        View screen = game.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }

    /** Answers the activity's permission request as a user who allows everything. */
    private static void grantAll(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        for (String permission : request.requestedPermissions) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private static boolean told(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameActivity.TAG)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    /** Runs the main looper until the condition holds (the HTTP calls run on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the game was told: " + ShadowLog.getLogsForTag(GameActivity.TAG));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
