/*
 * Singleton that runs in-app billing through IabHelper and reports each outcome to Unity with
 * UnitySendMessage, mostly to the AndroidObserver object. The activity calls onCreate, which
 * builds the helper and starts asynchronous setup. When setup succeeds, an inventory query
 * follows, and an owned purchase it finds is re-delivered and consumed. The canMakePayments flag
 * is shared by all listeners: onCreate clears it, and it is set again when the inventory query
 * fails or finds nothing, or when a consumption finishes. Product details are gathered with
 * clearProducts, then addProduct per id, then requestProductInfo, after which getPrice,
 * getDescription and getTitle read the stored inventory.
 */
package com.calvotor.DragonCoins.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.calvotor.DragonCoins.DebugLog;
import com.calvotor.DragonCoins.billing.util.IabException;
import com.calvotor.DragonCoins.billing.util.IabHelper;
import com.calvotor.DragonCoins.billing.util.IabResult;
import com.calvotor.DragonCoins.billing.util.Inventory;
import com.calvotor.DragonCoins.billing.util.Purchase;
import com.calvotor.DragonCoins.billing.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

//============================================================
//Class: BillingManager
//
//Descript : In App Billing(IAB).
//
//NameSpace: Dragon Coins
//============================================================
public class BillingManager 
{
	private static final String TAG = "DragonCoinsBillingManager";
	
	/**
	 * Set by onCreate and nulled by onDestroy; startPurchase checks it for null, and in
	 * requestProductInfo a null helper ends in the RuntimeException handler, which reports to
	 * Unity.
	 */
	private IabHelper mHelper;
	
    // The request code must be 0xffff or less.
    private static final int RC_REQUEST = 10001;

	/**
	 * Created when the class loads; getInstance returns this one object, and onCreate
	 * re-initializes it for each activity.
	 */
	private static BillingManager me = new BillingManager();
	
	/**
	 * Only one key is passed to the IabHelper constructor; useTestBilling decides which.
	 */
	private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private static final String testBase64EncodedPublicKey = "YOUR_TEST_BASE64_ENCODED_PUBLIC_KEY";

    //Test Billing 사용 유무. 퍼블리싱 시 삭제.
    private boolean useTestBilling = false;
	
	//결재가능 유무.
	private boolean canMakePayments;

	//상품정보
	private Inventory productInfo;
	
	//메인 엑티비티
	private Activity parent;
	
	//상품 정보 요청 버퍼.
    private final Set<String> productRequestBuffer = new HashSet<String>();

    // Removes a trailing " (...)" from product titles.
	private final Pattern LAST_PARENS = Pattern.compile(" \\([^()]*\\)$");
	
	public static BillingManager getInstance()
	{
		return me;
	}
	
