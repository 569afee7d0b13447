/*
 * Tests the update offer that the SDK's login shows before going on. Each test sets what the test
 * application serves (an APK version and bytes, a forced flag, or a patch zip), calls init, and
 * takes the alert dialog that login produces. An accepted APK ends in an install intent through
 * the app's file provider. A forced update blocks login. An accepted patch is saved, and the game
 * exits with status 0 with a restart alarm set. The patch test then replays the next application
 * start, checks that the patch version is loaded, and resets the static patch state for later
 * tests.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valrovan.application.CompatApplication;
import com.valrovan.fix.LnPatch;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.sdk.common.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The compat update check before login. */
public class UpdateTest extends FusionTestBase {

    /** The update the server offers before login: its dialog. */
    private AlertDialog offered() {
        sdk.valroVanLogin(game);
        // The update check answers off the main thread, so the dialog is awaited instead of
        // expected at once.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anOfferedApkIsDownloadedAndInstalledAndLoginGoesOn() throws Exception {
        app.apkVersion = 2;
        app.apk = "the new game".getBytes(StandardCharsets.UTF_8);
        init();
        AlertDialog dialog = offered();
        // A plain update shows the offered version as its title and the update's description as
        // its message.
        assertEquals("2", shadowOf(dialog).getTitle().toString());
        assertEquals("new update.apk", shadowOf(dialog).getMessage().toString());
        // Login goes on to IndexActivity while the offer is still on screen, before any button is
        // pressed.
        next(game, IndexActivity.class);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs in the background, and the install request appears only once the file
        // is complete.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through the game's file provider, and the bytes at the shared path
        // must match the served APK exactly.
        assertEquals("com.valrovan.game.ln.fileprovider", install.getData().getAuthority());
        assertArrayEquals(app.apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aForcedUpdateStopsLogin() {
        app.apkVersion = 2;
        app.apk = "the new game".getBytes(StandardCharsets.UTF_8);
        app.forceUpdate = true;
        init();
        AlertDialog dialog = offered();
        assertEquals(Constant.Message.FORCE_UPDATE, shadowOf(dialog).getTitle().toString());
        // The forced dialog can't be dismissed, and no activity follows it, so login stays
        // blocked.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void anOfferedPatchIsDownloadedForTheNextStartAndTheGameRestarts() throws Exception {
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // Closing the zip stream before toByteArray writes the central directory; without it the
        // patch would not be a readable zip.
        try (ZipOutputStream zip = new ZipOutputStream(patch)) {
            // The patch carries its own version file, and a later start reads p2 from this entry.
            zip.putNextEntry(new ZipEntry("assets/ln_version.properties"));
            zip.write("ln_ver_patch=p2\n".getBytes(StandardCharsets.UTF_8));
        }
        app.patchVersion = "p2";
        app.patch = patch.toByteArray();
        init();
        AlertDialog dialog = offered();
        assertEquals("p2", shadowOf(dialog).getTitle().toString());
        next(game, IndexActivity.class);

        // The target path is taken before the click so the file can be checked and deleted after
        // the game exits.
        File file = LnPatch.getPatchFile(game);
        List<Integer> exits = exitsDuring(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // until the game ends
            await(() -> false);
        });
        // Exactly one exit is expected, with status 0.
        assertEquals(List.of(0), exits);
        assertArrayEquals(app.patch, Files.readAllBytes(file.toPath()));
        // The game is started again shortly after it ends.
        assertEquals(1, shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        // The next start installs it.
        try {
            // An anonymous subclass runs the protected attachBaseContext in its initializer, which
            // replays the next start of the application against the game's context.
            new CompatApplication() {
                {
                    attachBaseContext(game.getApplication());
                }
            };
            assertEquals("p2", LnPatchContext.getVersion());
        } finally {
            file.delete();
            ReflectionHelpers.setStaticField(LnPatchContext.class, "sVersion", "base");
            ReflectionHelpers.setStaticField(LnPatchContext.class, "sResources", null);
        }
    }
}
