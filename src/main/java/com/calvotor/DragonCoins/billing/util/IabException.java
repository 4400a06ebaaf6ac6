package com.calvotor.DragonCoins.billing.util;

/**
 * Thrown by IabHelper's synchronous calls; carries the failed IabResult.
 */
public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(int response, String message) {
        super(new IabResult(response, message).getMessage());
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
