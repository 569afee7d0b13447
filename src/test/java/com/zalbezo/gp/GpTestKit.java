package com.zalbezo.gp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.listener.OnInitCallback;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import standin.EyouServer;
import standin.StandInServer;

/**
 * Drives the Google Play platform's screens by view-id name, as a user would. A test class that
 * extends it gets a new device with the SDK started before each test, and stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GpTestKit {

    private static long testClock;

    /** The game's Play key of the tests: startSdk makes its public half GameConfig's publicKey. */
    public static final KeyPair PLAY_KEY = keyPair();

    protected Activity activity;

    @Before
    public void startTheSdk() throws Exception {
        activity = startSdk();
    }

    @After
    public void stopTheSdk() {
        EyouSDK.getInstance().onDestroy();
    }

    /** Signs in with the LINE stand-in, as the LINE app would, and hands its answer to the SDK. */
    public static void lineApp(Activity activity) {
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowActivity line = shadowOf(Robolectric.buildActivity(LineAuthenticationActivity.class, sent).setup().get());
        EyouSDK.getInstance().onActivityResult(LineLoginManager.REQUEST_CODE, line.getResultCode(), line.getResultIntent());
    }

    /** Records each login result as "ok:" + user id or "fail:" + message. */
    public static final class LoginResults extends ArrayList<String> implements OnLoginListener {
        @Override
        public void onLoginSuccessful(String userId) {
            add("ok:" + userId);
        }

        @Override
        public void onLoginFailed(String message) {
            add("fail:" + message);
        }
    }

    /**
     * A new device (its own ANDROID_ID, so its own guest account) with the SDK started on the
     * stand-in server, once the upgrade check's switches are stored. End with EyouSDK's onDestroy.
     */
    public static Activity startSdk() throws Exception {
        // ClickGuard keeps the times of earlier tests' taps, and each test's clock starts at the
        // same time: start each test later than every earlier one.
        testClock += 600_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(testClock));
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-" + System.nanoTime());
        EyouSDK.sdkInitialize(activity);
        waitFor(() -> PrefUtil.get(activity, "isShowAddAccount", null) != null);
        GameConfig.getInstance(activity).publicKey = Base64.getEncoder().encodeToString(PLAY_KEY.getPublic().getEncoded());
        return activity;
    }

    public static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Play's purchase screen for the request, run to its end, and its answer handed to the SDK. */
    public static void finishPurchase(ShadowActivity.IntentSenderRequest request) {
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(PlayBillingService.PurchaseActivity.class,
                shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent()).setup().get());
        EyouSDK.getInstance().onActivityResult(request.requestCode, screen.getResultCode(), screen.getResultIntent());
    }

    /** Play's signature of purchase data, as a billing service that holds the key signs it. */
    public static String sign(String purchaseData, PrivateKey key) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (real HTTP to the stand-in), for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static <T extends View> T view(Dialog dialog, String idName) {
        return dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", idName));
    }

    /** Lets the click guards' window pass. */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps a view of the dialog once the click guard's window has passed. */
    public static void tap(Dialog dialog, String idName) {
        later();
        View view = view(dialog, idName);
        assertNotNull(idName, view);
        view.performClick();
        idle();
    }

    /** One press of the key on the dialog: its down event, then its up event. */
    public static void press(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    public static void type(Dialog dialog, String idName, String text) {
        ((EditText) view(dialog, idName)).setText(text);
    }

    /** The text of the latest message dialog. */
    public static String message() {
        return ((TextView) view(dialog(), "confirm_message")).getText().toString();
    }

    /** The device's guest login, as EyouSDK.login makes it; returns the user id. */
    public static String guestLogin(Activity activity) throws Exception {
        LoginResults results = new LoginResults();
        AccountApi.getInstance().reLogin(activity, "0", results);
        waitFor(() -> !results.isEmpty());
        return results.get(0).substring(3);
    }

    /**
     * The server answers the upgrade check with the switch set to value; the check runs again and
     * stores it; then the server goes back to its usual answer.
     */
    public static void serverSwitch(Activity activity, String name, String value, String usual) throws Exception {
        EyouServer.setSwitch(name, value);
        try {
            AccountApi.getInstance().checkUpgrade(activity, new OnInitCallback() {
                @Override
                public void onUpgradeShown() {
                }

                @Override
                public void onFailed() {
                }
            });
            waitFor(() -> value.equals(PrefUtil.get(activity, name, usual)));
        } finally {
            EyouServer.setSwitch(name, usual);
        }
    }

    /** The address the dialog's web page loads (null for a dialog with no page). */
    public static String page(Dialog dialog) {
        WebView page = view(dialog, "web_molpay");
        return page == null ? null : shadowOf(page).getLastLoadedUrl();
    }

    /** The ids a page address carries in its encrypted "secret". */
    public static JSONObject secret(String url) throws Exception {
        return new JSONObject(EyouServer.decrypt(Uri.parse(url).getQueryParameter("secret")));
    }

    public static String string(Context context, String name) {
        return context.getString(MResource.getIdByName(context, "string", name));
    }
}
