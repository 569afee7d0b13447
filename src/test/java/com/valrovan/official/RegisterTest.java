/*
 * Drives registration and password reset through the official screens and UserManager. The mobile
 * test sends an SMS code, reads it back with OfficialServer.smsCode, and checks the resend
 * countdown and the local checks before the server rejects a wrong code. Only the real code ends
 * in a register line and a login. The account test registers from the index screen. The reset test
 * binds a mobile, resets its password from the login screen and passes the result code 1 back so
 * that the login screen finishes. The last test sends bad inputs through UserManager and compares
 * the ValroVanException messages, with a duplicate account as the one case that reaches the
 * server.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrovan.official.activity.AccountRegistActivity;
import com.valrovan.official.activity.ForgetPasswordActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.activity.MobileRegistActivity;
import com.valrovan.official.common.Constant;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Function;

import standin.OfficialServer;

public class RegisterTest extends OfficialTestBase {

    @Test
    public void mobileRegistrationNeedsTheSmsCodeAndEndsLoggedIn() {
        init();
        agent.valroVanLogin(game);
        IndexActivity index = next(game, IndexActivity.class);
        click(index, "ln4_index_mobile_regist_btn");
        MobileRegistActivity regist = next(index, MobileRegistActivity.class);
        String mobile = mobile();
        type(regist, "ln4_mobile_regist_accout_edt", mobile);
        type(regist, "ln4_mobile_regist_psw_edt", "secret1");
        click(regist, "ln4_mobile_regist_code_btn");
        // Sending the code disables the button for the countdown, which is the sign that the send
        // went through.
        await(() -> !view(regist, "ln4_mobile_regist_code_btn").isEnabled());
        String code = OfficialServer.smsCode(mobile);
        MobileRegistActivity.startMobileRegist(game);
        // A second registration screen shows the running count "  60s  ", so the countdown carries
        // over between screen instances.
        MobileRegistActivity again = next(game, MobileRegistActivity.class);
        assertEquals("  60s  ", ((TextView) view(again, "ln4_mobile_regist_code_btn")).getText().toString());
        // Moves the looper clock 61 seconds, past the 60-second countdown, so the first screen's
        // button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(view(regist, "ln4_mobile_regist_code_btn").isEnabled());

        // Submitting without the protocol box ticked only shows the protocol toast.
        click(regist, "ln4_mobile_regist_submit_btn");
        assertEquals(regist.getString(regist.getResources().getIdentifier("ln4_account_regist_protocol_check", "string",
                regist.getPackageName())), ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(regist, "ln4_mobile_regist_protocal_chk")).setChecked(true);
        click(regist, "ln4_mobile_regist_submit_btn");
        // An empty code is refused locally with USER_AUTHCODE_INVALID.
        assertEquals(Constant.Message.USER_AUTHCODE_INVALID, ShadowToast.getTextOfLatestToast());
        // Picks whichever of two fixed codes differs from the real one, so the server always sees
        // a wrong code.
        type(regist, "ln4_mobile_regist_code_edt", code.equals("111111") ? "222222" : "111111");
        click(regist, "ln4_mobile_regist_submit_btn");
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(regist, "ln4_mobile_regist_code_edt", code);
        click(regist, "ln4_mobile_regist_submit_btn");
        // The real code both registers and logs in, with the register type "mobile".
        awaitEvent("login " + mobile + " true true");
        assertTrue(events.contains("register " + mobile + " mobile"));
        assertTrue(regist.isFinishing());
    }

    @Test
    public void accountRegistrationEndsLoggedIn() {
        init();
        agent.valroVanLogin(game);
        IndexActivity index = next(game, IndexActivity.class);
        click(index, "ln4_index_account_regist_btn");
        AccountRegistActivity regist = next(index, AccountRegistActivity.class);
        String account = "acc" + unique();
        type(regist, "ln4_account_regist_accout_edt", account);
        type(regist, "ln4_account_regist_psw_edt", "secret1");
        ((CheckBox) view(regist, "ln4_account_regist_protocal_chk")).setChecked(true);
        click(regist, "ln4_account_regist_submit_btn");
        awaitEvent("login " + account + " true true");
        assertTrue(events.contains("register " + account + " account"));
    }

    @Test
    public void forgottenPasswordIsResetByTheBoundMobile() {
        init();
        String mobile = mobile();
        UserManager users = UserManager.getInstance(game);
        // The mobile account is made directly through UserManager, and the SMS code is read from
        // the server.
        call(r -> users.sendSmsCode(game, mobile, r));
        call(r -> users.doMobileReg(game, mobile, OfficialServer.smsCode(mobile), "secret1", r));
        LoginActivity.startLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        click(login, "ln4_login_forget_psw_txt");
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, "ln4_forget_psw_mobile_edt", mobile);
        click(forget, "ln4_forget_psw_code_btn");
        await(() -> OfficialServer.smsCode(mobile) != null);
        type(forget, "ln4_forget_psw_code_edt", OfficialServer.smsCode(mobile));
        type(forget, "ln4_forget_psw_psw_edt", "secret2");
        click(forget, "ln4_forget_psw_submit_btn");
        awaitEvent("login " + mobile + " true true");
        // The reset screen ends with result code 1 once the new password logs in.
        assertEquals(1, shadowOf(forget).getResultCode());
        // Handing result 1 to the login screen makes it finish as well.
        shadowOf(login).receiveResult(forget.getIntent(), 1, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void inputRulesRefuseBeforeSending() {
        init();
        UserManager users = UserManager.getInstance(game);
        Function<Object, String> message = answer -> ((ValroVanException) answer).getMessage();
        // 21 characters ("a" followed by 20 digits) is over the length limit.
        assertEquals(Constant.Message.USER_ACCOUNT_OVERLONG, message.apply(call(
                r -> users.doAccountReg(game, "a23456789012345678901", "secret1", r))));
        // An account that starts with a digit fails the format check.
        assertEquals(Constant.Message.USER_ACCOUNT_FORMAT, message.apply(call(
                r -> users.doAccountReg(game, "1abcdef", "secret1", r))));
        // A password of 5 characters is too short.
        assertEquals(Constant.Message.USER_PSW_FORMAT, message.apply(call(
                r -> users.doAccountReg(game, "abcdefg", "12345", r))));
        // A space in the password makes it invalid.
        assertEquals(Constant.Message.USER_PSW_INVALID, message.apply(call(
                r -> users.doAccountReg(game, "abcdefg", "123 456", r))));
        assertEquals(Constant.Message.USER_MOBILE_NULL, message.apply(call(
                r -> users.sendSmsCode(game, "", r))));
        // A number that does not start with "1" is refused as invalid.
        assertEquals(Constant.Message.USER_MOBILE_INVALID, message.apply(call(
                r -> users.sendSmsCode(game, "23800000000", r))));
        // This one reaches the server, which answers with its own message.
        assertEquals("account already exists", message.apply(call(
                r -> users.doAccountReg(game, registeredAccount(), "secret1", r))));
    }
}
