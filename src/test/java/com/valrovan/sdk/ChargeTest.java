/*
 * Repackaged-mode charge tests on FusionTestBase. Each charge places an order on FusionServer
 * first and then goes to a payment path. With a fake Google Play billing service, an unpaid
 * purchase reports -204, and a paid one reports the order and its amount. A web payment page
 * closed with Back also reports -204. With no third-party pay, the official PyActivity opens after
 * the pay notice, carrying the fusion order id. A charge before init reports -104, and with
 * anti-addiction on, real-name certification comes before any order is placed.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.android.vending.billing.PlayBillingService;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.activity.PyActivity;
import com.valrovan.sdk.common.Constant;
import com.zalbezo.gp.GpTestKit;
import com.zalbezo.gp.account.GameConfig;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.FusionServer;
import standin.OfficialServer;

/** Repackaged: the fusion order, then the platform its check_pay names. */
public class ChargeTest extends FusionTestBase {

    @Test
    public void openPayOrdersOnTheFusionServerThenPaysWithGooglePlay() {
        // skus records each product the billing service is asked to charge. paid[0] decides the
        // billing answer and is switched halfway through the test; both are arrays so that the
        // anonymous class can change them.
        List<String> skus = new ArrayList<>();
        boolean[] paid = {false};
        // A package named com.android.vending is installed and the billing component is bound to a
        // Billing subclass, so Google Play appears available.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(game.getPackageManager()).installPackage(playStore);
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new PlayBillingService.Billing(game.getApplication()) {
                    @Override
                    protected boolean charge(String sku) {
                        skus.add(sku);
                        return paid[0];
                    }

                    @Override
                    protected String sign(String purchaseData) {
                        // Purchases are signed with the private half of PLAY_KEY. Its public half
                        // becomes the game's publicKey below, so the signatures verify.
                        return GpTestKit.sign(purchaseData, GpTestKit.PLAY_KEY.getPrivate());
                    }
                });
        app.thirdPartyLogin = true;
        app.thirdPartyPay = true;
        init();
        // The public key is set after init() has returned.
        GameConfig.getInstance(game).publicKey = Base64.getEncoder().encodeToString(GpTestKit.PLAY_KEY.getPublic().getEncoded());
        gpLogin();
        sdk.setRoleData(game, role("2"));
        String order = "cp" + System.nanoTime();
        sdk.valroVanCharge(game, order, "60 gems", 600, "s1", "Hero", "10", true, "ext", charge);
        await(() -> FusionServer.order(order) != null);
        // The order is on FusionServer before any Play screen appears, with is_lnpay recorded as
        // "0".
        assertEquals("0", FusionServer.order(order).get("is_lnpay"));

        // Google Play's purchase notice, then its purchase screen for the order's product.
        await(() -> dialogView("ey_agree_btn") != null && dialogView("ey_agree_btn").isShown());
        GpTestKit.tap(GpTestKit.dialog(), "ey_agree_btn");
        await(() -> shadowOf(game).getLastIntentSenderRequest() != null);
        // The billing service answers unpaid: the game is told the payment failed.
        ShadowActivity.IntentSenderRequest unpaid = shadowOf(game).getLastIntentSenderRequest();
        // The billing charge returned false, so finishing the purchase gives the failure path.
        GpTestKit.finishPurchase(unpaid);
        // The 600-unit charge asks Play for product "sku_600".
        assertEquals(List.of("sku_600"), skus);
        // The events are init, login and then the charge result: three lines.
        await(() -> events.size() == 3);
        assertEquals("charge failed -204 " + Constant.Message.PLATFORM_PAY_FAIL, events.get(2));

