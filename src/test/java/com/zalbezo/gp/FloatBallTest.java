/*
 * Tests the float ball: whether it shows, how it is dragged and docked, and what each popup entry
 * opens. ball() finds the ball among the window manager's views. touch feeds motion events
 * straight to it, and entry taps it, clicks a popup item by resource name, and runs posted work.
 * The server's isShowFloat switch decides whether login or initEyouServiceInfo adds the ball. The
 * second test walks the entries, checking the pages, links, binding and hide confirmation against
 * GameConfig and stored preferences.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.floats.FloatPrefs;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The float ball: shown when the server's switch says so, dragged and docked, and its popup's entries. */
public class FloatBallTest extends GpTestKit {

    private FloatLayout ball() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The shadow lists the views added to the window manager; null means no ball is shown.
        for (View view : windows.getViews()) {
            if (view instanceof FloatLayout) {
                return (FloatLayout) view;
            }
        }
        return null;
    }

    private static void touch(FloatLayout ball, int action, float x, float y) {
        // The event is given straight to the ball's own handler, with zero times and no meta
        // state, so the window's touch routing is bypassed.
        ball.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Taps the ball, then an entry of the popup it opens; returns the popup. */
    private PopupWindow entry(String idName) {
        later();
        touch(ball(), MotionEvent.ACTION_DOWN, 5, 5);
        // A down and an up at the same point, with no move between, count as a tap that opens the
        // popup.
        touch(ball(), MotionEvent.ACTION_UP, 5, 5);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Entries are looked up by resource name through MResource, since the ids belong to the
        // SDK's resources.
        popup.getContentView().findViewById(MResource.getIdByName(activity, "id", idName)).performClick();
        idle();
        return popup;
    }

    @Test
    public void ballShowsWhenTheServerSaysSoAndDocksOnTheSideItIsDroppedOn() throws Exception {
        serverSwitch(activity, "isShowFloat", "0", "1");
        EyouSDK.getInstance().login(activity, new LoginResults());
        tap(dialog(), "ey_agree_btn");
        FloatLayout ball = ball();
        assertNotNull(ball);

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 300);
        // The ball keeps the offset of the first touch: dragging from 10 to 200 puts its left edge
        // at 200 minus 10, which is 190.
        assertEquals(190, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        touch(ball, MotionEvent.ACTION_UP, 200, 300);
        // The docking runs after the finger lifts, so the main looper is advanced one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View button = ball.findViewById(MResource.getIdByName(activity, "id", "ll_float_main_btn"));
        waitFor(() -> button.getAnimation() != null);
        assertTrue(new FloatPrefs(activity).isRight());
        // Docked on the right, the ball sits at or past the screen's width, with only part of it
        // left in view.
        assertTrue(((WindowManager.LayoutParams) ball.getLayoutParams()).x >= activity.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void popupEntriesOpenTheirPages() throws Exception {
        String uid = guestLogin(activity);
        OnActiveListener active = (fb, payment, share, rate) -> { };
        EyouSDK.getInstance().initEyouServiceInfo(activity, "s1", "r1", uid, "token", active);
        // The first initEyouServiceInfo runs before the switch is turned on, so it adds no ball.
        assertNull(ball());
        serverSwitch(activity, "isShowFloat", "0", "1");
        // istour at "1" marks the user as a guest, which lets the bind entry register an account
        // below.
        PrefUtil.put(activity, "istour", "1");
        EyouSDK.getInstance().initEyouServiceInfo(activity, "s1", "r1", uid, "token", active);
        GameConfig config = GameConfig.getInstance(activity);

        for (String gift : new String[]{"ll_float_reward", "ll_float_rate"}) {
            entry(gift);
            assertTrue(page(dialog()).startsWith(config.giftWebUrl));
            // The page carries an encoded payload whose uid must be the signed-in user.
            assertEquals(uid, secret(page(dialog())).getString("uid"));
        }
        PopupWindow bbs = entry("ll_float_gg");
        assertEquals("1", secret(page(dialog())).getString("display_force"));
        entry("ll_float_account");
        // The BBS entry leaves its popup open: the next tap on the ball closes it.
        assertFalse(bbs.isShowing());
        assertEquals(uid, ((TextView) view(dialog(), "tv_account_uid")).getText().toString());
        for (String[] link : new String[][]{{"ll_float_twitter", "/web/twitter"}, {"ll_float_gl", "/web/wiki"}}) {
            entry(link[0]);
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // Each link starts an activity whose data ends with the page path that the server
            // gives for it.
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(link[1]));
        }
        // The server's answer for a game it has no links for: the wiki entry opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String links = config.buttonLinkUrl;
        // A changed link URL stands for a game the server has no links for; it is restored once
        // the wait ends.
        config.buttonLinkUrl = links + "0";
        entry("ll_float_gl");
        long answered = System.currentTimeMillis() + 1000;
        // The answer is asynchronous, so a second of wall time passes before the settings are
        // restored.
        waitFor(() -> System.currentTimeMillis() > answered);
        config.buttonLinkUrl = links;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        entry("ll_float_contect");
        waitFor(() -> page(dialog()) != null && page(dialog()).startsWith(config.imChatUrl));
        // The chat page carries the stored limsdkuid as userid.
        assertTrue(page(dialog()).contains("userid=" + PrefUtil.get(activity, "limsdkuid", "")));

        entry("ll_float_bind");
        type(dialog(), "et_name", "tour" + (System.nanoTime() % 1_000_000_000L));
        type(dialog(), "et_mima", "secret123");
        type(dialog(), "et_email", "tour@example.com");
        tap(dialog(), "tv_bind_ok");
        // A successful guest bind sets istour to "0", which is what the wait watches for.
        waitFor(() -> "0".equals(PrefUtil.get(activity, "istour", "1")));
        assertEquals(string(activity, "user_bind_succsee"), ShadowToast.getTextOfLatestToast());

        // The setting entry asks before hiding the ball: cancel keeps it, OK hides it.
        entry("ll_float_setting");
        tap(dialog(), "im_hide_cancel");
        // Cancel closes the confirmation and leaves the ball in place.
        assertFalse(dialog().isShowing());
        assertNotNull(ball());
        entry("ll_float_setting");
        tap(dialog(), "im_hide_ok");
        // OK removes the ball from the window manager.
        assertNull(ball());
    }
}
