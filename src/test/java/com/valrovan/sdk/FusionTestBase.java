package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.official.activity.BindNoticeActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.GpTestKit;

import java.io.FileNotFoundException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.FusionServer;
import standin.OfficialServer;
import standin.StandInServer;

/**
 * A device on Wi-Fi with the example game's channel files (repackaged mode), the game's app on the
 * stand-in fusion server, a game activity and a fresh ValroVanSdk on it, and what the game is told,
 * as text in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FusionTestBase {

    /** The game's fusion app, as its channel.properties names it. */
    protected static final String APPID = "20001";
    private static long testClock;

    protected final List<String> events = new ArrayList<>();
    protected FusionServer.App app;
    /** The official demo game's switches, fresh for each test. */
    protected Map<String, String> officialApp;
    protected Activity game;
    protected ValroVanSdk sdk;

    /** A game packaged without ln_version.properties: the SDK runs in default mode. */
    @Implements(AssetManager.class)
    public static class DefaultModeAssets extends ShadowArscAssetManager14 {
        @Implementation
        protected static long nativeOpenAsset(long ptr, String fileName, int accessMode) throws FileNotFoundException {
            if ("ln_version.properties".equals(fileName)) {
                throw new FileNotFoundException(fileName);
            }
            return ShadowArscAssetManager14.nativeOpenAsset(ptr, fileName, accessMode);
        }
    }

    @Before
    public void startGame() throws Exception {
        // The Google Play platform's click guards keep earlier tests' tap times: start later.
        testClock += 600_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(testClock));
        StandInServer.start();
        app = FusionServer.addApp(APPID, "example-fusion-key");
        officialApp = OfficialServer.addApp(OfficialServer.DEMO_APPID, OfficialServer.DEMO_APPKEY);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-" + System.nanoTime());

        newSdk();
        CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                events.add("login " + account + " " + unionUid + " " + (loginToken != null));
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg) {
                events.add("login failed " + errorCode + " " + errorMsg);
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
        CallbackHandler.setCompatListener(json -> events.add("compat " + json));
    }

    @After
    public void stopGame() {
        OnlineTimeTask.exit();
        // Answers still on their way (an online-time upload, an init) come in this test, not the next.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        if (ReflectionHelpers.getStaticField(EyouSDK.class, "instance") != null) {
            EyouSDK.getInstance().onDestroy();
        }
    }

    /** A game start: the SDK built anew, with nothing of an earlier start left. */
    protected void newSdk() {
        if (ReflectionHelpers.getStaticField(EyouSDK.class, "instance") != null) {
            EyouSDK.getInstance().onDestroy();
        }
        ReflectionHelpers.setStaticField(ValroVanSdk.class, "sInstance", null);
        FusionSdkContext.initResult = null;
        FusionSdkContext.curUserId = null;
        FusionSdkContext.curToken = null;
        FusionSdkContext.checkCompatUpdateRsp = null;
        OnlineTimeTask.exit();
        ValroVanContext.initResultBean = null;
        ValroVanContext.currentUser = null;
        ValroVanContext.isLogin = false;
        ValroVanContext.certResult = new CertResult();
        CertResult.setCertCallback(null);

        sdk = ValroVanSdk.getInstance(game);
    }

    protected final CallbackHandler.OnInitListener initListener = new CallbackHandler.OnInitListener() {
        @Override
        public void onSuccess() {
            events.add("init");
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            events.add("init failed " + errorCode + " " + errorMsg);
        }
    };

    /** Inits the SDK as the example game does, and waits for the answer. */
    protected void init() {
        sdk.valroVanInit(game, new AppInfo("10001", "demo-appkey"), initListener);
        await(() -> events.stream().anyMatch(e -> e.startsWith("init")));
    }

    protected final CallbackHandler.OnChargeListener charge = new CallbackHandler.OnChargeListener() {
        @Override
        public void onSuccess(PayResult payResult) {
            events.add("charged " + payResult.getOrderId() + " " + payResult.getAmount());
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            events.add("charge failed " + errorCode + " " + errorMsg);
        }
    };

    protected final CallbackHandler.OnExitListener exit = new CallbackHandler.OnExitListener() {
        @Override
        public void onGameExit() {
            events.add("game exit");
        }

        @Override
        public void onChannelExit() {
            events.add("channel exit");
        }
    };

    /** A role of server s1, new to the server, of the given report type. */
    protected static GameRoleBean role(String type) {
        GameRoleBean role = new GameRoleBean();
        role.setType(type);
        role.setServer_id("s1");
        role.setRoleid("r" + System.nanoTime());
        role.setRolename("Hero");
        role.setLevel("7");
        return role;
    }

    /** The game's login through the official platform: its guest, from the index screen. */
    protected void officialLogin() {
        sdk.valroVanLogin(game);
        IndexActivity index = next(game, IndexActivity.class);
        view(index, "ln4_index_guest_txt").performClick();
        await(() -> FusionSdkContext.curUserId != null);
        // The offer to bind the guest to a mobile is left unanswered.
        Intent bind = shadowOf(game).peekNextStartedActivity();
        if (bind != null && BindNoticeActivity.class.getName().equals(bind.getComponent().getClassName())) {
            shadowOf(game).getNextStartedActivity();
        }
    }

    /** The game's login: the fusion union uid of the Google Play platform's guest (terms agreed). */
    protected String gpLogin() {
        sdk.valroVanLogin(game);
        // The terms come before the device's first login.
        await(() -> FusionSdkContext.curUserId != null || (dialogView("ey_agree_btn") != null && dialogView("ey_agree_btn").isShown()));
        if (FusionSdkContext.curUserId == null) {
            dialogView("ey_agree_btn").performClick();
        }
        await(() -> FusionSdkContext.curUserId != null);
        return FusionSdkContext.curUserId;
    }

    protected static View dialogView(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    /** Answers the activity's last permission request for every permission asked. */
    protected static void answerPermissions(Activity activity, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The statuses the process is ended with while the action runs (System.exit, stopped here). */
    public static List<Integer> exitsDuring(Runnable action) {
        List<Integer> exits = new ArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
        } catch (SecurityException stopped) {
            // the process would have ended here
        } finally {
            System.setSecurityManager(null);
        }
        return exits;
    }

    /** Runs the main looper until the condition holds (real HTTP runs on other threads). */
    protected static void await(BooleanSupplier condition) {
        try {
            GpTestKit.waitFor(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Real seconds pass, the main looper runs meanwhile. */
    protected static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen that this activity starts, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Shows the notice the activity starts, closes it as the player does and gives its text. */
    protected static String closeNotice(Activity from) {
        return closeNotice(open(from, FusionNoticeDialogActivity.class));
    }

    protected static String closeNotice(ActivityController<FusionNoticeDialogActivity> notice) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) notice.get().findViewById(android.R.id.content)).getChildAt(0);
        String text = notice.get().getTitle() + ": " + ((TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).getText();
        layout.getChildAt(1).performClick();
        notice.pause().stop().destroy();
        return text;
    }

    protected static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }
}
