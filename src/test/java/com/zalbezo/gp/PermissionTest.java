/*
 * Drives EyouSDK.requestPermission for the microphone permission and the start-up PermissionDialog
 * under Robolectric, and records each listener callback in results so each test checks which
 * callbacks came and in what order. Grants are set on the shadow application before the SDK checks
 * them, and refuse() answers the prompt the SDK started with a denial. Dialog texts are read from
 * the latest dialog shown, so each assertion must follow the step that opened that dialog.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.ui.PermissionDialog;
import com.zalbezo.gp.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** EyouSDK.requestPermission and the start-up PermissionDialog. */
public class PermissionTest extends GpTestKit {

    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private final List<String> results = new ArrayList<>();
    private final OnPermissionListener listener = new OnPermissionListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFail() {
            results.add("fail");
        }
    };

    /** The user answers Android's permission prompt with a refusal. */
    private void refuse() {
        // Builds the activity the SDK just started from that exact intent, so refuse() works only
        // right after a request has launched the prompt.
        BridgeActivity prompt = Robolectric.buildActivity(BridgeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        prompt.onRequestPermissionsResult(1, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private String title() {
        return ((TextView) view(dialog(), "confirm_title")).getText().toString();
    }

    @Test
    public void grantedPermissionEndsInSuccess() {
        // The grant comes before the request, so no prompt starts, and the assertion right after
        // the call shows that success arrives without any waiting.
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        EyouSDK.getInstance().requestPermission(new String[]{AUDIO}, listener);
        assertEquals(List.of("success"), results);
    }

    @Test
    public void permissionRefusedForGoodLeadsToTheSettingsPage() {
        // Nothing is granted and no rationale is due, so the denial below leads straight to the
        // failure dialog.
        EyouSDK.getInstance().requestPermission(new String[]{AUDIO}, listener);
        refuse();
        assertEquals(List.of("fail"), results);
        assertEquals(string(activity, "permission_title_permission_failed"), title());

        tap(dialog(), "confirm_positive");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The SDK opens the settings page with request code 302, and onActivityResult below must
        // be given the same code.
        assertEquals(302, settings.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        // The result code is RESULT_CANCELED, yet success follows because the permission is
        // granted by now, so the same listener hears a second callback.
        EyouSDK.getInstance().onActivityResult(302, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("fail", "success"), results);
    }

    @Test
    public void permissionRefusedAfterTheRationaleExplainsWhy() {
        // With a rationale due, the SDK first shows its explanation, and the prompt starts only
        // after that dialog's positive button, hence tap before refuse.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        EyouSDK.getInstance().requestPermission(new String[]{AUDIO}, listener);
        assertEquals(string(activity, "permission_message_permission_rationale"), message());
        tap(dialog(), "confirm_positive");
        refuse();
        assertEquals(List.of("fail"), results);
        assertEquals(string(activity, "permission_directions"), title());
        assertEquals(string(activity, "permission_reason"), message());
    }

    @Test
    public void startUpDialogAsksForStorageThenLetsTheGameGoOn() {
        new PermissionDialog(activity, listener, new String[0]);
        Dialog start = dialog();
        // Back on the start dialog opens an exit confirmation, and its negative button closes only
        // that confirmation, leaving start open for the steps below.
        press(start, KeyEvent.KEYCODE_BACK);
        assertEquals(string(activity, "exit_message"), message());
        tap(dialog(), "confirm_negative");

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(start, "btn_next");
        assertEquals(List.of("success"), results);
        // With a default of true, this fails unless the dialog actually wrote false under
        // PermissionFail.
        assertEquals(false, PrefUtil.get(activity, "PermissionFail", true));
        assertFalse(start.isShowing());
    }
}
