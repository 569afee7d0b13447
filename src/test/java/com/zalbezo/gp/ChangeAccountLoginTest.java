/*
 * Tests EyouSDK.changeAccountLogin and the dialogs reached from it. choose opens the account
 * switch, picks a button, agrees to the confirmation, and returns the next dialog. Account login,
 * the forgotten-password mail and account creation each check their fields locally before calling
 * the server. Each server answer is recorded in results, and success updates the stored login type
 * or user id. existingAccount creates accounts beforehand through AccountApi, and back steps
 * return one dialog per press.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** EyouSDK.changeAccountLogin: account login, the forgotten-password mail, creating an account, LINE login. */
public class ChangeAccountLoginTest extends GpTestKit {

    private final LoginResults results = new LoginResults();

    private static String uniqueName() {
        // For example, a nanoTime ending in 123456789 gives acc123456789, which stays short and
        // differs between runs.
        return "acc" + (System.nanoTime() % 1_000_000_000L);
    }

    /** An account made beforehand on the server, the way RegisterDialog makes one. */
    private String existingAccount(String password, String email) throws Exception {
        String name = uniqueName();
        LoginResults made = new LoginResults();
        // The call is asynchronous, so the helper waits for any answer before returning the name.
        AccountApi.getInstance().createAccount(activity, name, password, email, made);
        waitFor(() -> !made.isEmpty());
        return name;
    }

    /** Opens the account switch and goes through the confirmation by the given button. */
    private Dialog choose(String button) {
        EyouSDK.getInstance().changeAccountLogin(activity, results);
        tap(dialog(), button);
        tap(dialog(), "ey_agree_btn");
        return dialog();
    }

    @Test
    public void accountLoginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        String name = existingAccount("secret123", "a@example.com");
        Dialog login = choose("ey_eyou_btn");

        type(login, "et_username", name);
        // A blank password is caught locally: a message appears and no callback fires.
        tap(login, "ey_referece_btn");
        assertEquals(string(activity, "input_complete_text"), message());
        assertTrue(results.isEmpty());

        type(login, "et_password", "wrong123");
        tap(login, "ey_referece_btn");
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("fail:"));
        // Dropping the five characters of "fail:" leaves the server's message, and that same text
        // is shown to the user.
        assertEquals(results.get(0).substring(5), message());
        assertTrue(login.isShowing());

        type(login, "et_password", "secret123");
        tap(login, "ey_referece_btn");
        // The second answer is awaited by count, since the first entry is already there.
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("ok:"));
        assertEquals(string(activity, "reference_complete_text"), message());
        assertFalse(login.isShowing());
        // A successful account login stores eyou_login as the login type.
        assertEquals("eyou_login", PrefUtil.get(activity, "slg_login_type", ""));
    }

    @Test
    public void forgottenPasswordMailChecksTheFormThenTheServer() throws Exception {
        String name = existingAccount("secret123", "owner@example.com");
        tap(choose("ey_eyou_btn"), "forget_password_tv");
        Dialog forget = dialog();

        tap(forget, "ey_send_btn");
        assertEquals(string(activity, "input_complete_text"), message());
        type(forget, "et_username", name);
        type(forget, "et_email", "owner-at-example");
        tap(forget, "ey_send_btn");
        assertEquals(string(activity, "email_error_text"), message());

        type(forget, "et_email", "someone@example.com");
        // The current dialog is kept so the wait can tell when the server's error dialog replaces
        // it.
        Dialog formMessage = dialog();
        tap(forget, "ey_send_btn");
        waitFor(() -> dialog() != formMessage);
        // The server rejects an email that doesn't belong to the account with this message.
        assertEquals(string(activity, "email_error303"), message());

        type(forget, "et_email", "owner@example.com");
        tap(forget, "ey_send_btn");
        // Success shows a dialog with a positive button, and the mail has been sent once it
        // appears.
        waitFor(() -> view(dialog(), "positiveButton") != null);
        Dialog sent = dialog();
        tap(sent, "positiveButton");
        assertFalse(sent.isShowing());
    }

    @Test
    public void backOpensOneEarlierScreenPerPress() {
        tap(choose("ey_eyou_btn"), "forget_password_tv");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        int before = shown.size();

        press(dialog(), KeyEvent.KEYCODE_BACK);
        // Back from the forgotten-password form reopens one login dialog.
        assertEquals("one login dialog", before + 1, shown.size());
        assertNotNull(view(dialog(), "forget_password_tv"));
        press(dialog(), KeyEvent.KEYCODE_BACK);
        assertEquals("one account switch", before + 2, shown.size());
        assertNotNull(view(dialog(), "ey_eyou_btn"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void creatingAnAccountChecksEveryFieldInOrder() throws Exception {
        String taken = existingAccount("secret123", "b@example.com");
        PrefUtil.put(activity, "isShowAddAccount", "0");
        EyouSDK.getInstance().changeAccountLogin(activity, results);
        // With isShowAddAccount at "0", the create-account entry is hidden.
        assertEquals(View.GONE, view(dialog(), "account_tv").getVisibility());

        PrefUtil.put(activity, "isShowAddAccount", "1");
        EyouSDK.getInstance().changeAccountLogin(activity, results);
        tap(dialog(), "account_tv");
        tap(dialog(), "ey_agree_btn");
        Dialog register = dialog();

        tap(register, "ey_confirm_btn");
        assertEquals(string(activity, "input_complete_text"), message());
        type(register, "et_username", "ab");
        type(register, "et_password", "secret123");
        type(register, "et_password_again", "secret124");
        type(register, "et_email", "new-at-example");
        tap(register, "ey_confirm_btn");
        // The length rule comes first, so "ab" is refused before the email or the passwords are
        // checked.
        assertEquals(string(activity, "account_limit_info"), message());
        // A taken name passes the local checks; only the server can refuse it.
        type(register, "et_username", taken);
        tap(register, "ey_confirm_btn");
        assertEquals(string(activity, "email_error_text"), message());
        type(register, "et_email", "new@example.com");
        tap(register, "ey_confirm_btn");
        assertEquals(string(activity, "password_different_text"), message());

        type(register, "et_password_again", "secret123");
        tap(register, "ey_confirm_btn");
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("fail:"));
        // The server's refusal leaves the form open so the name can be changed.
        assertTrue(register.isShowing());

        type(register, "et_username", uniqueName());
        tap(register, "ey_confirm_btn");
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("ok:"));
        assertEquals(string(activity, "successful_registration"), message());
        assertFalse(register.isShowing());
        // Dropping the three characters of "ok:" leaves the new user id, which is stored under
        // slg_user_id.
        assertEquals(results.get(1).substring(3), PrefUtil.get(activity, "slg_user_id", ""));
    }

    @Test
    public void lineLoginGoesThroughTheLineApp() throws Exception {
        // The LINE login runs with a guest already signed in.
        guestLogin(activity);
        choose("ey_line_btn");
        lineApp(activity);
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("ok:"));
        // A LINE login stores line_login as the login type.
        assertEquals("line_login", PrefUtil.get(activity, "slg_login_type", ""));
    }
}
