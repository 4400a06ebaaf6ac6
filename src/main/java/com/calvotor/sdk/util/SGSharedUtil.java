/*
 * Registration runs the email check, then the password check, then the avatar check, so the first
 * failing value decides the exception message.
 */
package com.calvotor.sdk.util;

import com.calvotor.sdk.agent.SGAgent;

import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Checks made on account values before any request; a bad value throws IllegalArgumentException.
 */
public final class SGSharedUtil {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public static void validateEmailID(String emailID) {
        // Surrounding spaces are ignored, but only for this check.
        if (emailID == null || !EMAIL.matcher(emailID.trim()).matches()) {
            throw new IllegalArgumentException("Invalid email ID");
        }
    }

    public static void validateSegaIDParams(String emailID, String password) {
        validateEmailID(emailID);
        if (password == null || password.trim().length() == 0) {
            throw new IllegalArgumentException("Password cannot be null or empty");
        }
    }

    public static void validateSegaRegistrationParams(JSONObject userInfo) {
        if (userInfo == null) {
            throw new IllegalArgumentException("User info cannot be null");
        }
        validateSegaIDParams(userInfo.optString(SGAgent.KEY_EMAIL, null), userInfo.optString(SGAgent.KEY_PASSWORD, null));
        // optString without a fallback gives "" for a missing name, so a missing avatar name fails
        // here too.
        if (userInfo.optString(SGAgent.KEY_AVATARNAME).trim().length() == 0) {
            throw new IllegalArgumentException("Avatar name cannot be null or empty");
        }
    }
}
