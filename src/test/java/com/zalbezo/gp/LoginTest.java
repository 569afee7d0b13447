/*
 * Drives EyouSDK.login through the first-run terms dialog, then checks that later logins follow
 * the stored slg_login_type. One LoginResults list records each answer as "ok:" plus a user id or
 * "fail:" plus a message. loginAndWait clears that list before each login, so results.get(0) is
 * that login's answer. Results are checked through the preferences the SDK stores.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.PrefUtil;

import org.junit.Test;

/** EyouSDK.login: the terms dialog the first time, then the login the stored type names. */
public class LoginTest extends GpTestKit {
    /**
     * The same list is both the listener handed to the SDK and the record the assertions read.
     */
    private final LoginResults results = new LoginResults();
    private final OnLoginListener listener = results;

    /**
     * Clearing first makes the non-empty wait end only at this login's answer; with none, waitFor
     * fails after 10 s.
     */
    private String loginAndWait() throws InterruptedException {
        results.clear();
        EyouSDK.getInstance().login(activity, listener);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void firstLoginAsksForTheTermsThenLogsInAsTheDeviceGuest() throws Exception {
        // A fresh device has no stored login, so login shows the terms dialog instead of signing
        // in.
        EyouSDK.getInstance().login(activity, listener);
        idle();
        Dialog terms = dialog();

        // Declining opens a second dialog, and its button leads back to the same terms dialog,
        // which is checked by identity.
        tap(terms, "ey_agreenot_btn");
        assertNotSame(terms, dialog());
        tap(dialog(), "ey_accept_btn");
        assertSame("declining comes back to the terms", terms, dialog());
        assertTrue(terms.isShowing());

        // The terms link loads GameConfig's termUrl; back returns to the terms, still with no
        // login answer.
        tap(terms, "ey_use_term_btn");
        Dialog info = dialog();
        WebView page = view(info, "web_term");
        assertEquals(GameConfig.getInstance(activity).termUrl, shadowOf(page).getLastLoadedUrl());
        press(info, KeyEvent.KEYCODE_BACK);
        assertSame("the terms page comes back to the terms", terms, dialog());
        assertTrue(results.isEmpty());

        // Agreeing makes the device-guest login, stored as androidid_login with is_new_user 1.
        tap(terms, "ey_agree_btn");
        waitFor(() -> !results.isEmpty());
        String guest = (String) PrefUtil.get(activity, "slg_user_id", "");
        assertEquals("ok:" + guest, results.get(0));
        assertEquals("1", PrefUtil.get(activity, "isEyouLogin", "0"));
        assertEquals("1", PrefUtil.get(activity, "is_new_user", ""));
        assertEquals("androidid_login", PrefUtil.get(activity, "slg_login_type", ""));

        // The same device gets the same guest id again, now with is_new_user 0.
        assertEquals("the same device is the same guest", "ok:" + guest, loginAndWait());
        assertEquals("0", PrefUtil.get(activity, "is_new_user", ""));
    }

    @Test
    public void laterLoginsGoByTheStoredLoginType() throws Exception {
        // Setting isEyouLogin to 1 skips the terms; the nanoTime suffix keeps each account name
        // new.
        PrefUtil.put(activity, "isEyouLogin", "1");
        String name = "log" + (System.nanoTime() % 1_000_000_000L);
        AccountApi.getInstance().createAccount(activity, name, "secret1", name + "@example.com", listener);
        waitFor(() -> !results.isEmpty());
        String account = results.get(0).substring("ok:".length());
        assertEquals("account_login", PrefUtil.get(activity, "slg_login_type", ""));

        assertEquals("ok:" + account, loginAndWait());

        results.clear();
        // A password login stores eyou_login, and the stored password differs from the plain text.
        AccountApi.getInstance().eyouLogin(activity, name, "secret1", listener);
        waitFor(() -> !results.isEmpty());
        assertEquals("eyou_login", PrefUtil.get(activity, "slg_login_type", ""));
        assertNotEquals("secret1", PrefUtil.get(activity, "slg_eyou_password", ""));
        // With the user id wiped, eyou_login still signs in as the same account and stores its id
        // again.
        PrefUtil.put(activity, "slg_user_id", "");
        assertEquals("ok:" + account, loginAndWait());
        assertEquals(account, PrefUtil.get(activity, "slg_user_id", ""));

        // A wrong stored password fails both to the listener and as a message dialog.
        PrefUtil.put(activity, "slg_eyou_password", "wrong");
        assertEquals("fail:wrong user name or password", loginAndWait());
        assertEquals("wrong user name or password", message());

        // account_login with no stored id fails with the createaccount_tip string.
        PrefUtil.put(activity, "slg_login_type", "account_login");
        PrefUtil.put(activity, "slg_user_id", "");
        assertEquals("fail:" + string(activity, "createaccount_tip"), loginAndWait());
    }
}
