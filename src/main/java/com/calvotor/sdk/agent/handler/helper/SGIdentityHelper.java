/*
 * Each method posts one account action through SGServerRequest, with its fields built only when
 * the worker thread runs the request. The uuid passed in replaces the common uuid field, and every
 * answer reaches the given listener on the main thread. No input is checked here; the email,
 * password and avatar checks are in SGSharedUtil.
 */
package com.calvotor.sdk.agent.handler.helper;

import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.util.SGSharedVars;

import org.json.JSONObject;

/**
 * Account requests to the game server.
 */
public final class SGIdentityHelper {
    public static void segaRegister(JSONObject userInfo, String uuid, SGAuthenticationListener listener, SGSharedVars sharedVars) {
        // The user info is copied through its text form before the uuid is added, so the caller's
        // object is left unchanged.
        SGServerRequest.post(sharedVars, "register", () -> new JSONObject(userInfo.toString()).put("uuid", uuid), listener);
    }

    public static void segaLogin(String emailID, String password, SGAuthenticationListener listener, String uuid, SGSharedVars sharedVars) {
        // Email and password go under the SGAgent key names, the same names SGSharedUtil reads
        // from the registration info.
        SGServerRequest.post(sharedVars, "login", () -> new JSONObject().put(SGAgent.KEY_EMAIL, emailID)
                .put(SGAgent.KEY_PASSWORD, password).put("uuid", uuid), listener);
    }

    public static void forgotPassword(String emailID, SGSharedVars sharedVars, SGAuthenticationListener listener) {
        SGServerRequest.post(sharedVars, "forgotPassword", () -> new JSONObject().put(SGAgent.KEY_EMAIL, emailID), listener);
    }

    public static void resendVerificationEmail(String emailID, String uuid, SGSharedVars sharedVars, SGAuthenticationListener listener) {
        SGServerRequest.post(sharedVars, "resendVerification", () -> new JSONObject().put(SGAgent.KEY_EMAIL, emailID)
                .put("uuid", uuid), listener);
    }

    public static void updateSegaProfile(String avatarName, String uuid, SGSharedVars sharedVars, SGAuthenticationListener listener) {
        SGServerRequest.post(sharedVars, "updateProfile", () -> new JSONObject().put(SGAgent.KEY_AVATARNAME, avatarName)
                .put("uuid", uuid), listener);
    }

    public static void getDeviceFirstSeenDate(String uuid, SGSharedVars sharedVars, SGAuthenticationListener listener) {
        SGServerRequest.post(sharedVars, "firstSeen", () -> new JSONObject().put("uuid", uuid), listener);
    }
}
