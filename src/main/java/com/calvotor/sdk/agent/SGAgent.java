package com.calvotor.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AndroidException;

import com.calvotor.sdk.agent.handler.SGConfigurationHandler;
import com.calvotor.sdk.agent.handler.SGIdentityHandler;
import com.calvotor.sdk.agent.handler.SGMetricsData;
import com.calvotor.sdk.agent.handler.SGMetricsHandler;
import com.calvotor.sdk.agent.handler.helper.SGFlurryHelper;
import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.helper.SGLeaderboardHelper;
import com.calvotor.sdk.agent.leaderboard.SGLBCriteria;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGConfigurationListener;
import com.calvotor.sdk.agent.listener.SGFlurryClipsRewardsListener;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGNetworkMonitor;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * <p>
 * This is the core agent class which performs core operations like data capture
 * and sharing APIs to track events and interaction of the player with the game
 * </p>
 * 
 */
public final class SGAgent {
    // Log tag
    private static final String         TAG                 = "SG_AGENT : ";

    // Initializing the necessary Parameters needed for calling the initialize
    // API.
    private static SGMetricsData        metricsData         = null;
    /**
     * All these handlers are assigned together, once, in init. A non-null metricsData is the only
     * init check the public methods make. Methods that skip that check throw NullPointerException
     * if called before init.
     */
    private static SGSharedVars         sharedVars          = null;
    private static SGMetricsHandler     metricsHandler      = null;
    private static SGIdentityHandler    identityHandler     = null;
    private static SGConfigurationHandler sgConfiguration      = null;

    /**
     * All the key value parameters that are passed along with the SEGA ID
     * access call
     **/
    public static final String          KEY_REALNAME        = "un";
    public static final String          KEY_AVATARNAME      = "an";
    public static final String          KEY_EMAIL           = "email";
    public static final String          KEY_PASSWORD        = "pd";
    public static final String          KEY_DOB             = "dob";
    public static final String          KEY_SUBTOPICS       = "subTopicList";

    /**
     * To initialize the SDK best sent from <code>Activity.onCreate</code> <br />
     * If initialization done before then ignored any further call
     * 
     * @param context
     * @param gameKey
     *        the game key
     * @param androidGameId
     *        the game id
     * @throws NullPointerException
     *         if the context parameter is <code>null</code>
     * @throws IllegalArgumentException
     *         if the context is not instance of activity or any of the
     *         arguments are empty or <code>null</code>
     */
    public static void init(final Context context, String gameKey, String androidGameId) {
        // Validate input parameters.
        if (context == null) {
            // Null is checked first because instanceof is false for null. Without this, a null
            // context would be reported as a non-Activity.
            throw new NullPointerException("Context cannot be null");
        } else if (!(context instanceof Activity)) {
            // An application context is rejected here, although the receiver below is registered
            // on the application context.
            throw new IllegalArgumentException(
                    "Invalid context parameter. Use an activity instead of application context");
        } else if (gameKey == null
                   || gameKey.length() == 0
                   || gameKey.trim().length() == 0) {
            // trim() also rejects whitespace-only keys such as "  ".
            throw new IllegalArgumentException("game key cannot be null or empty");
        } else if (androidGameId == null
                   || androidGameId.length() == 0
                   || androidGameId.trim().length() == 0) {
            throw new IllegalArgumentException("game id cannot be null or empty");
        }

        // Only the first call builds the handlers. Later calls are still validated, but their key
        // and id are ignored.
        if (metricsData == null) {

            metricsData = new SGMetricsData(context);
            // The order matters: each handler takes metricsData and sharedVars, and
            // identityHandler also needs metricsHandler, so they must exist first.
            sharedVars = new SGSharedVars(context, gameKey, androidGameId);
            metricsHandler = new SGMetricsHandler(context, metricsData, sharedVars);
            identityHandler = new SGIdentityHandler(context, metricsData, sharedVars,
                    metricsHandler);
            sgConfiguration = new SGConfigurationHandler(context);

            // Register Network Monitor
            context.getApplicationContext().registerReceiver(
                    new SGNetworkMonitor(sharedVars),
                    new IntentFilter(
                            "android.net.conn.CONNECTIVITY_CHANGE"));

        	// This runs last, once every handler exists, and passes no listener.
        	handleAnonymousUser(null);
        }
    }

