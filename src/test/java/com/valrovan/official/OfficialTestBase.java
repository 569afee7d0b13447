/*
 * Sets up each Robolectric test of the official SDK. startGame starts StandInServer and registers
 * a new app under a unique id on OfficialServer. It then clears the static ValroVanContext and
 * CertResult state and installs login, logout and register listeners, each of which appends one
 * line of text to events. Tests call init to start the ApiAgent and wait for its answer, use call
 * to run one UserManager request and wait for it, and drive screens with next, type and click.
 * Server answers come back on other threads while callbacks run on the main looper, so every wait
 * goes through await, which idles that looper until the condition holds or ten seconds pass.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.OfficialServer;
import standin.StandInServer;

/** A game activity, an ApiAgent on a fresh app of the stand-in server, and the game's callbacks as text. */
@RunWith(RobolectricTestRunner.class)
public abstract class OfficialTestBase {
    /**
     * Seeded from the clock modulo 10^9 so that ids from separate runs are unlikely to repeat.
     * incrementAndGet makes each value within one run distinct.
     */
    private static final AtomicLong UNIQUE = new AtomicLong(System.nanoTime() % 1_000_000_000L);

    protected final ApiAgent agent = new ApiAgent();
    /**
     * Every callback appends one line here, in the order the callbacks arrive, and tests assert on
     * that order.
     */
    protected final List<String> events = new ArrayList<>();
    protected Activity game;
    protected String appid;
    protected Map<String, String> app;

    @Before
    public void startGame() throws Exception {
        StandInServer.start();
        appid = "app" + unique();
        app = OfficialServer.addApp(appid, "key-" + appid);
        // The context and cert state are static, so they are cleared here; otherwise a login or
        // init from an earlier test in the same JVM would carry into this one.
        ValroVanContext.initResultBean = null;
        ValroVanContext.appInfo = null;
        ValroVanContext.currentUser = null;
        ValroVanContext.isLogin = false;
        ValroVanContext.certResult = new CertResult();
        CertResult.setCertCallback(null);
        CallbackHelper.setOnLoginListener(new CallbackHelper.OnLoginListener() {
            @Override
            public void onSuccess(String account, String unionUid, String loginToken) {
                // Only whether unionUid and loginToken are present is recorded, which gives a
                // fixed line such as "login acc123 true true".
                events.add("login " + account + " " + (unionUid != null) + " " + (loginToken != null));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                events.add("login failed " + errorCode + " " + errorMsg);
            }
        });
        CallbackHelper.setOnLogoutListener(() -> events.add("logout"));
        // The register line carries the "type" field of the data, so an account registration
        // yields "register accN account".
        CallbackHelper.setOnRegisterListener((account, data) -> events.add("register " + account + " " + data.optString("type")));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static long unique() {
        return UNIQUE.incrementAndGet();
    }

    protected static String mobile() {
        // "13" followed by nine zero-padded digits makes an 11-character number. For example,
        // unique() = 1234567 gives "13001234567".
        return String.format("13%09d", unique() % 1_000_000_000L);
    }

    protected void init() {
        init("key-" + appid);
    }

    /** Inits the agent on the local host with this app key and waits for the answer. */
    protected void init(String appkey) {
        // Counts the init lines that already exist, so the wait below ends only on this call's
        // answer. A second init in the same test already has "init" recorded.
        long inits = events.stream().filter(e -> e.startsWith("init")).count();
        agent.valroVanInit(game, new AppInfo(appid, appkey, "local", "", ""), new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                events.add("init failed " + errorCode + " " + errorMsg);
            }
        });
        // Success and failure both produce a line starting with "init", so this wait ends either
        // way.
        await(() -> events.stream().filter(e -> e.startsWith("init")).count() > inits);
    }

    /** Runs the main looper until the condition holds (real HTTP runs on other threads). */
    protected static void await(BooleanSupplier condition) {
        // Ten seconds of wall time before the test fails.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the tasks posted to the main looper, where the SDK delivers its callbacks. The
            // condition is checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out");
            }
            try {
                // The short sleep gives the HTTP worker threads time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs one request of the SDK; gives its answer, or the ValroVanException it failed with. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static Object call(Consumer<IResponse> request) {
        // A one-element array, because the anonymous IResponse can only write to an effectively
        // final variable. A null slot means there is no answer yet.
        Object[] answer = new Object[1];
        request.accept(new IResponse() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Object t) {
                // A null completion is stored as "" so that the wait below still ends.
                answer[0] = t == null ? "" : t;
            }

            @Override
            public void onError(ValroVanException e) {
                answer[0] = e;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** A new account on the server, password "secret1". */
    protected String registeredAccount() {
        String account = "acc" + unique();
        // A BaseResponse means the registration succeeded. A ValroVanException answer fails the
        // assertion.
        assertTrue(call(r -> UserManager.getInstance(game).doAccountReg(game, account, "secret1", r)) instanceof BaseResponse);
        return account;
    }

    /** A new account on the server, logged in through the SDK (so saved on this device). */
    protected String loggedInAccount() {
        String account = registeredAccount();
        UserManager users = UserManager.getInstance(game);
        UserBean user = new UserBean();
        user.setAccount(account);
        user.setPassword("secret1");
        // Logging in through UserManager.doLogin answers with a UserBean on success.
        assertTrue(call(r -> users.doLogin(game, user, r)) instanceof UserBean);
        return account;
    }

    /** Logs in on the login screen with password "secret1"; the answer comes later. */
    protected LoginActivity submitLogin(String account) {
        LoginActivity.startLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        type(login, "ln4_login_accout_edt", account);
        type(login, "ln4_login_psw_edt", "secret1");
        click(login, "ln4_login_submit_btn");
        return login;
    }

    /**
     * Shared charge listener: each result becomes either "charged <orderId>" or "charge failed
     * <code> <message>".
     */
    protected final CallbackHelper.OnChargeListener charge = new CallbackHelper.OnChargeListener() {
        @Override
        public void onSuccess(String orderId) {
            events.add("charged " + orderId);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            events.add("charge failed " + errorCode + " " + errorMsg);
        }
    };

    protected void awaitEvent(String event) {
        // Matches a whole line exactly, not a prefix.
        await(() -> events.contains(event));
    }

    /** The next screen that this activity starts, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // The SDK may start the next screen only after an asynchronous answer, hence the wait.
        // peek leaves the intent in place and get consumes it, so the same start is never returned
        // twice.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        // The screen is built from the captured intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends View> T view(Activity activity, String id) {
        // Views are looked up by their resource name at run time, through getIdentifier.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idles after the click so that work the click posted runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
