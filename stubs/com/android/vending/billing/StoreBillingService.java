// Stand-in for the store's in-app billing service. It answers unpaid: billing is supported,
// nothing is owned, details come only for the products its caller put in the catalogue, and the
// purchase screen takes no payment. Only a test's own call (makeOwned) makes an item owned.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StoreBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    /** Purchase token to the owned item. */
    private static final Map<String, Purchased> owned = new LinkedHashMap<String, Purchased>();

    public static void addToCatalogue(String sku, String title, String price, String description) {
        try {
            catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("title", title).put("price", price).put("description", description).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** For tests only: the item becomes owned, as if it had been paid for; returns its data. */
    public static Purchased makeOwned(String packageName, String sku) throws JSONException {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("packageName", packageName).put("productId", sku)
                .put("purchaseToken", token).put("purchaseState", 0).toString();
        Purchased purchased = new Purchased(sku, token, data);
        owned.put(token, purchased);
        return purchased;
    }

    public static boolean isOwned(String token) {
        return owned.containsKey(token);
    }

    public static final class Purchased {
        public final String sku;
        public final String token;
        public final String data;

        Purchased(String sku, String token, String data) {
            this.sku = sku;
            this.token = token;
            this.data = data;
        }
    }

    /** The purchase screen: it takes no payment, so the buyer always comes back cancelled. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            // The API version and type are ignored here and the answer is always OK, whereas the
            // Play service reports billing unavailable for unsupported versions.
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_OK;
            }

            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (catalogue.containsKey(sku)) details.add(catalogue.get(sku));
                }
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", RESULT_OK);
                b.putStringArrayList("DETAILS_LIST", details);
                return b;
            }

            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", catalogue.containsKey(sku) ? RESULT_OK : RESULT_ITEM_UNAVAILABLE);
                if (catalogue.containsKey(sku)) {
                    b.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreBillingService.this, 0,
                            new Intent(StoreBillingService.this, PurchaseScreen.class), 0));
                }
                return b;
            }

            // Type and continuation token are ignored: every owned item comes back in one page,
            // with no continuation token.
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<String>();
                ArrayList<String> data = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                for (Purchased p : owned.values()) {
                    skus.add(p.sku);
                    data.add(p.data);
                    // Signatures are always empty here, while the Play service signs each
                    // purchase's data with the app's key.
                    signatures.add("");
                }
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", RESULT_OK);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return b;
            }

            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        };
    }
}
