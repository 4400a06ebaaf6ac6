/*
 * Exception that carries a failed IabResult, with that result's message, which already ends in the
 * response code.
 */
package com.calvotor.DragonCoins.billing.util;

/**
 * Thrown by IabHelper's synchronous calls; carries the failed IabResult.
 */
public class IabException extends Exception {
    private final IabResult mResult;

    /**
     * Always wraps a new result, so getResult never returns null.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    private IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
