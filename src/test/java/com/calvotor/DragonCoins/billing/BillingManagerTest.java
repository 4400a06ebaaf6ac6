package com.calvotor.DragonCoins.billing;

import static com.calvotor.DragonCoins.DragonCoinsExample.idleUntil;
import static com.calvotor.DragonCoins.DragonCoinsExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;

import com.android.vending.billing.StoreBillingService;
import com.calvotor.DragonCoins.DragonCoinsExample;
import com.calvotor.DragonCoins.DragonCoinsUnityActivity;
import com.calvotor.DragonCoins.billing.util.IabResult;
import com.calvotor.DragonCoins.billing.util.Inventory;
import com.calvotor.DragonCoins.billing.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * The same instance is used across tests, so each test relies on launchWithStore, not on a new
     * manager, to start with no products.
     */
    private final BillingManager billing = BillingManager.getInstance();

    /**
     * The order matters: the service is started before the activity binds to it, and clearProducts
     * runs only after setup ends, so only the ids a test adds later are requested.
     */
    private DragonCoinsUnityActivity launchWithStore() throws Exception {
        DragonCoinsExample.startStore(RuntimeEnvironment.getApplication());
        // The title carries a suffix in parentheses, which productInfoFromTheStore expects
        // getTitle to drop ("Gems (Game)" gives "Gems").
        StoreBillingService.addToCatalogue("gems", "Gems (Game)", "$1.99", "Shiny gems");
        DragonCoinsUnityActivity activity = DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN)).get();
        idleUntil(billing::canMakePayments);
        billing.clearProducts();
        return activity;
    }

    @Test
    public void productInfoFromTheStore() throws Exception {
        launchWithStore();
        billing.addProduct("gems");
        // "unknown" is not in the catalogue, so the stub leaves it out of its details. The test
        // expects a null price and a log line, while the request as a whole still reports success.
        billing.addProduct("unknown");
        billing.requestProductInfo();
        assertTrue(unityMessages().contains("AndroidObserver.OnProductsRequested(success)"));
        assertEquals("$1.99", billing.getPrice("gems"));
        assertEquals("Shiny gems", billing.getDescription("gems"));
        assertEquals("Gems", billing.getTitle("gems"));
        assertNull(billing.getPrice("unknown"));
        assertTrue(ShadowLog.getLogsForTag("DragonCoinsBillingManager").stream()
                .anyMatch(l -> l.msg.equals("Product info requested but not received: unknown")));
    }

    @Test
    public void failedRequestKeepsTheIdsForARetry() throws Exception {
        launchWithStore();
        billing.addProduct("gems");
        // Takes the first bound connection as the billing one and tells it the service dropped, so
        // the next request fails at once.
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(null);
        billing.requestProductInfo();
        assertTrue(unityMessages().get(unityMessages().size() - 1).contains("Billing service is not connected"));
        // Restarting the store and relaunching reconnects, and "gems" is not added again, so the
        // price at the end can only come from ids kept through the failed request.
        DragonCoinsExample.startStore(RuntimeEnvironment.getApplication());
        DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        idleUntil(billing::canMakePayments);
        billing.requestProductInfo();
        assertEquals("$1.99", billing.getPrice("gems"));
    }

    @Test
    public void cancelledAndUnverifiedPurchases() throws Exception {
        DragonCoinsUnityActivity activity = launchWithStore();
        billing.startPurchase("gems");
        // The purchase screen is launched for result with request code 10001, and the same code
        // must be handed back for the result to reach the manager.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancelled result with no data is reported with response -1005 through the Cancel
        // message.
        DragonCoinsExample.handResult(activity, 10001, Activity.RESULT_CANCELED, null);
        assertTrue(unityMessages().get(unityMessages().size() - 1).startsWith("AndroidObserver.OnPurchaseFinishedCancel(IabResult: User canceled. (response: -1005)"));

        billing.startPurchase("gems");
        // An OK result whose signature does not verify is reported through the Failed message, not
        // Success.
        DragonCoinsExample.handResult(activity, 10001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
        assertTrue(unityMessages().get(unityMessages().size() - 1).startsWith("AndroidObserver.OnPurchaseFinishedFailed(IabResult: Signature verification failed."));
    }

    @Test
    public void purchaseBehindTheSignatureCheckIsConsumed() throws Exception {
        launchWithStore();
        // makeOwned puts a real token in the stub's owned map, so consumption can be seen
        // afterwards through isOwned.
        StoreBillingService.Purchased paid = StoreBillingService.makeOwned("com.calvotor.DragonCoins.en", "gems");
        Purchase purchase = new Purchase(paid.data, "sig,1");
        billing.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        // The message carries sku, data and signature separated by commas, each URL-encoded, so a
        // comma inside a value cannot split a field: "sig,1" becomes "sig%2C1".
        String fields = "gems," + URLEncoder.encode(paid.data, "UTF-8") + ",sig%2C1";
        // The Before message is checked without waiting, so it is sent within the listener call.
        // The Success message follows only after the asynchronous consume, and by then the token
        // has left the owned map.
        assertTrue(unityMessages().contains("AndroidObserver.OnBeforePurchaseFinishedSuccess(" + fields + ")"));
        idleUntil(() -> unityMessages().contains("AndroidObserver.OnPurchaseFinishedSuccess(" + fields + ")"));
        assertFalse(StoreBillingService.isOwned(paid.token));
    }

    @Test
    public void ownedItemAtStartupIsConsumedBeforePaymentsOpen() throws Exception {
        DragonCoinsUnityActivity activity = launchWithStore();
        // Robolectric now calls onServiceConnected inside bindService itself, so the second
        // onCreate connects at once.
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
        billing.onCreate(activity);
        Inventory inventory = new Inventory();
        StoreBillingService.Purchased paid = StoreBillingService.makeOwned("com.calvotor.DragonCoins.en", "gems");
        // The empty signature matches the empty strings the stub returns for owned items.
        inventory.addPurchase(new Purchase(paid.data, ""));
        billing.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "ok"), inventory);
        // An owned item at startup holds payments closed until its token is consumed; only then
        // does canMakePayments turn true.
        assertFalse(billing.canMakePayments());
        idleUntil(() -> !StoreBillingService.isOwned(paid.token));
        idleUntil(billing::canMakePayments);
        assertTrue(billing.canMakePayments());
    }

    @Test
    public void noPaymentsBeforeSetupEnds() {
        // There is no wait for setup, so startPurchase runs before payments open and answers
        // Cancel with empty parentheses.
        DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        billing.startPurchase("gems");
        assertEquals("AndroidObserver.OnPurchaseFinishedCancel()", unityMessages().get(unityMessages().size() - 1));
    }
}
