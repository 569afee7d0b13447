/*
 * Walks the official SDK's login screens: password login from the index, guest login followed by
 * mobile binding, token login for saved accounts, the auto-login countdown, and the saved-account
 * dropdown. Each test starts with init() and reads outcomes from toasts, from events and from the
 * activities next() expects.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.BindNoticeActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.vo.UserBean;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.OfficialServer;

public class LoginTest extends OfficialTestBase {

    @Test
    public void indexThenPasswordLoginRefusesAWrongPassword() {
        init();
        String account = registeredAccount();
        agent.valroVanLogin(game);
        IndexActivity index = next(game, IndexActivity.class);
        click(index, "ln4_index_login_btn");
        LoginActivity login = next(index, LoginActivity.class);
        type(login, "ln4_login_accout_edt", account);
        // With no password typed, the format toast shows before any request is made.
        click(login, "ln4_login_submit_btn");
        assertEquals(Constant.Message.USER_PSW_FORMAT, ShadowToast.getTextOfLatestToast());
        type(login, "ln4_login_psw_edt", "wrong-1");
        click(login, "ln4_login_submit_btn");
        // The server's refusal arrives asynchronously as a toast.
        await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, "ln4_login_psw_edt", "secret1");
        click(login, "ln4_login_submit_btn");
        awaitEvent("login " + account + " true true");
        assertTrue(login.isFinishing());
    }

    @Test
    public void guestLoginFromIndexThenBindsAMobile() {
        init();
        agent.valroVanLogin(game);
        IndexActivity index = next(game, IndexActivity.class);
        click(index, "ln4_index_guest_txt");
        // A guest login reports three events: init, the login and a guest registration.
        await(() -> events.size() == 3);
        String guest = ValroVanContext.currentUser.getAccount();
        assertEquals(List.of("init", "login " + guest + " true true", "register " + guest + " guest"), events);
        // After a guest login, the bind screen opens from the index.
        BindNoticeActivity bind = next(index, BindNoticeActivity.class);
        String mobile = mobile();
        type(bind, "ln4_bind_mobile_edt", mobile);
        click(bind, "ln4_bind_code_btn");
        // The code the server sent is read back from it and typed in.
        await(() -> OfficialServer.smsCode(mobile) != null);
        type(bind, "ln4_bind_code_edt", OfficialServer.smsCode(mobile));
        click(bind, "ln4_bind_submit_btn");
        // The bind screen finishing marks success.
        await(bind::isFinishing);
    }

    @Test
    public void savedAccountLogsInByTokenAndAWrongTokenIsRefused() {
        init();
        String account = loggedInAccount();
        events.clear();
        // A saved account logs in without showing any screen.
        agent.valroVanLogin(game);
        awaitEvent("login " + account + " true true");

        // This account looks saved but carries a token the server does not know.
        UserBean stale = new UserBean();
        stale.setAccount(account);
        stale.setLogin_token("stale-token");
        LoginActivity.startLogin(game, stale);
        LoginActivity login = next(game, LoginActivity.class);
        // Token login hides the password checkbox.
        assertFalse(view(login, "ln4_login_psw_chk").isShown());
        click(login, "ln4_login_submit_btn");
        // The server refuses the token with an expiry toast.
        await(() -> "login expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reselectingTheSavedAccountStillLogsInByToken() {
        init();
        String account = loggedInAccount();
        LoginActivity.startLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        // Picking the saved account from the dropdown must keep token login instead of asking for
        // a password.
        click(login, "ln4_login_account_chk");
        // The dropdown is the latest popup window, and its first row is the saved account.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(login.getResources().getIdentifier("ln4_login_record_txt", "id", login.getPackageName())).performClick();
        click(login, "ln4_login_submit_btn");
        awaitEvent("login " + account + " true true");
    }

    @Test
    public void autoLoginScreenCountsDownOrSwitchesAccount() {
        // login_sec "2" sets the countdown; advancing the looper by 2 s lets it run out and log
        // in.
        app.put("login_sec", "2");
        init();
        String account = loggedInAccount();
        agent.valroVanLogin(game);
        AutoLoginActivity auto = next(game, AutoLoginActivity.class);
        assertTrue(((TextView) view(auto, "ln4_auto_login_tip_txt")).getText().toString().startsWith(account));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitEvent("login " + account + " true true");

        agent.valroVanLogin(game);
        auto = next(game, AutoLoginActivity.class);
        // Switching opens LoginActivity filled with the same account, still in token mode.
        click(auto, "ln4_auto_login_switch_btn");
        LoginActivity login = next(auto, LoginActivity.class);
        assertEquals(account, ((TextView) view(login, "ln4_login_accout_edt")).getText().toString());
        assertFalse(view(login, "ln4_login_psw_chk").isShown());
    }

    @Test
    public void savedAccountsCanBePickedAndRemoved() {
        init();
        String first = loggedInAccount();
        String last = loggedInAccount();
        LoginActivity.startLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        // The most recent account fills the field, and the dropdown lists both accounts with the
        // older one at row 1.
        assertEquals(last, ((TextView) view(login, "ln4_login_accout_edt")).getText().toString());
        click(login, "ln4_login_account_chk");
        PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) dropdown.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(login.getResources().getIdentifier("ln4_login_record_txt", "id", login.getPackageName())).performClick();
        assertEquals(first, ((TextView) view(login, "ln4_login_accout_edt")).getText().toString());
        // Removing the row drops the account from the list and from storage, leaving only the last
        // one.
        row.findViewById(login.getResources().getIdentifier("ln4_login_record_remove_ibtn", "id", login.getPackageName())).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(last, UserManager.getInstance(game).findAllUser().get(0).getAccount());
        assertEquals(1, UserManager.getInstance(game).findAllUser().size());
    }
}