        // Paid (the notice is agreed already): the game is told its order and amount.
        paid[0] = true;
        String paidOrder = "cp" + System.nanoTime();
        sdk.valroVanCharge(game, paidOrder, "60 gems", 600, "s1", "Hero", "10", true, "ext", charge);
        // Waits for a new purchase request object, distinct from the unpaid one; the notice is not
        // shown again.
        await(() -> shadowOf(game).getLastIntentSenderRequest() != unpaid);
        GpTestKit.finishPurchase(shadowOf(game).getLastIntentSenderRequest());
        await(() -> events.size() == 4);
        // The success line carries the game's order id and the amount, 600.
        assertEquals("charged " + paidOrder + " 600", events.get(3));
    }

    @Test
    public void closingTheOtherPaymentPageTellsTheGame() {
        Bundle settings = new Bundle();
        settings.putString("eyoupay", "webpay");
        // Sets meta-data "eyoupay" to "webpay" on the game's own package info, which leads this
        // charge to the web page (web_molpay).
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = settings;
        app.thirdPartyLogin = true;
        app.thirdPartyPay = true;
        init();
        gpLogin();
        sdk.setRoleData(game, role("2"));
        sdk.valroVanCharge(game, "cp" + System.nanoTime(), "60 gems", 600, "s1", "Hero", "10", true, "ext", charge);
        await(() -> dialogView("web_molpay") != null && dialogView("web_molpay").isShown());
        // Pressing Back on the page dialog counts as a failed platform payment.
        GpTestKit.press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);
        await(() -> events.size() == 3);
        assertEquals("charge failed -204 " + Constant.Message.PLATFORM_PAY_FAIL, events.get(2));
    }

    @Test
    public void closedPayGoesToTheOfficialPayPageAfterThePayNotice() {
        // Third-party pay is not switched on here, so after the notice the charge goes to the
        // official page.
        app.payNotice = "Double gems today";
        init();
        officialLogin();
        String order = "cp" + System.nanoTime();
        sdk.valroVanCharge(game, order, "60 gems", 600, "s1", "Hero", "10", true, "ext", charge);
        // closeNotice returns the title and text joined by ": ".
        assertEquals(Constant.Message.GLOBAL_NOTICE + ": Double gems today", closeNotice(game));
        PyActivity pay = next(game, PyActivity.class);
        Map<String, String> placed = FusionServer.order(order);
        // The fusion order id reaches PyActivity in its "extra_order" extra.
        assertEquals(placed.get("fusion_order_id"), ((Map<?, ?>) pay.getIntent().getSerializableExtra("extra_order")).get("order_id"));

        // billingPaid is static, so it is reset in finally even when a wait fails, and later tests
        // start unpaid.
        OfficialServer.billingPaid = true;
        try {
            ListView channels = view(pay, "ln4_py_channel_list");
            await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 2);
            shadowOf(channels).performItemClick(0);
            await(() -> events.size() == 3);
        } finally {
            OfficialServer.billingPaid = false;
        }
        assertEquals("charged " + order + " 600", events.get(2));
    }

    @Test
    public void chargeBeforeInitIs104AndAntiAddictionCertifiesBeforeTheOrder() {
        sdk.valroVanCharge(game, "cp-early", "60 gems", 600, "s1", "Hero", "10", true, "ext", charge);
        await(() -> !events.isEmpty());
        // Before init the only event is the -104 failure.
        assertEquals(List.of("charge failed -104 " + Constant.Message.NOT_INIT), events);

        // Anti-addiction is switched on for the fusion app, and "cert" for the official app.
        app.antiAddiction = true;
        officialApp.put("cert", "1");
        init();
        officialLogin();
        // The official platform asks for the real name after login; the player leaves it for later.
        next(game, CertActivity.class).finish();
        String order = "cp" + System.nanoTime();
        sdk.valroVanCharge(game, order, "60 gems", 600, "s1", "Hero", "10", true, "ext", charge);
        CertActivity cert = next(game, CertActivity.class);
        // While certification is pending, no order exists yet on FusionServer.
        assertNull(FusionServer.order(order));
        ((android.widget.TextView) view(cert, "lnfusion_cert_name_edt")).setText("Zhang San");
        ((android.widget.TextView) view(cert, "lnfusion_cert_num_edt")).setText("11010519491231002X");
        view(cert, "lnfusion_cert_submit_btn").performClick();
        next(game, PyActivity.class);
        // Only after submitting the name and number does the pay page open and an order for 600
        // appear.
        assertEquals("600", FusionServer.order(order).get("amount"));
    }
}