	//Parent에서 설정한 값으로 초기화한다.
	public void onCreate(Activity parent)
	{
		// An exception while building or starting the helper is only logged, which leaves
		// canMakePayments false, so startPurchase answers with a cancel message.
		try {
			//메인 엑티비티 저장.
			this.parent = parent;
			
			//결재 불가 설정.
			canMakePayments = false;
			
	        DebugLog.d(TAG, "Creating IAB helper.");
	        // In test mode the helper also gets debug logging, and startPurchase later buys a
	        // fixed test product instead of the requested sku.
	        if ( useTestBilling == true )
	        {
	        	mHelper = new IabHelper(parent, testBase64EncodedPublicKey);
	 
	        	// enable debug logging (for a production application, you should set this to false).
	        	mHelper.enableDebugLogging(true);
	        }
	        else
	        {
	        	mHelper = new IabHelper(parent, base64EncodedPublicKey);
	 
	        	// enable debug logging (for a production application, you should set this to false).
	        	mHelper.enableDebugLogging(false);
	        }
	        
	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        DebugLog.d(TAG, "Starting setup.");
	        // The listener runs after onCreate has returned; if setup fails, no inventory query is
	        // made and canMakePayments stays false.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                DebugLog.d(TAG, "Setup finished.");
	 
	                //step1 : In App Billing 구성 초기화를 함.
	                if (!result.isSuccess()) {
	                    DebugLog.d(TAG, "Problem setting up in-app billing: " + result);
	                    return;
	                }
	                else
	                {
	                	DebugLog.d(TAG, "Setup successful.");
	                	// If starting the query throws, the error is only logged and
	                	// canMakePayments also stays false.
	                	try
	                	{
	                	// IAB is fully set up. Now, let's get an inventory of stuff we own.
	                	mHelper.queryInventoryAsync(mGotInventoryListener);
	                	}
	                	catch(Exception e)
	                	{
	                		DebugLog.d(TAG, "BillingManager onIabSetupFinished : catch exception. ", e);
	                	}
	                }
	            }
	        });
		}
		catch(Exception e)
		{
			DebugLog.d(TAG, "BillingManager onCreate : catch exception. ", e);
		}
	}
	
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Pass on the activity result to the helper for handling
        DebugLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Returns true when the helper consumed the result, which tells the activity to stop
        // passing it on; mHelper is used without a null check, so onCreate must have run.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }	
    
	public void onDestroy()
	{
        DebugLog.d(TAG, "Destroying helper.");
        // After this, startPurchase only logs "mHelper null" and requestProductInfo reports a
        // NullPointerException to Unity until onCreate runs again.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
	}
	
	public void clearProducts()
	{
		// Also drops the stored inventory, so the getters return null until requestProductInfo
		// succeeds again.
		productRequestBuffer.clear();
		productInfo = null;
	}
	
	public void addProduct(String productId)
	{
		// The buffer is a set, so adding the same id twice requests it once.
		productRequestBuffer.add(productId);
	}
	
	public void requestProductInfo()
	{
		Inventory inv = null;
		
		try {
			
			// The query returns its result directly on the caller's thread, using a copy of the
			// buffered ids; productInfo is replaced only when it succeeds.
			inv = mHelper.queryInventory(true, new ArrayList<String>(productRequestBuffer));
			DebugLog.d(TAG, "requestProductInfo was successful, received " + inv.getAllSkuDetails().size() + " skus");
			productInfo = inv;
			
			//상품 검증
			for (SkuDetails details : inv.getAllSkuDetails()) {
				// Each returned sku is removed from the buffer, so whatever remains was requested
				// but not returned; with buffer {a, b} and details for a and c, c is logged as
				// unrequested and b as missing.
				if (!productRequestBuffer.remove(details.getSku())) {
					DebugLog.d(TAG, "Product info recieved but not requested: " + details.getSku());
				} else {
					DebugLog.d(TAG, "Got sku details for product: " + details.getSku());
				}
			}
			for(String straggler : productRequestBuffer) {
				DebugLog.d(TAG, "Product info requested but not received: " + straggler);
			}
			// Cleared only on success; after a failure the ids stay buffered and are queried again
			// by the next call.
			productRequestBuffer.clear();
			// OnProductsRequested gets "success" here, or the exception text from the handlers
			// below.
			UnityPlayer.UnitySendMessage("AndroidObserver","OnProductsRequested", "success");
			
		// Checked Exception ( IabException ) 과 Runtime Exception 을 모두 처리함.
		} catch (IabException ex) {
			DebugLog.d(TAG, "Failed to requestProductInfo: " + ex);
			ex.printStackTrace();
			UnityPlayer.UnitySendMessage("AndroidObserver","OnProductsRequested", ex.toString());
			
		} catch (RuntimeException ex) {
			DebugLog.d(TAG, "Failed to requestProductInfo: " + ex);
			ex.printStackTrace();
			UnityPlayer.UnitySendMessage("AndroidObserver","OnProductsRequested", ex.toString());
		}
	}
	
	public void startPurchase(String sku)
	{
		// The request is refused with a cancel message while the startup inventory check or a
		// consumption is still pending, or when setup did not succeed.
		if(!canMakePayments)
		{
    		DebugLog.d(TAG, "mHelper : call _startPurchase : canMakePayments -> false");
    		UnityPlayer.UnitySendMessage("AndroidObserver","OnPurchaseFinishedCancel","");
		}
		else
		{
			String productId;

			try 
			{
				DebugLog.d(TAG, "startPurchase:" + sku);
	        	
				if(mHelper != null)
				{
					if ( useTestBilling == true )
					{
						// The sku argument is ignored in test mode.
						productId = "android.test.purchased";
						
						DebugLog.d(TAG, "mHelper.launchPurchaseFlow " + productId);
						mHelper.launchPurchaseFlow(parent, productId, RC_REQUEST, mPurchaseFinishedListener);
					}
					else
					{
						DebugLog.d(TAG, "mHelper.launchPurchaseFlow " + sku);
						mHelper.launchPurchaseFlow(parent, sku, RC_REQUEST, mPurchaseFinishedListener);
					}
				}
				else
				{
					// No message is sent to Unity in this case.
					DebugLog.d(TAG, "mHelper null");
				}
			}
			catch( Exception e )
			{
				// Any exception from launching the flow is turned into a cancel message for Unity.
				DebugLog.d(TAG, "mHelper exception. ", e);
	    		UnityPlayer.UnitySendMessage("AndroidObserver","OnPurchaseFinishedCancel","");
			}
		}
	}
	
	//결재가능 여부 판별.
	public boolean canMakePayments()
	{
		DebugLog.d(TAG, "canMakePayments:  " + canMakePayments);
		
		// Every call also sends a message to the AndroidPluginStatusWatcher object, so calling
		// this has a side effect beyond returning the flag.
		UnityPlayer.UnitySendMessage("AndroidPluginStatusWatcher", "AndroidMessage", "canMakePayments called." );
		
		return canMakePayments;
	}

	public String getPrice(String productId) {
		//상품 정보를 요청한 적이 없다면, 아웃.
		if (productInfo == null) {
			// Both branches return null; only the warning depends on whether the request buffer is
			// empty.
			if (productRequestBuffer.isEmpty()) {
				Log.w(TAG, "getPrice prior to requesting info");
				return null;
			}
			return null;
		}
		
		// A sku missing from the last successful query yields null.
		SkuDetails details = productInfo.getSkuDetails(productId);
		if (details == null) {
			Log.w(TAG, "getPrice: Details not found (" + productId + ")");
			return null;
		} else {
			DebugLog.d(TAG, "getPrice: returning " + details.getPrice() + " for " + productId);
			return details.getPrice();
		}
	}

	public String getDescription(String productId) {
		//상품 정보를 요청한 적이 없다면, 아웃.
		if (productInfo == null) {
			// Same null rules as getPrice.
			if (productRequestBuffer.isEmpty()) {
				Log.w(TAG, "getDescription prior to requesting info");
				return null;
			}
			return null;
		}
		
		SkuDetails details = productInfo.getSkuDetails(productId);
		if (details == null) {
			Log.w(TAG, "getDescription: Details not found (" + productId + ")");
			return null;
		} else {
			DebugLog.d(TAG, "getDescription: returning " + details.getDescription() + " for " + productId);
			return details.getDescription();
		}
	}

	public String getTitle(String productId) {
		//상품 정보를 요청한 적이 없다면, 아웃.
		if (productInfo == null) {
			// Same null rules as getPrice.
			if (productRequestBuffer.isEmpty()) {
				Log.w(TAG, "getTitle prior to requesting info");
				return null;
			}
			return null;
		}
		
		SkuDetails details = productInfo.getSkuDetails(productId);
		if (details == null) {
			Log.w(TAG, "getTitle: Details not found (" + productId + ")");
			return null;
		} else {
			final String rawTitle = details.getTitle();
			// Strips one trailing parenthesised part preceded by a space: "Gold Pack (My Game)"
			// becomes "Gold Pack", "A (b) (c)" becomes "A (b)", and "Pack(x)" is unchanged because
			// no space precedes the parenthesis.
			final String title = LAST_PARENS.matcher(rawTitle).replaceAll("");
			DebugLog.d(TAG, "getTitle: returning " + title + " for " + productId + " (Original: " + rawTitle + ")");
			return title;
		}
	}
	
	//구매 최종 완료 메시지 전송. receipt, transactionID 필요.
	void sendSuccess(String product, String receipt, String transactionID)
	{
		try 
		{
			// Each field is URL-encoded before the fields are joined with commas, so commas inside
			// the JSON receipt become %2C and the payload splits into exactly three parts. Callers
			// pass the purchase signature as transactionID. A null field makes URLEncoder.encode
			// throw, and then the exception is only logged and nothing is sent.
			UnityPlayer.UnitySendMessage("AndroidObserver","OnPurchaseFinishedSuccess", URLEncoder.encode( product, "UTF-8") + "," + URLEncoder.encode( receipt, "UTF-8") + "," + URLEncoder.encode( transactionID, "UTF-8") );
		}
		catch( Exception e )
		{
			DebugLog.d(TAG, "sendSuccess exception : ", e);
		}
	}
	
	//소비 전 구매 완료 메시지 전송.
	void sendBeforeSuccess(String product, String receipt, String transactionID)
	{
		try 
		{
			// Same three-field encoded payload as sendSuccess, sent before consumption starts.
			UnityPlayer.UnitySendMessage("AndroidObserver","OnBeforePurchaseFinishedSuccess", URLEncoder.encode( product, "UTF-8") + "," + URLEncoder.encode( receipt, "UTF-8") + "," + URLEncoder.encode( transactionID, "UTF-8") );
		}
		catch( Exception e )
		{
			DebugLog.d(TAG, "sendBeforeSuccess exception : ", e);
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    // Runs after setup succeeds; it re-delivers an owned purchase, or it re-enables payments
	    // when there is none.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        DebugLog.d(TAG, "Query inventory finished.");
	 
	        // Is it a failure?
	        if (result.isFailure()) {
	        	
	        	//결재가능으로 되돌려 놓음.
	    		canMakePayments = true;
	    		
	            // A failed query still sets canMakePayments just above, so the failure does not
	            // keep purchases blocked.
	            DebugLog.d(TAG, "Failed to query inventory: " + result);
	            return;
	        }
	 
	        DebugLog.d(TAG, "Query inventory was successful.");
	 
	        List<Purchase> ownedItems = inventory.getAllPurchases();
	        DebugLog.d(TAG, "inventory size = " + ownedItems.size());
	        
	        if( ownedItems.size() > 0 )
	        {
		        // Only the first owned purchase is handled per query; canMakePayments stays false
		        // until the consumption callback for it sets the flag.
		        Purchase purchase = ownedItems.get(0);
	
           		try
           		{
           			sendBeforeSuccess(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
		            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
           		}
           		catch ( Exception e )
           		{
           			// If sending or starting consumption throws, the error is only logged and
           			// canMakePayments is left false.
           			DebugLog.d(TAG, "consumeAsync exception : ", e);
           		}
	        }
	        else
	        {
	        	//결재가능으로 되돌려 놓음.
	    		canMakePayments = true;
	        }

	        //enabling main UI
	        DebugLog.d(TAG, "Initial inventory query finished; enabling main UI.");
	    }
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
    		DebugLog.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	 
	        if (result.isFailure()) {
	        	
	            // Only a user cancellation maps to OnPurchaseFinishedCancel; every other failure
	            // maps to OnPurchaseFinishedFailed, and both carry the result and purchase text.
	            if( result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED )
	            {
	            	//IAB_RESULT_USER_CANCELED 인 경우 '취소'로 처리
		    		UnityPlayer.UnitySendMessage("AndroidObserver","OnPurchaseFinishedCancel", "" + result + ", purchase: " + purchase);
	            }
	            else
	            {
	            	//그 외 실패는 'failed'로 처리
		    		UnityPlayer.UnitySendMessage("AndroidObserver","OnPurchaseFinishedFailed", "" + result + ", purchase: " + purchase);
	            }
	            
	            DebugLog.d(TAG, "Purchase Failure.");
	            return;
	        }
	 
	        DebugLog.d(TAG, "Purchase successful.");
	        
	        DebugLog.d(TAG, "Json: " + purchase.getOriginalJson());
	        DebugLog.d(TAG, "Signature: " + purchase.getSignature());
	        	
        	try 
        	{
        		// Unity first hears OnBeforePurchaseFinishedSuccess, then
        		// OnPurchaseFinishedSuccess or OnPurchaseFinishedFailed once consumption ends; if
        		// consumeAsync throws, the Failed message follows right away.
        		sendBeforeSuccess(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
    	        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        	}
        	catch ( Exception e )
        	{
        		DebugLog.d(TAG, "consumeAsync exception : ", e);
        		
        		UnityPlayer.UnitySendMessage("AndroidObserver","OnPurchaseFinishedFailed", "" + result + ", purchase: " + purchase);
        	}
	    }
	};
	
	// Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            DebugLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            // Payments are re-enabled whether consumption succeeded or failed.
            canMakePayments = true;
 
            if (result.isSuccess()) {
                //소비가 끝나면 'OnPurchaseFinishedSuccess' 메시지를 호출.
        		sendSuccess(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
            }
            else {
        		// Unity receives the failure text; the consumption is not retried here.
        		UnityPlayer.UnitySendMessage("AndroidObserver","OnPurchaseFinishedFailed", "" + result + ", purchase: " + purchase);
                DebugLog.d(TAG, "Purchase onConsumeFinished Failure.");
            }
            DebugLog.d(TAG, "End consumption flow.");
        }
    };	
	
}
