/*
 * Checks the official SDK's charge path through PyActivity. An unpaid order reaches the charge
 * listener as failure 2001 and closes the pay screen. The second test checks each gate in turn: no
 * login, then a zero or negative amount, then pay switched off on the server, which shows the
 * server's notice and reports -102 once it is closed.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.common.Constant;

import org.junit.Test;

import java.util.List;

public class PayTest extends OfficialTestBase {

    @Test
    public void unpaidOrderReachesTheChargeListenerAsAFailure() {
        init();
        loggedInAccount();
        agent.valroVanCharge(game, "order-" + unique(), "60 gems", 600, "s1", "Hero", "10", true, "ext", charge);
        PyActivity pay = next(game, PyActivity.class);
        ListView channels = view(pay, "ln4_py_channel_list");
        // The channel list is filled asynchronously; two channels are expected before one is
        // chosen.
        await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 2);
        shadowOf(channels).performItemClick(0);
        // The events are "init" followed by the charge result, hence a size of 2.
        await(() -> events.size() == 2);
        assertTrue(events.get(1), events.get(1).matches("charge failed 2001 order VO\\d+ is not paid"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void chargeNeedsALoginAPositiveAmountAndPayOpen() {
        init();
        agent.valroVanCharge(game, "order-" + unique(), "gems", 600, "s1", "Hero", "10", true, "ext", charge);
        // Without a login no screen is started and no callback is made, so events still holds only
        // "init".
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of("init"), events);

        loggedInAccount();
        agent.valroVanCharge(game, "order-" + unique(), "gems", 0, "s1", "Hero", "10", true, "ext", charge);
        // Even with an amount of 0 or -1 PyActivity is started. The listener is also told -106,
        // with a separate message for zero and for negative amounts.
        next(game, PyActivity.class);
        agent.valroVanCharge(game, "order-" + unique(), "gems", -1, "s1", "Hero", "10", true, "ext", charge);
        next(game, PyActivity.class);
        assertEquals(List.of("init", "charge failed -106 " + Constant.Message.PAY_AMOUNT_INVALID,
                "charge failed -106 " + Constant.Message.PAY_AMOUNT_NEGATIVE), events);

        // app is the server's live settings map for this app. Turning is_pay off and initializing
        // again makes the SDK see the change.
        app.put("is_pay", "0");
        app.put("pay_notice", "Top-ups are closed tonight");
        init();
        agent.valroVanCharge(game, "order-" + unique(), "gems", 600, "s1", "Hero", "10", true, "ext", charge);
        NoticeDialogActivity notice = next(game, NoticeDialogActivity.class);
        assertEquals("Top-ups are closed tonight", ((TextView) view(notice, "ln4_notice_content_txt")).getText().toString());
        click(notice, "ln4_notice_close_btn");
        // Closing the notice is what reports -102 to the game.
        assertEquals("charge failed -102 " + Constant.Message.PAY_DISABLE_MESSAGE, events.get(events.size() - 1));
    }
}
