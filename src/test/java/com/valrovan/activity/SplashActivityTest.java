/*
 * Runs SplashActivity's launch under Robolectric: it asks for the phone-state and storage
 * permissions and, once they are answered, waits and then starts the game's entry activity. Each
 * test first calls answerPermissions, then either runs the looper until the splash finishes or
 * looks for the dialog shown on denial. The outcomes checked are a normal start, an entry class
 * that cannot be loaded, and a denied phone-state permission that keeps the splash open.
 */
package com.valrovan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrovan.sdk.view.NiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the splash, as the launcher does, and answers its permission request. */
    private static SplashActivity answerPermissions(int phoneState) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        // Robolectric records the permission request as a started activity. Taking it from the
        // queue here leaves later getNextStartedActivity calls with only what the splash itself
        // starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // Results line up with the request by index: phone state gets the test's answer and
        // storage is always granted.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{phoneState, PackageManager.PERMISSION_GRANTED});
        return splash;
    }

    /** The splash's 2 s pass, with the main looper running. */
    private static void waitForTheJump(SplashActivity splash) throws Exception {
        // A 5 s real-time cap, well over the 2 s wait, ends the loop if the splash never finishes,
        // so the asserts fail instead of hanging.
        long deadline = System.currentTimeMillis() + 5000;
        while (!splash.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void grantedShowsTheSplashThenStartsTheGame() throws Exception {
        SplashActivity splash = answerPermissions(PackageManager.PERMISSION_GRANTED);
        // The id is looked up by name in the splash's package at run time.
        ImageView image = splash.findViewById(splash.getResources().getIdentifier("ln_splash_img", "id", splash.getPackageName()));
        assertNotNull(image.getDrawable());
        // Nothing may start before the wait has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        waitForTheJump(splash);
        Intent started = shadowOf(splash).getNextStartedActivity();
        // The game names its entry activity in the splash's meta-data: the example game.
        assertEquals("com.valrovan.example.GameActivity", started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anEntryThatCannotBeLoadedIsToldAndTheSplashCloses() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = packages.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class), PackageManager.GET_META_DATA);
        // Points the splash's mainActivity meta-data at a class that does not exist. This is done
        // before the splash is built, so it reads the changed value.
        info.metaData.putString("mainActivity", "com.valrovan.example.NoSuchGame");
        shadowOf(packages).addOrUpdateActivity(info);
        SplashActivity splash = answerPermissions(PackageManager.PERMISSION_GRANTED);

        waitForTheJump(splash);
        assertTrue(splash.isFinishing());
        assertEquals("No entry for game", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void deniedPhoneStateKeepsTheSplashAndExplainsWhy() throws Exception {
        SplashActivity splash = answerPermissions(PackageManager.PERMISSION_DENIED);
        // Runs queued main-thread work first, so the dialog is up before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NiceDialog);
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(splash.getResources().getIdentifier("tv_per_content", "id", splash.getPackageName()));
        assertTrue(content.getText().toString().contains("电话"));
        // Denial blocks the jump: the splash stays open and nothing is started.
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
