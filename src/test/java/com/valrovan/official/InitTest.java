package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrovan.official.common.ValroVanContext;

import org.junit.Test;

public class InitTest extends OfficialTestBase {

    @Test
    public void initTakesTheServersSwitches() {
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
        init("wrong");
        awaitEvent("init failed 1001 wrong appkey");
        assertNull(ValroVanContext.initResultBean);
    }
}
