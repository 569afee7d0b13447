/*
 * Drives the official SDK's agent from the game activity: role reporting, logout, login, exit,
 * login and payment notices, and the floating button. Server switches go into app before init(),
 * and a second init() in the same test applies changed switches. Outcomes are checked through the
 * events list and through the screens that next() expects to open.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.vo.GameRoleBean;

import org.junit.Test;

import standin.OfficialServer;

public class AgentTest extends OfficialTestBase {

    @Test
    public void roleDataReachesTheServerThenLogoutAndExit() {
        init();
        loggedInAccount();
        String uid = ValroVanContext.currentUser.getUnion_uid();
        // The unique role id keeps roles saved by earlier tests from satisfying the wait.
        agent.setRoleData(game, new GameRoleBean("r" + unique(), "Hero", "12", "s1", "1", ""));
        // Role reports are asynchronous, and the role keys start with the user's uid, a slash and
        // the role id.
        await(() -> OfficialServer.ROLES.keySet().stream().anyMatch(k -> k.startsWith(uid + "/r")));

        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // onResume while logged in adds the float button, so logout must take one view off the
        // count taken here.
        agent.onResume(game);
        int views = decor.getChildCount();
        agent.valroVanLogout(game);
        assertTrue(events.contains("logout"));
        assertEquals(views - 1, decor.getChildCount());
        assertFalse(ValroVanContext.isLogin);
        agent.valroVanLogin(game);
        next(game, LoginActivity.class);

        // The exit callback has already run by the time the call returns.
        agent.ValroVanExit(game, () -> events.add("exit"));
        assertTrue(events.contains("exit"));
    }

    @Test
    public void loginDisabledAndBulletinNoticesThenBackingOut() {
        app.put("is_login", "0");
        app.put("login_notice", "Servers are down");
        init();
        agent.valroVanLogin(game);
        NoticeDialogActivity notice = next(game, NoticeDialogActivity.class);
        assertEquals(Constant.Message.LOGIN_DISABLE_TITLE, text(notice, "ln4_notice_title_txt"));
        assertEquals("Servers are down", text(notice, "ln4_notice_content_txt"));
        click(notice, "ln4_notice_close_btn");
        // Closing the disabled-login notice fails the login with code -102.
        assertTrue(events.contains("login failed -102 " + Constant.Message.LOGIN_DISABLE_MESSAGE));

        app.put("is_login", "1");
        app.put("login_notice", "Welcome back");
        app.put("pay_notice", "Double gems today");
        // init() runs again so that the changed switches take effect.
        init();
        agent.valroVanLogin(game);
        notice = next(game, NoticeDialogActivity.class);
        assertEquals(Constant.Message.BULLETIN, text(notice, "ln4_notice_title_txt"));
        click(notice, "ln4_notice_close_btn");
        next(game, IndexActivity.class).onBackPressed();
        assertTrue(events.contains("login failed -101 取消登录"));

        loggedInAccount();
        // The payment notice appears before the pay screen, and backing out of the pay screen
        // fails the charge with -107.
        agent.valroVanCharge(game, "order-" + unique(), "gems", 600, "s1", "Hero", "10", true, "ext", charge);
        notice = next(game, NoticeDialogActivity.class);
        assertEquals("Double gems today", text(notice, "ln4_notice_content_txt"));
        click(notice, "ln4_notice_close_btn");
        next(game, PyActivity.class).onBackPressed();
        assertTrue(events.contains("charge failed -107 取消支付"));
    }

    @Test
    public void floatShowsWhileLoggedInAndOnStopEndsItAndTheRequests() {
        init();
        String account = registeredAccount();
        submitLogin(account);
        awaitEvent("login " + account + " true true");
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int views = decor.getChildCount();
        agent.onResume(game);
        assertEquals(views + 1, decor.getChildCount());
        // The float button is the one view added, and it sits at the end.
        View floatButton = decor.getChildAt(views);
        floatButton.performClick();
        assertEquals(ValroVanContext.initResultBean.user_url,
                next(game, NoticeDialogActivity.class).getIntent().getStringExtra("extra_url"));
        // The SMS request is started and onStop follows at once. The request therefore ends with
        // an HTTP_CANCEL error, and the float button is removed.
        Object stopped = call(r -> {
            UserManager.getInstance(game).sendSmsCode(game, mobile(), r);
            agent.onStop(game);
        });
        assertEquals(Constant.Message.HTTP_CANCEL, ((ValroVanException) stopped).getMessage());
        assertEquals(views, decor.getChildCount());
    }

    /**
     * Reads a TextView of the notice by its id name.
     */
    private static String text(NoticeDialogActivity notice, String id) {
        return ((TextView) view(notice, id)).getText().toString();
    }
}
