/*
 * Tests EyouSDK.bindAccount through its dialogs. Each callback is recorded in results as an "ok:"
 * or "fail:" string, and the tests tap views and type into fields by their resource names. Binding
 * needs a user id. The account form checks completeness, then the email, then the matching
 * passwords, before the server binds the account and stores a flag that later shows a badge. Back
 * walks one dialog back per press, and LINE binding goes through the LINE app.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** EyouSDK.bindAccount: binding an account and binding LINE to the signed-in user. */
public class BindAccountTest extends GpTestKit {

    /**
     * Callbacks are recorded in the order they arrive, so results.get(0) is always the first
     * answer.
     */
    private final List<String> results = new ArrayList<>();
    private final OnBindListener listener = new OnBindListener() {
        @Override
        public void onSuccess(String info) {
            results.add("ok:" + info);
        }

        @Override
        public void onFaile(String message) {
            results.add("fail:" + message);
        }
    };

    private Dialog bindDialog(String uid) {
        EyouSDK.getInstance().bindAccount(activity, uid, listener);
        // The binding dialog is the latest one shown after the call.
        return dialog();
    }

    private static int shown(Dialog dialog, String idName) {
        return view(dialog, idName).getVisibility();
    }

    @Test
    public void bindingNeedsASignedInUser() {
        // An empty uid is refused when a binding is chosen, with a message and no callback.
        tap(bindDialog(""), "ey_line_iv");
        assertEquals(string(activity, "userid_null_text"), message());
        assertTrue(results.isEmpty());
    }

    @Test
    public void accountBindingChecksTheFormThenShowsTheBadge() throws Exception {
        String uid = guestLogin(activity);
        Dialog bind = bindDialog(uid);
        // An unbound account shows the bind icon and hides the bound badge.
        assertEquals(View.VISIBLE, shown(bind, "ey_eyou_iv"));
        assertEquals(View.GONE, shown(bind, "ey_eyou_binded_iv"));
        tap(bind, "ey_eyou_iv");
        Dialog form = dialog();

        tap(form, "ey_confirm_btn");
        assertEquals(string(activity, "input_complete_text"), message());
        // The name stays within nine digits after its prefix and differs between runs, so an
        // earlier run's account doesn't clash with it.
        String name = "bind" + (System.nanoTime() % 1_000_000_000L);
        type(form, "et_username", name);
        type(form, "et_password", "secret123");
        type(form, "et_password_again", "secret124");
        type(form, "et_email", "bind-at-example");
        tap(form, "ey_confirm_btn");
        // The email is checked before the passwords, so the mismatched passwords go unreported
        // until the email is valid.
        assertEquals(string(activity, "email_error_text"), message());
        type(form, "et_email", "bind@example.com");
        tap(form, "ey_confirm_btn");
        assertEquals(string(activity, "password_different_text"), message());

        type(form, "et_password_again", "secret123");
        tap(form, "ey_confirm_btn");
        // The bind goes to the server, so the test waits for the listener's first callback.
        waitFor(() -> !results.isEmpty());
        assertEquals("ok:bind eyou account success", results.get(0));
        assertEquals(string(activity, "bind_eyou_success_text"), message());
        assertFalse(form.isShowing());
        // The success is stored as "1" under eyou_is_bound, and a reopened dialog reads this flag.
        assertEquals("1", PrefUtil.get(activity, "eyou_is_bound", "0"));

        Dialog again = bindDialog(uid);
        assertEquals(View.GONE, shown(again, "ey_eyou_iv"));
        tap(again, "ey_eyou_binded_iv");
        assertEquals(string(activity, "binded_text"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeadsOneScreenBackPerPress() throws Exception {
        tap(bindDialog(guestLogin(activity)), "ey_eyou_iv");
        Dialog form = dialog();
        tap(form, "ey_attention_iv");
        Dialog notice = dialog();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        int before = shown.size();

        // Only the back key acts on the notice; any other key leaves it showing.
        press(notice, KeyEvent.KEYCODE_VOLUME_UP);
        assertSame("another key leaves the notice", notice, dialog());
        press(notice, KeyEvent.KEYCODE_BACK);
        assertFalse(notice.isShowing());
        assertSame(form, dialog());
        // Back from the notice shows the form again as one new entry in the list of shown dialogs.
        assertEquals("the form is shown again once", before + 1, shown.size());

        press(form, KeyEvent.KEYCODE_BACK);
        // Back from the form opens one fresh binding dialog, which is then the latest one.
        assertEquals("one binding dialog opens", before + 2, shown.size());
        assertEquals(View.VISIBLE, shown(dialog(), "ey_eyou_iv"));
    }

    @Test
    public void lineBindingGoesThroughTheLineApp() throws Exception {
        String uid = guestLogin(activity);
        tap(bindDialog(uid), "ey_line_iv");
        // The LINE app's answer is played back to the activity, and the bind then reaches the
        // server.
        lineApp(activity);
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("ok:"));
        assertEquals("1", PrefUtil.get(activity, "line_is_bound", "0"));
        assertEquals(View.VISIBLE, shown(bindDialog(uid), "ey_line_binded_iv"));
    }
}
