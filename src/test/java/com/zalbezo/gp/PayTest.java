/*
 * Runs EyouSDK's Google Play payments against a billing object bound in place of Play's
 * InAppBillingService; the paid and signer fields steer its charge and sign hooks. A payment goes
 * through eyouPay and, the first time, a purchase notice, then Play's purchase screen as an
 * IntentSender request. finishPurchase hands that screen's result back to the SDK, which checks
 * the signature against GameConfig's publicKey, submits the order to EyouServer and consumes the
 * purchase. The listener records onSuccess and onFaile in events, and owned lists purchases left
 * unconsumed, which the next eyouPay sends again. Further tests cover the pay lock, the
 * free-purchase buy, its gift pack and refund, and the other-payment page.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.vending.billing.PlayBillingService;
import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import standin.EyouServer;

/** EyouSDK's payments: eyouPay through Google Play, the free-purchase campaign and the other-payment page. */
public class PayTest extends GpTestKit {
    /**
     * The guest id from setUpPlay, used as sdkuid in every PayParam.
     */
    private String uid;
    /** The test's switch of the billing stand-in: whether the user pays. */
    private boolean paid;
    /** The key the billing stand-in signs its purchases with. */
    private KeyPair signer = PLAY_KEY;
    /**
     * Kept so owned can ask the billing object directly for what is still unconsumed.
     */
    private PlayBillingService.Billing billing;
    /**
     * The listener's calls in order, spelled as its methods are: "success" or "faile".
     */
    private final List<String> events = new ArrayList<>();
    private final OnGooglePayListener payListener = new OnGooglePayListener() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onFaile() {
            events.add("faile");
        }
    };

    @Before
    public void setUpPlay() throws Exception {
        // A package named com.android.vending makes the device appear to have the Play Store
        // installed.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        // charge returns paid as the purchase outcome. sign signs with signer's private key, so
        // replacing signer makes the signature fail against the publicKey that startSdk set from
        // PLAY_KEY.
        billing = new PlayBillingService.Billing(activity.getApplication()) {
            @Override
            protected boolean charge(String sku) {
                return paid;
            }

            @Override
            protected String sign(String purchaseData) {
                return GpTestKit.sign(purchaseData, signer.getPrivate());
            }
        };
        // Any bind to Play's InAppBillingService component gets this billing object as its binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        uid = guestLogin(activity);
    }

    /**
     * nanoTime makes roleid and cpOrderId new on each call, so EyouServer.isCredited tells orders
     * apart; the other fields are filled, as eyouPay requires.
     */
    private PayParam param(String sku) {
        PayParam param = new PayParam();
        param.serverId = "7";
        param.roleid = "role" + System.nanoTime();
        param.sdkuid = uid;
        param.product = "60 gems";
        param.amount = "480";
        param.cpOrderId = "cp" + System.nanoTime();
        param.googleSku = sku;
        param.ctext = "ext";
        return param;
    }

    /** Pays as the platform does: eyouPay, then the listener; waits for Play's purchase screen. */
    private ShadowActivity.IntentSenderRequest pay(PayParam param) throws InterruptedException {
        // The earlier request is kept so the wait ends only at a new purchase screen, not a screen
        // from an earlier step.
        final ShadowActivity.IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
        EyouSDK.getInstance().eyouPay(activity, param);
        EyouSDK.getInstance().setOnGooglePayListener(payListener);
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != before);
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    /** The products the user owns at Play, as the billing stand-in lists them. */
    private List<String> owned() {
        // In Play's billing interface, 3 is the API version and null the continuation token;
        // INAPP_PURCHASE_ITEM_LIST holds the owned product ids.
        return billing.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    @Test
    public void eyouPayRefusesAnIncompleteParamAndEndsUnpaidInOnFaile() throws Exception {
        // A null param and one with an empty amount are both refused, the last with the toast
        // "payParam is null".
        EyouSDK.getInstance().eyouPay(activity, null);
        PayParam incomplete = param("gems_60");
        incomplete.amount = "";
        EyouSDK.getInstance().eyouPay(activity, incomplete);
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast());

        // With gopay not yet 1, the first pay shows the purchase notice, and agreeing stores gopay
        // 1. The listener is set only afterwards, and then the purchase screen request appears.
        PayParam param = param("gems_60");
        EyouSDK.getInstance().eyouPay(activity, param);
        idle();
        tap(dialog(), "ey_agree_btn");
        assertEquals("the purchase notice comes the first time only", "1", PrefUtil.get(activity, "gopay", "0"));
        EyouSDK.getInstance().setOnGooglePayListener(payListener);
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);

        // With paid false the purchase fails: onFaile, payStatus true, nothing credited and
        // nothing left owned.
        finishPurchase(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals("[faile]", events.toString());
        assertTrue(EyouSDK.payStatus);
        assertFalse(EyouServer.isCredited(param.cpOrderId));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void paidPurchaseIsSubmittedConsumedAndSucceeds() throws Exception {
        paid = true;
        // gopay 1 skips the first-time notice, so pay reaches Play's screen directly.
        PrefUtil.put(activity, "gopay", "1");
        PayParam param = param("gems_60");

        // Success follows the server's credit of the order, and consumption leaves nothing owned.
        finishPurchase(pay(param));
        waitFor(() -> !events.isEmpty());

        assertEquals("[success]", events.toString());
        assertEquals(string(activity, "successful_recharge"), ShadowToast.getTextOfLatestToast());
        assertTrue(EyouServer.isCredited(param.cpOrderId));
        assertTrue("consumed", owned().isEmpty());
        assertTrue(EyouSDK.payStatus);
    }

    @Test
    public void serverRefusalIsShownWithItsCode() throws Exception {
        paid = true;
        PrefUtil.put(activity, "gopay", "1");
        // A blacklisted uid makes the server refuse the order with code 466, shown in the toast as
        // code:message.
        EyouServer.blacklist(uid);
        PayParam param = param("gems_60");

        finishPurchase(pay(param));
        // Two events: onFaile for the refusal, then onSuccess once the refused purchase is
        // consumed so it is not sent again.
        waitFor(() -> events.size() == 2);

        assertEquals("466:user may not pay", ShadowToast.getTextOfLatestToast());
        assertEquals("refused, then consumed so it is not sent again", "[faile, success]", events.toString());
        assertFalse(EyouServer.isCredited(param.cpOrderId));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefusedThenAndFromTheInventory() throws Exception {
        paid = true;
        // A new key pair signs the purchase, so the signature no longer matches the published
        // PLAY_KEY.
        signer = keyPair();
        PrefUtil.put(activity, "gopay", "1");
        PayParam param = param("gems_60");
        ShadowActivity.IntentSenderRequest screen = pay(param);

        // onFaile is recorded by the time finishPurchase returns; the purchase stays owned and
        // uncredited.
        finishPurchase(screen);
        assertEquals("[faile]", events.toString());
        assertFalse(EyouServer.isCredited(param.cpOrderId));
        assertEquals("[gems_60]", owned().toString());

        // The next pay finds gems_60 still owned and refuses it again from the inventory, without
        // a new purchase screen.
        EyouSDK.getInstance().eyouPay(activity, param("gems_60"));
        waitFor(() -> events.size() == 2);
        assertEquals("refused again from the inventory", "[faile, faile]", events.toString());
        assertSame("no second purchase screen", screen, shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(EyouServer.isCredited(param.cpOrderId));
    }

    @Test
    public void ownedPurchaseIsSubmittedAgainAtTheNextPay() throws Exception {
        paid = true;
        PrefUtil.put(activity, "gopay", "1");
        PayParam first = param("gems_120");
        ShadowActivity.IntentSenderRequest screen = pay(first);
        // The base URL is saved, then pointed at port 1 on the loopback address so the order's
        // submission fails to connect.
        String baseUrl = GameConfig.getInstance(activity).getBaseUrl();
        GameConfig.getInstance(activity).setBaseUrl("http://127.0.0.1:1/");

        // The failed submission leaves gems_120 owned and shows the request-again toast.
        finishPurchase(screen);
        waitFor(() -> !events.isEmpty());
        assertEquals("[faile]", events.toString());
        assertEquals(string(activity, "network_error_request_again"), ShadowToast.getTextOfLatestToast());
        assertEquals("[gems_120]", owned().toString());

        // With the URL restored, the next eyouPay submits the owned purchase under the first
        // order, crediting first.cpOrderId and not next's, then consumes it.
        GameConfig.getInstance(activity).setBaseUrl(baseUrl);
        PayParam next = param("gems_120");
        EyouSDK.getInstance().eyouPay(activity, next);
        waitFor(() -> events.size() == 2);

        assertEquals("[faile, success]", events.toString());
        assertSame("no second purchase screen", screen, shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(EyouServer.isCredited(first.cpOrderId));
        assertFalse(EyouServer.isCredited(next.cpOrderId));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void payLockFromCheckPayHoldsForSixMinutes() throws Exception {
        // After EyouServer locks this uid, the SDK's check stores "1" with the uid itself as the
        // preference key, and shows a notice dialog.
        EyouServer.lockPayments(uid);
        EyouSDK.getInstance().eyouPay(activity, param("gems_60"));
        waitFor(() -> "1".equals(PrefUtil.get(activity, uid, "0")));
        Dialog notice = dialog();

        // While locked, eyouPay is refused with the paydb_error toast and opens no dialog, so the
        // notice is still the latest.
        EyouSDK.getInstance().eyouPay(activity, param("gems_60"));
        assertEquals(string(activity, "paydb_error"), ShadowToast.getTextOfLatestToast());
        idle();
        assertSame("refused before the purchase notice", notice, dialog());

        // A locktime long past ends the lock, so the next eyouPay opens a new dialog.
        PrefUtil.put(activity, "locktime", "2020-01-01 00:00");
        EyouSDK.getInstance().eyouPay(activity, param("gems_60"));
        idle();
        assertFalse("the lock has run out", notice == dialog());
    }

    @Test
    public void freePurchaseBuysThenClaimsTheGiftPack() throws Exception {
        paid = true;
        PrefUtil.put(activity, "gopay", "1");
        // A new sku name for each run, so no earlier purchase of it exists when EyouServer sets up
        // its campaign.
        String sku = "free_" + System.nanoTime();
        EyouServer.setCampaign(sku, "", true);
        PayParam param = param(sku);

        EyouSDK.getInstance().freePurchase(activity, param);
        // The offer dialog gets its purchase button only after the server replies, hence the wait
        // on the button.
        waitFor(() -> dialog() != null && view(dialog(), "ey_purchase_btn") != null);
        Dialog offer = dialog();
        tap(offer, "ey_purchase_btn");
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        finishPurchase(shadowOf(activity).getLastIntentSenderRequest());
        // Buying stores purchase_status 1, closes the offer and credits the order.
        waitFor(() -> "1".equals(PrefUtil.get(activity, "purchase_status", "0")));
        assertFalse(offer.isShowing());
        assertTrue(EyouServer.isCredited(param.cpOrderId));

        later();
        // A second freePurchase of the bought product shows the gift-back and refund buttons.
        EyouSDK.getInstance().freePurchase(activity, param);
        waitFor(() -> dialog() != null && view(dialog(), "ey_giftback_btn") != null);
        Dialog bought = dialog();
        tap(bought, "ey_giftback_btn");
        // Confirming the claim stores giftpack_status 2 and shows giftback_has_received_text.
        tap(dialog(), "confirm_positive");
        waitFor(() -> "2".equals(PrefUtil.get(activity, "giftpack_status", "")));
        assertEquals(string(activity, "giftback_has_received_text"), message());

        tap(bought, "ey_refund_btn");
        assertEquals("the gift pack rules the refund out", string(activity, "giftback_has_received_text"), message());
    }

    @Test
    public void freePurchaseRefundAndTheCampaignsEnd() throws Exception {
        paid = true;
        PrefUtil.put(activity, "gopay", "1");
        String sku = "free_" + System.nanoTime();
        EyouServer.setCampaign(sku, "", true);
        PayParam param = param(sku);
        // The product is bought through pay, not the offer, yet freePurchase still sees it as
        // bought and offers the refund.
        finishPurchase(pay(param));
        waitFor(() -> !events.isEmpty());

        EyouSDK.getInstance().freePurchase(activity, param);
        waitFor(() -> dialog() != null && view(dialog(), "ey_refund_btn") != null);
        tap(dialog(), "ey_refund_btn");
        tap(dialog(), "confirm_positive");
        // A confirmed refund stores refund_status 2.
        waitFor(() -> "2".equals(PrefUtil.get(activity, "refund_status", "")));
        assertEquals(string(activity, "refund_success_text"), message());

        // An ended campaign makes freePurchase show activity_expired; a product with no campaign
        // gets the server's own message.
        EyouServer.setCampaign(sku, null, false);
        later();
        EyouSDK.getInstance().freePurchase(activity, param(sku));
        waitFor(() -> string(activity, "activity_expired").equals(message()));

        later();
        EyouSDK.getInstance().freePurchase(activity, param("no_campaign"));
        waitFor(() -> "no free-purchase campaign for this product".equals(message()));
    }

    @Test
    public void morePayAndThePayChannelSettingOpenTheOtherPaymentPage() throws Exception {
        final List<String> closed = new ArrayList<>();
        EyouSDK.getInstance().setOnMorePayListener(() -> closed.add("closed"));
        EyouSDK.getInstance().morePay(activity, "7", "role1", uid, "ext");
        idle();
        Dialog payPage = dialog();
        assertTrue(page(payPage).startsWith(GameConfig.getInstance(activity).morePayUrl));
        assertEquals(uid, secret(page(payPage)).getString("uid"));
        // A back press on the page, which has no history, closes it and calls the more-pay
        // listener once.
        payPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        payPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("[closed]", closed.toString());

        // Meta-data eyoupay=webpay in the app's info makes eyouPay open a web payment page instead
        // of Play's purchase screen.
        Bundle settings = new Bundle();
        settings.putString("eyoupay", "webpay");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = settings;
        PayParam param = param("gems_60");
        EyouSDK.getInstance().eyouPay(activity, param);
        idle();
        assertNotNull(page(dialog()));
        assertNull("no Google purchase", shadowOf(activity).getLastIntentSenderRequest());
    }
}
