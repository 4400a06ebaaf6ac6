/*
 * SGServerRequest.deliver picks the method: exactly status 200 gives onSuccess, and anything else
 * gives onFailure with the body's error field or HTTP_ plus the status.
 */
package com.calvotor.sdk.agent.listener;

import org.json.JSONObject;

/**
 * Hears the game server's answer to a request, on the main thread: its JSON on success, an error
 * code on failure.
 */
public interface SGResponseListener {
    void onSuccess(JSONObject response);

    void onFailure(String errorCode);
}
