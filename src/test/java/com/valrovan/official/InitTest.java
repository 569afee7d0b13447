/*
 * Covers SDK initialisation: server switches reaching initResultBean, a refused app key, and how
 * later requests retry init and fall through the host list.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.HostList;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;

import org.junit.Test;

import java.util.List;

import standin.OfficialServer;
import standin.StandInServer;

public class InitTest extends OfficialTestBase {

    @Test
    public void initTakesTheServersSwitches() {
        // Switches arrive as strings: "0" becomes false, "5" becomes 5, and skin "2" becomes the
        // dark theme name. is_login, which is not set, comes back true.
        app.put("is_pay", "0");
        app.put("login_sec", "5");
        app.put("skin", "2");
        init();
        assertEquals("init", events.get(0));
        assertTrue(ValroVanContext.initResultBean.is_login);
        assertFalse(ValroVanContext.initResultBean.is_pay);
        assertEquals(5, ValroVanContext.initResultBean.login_sec);
        assertEquals("ln4_theme_dark", ValroVanContext.initResultBean.skin);
    }

    @Test
    public void initRefusedReachesTheListenerWithTheServersCodeAndMessage() {
        // init("wrong") uses an app key the server refuses. Its code and message reach the
        // listener unchanged, and no init result is kept.
        init("wrong");
        awaitEvent("init failed 1001 wrong appkey");
        assertNull(ValroVanContext.initResultBean);
    }

    @Test
    public void loginRetriesAFailedInitAndHostsAreTriedInOrder() {
        init("wrong");
        // Login retries the failed init and, when that fails again, reports -104.
        agent.valroVanLogin(game);
        awaitEvent("login failed -104 " + Constant.Message.LOGIN_INIT_FAIL);

        String host = "dead-then-local-" + unique();
        // The first host is unreachable, so the request moves on to the second, whose token error
        // shows the request got through.
        HostList.HOSTS.put(host, List.of(new HostList.Host("http://127.0.0.1:1", 1, ""),
                new HostList.Host(StandInServer.URL, 15, "")));
        ValroVanContext.host = host;
        Object answer = call(r -> UserManager.getInstance(game).sendSmsCode(game, mobile(), r));
        assertTrue(answer instanceof ValroVanException);
        assertEquals("invalid access_token, initialize first", ((ValroVanException) answer).getMessage());

        // With only the unreachable host left, the error is HTTP_CONNECT_ERROR.
        HostList.HOSTS.put(host, List.of(new HostList.Host("http://127.0.0.1:1", 1, "")));
        answer = call(r -> UserManager.getInstance(game).sendSmsCode(game, mobile(), r));
        assertEquals(Constant.Message.HTTP_CONNECT_ERROR, ((ValroVanException) answer).getMessage());

        // Once the server takes that key, the next login's retry inits and the login goes on.
        OfficialServer.addApp(appid, "wrong");
        agent.valroVanLogin(game);
        next(game, IndexActivity.class);
    }
}