    /**
     * Checks run in order: init, event, score, login. A score of zero is accepted. metadata and
     * listener are passed on unchecked.
     */
    public static void recordScore(String event, long score, boolean ascending, Map<String, String> metadata, SGLeaderboardListener listener) throws AndroidException
    {
        if (metricsData == null) {
            throw new AndroidException("SGAgent not initialised. Initialise SGAgent with init API");
        } else if (event == null || event.length() == 0 || event.trim().length() == 0) {
            throw new AndroidException("Event cannot be null or empty");
        } else if (score < 0) {
            throw new AndroidException("Invalid score. Score cannot be negative");
        } else if (!SGAgent.isPlayerLoggedIn()) {
            throw new AndroidException("Record score failed. Player not logged in with FB.");
        }

        SGLeaderboardHelper.recordScore(sharedVars, event, score, ascending, metadata, listener);
    }

    /**
     * Unlike recordScore, this does not require a Facebook login.
     */
    public static void getLeaderboards(String event, SGLBCriteria[] criteria, boolean fbFriendLeaderboard, SGLeaderboardListener listener) throws AndroidException
    {
        if (metricsData == null) {
            throw new AndroidException("SGAgent not initialised. Initialise SGAgent with init API");
        } else if (event == null || event.length() == 0 || event.trim().length() == 0) {
            throw new AndroidException("Event cannot be null or empty");
        } else if (criteria == null || criteria.length == 0) {
            throw new AndroidException("Invalid criteria, at least one criteria should be defined");
        } else {
            // Validate criteria
            for (SGLBCriteria criterion: criteria) {
                // A null element in criteria throws NullPointerException here, not
                // AndroidException.
                if (criterion.getLeaderboardName() == null || criterion.getLeaderboardName().length() == 0 ||
                    criterion.getLeaderboardName().trim().length() == 0) {
                    throw new AndroidException("Invalid criteria, one or more criteria have invalid leaderboard name");
                }
            }
        }

        // With a null listener, validation still runs and may throw, but no request is made.
        if (listener != null) {
            SGLeaderboardHelper.getLeaderboards(sharedVars, event, criteria, fbFriendLeaderboard,
                                                listener);
        }
    }

    /**
     * Thumbnail sizes and the flurry key maps are passed on unchecked.
     */
    public static void getFriendsScore(Activity context, String event, boolean ascending, int thumbnailWidth, int thumbnailHeight, Map<String, String> includeflurrykeys, Map<String, String> excludeflurrykeys, SGLeaderboardListener listener) throws AndroidException
    {
        if (metricsData == null) {
            throw new AndroidException("SGAgent not initialised. Initialise SGAgent with init API");
        } else if (context == null) {
            throw new AndroidException("Activity cannot be null");
        } else if (event == null || event.length() == 0 || event.trim().length() == 0) {
            throw new AndroidException("Event cannot be null or empty");
        } else if (!SGAgent.isPlayerLoggedIn()) {
            throw new AndroidException("Get friends score failed. Player not logged in with FB.");
        }

        // A null listener makes this a no-op once validation passes.
        if (listener != null) {
            SGLeaderboardHelper.getFriendsScore(context, identityHandler.getFbInstance(), sharedVars, event, ascending, thumbnailWidth, thumbnailHeight, includeflurrykeys, excludeflurrykeys, listener);
        }
    }

    /**
     * fbId is not validated here.
     */
    public static void getFacebookPicture(Activity context, String fbId, int thumbnailWidth, int thumbnailHeight, SGLeaderboardListener listener) throws AndroidException
    {
        if (metricsData == null) {
            throw new AndroidException("SGAgent not initialised. Initialise SGAgent with init API");
        } else if (context == null) {
            throw new AndroidException("Activity cannot be null");
        } else if (!SGAgent.isPlayerLoggedIn()) {
            throw new AndroidException("Get facebook picture failed. Player not logged in with FB.");
        }

        // A null listener makes this a no-op once validation passes.
        if (listener != null) {
            SGLeaderboardHelper.getFacebookPicture(context, fbId, identityHandler.getFbInstance(), sharedVars, thumbnailWidth, thumbnailHeight, listener);
        }
    }

    /**
     * Determine if a player is already logged in with Facebook
     * 
     * @return <code>true</code> if logged in with Facebook, otherwise
     *         <code>false</code>
     */
    public static boolean isPlayerLoggedIn() {
        // Throws NullPointerException before init. The callers above check metricsData first, so
        // identityHandler is set by then.
        return identityHandler.isLoggedinWithFB();
    }

