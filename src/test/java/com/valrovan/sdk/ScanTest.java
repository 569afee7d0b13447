/*
 * Tests the SDK's QR scan from start to finish with Robolectric. The helpers chain together:
 * scanScreen answers the camera permission on the SDK's permission screen, and scanPhoto hands
 * that screen's camera a generated QR photo. It then plays the camera's cover-and-return lifecycle
 * and passes the final result to sdk.onActivityResult. One test checks that the server accepts a
 * token once, refuses it the second time, and reports an empty result. The other shows that a
 * refused camera leads to a dialog that opens the app's system settings.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.sdk.view.NiceDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FusionServer;

/** Scan, from the camera permission to the server's answer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends FusionTestBase {

    /** A photo of the QR code of this text, as the camera takes it. */
    private Uri photoOf(String text) throws Exception {
        // Encodes the text as a 240 by 240 module matrix, so each matrix cell maps to one pixel of
        // the photo below.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            // The flat index runs row by row: i % 240 is the column and i / 240 the row, so i =
            // 481 reads cell (1, 2).
            pixels[i] = code.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        // The same cache file is written on every call, so a second photo replaces the first.
        File photo = new File(game.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(photo);
    }

    /** The game's scan: the SDK's permission screen, answered; gives that screen. */
    private ActivityController<RequestPermissionActivity> scanScreen(int cameraAnswer) {
        // The scan starts the permission screen for a result; 10086 is the request code that the
        // game later passes back to sdk.onActivityResult.
        sdk.scan(game, "cp-ext");
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(10086, asked.requestCode);
        // setup() runs create, start and resume, and the screen asks for the permission during
        // these.
        ActivityController<RequestPermissionActivity> screen = Robolectric.buildActivity(RequestPermissionActivity.class, asked.intent).setup();
        assertEquals("android.permission.CAMERA", shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The answer is given only after the request has been checked, so the screen reacts to the
        // exact permission it asked for.
        answerPermissions(screen.get(), cameraAnswer);
        return screen;
    }

    /** The camera sees the photo; its answer goes back through the screens to the game, which hands it to the SDK. */
    private void scanPhoto(Uri photo) {
        ActivityController<RequestPermissionActivity> controller = scanScreen(PackageManager.PERMISSION_GRANTED);
        RequestPermissionActivity screen = controller.get();
        ShadowActivity.IntentForResult camera;
        // The screen may start other activities first, so started requests are skipped until one
        // targets CaptureActivity; an intent with no component compares as null and is skipped
        // too.
        do {
            camera = shadowOf(screen).getNextStartedActivityForResult();
        } while (!CaptureActivity.class.getName().equals(camera.intent.getComponent() == null ? null : camera.intent.getComponent().getClassName()));
        // The camera covers the screen, which stops; back from it, the screen starts again before
        // it gets the answer, and asks for the camera no more (granted, it would open a second one).
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The camera gets a copy of the screen's intent with the photo as its data, and its setup
        // leaves the decoded answer as its result.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(camera.intent).setData(photo)).setup().get();
        controller.pause().stop().restart();
        // The result comes back under the screen's own request, after the restart, as it would on
        // a device.
        shadowOf(screen).receiveResult(camera.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(screen.isFinishing());
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        // The screen's result is forwarded under the same 10086 the game received, which is how
        // the SDK tells a scan answer apart.
        sdk.onActivityResult(10086, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void theScannedCodeIsCheckedByTheServerAndItsAnswerShown() throws Exception {
        app.thirdPartyLogin = true;
        init();
        String unionUid = gpLogin();
        String token = FusionServer.newQrToken();
        scanPhoto(photoOf(token));
        // The server check runs asynchronously, so the test waits for its toast rather than
        // reading it at once.
        await(() -> "ok".equals(ShadowToast.getTextOfLatestToast()));
        // The server now ties the token to the user who logged in through gpLogin.
        assertEquals(unionUid, FusionServer.qrLogin(token));

        // A code is used once.
        scanPhoto(photoOf(token));
        await(() -> "QR code expired".equals(ShadowToast.getTextOfLatestToast()));

        // A result with no code in it.
        sdk.onActivityResult(10086, Activity.RESULT_CANCELED, new Intent());
        // This toast is read without waiting, so the empty-code message is shown synchronously.
        assertEquals("二维码为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedCameraOffersTheSettings() {
        RequestPermissionActivity screen = scanScreen(PackageManager.PERMISSION_DENIED).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NiceDialog);
        // The dialog's views come from the SDK's resources, so their ids are looked up by name in
        // the screen's package.
        assertEquals("扫描二维码需要您开启相机权限", ((TextView) dialog.findViewById(screen.getResources().getIdentifier("tv_per_content", "id", screen.getPackageName()))).getText().toString());
        dialog.findViewById(screen.getResources().getIdentifier("btn_per_setting", "id", screen.getPackageName())).performClick();
        // The settings button opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
