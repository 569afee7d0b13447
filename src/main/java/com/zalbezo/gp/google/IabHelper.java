/*
 * Talks to Play's billing service through the IInAppBillingService binder. startSetup must run
 * first: it sets the service field, and without it every later operation is refused by startAsync
 * with IABHELPER_BAD_STATE. queryInventoryAsync and consumeAsync make their remote call on a new
 * thread and post the result to the main looper. launchPurchaseFlow starts Play's screen from the
 * activity, and that operation stays open until handleActivityResult receives the matching request
 * code. The asyncInProgress flag, set and cleared under one lock, is shared by all three
 * operations, so a second one started before the first ends is refused.
 */
package com.zalbezo.gp.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.zalbezo.gp.utils.LogUtil;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing (version 3) through the Play Store's billing service: setup, the owned
 * purchases, the purchase flow and consuming. One asynchronous operation runs at a time; its
 * listener is called on the main thread. Every purchase, bought or owned, must carry Play's
 * signature (SHA1withRSA) of its data under the game's public key, or it is refused with
 * IABHELPER_VERIFICATION_FAILED.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 are Play's own replies. The negative codes below are set by this helper when a
     * call fails around Play's answer, so a listener can tell a local failure from one Play
     * reported.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_BAD_STATE = -1008;
    /**
     * Every billing call here passes this type, so only one-time products are queried, bought or
     * consumed.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * The application context keeps the binding and the package name independent of any activity
     * passed in.
     */
    private final Context context;
    /** The game's Play licence key: the Base64 of an X.509 RSA public key. */
    private final String base64PublicKey;
    /**
     * Moves the results that the worker threads of queryInventoryAsync and consumeAsync produce
     * onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the service connects and null again after it disconnects; startAsync checks it
     * before each operation.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Set by startAsync and cleared by endAsync, both synchronized, so the worker threads and the
     * main thread see the same value.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * The request code of the purchase in flight; handleActivityResult accepts only results that
     * carry it.
     */
    private int requestCode;
    /**
     * Non-null only while a purchase screen is open. handleActivityResult takes it and clears it,
     * so each purchase is reported once.
     */
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by startAsync when an operation can't start, and inside queryInventory and verified;
     * it carries the IabResult that a listener would receive.
     */
    public static class IabException extends Exception {
        private final IabResult result;

        public IabException(int response, String message) {
            super(message);
            result = new IabResult(response, message);
        }

        public IabResult getResult() {
            return result;
        }
    }

    /**
     * Binds the billing service and checks that it sells in-app products.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // Android calls these methods on the main thread. The setup listener hears the outcome
        // here once the service connects, unless binding already fails below.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Any non-zero reply is passed on as the result's code, so the setup counts as
                    // successful only when the reply is 0.
                    int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, later operations fail in startAsync with IABHELPER_BAD_STATE
                // until setup runs again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the bind to the Play Store's billing service; Android
        // refuses implicit service intents from API 21 on.
        intent.setPackage("com.android.vending");
        // A false return means no service matched. The listener is told at once, on the caller's
        // thread, and no connection callback will follow.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public IInAppBillingService getService() {
        return service;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabException {
        // Throws before any thread starts when setup is missing or another operation is running.
        startAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = null;
                IabResult result;
                try {
                    // The blocking remote call runs on this worker thread. Any IabException
                    // becomes the result, and the inventory then stays null.
                    inventory = queryInventory();
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (IabException e) {
                    result = e.getResult();
                }
                // The operation ends before the listener runs, so the listener can start the next
                // one, for example consumeAsync on a purchase it found.
                endAsync();
                final Inventory found = inventory;
                final IabResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(done, found);
                    }
                });
            }
        }).start();
    }

    /**
     * A blocking call, made only from the worker thread of queryInventoryAsync.
     */
    private Inventory queryInventory() throws IabException {
        try {
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            Inventory inventory = new Inventory();
            // Entry i of the data list and entry i of the signature list belong to one purchase.
            // One purchase that fails verification throws out of the loop, so the whole refresh
            // fails instead of returning a partial inventory.
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(verified(data.get(i), signatures.get(i)));
            }
            return inventory;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /**
     * Opens Play's purchase screen. Its result must be handed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) throws IabException {
        // Unlike the threaded operations, this one reports its failures synchronously on the
        // caller's thread, and each failure path ends the operation first.
        startAsync("launchPurchaseFlow");
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                endAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // These are stored only after Play returned a buy intent, so a failed start leaves no
            // listener for handleActivityResult to match.
            this.requestCode = requestCode;
            purchaseListener = listener;
            // On success the operation stays in progress. Only handleActivityResult ends it, so
            // another purchase or query is refused until the activity passes its result on.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            endAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            endAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Handles the purchase screen's result; false when the result is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A mismatched code, or no open purchase, leaves the state untouched and returns false so
        // the caller can route the result elsewhere.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // The operation ends and the listener is taken before any outcome is reported, so even a
        // null data intent closes the flow.
        endAsync();
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response code counts as 0, so a RESULT_OK without one is still checked as a
        // purchase.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        LogUtil.d("purchase result " + resultCode + " response " + response);
        // For example, RESULT_OK with response 7 goes to the second branch and reports 7, while
        // RESULT_CANCELED reports -1005 whatever the response was.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                Purchase purchase = verified(purchaseData, signature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException | NullPointerException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            } catch (IabException e) {
                listener.onIabPurchaseFinished(e.getResult(), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The purchase, once its signature verifies against the game's public key; a purchase that does
     * not, or a key that can't be read, is refused.
     */
    private Purchase verified(String purchaseData, String signature) throws JSONException, IabException {
        // The data is parsed first, so unreadable data throws JSONException before any key work,
        // and the sku is available for the failure message.
        Purchase purchase = new Purchase(purchaseData, signature);
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            // The key is decoded from Base64 and parsed as an X.509 key on every call. A bad key
            // throws and ends in the refusal below, the same as a bad signature.
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the data text, so the unparsed text is
            // what gets verified.
            check.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            if (check.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return purchase;
            }
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            LogUtil.d("purchase not verified: " + e);
        }
        throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws IabException {
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase is consumed by its token, and Play's reply code becomes the
                    // result, so only 0 counts as success.
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                // As in queryInventoryAsync, the operation ends before the post, so the listener
                // can start another operation.
                endAsync();
                final IabResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, done);
                    }
                });
            }
        }).start();
    }

    /**
     * The check and the set happen under one lock, so two threads can't both pass the in-progress
     * test.
     */
    private synchronized void startAsync(String operation) throws IabException {
        if (service == null) {
            throw new IabException(IABHELPER_BAD_STATE, "IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (asyncInProgress) {
            throw new IabException(IABHELPER_BAD_STATE, "Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    private synchronized void endAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }
}
