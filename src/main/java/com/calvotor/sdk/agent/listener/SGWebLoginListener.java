/*
 * Unlike SGResponseListener, success carries no data; only a failure reports a code.
 */
package com.calvotor.sdk.agent.listener;

/**
 * Hears the outcome of a Facebook login.
 */
public interface SGWebLoginListener {
    void onSuccess();

    void onFailure(String errorCode);
}
