package com.calvotor.DragonCoins.gcm;

/**
 * Holds constants only and cannot be subclassed.
 */
public final class CommonUtilities {

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String TAG = "DragonCoinsGCM";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";
}
