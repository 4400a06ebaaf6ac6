/*
 * Each billing operation goes through the bound service interface and ends in an IabResult: the
 * store's own code, or a negative helper code for failures on this side. startSetup must connect
 * first. Until then, and after a disconnect or dispose, every later call fails with code 3 through
 * service(). Inventory and consume calls run on a new thread and post their listener to the main
 * looper, while launchPurchaseFlow returns at once. It then stores the request code and listener,
 * which handleActivityResult matches, clears and answers when the purchase screen's result
 * arrives. Every purchase is checked with verifyPurchase before it becomes a Purchase.
 */
package com.calvotor.DragonCoins.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API 3, managed "inapp" items): setup, inventory,
 * the purchase flow and consumption. Each purchase's signature is checked against the app's
 * base64 public key; a purchase that fails the check is never reported as bought.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes count down from -1001. The store's codes are 0 and up, so the sign
     * alone tells a local failure from one the store reported.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so listeners of the asynchronous calls always run on the main
     * thread, whichever thread started them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose. service()
     * turns null into a code 3 failure.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Together with mPurchaseListener, marks the purchase flow under way. A non-null listener
     * means one is pending, and a second launch replaces the first's code and listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the binding does not hold an activity, and bind and
        // unbind use the same context.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds to the store's service; the listener hears whether billing v3 is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When no service resolves, the listener is called at once with code 3 and no connection
        // is made, so mServiceConn stays null and dispose has nothing to unbind.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // The listener is called from onServiceConnected, after bindService has returned. If the
        // service connects again after a disconnect, the listener is called again.
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks for API 3 with managed items. A remote failure becomes -1001, but
                    // mService stays set even when support is refused.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        // Unbinds only if setup got as far as binding. Clearing the listener makes
        // handleActivityResult ignore a purchase result that arrives afterwards.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Owned purchases and, when asked, the details of those and of moreSkus. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Makes blocking remote calls, so it belongs off the main thread, as queryInventoryAsync
        // runs it.
        try {
            IInAppBillingService service = service();
            Inventory inv = new Inventory();
            Bundle owned = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            // A bundle without RESPONSE_CODE reads as 0 and counts as success.
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            boolean verificationFailed = false;
            // Data and signatures are parallel lists paired by index. One bad signature fails the
            // whole query: with three owned items and one failing, the caller gets -1003 and no
            // inventory at all.
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    // Purchase data that is not valid JSON throws here and ends as -1002 in the
                    // catch below.
                    inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                } else {
                    verificationFailed = true;
                }
            }
            if (verificationFailed) {
                throw new IabException(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying owned items).");
            }
            if (querySkuDetails) {
                // The queried list is the owned SKUs in order, then each extra SKU not already
                // present. Owned [a] with moreSkus [a, b] queries [a, b]. An empty list makes no
                // details call.
                ArrayList<String> skus = new ArrayList<String>(inv.getAllOwnedSkus());
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) skus.add(sku);
                    }
                }
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle details = service.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                    if (!details.containsKey("DETAILS_LIST")) {
                        // A reply without DETAILS_LIST is a failure, with the reply's
                        // RESPONSE_CODE when present, else -1002.
                        throw new IabException(details.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE),
                                "Error refreshing inventory (querying prices of items).");
                    }
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        inv.addSkuDetails(new SkuDetails(json));
                    }
                }
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /** queryInventory(true, null) off the main thread; the listener is called on it. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Each call starts its own thread. The listener gets either the inventory with a success
        // result, or null with the exception's result.
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(true, null);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult r = result;
                final Inventory i = inv;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(r, i);
                    }
                });
            }
        }).start();
    }

    /** Shows the store's purchase screen; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        IabResult result;
        try {
            // Fails through IabException when no service is connected. The developer payload sent
            // is empty.
            Bundle buyIntentBundle = service().getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored only once the store has handed over a buy intent, so only a flow actually
                // shown can be matched by handleActivityResult.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IabException e) {
            result = e.getResult();
        } catch (SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // On any failure, nothing stays pending and the listener hears it synchronously with no
        // purchase.
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(result, null);
    }

    /** True when the result belongs to the purchase flow under way; its listener then hears the outcome. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False tells the caller the result belongs to some other request. The listener is cleared
        // before it is called, so each flow is answered once and the listener may start another.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        Purchase purchase = null;
        IabResult result;
        // Checked in order: cancel, then any other non-OK activity result, then the store's code
        // in the data. RESULT_OK with RESPONSE_CODE 7 gives result 7 "Problem purchasing item.",
        // and a missing extra counts as 0.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data == null || data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0),
                    "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Missing purchase data or a signature that fails the check gives -1003 and no
            // Purchase.
            if (purchaseData == null || !verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes the purchase off the main thread; the listener is called on it. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The purchase's token identifies what is consumed. A store code other than 0
                    // is passed through as the result's code.
                    int response = service().consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult r = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }

    private IInAppBillingService service() throws IabException {
        // Read once into a local, so a disconnect that clears the field after the check cannot
        // null the service mid-call.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected.");
        }
        return service;
    }

    /** SHA1withRSA over the purchase data, checked with the app's X.509 public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // The key is decoded on every call. Any exception, such as a malformed key, bad base64 or
        // a null signature, is logged and counts as a failed check rather than being thrown. The
        // data is signed as its UTF-8 bytes.
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase signature verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
