/*
 * Opens EyouSDK's web pages, customer-service chat, store and social links and tracked events,
 * after a guest login made before each test. Page dialogs carry the role in an encrypted secret
 * query parameter. opened decrypts that parameter and matches the game id, server s1, role r1 and
 * the guest's uid. later is called between openings so that each call falls outside the click
 * guards' window. One test reaches a page's JavaScript interface by reflection to fire its
 * once-a-day close.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.listener.OnActiveListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The web pages, customer service, the links and the service info, each opened from EyouSDK. */
public class PagesAndServicesTest extends GpTestKit {

    /**
     * Set by signIn: the config whose URLs the pages must start with, and the guest uid their
     * secrets must name.
     */
    private GameConfig config;
    private String uid;

    @Before
    public void signIn() throws Exception {
        config = GameConfig.getInstance(activity);
        uid = guestLogin(activity);
    }

    /** The page the latest dialog loads: its address starts so, and its secret names this role. */
    private JSONObject opened(String address) throws Exception {
        // The loaded address is the assertion message, so a failed prefix check shows what was
        // actually loaded.
        String url = page(dialog());
        assertTrue(url, url.startsWith(address));
        JSONObject ids = secret(url);
        assertEquals(config.gameId, ids.getString("gameid"));
        assertEquals("s1", ids.getString("serverid"));
        assertEquals("r1", ids.getString("roleid"));
        assertEquals(uid, ids.getString("uid"));
        return ids;
    }

    @Test
    public void pagesLoadTheirAddressWithTheRolesSecret() throws Exception {
        EyouSDK sdk = EyouSDK.getInstance();
        sdk.openBbs(activity, "s1", "r1", uid);
        // Opened through openBbs, the board carries display_force 1; opened by itself, it carries
        // 0.
        assertEquals("1", opened(config.bbsUrl + config.gameId + "/bbs?secret=").getString("display_force"));
        sdk.openRate(activity, "s1", "r1", uid);
        // openRate and startForGift both load giftWebUrl followed by the secret.
        opened(config.giftWebUrl + "secret=");
        // later before each further opening keeps the call outside the click guard's window.
        later();
        sdk.startForGift(activity, "s1", "r1", uid, "");
        opened(config.giftWebUrl + "secret=");
        later();
        sdk.showKRGift(activity, "s1", "r1", uid, "");
        opened(config.recallGiftUrl);
        later();
        sdk.showPreActivity(activity, "s1", "r1", uid);
        opened(config.bookingUrl);
    }