    /**
     * To check Facebook SSO operations are supported
     * 
     * @return <code>true</code> if supported otherwise <code>false</code>
     */
    public static boolean isFBOperationSupported() {
        return identityHandler.isFBSessionAvailable();
    }

    /**
     * To login with Facebook account
     * 
     * @param activity
     *        activity
     * @param listener
     *        listener to receive login callback
     */
    public static void loginWithFB(Activity activity, SGWebLoginListener listener) {
        loginWithFB(activity, listener, null);
    }

    /**
     * To login with Facebook account
     * 
     * @param activity
     *        activity
     * @param listener
     *        listener to receive callback
     * @param permissions
     *        authorization permissions
     */
    public static void loginWithFB(Activity activity, SGWebLoginListener listener,
                                   String[] permissions) {
        // With no Facebook session, this throws instead of reporting through the listener.
        if (identityHandler.isFBSessionAvailable()) {
            identityHandler.doSingleSignOnToFB(activity, listener, permissions);
        } else {
            throw new UnsupportedOperationException(
                    "FB operations not supported. To enable, include fbappId in app metadata and call init");
        }
    }

    /**
     * Overload for Unity. Each callback is posted to the activity's UI thread before
     * UnitySendMessage. If the game object or the method name is null, that outcome is dropped.
     */
    public static void loginWithFB(final Activity activity, final String gameObject,
                                   final String onSuccessMethod, final String onFailureMethod) {
        loginWithFB(activity, new SGWebLoginListener()
        {

            @Override
            public void onSuccess() {
                if ((gameObject != null)
                    && (onSuccessMethod != null)) {
                    // The permissions used are null, via the two-argument overload.
                    activity.runOnUiThread(new FbLoginSuccessTask(gameObject, onSuccessMethod));
                }
            }

            @Override
            public void onFailure(final String errorCode) {
                if ((gameObject != null)
                    && (onFailureMethod != null)) {
                    activity.runOnUiThread(new FbLoginFailureTask(errorCode, gameObject, onFailureMethod));
                }
            }
        });
    }

    /**
     * To check Facebook status and displays Facebook screen to login<br/>
     * 
     * <p>
     * On user action the screen is always shown. Otherwise it is shown only if
     * the user is not logged in with Facebook, has not opted out and the
     * popup frequency is reached.
     * </p>
     * 
     * @param activity
     *        An Android Activity Object
     * @param isUserAction
     *        whether method is called on user action
     */
    public static void checkAndShowSegaIdScreen(Activity activity, boolean isUserAction) {
        checkAndShowSegaIdScreen(activity, isUserAction, null);
    }

    /**
     * A user action bypasses the login, opt-out and frequency checks, and passes true on.
     */
    public static void checkAndShowSegaIdScreen(Activity activity, boolean isUserAction,
                                                String[] permissions) {
        if (identityHandler.isFBSessionAvailable()) {
            if (isUserAction) {
                identityHandler.checkAndShowSegaIdScreen(activity, true, permissions);
            } else {
                // The && stops at the first false, so isFrequencyReached is consulted only for
                // players who are neither logged in nor opted out.
                if (!isPlayerLoggedIn() && !isPlayerOptOut() && isFrequencyReached()) {
                    identityHandler.checkAndShowSegaIdScreen(activity, false, permissions);
                }
            }
        } else {
            // Thrown even when isUserAction is true.
            throw new UnsupportedOperationException(
                    "FB operations not supported. To enable, include fbappId in app metadata and call init");
        }
    }

    /**
     * To log the anonymous user with the backend. Called once from
     * <code>init</code>.
     * 
     * @param listener
     */
    public static void handleAnonymousUser(SGWebLoginListener listener) {
        // init calls this with a null listener.
        identityHandler.handleAnonymousUser(listener);
    }

    /**
     * To logout the user from the game
     * 
     * @param context
     */
    public static void logout(Context context) {
        identityHandler.logout(context);
    }

    /**
     * To display the cross promotion ads of all SEGA games
     * 
     * @param activity
     *        An Android activity object
     */
    public static void showMoreGames(final Activity activity) {
        if (activity == null) {
            // Thrown explicitly, before any handler is touched.
            throw new NullPointerException("Activity cannot be null");
        }
        identityHandler.showMoreGames(activity);
    }

    /**
     * To fetch the offers which are configured in Flurry
     * 
     * @param listener
     */
    public static void getFlurryClipsRewards(final SGFlurryClipsRewardsListener listener) {
        // Has no init check; before init, metricsData.getUuid() throws NullPointerException.
        SGFlurryHelper.fetchRewards(metricsData.getUuid(), listener, sharedVars);
    }

