/*
 * Process-wide store of the current login: a UserLoginResult in a static field, mirrored as JSON
 * in SecurePrefs under one key. loadCachedResult fills the field from prefs on first use.
 * saveLoginResult replaces both copies and notifies weakly held listeners, and clearCache resets
 * both copies. FibsNetApi's interceptor reads token and cusId from here, and NetObserver saves and
 * clears the login through the protected methods.
 */
package form.fibs.client.sdk.net;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import app.secureprefs.SecurePrefs;

import logging.Logger;

import form.fibs.client.sdk.net.data.UserLoginResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserLoginHelper {

    /**
     * Stored after clearing or after a failed load, so later reads return it without touching
     * prefs. Callers still check isAvailable on whatever they get.
     */
    private static final UserLoginResult EMPTY_LOGIN_RESULT = new UserLoginResult();
    /**
     * null means not yet loaded from prefs. Once set, every assignment in this class gives it a
     * non-null value.
     */
    private static UserLoginResult cachedLoginResult = null;
    private static final Pair<String, String> EMPTY_TOKEN_PAIR =
            new Pair<>("null", "null");

    /**
     * Weak references, so a listener that is otherwise unreachable can be collected without
     * removeListener. Cleared entries are skipped but stay in the list.
     */
    private static ArrayList<WeakReference<LoginListener>> listeners = new ArrayList<>();

    /**
     * Registers by identity, at most once among live entries. Adding the same object twice leaves
     * one entry, and a null listener is ignored.
     */
    public static void addListener(LoginListener listener) {
        if (listener == null) {
            return;
        }
        boolean isListenerRegistered = false;
        for (WeakReference<LoginListener> item : listeners) {
            if (item == null || item.get() == null) {
                continue;
            }
            if (item.get() == listener) {
                isListenerRegistered = true;
            }
        }
        if (!isListenerRegistered) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * The field is set to the empty result rather than null, so the next read returns it at once
     * instead of reading prefs. Listeners are not told about clearing.
     */
    protected static void clearCache(Context context) {
        if (context == null) {
            Logger.warn("UserLoginHelper", "clearCachedUserLoginResult context null, return");
            return;
        }
        Logger.debug("UserLoginHelper", "clearCachedUserLoginResult");
        cachedLoginResult = EMPTY_LOGIN_RESULT;
        SecurePrefs.putString(context, "user_login_result_str", "");
    }

    /**
     * Reads prefs only while the field is null. Malformed JSON is logged and treated like a
     * missing or unavailable stored result. Each of these becomes the empty result, which is then
     * cached so prefs are not read again until saveLoginResult or clearCache runs.
     */
    private static UserLoginResult loadCachedResult(Context context) {
        if (cachedLoginResult != null) {
            return cachedLoginResult;
        }

        String loginResultStr = SecurePrefs.getString(context
                , "user_login_result_str", "");
        UserLoginResult userLoginResult = null;
        if (!TextUtils.isEmpty(loginResultStr)) {
            try {
                userLoginResult = new Gson().fromJson(loginResultStr, UserLoginResult.class);
            } catch (Throwable e) {
                Logger.error("UserLoginHelper", "readSavedUserLoginResult error", e);
            }
        }
        if (userLoginResult == null || !userLoginResult.isAvailable()) {
            userLoginResult = EMPTY_LOGIN_RESULT;
        }

        cachedLoginResult = userLoginResult;
        return cachedLoginResult;
    }

    /**
     * Login requests and missing logins both get the "null"/"null" pair. Otherwise cusId becomes
     * text by concatenation, so a cusId of 42 gives "42".
     */
    protected static Pair<String, String> getTokenCusIdPair(Context context, boolean isLoginApi) {
        if (isLoginApi) {
            return EMPTY_TOKEN_PAIR;
        }
        var result = loadCachedResult(context);
        if (result == null || !result.isAvailable()) {
            return EMPTY_TOKEN_PAIR;
        }

        return new Pair<>(result.token, result.cusId + "");
    }

    public static boolean isLoggedIn(Context context) {
        var loginResult = loadCachedResult(context);
        return loginResult != null && loginResult.isAvailable();
    }

    /**
     * Builds an implicit intent from the app's package name plus ".action.LOGIN", restricted to
     * this package. Request code 10001 lets the activity recognise the answer in onActivityResult.
     * A failure, such as no matching activity, is logged, not thrown.
     */
    public static void jumpToLogin(Activity activity) {
        if (activity == null) {
            Logger.warn("UserLoginHelper", "jumpToLoginAty activity null, return");
            return;
        }

        try {
            Intent intent = new Intent(activity.getPackageName() + ".action.LOGIN");
            intent.putExtra("login_type", "login");
            intent.setPackage(activity.getPackageName());
            activity.startActivityForResult(intent, 10001);
        } catch (Throwable e) {
            Logger.error("UserLoginHelper", "jumpToLoginAty error", e);
        }
    }

    /**
     * Unavailable results are ignored, so a failed login never overwrites a stored valid one.
     * Listeners are called on the calling thread after both copies are updated.
     */
    protected static void saveLoginResult(Context context, UserLoginResult loginResult) {
        if (loginResult == null || !loginResult.isAvailable()) {
            return;
        }

        cachedLoginResult = loginResult;
        SecurePrefs.putString(context, "user_login_result_str"
                , new Gson().toJson(loginResult));

        for (WeakReference<LoginListener> item : listeners) {
            if (item == null || item.get() == null) {
                continue;
            }
            item.get().onLoginStateChanged();
        }
    }

    /**
     * Removes the live entry holding the same object. An unregistered or null listener is ignored.
     */
    public static void removeListener(LoginListener listener) {
        if (listener == null) {
            return;
        }
        WeakReference<LoginListener> deleteRef = null;
        for (WeakReference<LoginListener> item : listeners) {
            if (item == null || item.get() == null) {
                continue;
            }
            if (item.get() == listener) {
                deleteRef = item;
            }
        }
        if (deleteRef != null) {
            listeners.remove(deleteRef);
        }
    }

    public interface LoginListener {
        void onLoginStateChanged();
    }

}