    @Test
    public void backGoesOnePageBackPerPressThenCloses() {
        EyouSDK sdk = EyouSDK.getInstance();
        // All four page openings are run through the same back-key steps.
        List<Runnable> pages = List.of(
                () -> sdk.openBbs(activity, "s1", "r1", uid),
                () -> sdk.startForGift(activity, "s1", "r1", uid, ""),
                () -> sdk.showKRGift(activity, "s1", "r1", uid, ""),
                () -> sdk.showPreActivity(activity, "s1", "r1", uid));
        for (Runnable open : pages) {
            later();
            open.run();
            Dialog shown = dialog();
            ShadowWebView web = shadowOf((WebView) view(shown, "web_molpay"));
            // Two history entries give the page somewhere to go back to. The first back press is
            // therefore one goBack and leaves the dialog showing, and the second press closes it.
            web.pushEntryToHistory(page(shown));
            web.pushEntryToHistory(page(shown) + "#next");

            press(shown, KeyEvent.KEYCODE_BACK);
            assertEquals(page(shown), 1, web.getGoBackInvocations());
            assertTrue(page(shown), shown.isShowing());
            press(shown, KeyEvent.KEYCODE_BACK);
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void boardOpensByItselfOnceADay() throws Exception {
        // serverSwitch stores isShowBBS 1 before the service-info call, then resets only the
        // server's answer to 0; the stored 1 stays.
        serverSwitch(activity, "isShowBBS", "1", "0");
        List<Boolean> flags = new ArrayList<>();
        // Only the rate flag of each callback is kept, so the list's size counts the callbacks.
        OnActiveListener active = (fb, payment, share, rate) -> flags.add(rate);
        EyouSDK.getInstance().initEyouServiceInfo(activity, "s1", "r1", uid, active);
        Dialog board = dialog();
        assertEquals("0", opened(config.bbsUrl).getString("display_force"));
        waitFor(() -> flags.size() == 1);
        assertEquals(true, flags.get(0));

        // The object the page registered under the name android is fetched from the shadow web
        // view. Its androidDayClose is invoked by reflection, and setAccessible lets the call
        // through whatever the class's access.
        Object page = shadowOf((WebView) view(board, "web_molpay")).getJavascriptInterface("android");
        Method dayClose = page.getClass().getMethod("androidDayClose");
        dayClose.setAccessible(true);
        dayClose.invoke(page);
        // After the day close, a second call still answers the listener but opens no new board, so
        // the latest dialog is the old one.
        EyouSDK.getInstance().initEyouServiceInfo(activity, "s1", "r1", uid, active);
        waitFor(() -> flags.size() == 2);
        assertSame(board, dialog());
    }

    @Test
    public void customerServiceOpensTheChatWithTheServersToken() throws Exception {
        // An empty server id is refused with a message dialog that can be read without waiting.
        EyouSDK.getInstance().openCustomerService("", "r1", uid);
        assertEquals("serverid or roleid or sdkuid is null", message());

        String apiUrl = config.apiUrl;
        // apiUrl points at port 1 on the loopback address, where the connection fails, so the call
        // ends in a "reLogin fail:" message. The old URL is put back afterwards.
        config.apiUrl = "http://127.0.0.1:1/";
        later();
        EyouSDK.getInstance().openCustomerService("s1", "r1", "0");
        waitFor(() -> message().startsWith("reLogin fail:"));
        config.apiUrl = apiUrl;

        later();
        // The failure dialog is kept so the wait can tell when the chat dialog replaces it.
        Dialog refused = dialog();
        EyouSDK.getInstance().openCustomerService("s1", "r1", uid);
        waitFor(() -> dialog() != refused);
        // The chat address starts with imChatUrl and carries the user id and a non-empty token the
        // server gave.
        Uri chat = Uri.parse(page(dialog()));
        assertTrue(chat.toString().startsWith(config.imChatUrl));
        assertEquals(uid, chat.getQueryParameter("userid"));
        assertTrue(chat.getQueryParameter("token").length() > 0);

        // The page's file request makes the chrome client start a picker for a result.
        // EyouSDK.onActivityResult with that request code hands the picked Uri to the page's
        // callback.
        WebView webView = view(dialog(), "web_molpay");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> given = new ArrayList<>();
        ValueCallback<Uri[]> upload = given::add;
        Uri picture = Uri.parse("content://pictures/1");
        chrome.onShowFileChooser(webView, upload, new Chooser());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        EyouSDK.getInstance().onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
        // A second request ended by a cancel with no intent gives the callback null, which WebView
        // takes as no file chosen.
        chrome.onShowFileChooser(webView, upload, new Chooser());
        EyouSDK.getInstance().onActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{picture}, given.get(0));
        assertNull(given.get(1));
    }

    @Test
    public void linksOpenTheStoreAndTheSnsPage() throws Exception {
        EyouSDK.getInstance().goGooglePlay(activity, activity.getPackageName());
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        EyouSDK.getInstance().openSNS(activity);
        // openSNS starts its activity later, hence the wait; the address it opens ends in
        // /web/twitter.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/web/twitter"));
    }

    @Test
    public void trackedEventsReachTheAnalytics() {
        // Both event names must appear in the log lines Robolectric's ShadowLog records under the
        // AppsFlyer tag.
        EyouSDK.getInstance().track(activity, "s1", "r1", uid, "12", "level_up");
        EyouSDK.getInstance().timeTrack(activity, "s1", "r1", uid, "12", "role_completed");
        StringBuilder logged = new StringBuilder();
        ShadowLog.getLogsForTag("AppsFlyer").forEach(item -> logged.append(item.msg).append('\n'));
        assertTrue(logged.toString(), logged.indexOf("level_up") >= 0 && logged.indexOf("role_completed") >= 0);
    }

    /** The page's request for a file. */
    static final class Chooser extends WebChromeClient.FileChooserParams {
        /**
         * The request is for one file of image type to open, with no camera capture and no title
         * or file-name hint.
         */
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            // A GET_CONTENT intent for images, for whoever calls createIntent.
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    }
}