    /**
     * To update the SEGA user profile
     * 
     * @param avatar_name
     * @param listener
     */
    public static void updateProfile(final String avatar_name,
                                     final SGAuthenticationListener listener) {
        if (avatar_name == null || avatar_name.length()==0 || avatar_name.trim().length()==0) {
            // Whitespace-only names such as " " are rejected too.
            throw new IllegalArgumentException("Avatar name cannot be null OR empty");
        }
        SGIdentityHelper.updateSegaProfile(avatar_name, metricsData.getUuid(), sharedVars, listener);
    }

    /**
     * To get the date this device was first seen
     * 
     * @param listener
     */
    public static void getDeviceFirstSeenDate(final SGAuthenticationListener listener) {
        SGIdentityHelper.getDeviceFirstSeenDate(metricsData.getUuid(), sharedVars, listener);
    }

    /*
     * API's to handle SEGA ID based access
     */

    /**
     * To resend verification email for an unverified SEGA ID
     * 
     * @param emailID
     * @param listener
     */
    public static void resendVerificationEmail(String emailID,
                                               final SGAuthenticationListener listener) {
        // The address is validated before the helper sees it, so a rejected address never starts a
        // request.
        SGSharedUtil.validateEmailID(emailID);
        SGIdentityHelper.resendVerificationEmail(emailID, metricsData.getUuid(), sharedVars,
                                                 listener);
    }

    /**
     * To reset password for a SEGA ID
     * 
     * @param emailID
     * @param listener
     */
    public static void forgotPassword(String emailID,
                                      final SGAuthenticationListener listener) {
        SGSharedUtil.validateEmailID(emailID);
        // The only SEGA ID call here that passes no uuid from metricsData.
        SGIdentityHelper.forgotPassword(emailID, sharedVars, listener);
    }

    /**
     * To login with Facebook to the SEGA ID system
     * 
     * @param activity
     *        Used as context
     * @param listener
     */
    public static void loginSegaIdWithFB(Activity activity,
                                         final SGAuthenticationListener listener) {
        loginSegaIdWithFB(activity, listener, null);
    }

    public static void loginSegaIdWithFB(Activity activity,
                                         final SGAuthenticationListener listener,
                                         String[] permissions) {
        if (identityHandler.isFBSessionAvailable()) {
            // Same SSO entry as loginWithFB, but with an SGAuthenticationListener instead of an
            // SGWebLoginListener.
            identityHandler.doSingleSignOnToFB(activity, listener, permissions);
        } else {
            throw new UnsupportedOperationException(
                    "FB operations not supported. To enable, include fbappId in app metadata and call init");
        }
    }

    /**
     * To login with SEGA ID using email ID and password
     * 
     * @param emailID
     * @param password
     * @param listener
     */
    public static void loginSegaIdWithEmail(final String emailID,
                                            final String password,
                                            final SGAuthenticationListener listener) {
        // Both values are validated before the login request is built.
        SGSharedUtil.validateSegaIDParams(emailID, password);
        SGIdentityHelper
                .segaLogin(emailID, password, listener, metricsData.getUuid(), sharedVars);
    }

    /**
     * To register with SEGA ID using email as Username
     * 
     * @param userInfo
     * @param listener
     */
    public static void registerSegaIdWithEmail(final JSONObject userInfo,
                                               final SGAuthenticationListener listener) {
        // The whole JSON object is validated before registration; the KEY_ constants above name
        // its fields.
        SGSharedUtil.validateSegaRegistrationParams(userInfo);
        SGIdentityHelper.segaRegister(userInfo, metricsData.getUuid(), listener, sharedVars);
    }

    /**
     * To provide access to the Facebook instance
     * 
     * @return Facebook instance
     */
    public static Facebook getFacebookInstance() {
        return identityHandler.getFbInstance();
    }

    /**
     * To not show the login UI. (ADBOARD opt out)
     */
    public static void setPlayerOptOut() {
        identityHandler.setOptOut();
    }

    /**
     * To clear the flag set with <code>setPlayerOptOut()</code>
     */
    public static void clearPlayerOptOut() {
        identityHandler.clearOptOut();
    }

    /**
     * To check if a player has opted out from seeing SEGA ID screen
     * 
     * @return <code>true</code> if opted out, <code>false</code> otherwise
     */
    public static boolean isPlayerOptOut() {
        return identityHandler.isOptOut();
    }

