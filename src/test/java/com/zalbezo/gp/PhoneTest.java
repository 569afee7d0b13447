/*
 * Runs AccountApi's phone calls against EyouServer and checks the first answer each one gives.
 * call() hands a request a fresh Results, which implements every listener involved and turns each
 * callback into a string, then waits for the first entry. Binding and changing the password both
 * need a token from getPhoneCode and then the code that EyouServer.phoneCode reports for that
 * phone, in that order. Phone numbers and account names are built from System.nanoTime so that the
 * tests do not share them.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.listener.CheckBindListener;
import com.zalbezo.gp.listener.PasswordChangeListener;
import com.zalbezo.gp.listener.PhoneBindListener;
import com.zalbezo.gp.listener.PhoneCodeListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.function.Consumer;

import standin.EyouServer;

/** AccountApi's phone calls: a code, binding the phone, checking it, and changing the password with it. */
public class PhoneTest extends GpTestKit {

    private static final AccountApi API = AccountApi.getInstance();

    /** Records each answer as "ok:" + token or code, "fail:" + code and info, or the check's outcome. */
    private static final class Results extends ArrayList<String>
            implements PhoneCodeListener, PhoneBindListener, CheckBindListener, PasswordChangeListener {
        @Override
        public void onSuccess(String tokenOrCode) {
            add("ok:" + tokenOrCode);
        }

        @Override
        public void onFailed(String info) {
            add("fail:" + info);
        }

        @Override
        public void onFailed(String code, String info) {
            add("fail:" + code + " " + info);
        }

        @Override
        public void onBound() {
            add("bound");
        }

        @Override
        public void onUnbound() {
            add("unbound");
        }

        @Override
        public void onFailed() {
            add("fail");
        }
    }

    /**
     * Returns only the first answer, so any later callback on the same Results is ignored.
     */
    private static String call(Consumer<Results> request) throws InterruptedException {
        Results results = new Results();
        request.accept(results);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    /** Asks for a code for the uid's phone; returns the token. */
    private String token(String uid, String phone) throws InterruptedException {
        String answer = call(r -> API.getPhoneCode(activity, uid, phone, "81", r));
        // Strips the "ok:" prefix, so this expects the request to succeed.
        return answer.substring("ok:".length());
    }

    private String bind(String uid, String phone, String token, String code) throws InterruptedException {
        return call(r -> API.bindPhone(activity, "s1", "r1", uid, "81", phone, token, code, r));
    }

    private String newAccount(String name, String password) throws InterruptedException {
        LoginResults results = new LoginResults();
        API.createAccount(activity, name, password, name + "@mail.example", results);
        waitFor(() -> !results.isEmpty());
        return results.get(0).substring("ok:".length());
    }

    private static String phone() {
        // For a positive nanoTime this gives nine digits from 100000000 to 199999999 after "90": a
        // nanoTime of 12345678901 gives 45678901 + 100000000, so the result is "90145678901".
        return "90" + (System.nanoTime() % 100_000_000L + 100_000_000L);
    }

    @Test
    public void aPhoneIsBoundWithTheCodeSentToIt() throws Exception {
        String uid = guestLogin(activity), phone = phone();
        assertEquals("unbound", call(r -> API.checkBindPhone(activity, "s1", "r1", uid, r)));
        String token = token(uid, phone);
        String code = EyouServer.phoneCode("81", phone);
        // Any code other than the real one serves as the wrong one, and the ternary keeps the two
        // apart.
        String wrong = code.equals("000000") ? "000001" : "000000";

        assertEquals("fail:110 wrong verification code", bind(uid, phone, token, wrong));
        // A rejected code leaves the account unbound.
        assertEquals("unbound", call(r -> API.checkBindPhone(activity, "s1", "r1", uid, r)));
        assertEquals("ok:100", bind(uid, phone, token, code));
        assertEquals("bound", call(r -> API.checkBindPhone(activity, "s1", "r1", uid, r)));

        String other = newAccount("ph" + (System.nanoTime() % 1_000_000_000L), "secret1");
        // A second account asks for a code to the same phone, and even with the right code the
        // server refuses because the phone already belongs to uid.
        String otherToken = token(other, phone);
        assertEquals("fail:111 phone bound to another account", bind(other, phone, otherToken, EyouServer.phoneCode("81", phone)));
    }

    @Test
    public void thePasswordChangesWithTheBoundPhoneAndTheOldPassword() throws Exception {
        String name = "pw" + (System.nanoTime() % 1_000_000_000L), phone = phone();
        String uid = newAccount(name, "secret1");
        // The phone is bound first with its own token and code. The change then needs a fresh
        // token, and the code is read again after that token is asked for.
        assertEquals("ok:100", bind(uid, phone, token(uid, phone), EyouServer.phoneCode("81", phone)));
        String token = token(uid, phone);
        String code = EyouServer.phoneCode("81", phone);

        // secret2 is not the account's password, so the change is refused.
        assertEquals("fail:wrong old password or empty new password",
                call(r -> API.changePassword(activity, uid, "81", phone, "secret2", "secret3", token, code, r)));
        // The same token and code now succeed with the right old password, so the refused try did
        // not use them up.
        assertEquals("ok:100", call(r -> API.changePassword(activity, uid, "81", phone, "secret1", "secret3", token, code, r)));

        // Both logins share one LoginResults, and waiting for the first answer before sending the
        // second keeps the answers in call order.
        LoginResults logins = new LoginResults();
        API.eyouLogin(activity, name, "secret1", logins);
        waitFor(() -> !logins.isEmpty());
        API.eyouLogin(activity, name, "secret3", logins);
        waitFor(() -> logins.size() == 2);
        assertEquals("fail:wrong user name or password", logins.get(0));
        assertEquals("ok:" + uid, logins.get(1));
    }
}
