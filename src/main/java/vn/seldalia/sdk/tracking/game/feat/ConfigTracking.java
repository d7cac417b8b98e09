/*
 * Process-wide store of the settings the rest of the SDK reads on demand. AppFileManager and
 * UtilsExt take the Context from here on each call. Each setter replaces the reference and copies
 * nothing, so a SessionInfo changed after setSessionInfo is seen by every later reader; the tests
 * rely on this before calling the update methods.
 */
package vn.seldalia.sdk.tracking.game.feat;

import android.content.Context;

import vn.seldalia.sdk.tracking.game.domain.model.ConfigRequest;
import vn.seldalia.sdk.tracking.game.model.SessionInfo;
import vn.seldalia.sdk.tracking.game.model.UserInfoTracking;

/**
 * Holds what the caller sets: the app Context (set once at start), the request config, the
 * session and the user. Read from the SDK's threads, so the fields are volatile.
 */
public class ConfigTracking {
    private static ConfigTracking instance;
    private volatile Context context;
    private volatile ConfigRequest configRequest;
    private volatile SessionInfo sessionInfo;
    /**
     * Starts as an empty user, so readers get empty strings rather than null until a user is set.
     */
    private volatile UserInfoTracking userInfoTracking = new UserInfoTracking();

    public static synchronized ConfigTracking getInstance() {
        if (instance == null) {
            instance = new ConfigTracking();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity. It must
        // run before any file or connection lookup, which read the Context without a null check. A
        // null argument throws here.
        this.context = context.getApplicationContext();
    }

    public ConfigRequest getConfigRequest() {
        return configRequest;
    }

    public void setConfigRequest(ConfigRequest configRequest) {
        this.configRequest = configRequest;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public UserInfoTracking getUserInfoTracking() {
        return userInfoTracking;
    }

    public void setUserInfoTracking(UserInfoTracking userInfoTracking) {
        this.userInfoTracking = userInfoTracking;
    }
}