    /**
     * To set the frequency of the SEGA ID popup
     * 
     * @param times
     */
    public static void setSegaIdPopUpFrequency(int times) {
        // The value is passed through unchecked; zero or negative values are not rejected here.
        identityHandler.setFrequency(times);
    }

    /**
     * To log player's UID
     * 
     * @param uid
     * @param keyValue
     *        email or Facebook Id or SegaId
     */
    public static void logPlayerIdentity(String uid, String keyValue) {
        // The uid is written to the info log before it is stored.
        SGLog.logInfo(TAG, keyValue + " : " + uid);
        identityHandler.logplayerUid(uid, keyValue);
    }

    /**
     * To set the market place
     * 
     * @param marketplace
     *        publisher key
     */
    public static void setMarketPlace(int marketplace) {
        // Throws NullPointerException if called before init.
        metricsData.setPublisherKey(marketplace);
    }

    /*
     * API's to capture Flurry metrics
     */

    /**
     * To start the session
     * 
     * <p>
     * Warning : Will only work if initialize successfully called before
     * </p>
     * 
     * @param context
     */
    public static void startSession(Context context) {
        metricsHandler.startSession(context);
    }

    /**
     * To end the session
     * 
     * <p>
     * Warning : Will only work if initialize successfully called before
     * </p>
     * 
     * @param context
     */
    public static void endSession(Context context) {
        metricsHandler.endSession(context);
    }

    /**
     * To log the events without any parameter
     * 
     * <p>
     * Warning : Will only work if initialize successfully called before
     * </p>
     * 
     * @param event
     */
    public static void logEvent(String event) {
        metricsHandler.logEvent(event);
    }

    /**
     * To log the events with a single parameter
     * 
     * @param event
     * @param value
     */
    public static void logEvent(String event, String value) {
        metricsHandler.logEvent(event, value);
    }

    /**
     * To log the events with a single key multiple value
     * 
     * @param event
     * @param key
     * @param values
     */
    public static void logEvent(String event, String key, String[] values) {
        metricsHandler.logEvent(event, key, values);
    }

    /**
     * To log the events with multiple parameter and value pair
     * 
     * @param event
     * @param paramAndValues
     */
    public static void logEvent(String event, Map<String, String> paramAndValues) {
        metricsHandler.logEvent(event, paramAndValues);
    }

    /**
     * To log the events with multiple key value
     * 
     * @param event
     * @param keys
     * @param values
     */
    public static void logEventMap(String event, String[] keys, String[] values) {
        metricsHandler.logEvent(event, keys, values);
    }

    /**
     * To log a caught throwable
     * 
     * @param t
     *        throwable
     */
    public static void logError(Throwable t) {
        // Both logError overloads report under the same fixed id "uncatch".
        metricsHandler.logCaught("uncatch", t);
    }

    /**
     * To log a caught error
     * 
     * @param errorClass
     * @param errorId
     */
    public static void logError(String errorClass, String errorId) {
        metricsHandler.logCaught("uncatch", errorClass, errorId);
    }

    /**
     * Package-private; forwards to metricsHandler without an init check.
     */
    static void setmSessionContinueTime(long mSessionContinueTime) {
        metricsHandler.setmSessionContinueTime(mSessionContinueTime);
    }

    private static boolean isFrequencyReached() {
        // sharedVars is null before init, so this throws if reached early.
        return sharedVars.isFrequencyMatched();
    }
    
    public static int getApiLevel(){
        // Reports the device's platform level, not the level the app targets.
        return Build.VERSION.SDK_INT;
    }
    
    /**
     * To download all the configurations of the game
     * @param listener
     */
    public static void downloadConfiguration(final SGConfigurationListener listener)
    {
        // Like the other configuration calls, this has no init check and throws
        // NullPointerException if sgConfiguration is unset.
        sgConfiguration.downloadConfiguration(sharedVars,listener);
    }
    
    /**
     * To get a particular configuration value related to a particular key of a bucket
     * @param bucket
     * @param key
     */
    public static String getVal(String bucket, String key)
    {
        return sgConfiguration.getVal(sharedVars,bucket,key);
    }
    
    public static byte[] getConfiguration()
    {
        return sgConfiguration.getConfiguration();
    }
    
    public static void putConfiguration(byte[] configuration , int status)
    {
        // The bytes and status are handed over as given, with sharedVars added.
        sgConfiguration.putConfiguration(configuration,status,sharedVars);
        
    }    

}
