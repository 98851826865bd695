/*
 * Holds a login outcome: expiry, customer id, token, and server time and zone, beside the base
 * code and message. It counts as usable only for a successful login that returned a token. Its
 * string form hides the sensitive fields unless a global flag allows them.
 */
package form.fibs.client.sdk.net.data;

import android.text.TextUtils;

import app.secureprefs.NumberFormats;

public class UserLoginResult extends NetResult {
    public static final int USER_LOGIN_RESULT_OK = 0;
    public static final int USER_LOGIN_RESULT_FAIL_TOKEN_ERROR = 1;
    public static final int USER_LOGIN_RESULT_FAIL_COMPANY_ID_INVALID = 2;
    public static final int USER_LOGIN_RESULT_FAIL_ACCOUNT_DISABLED = 3;

    public long expireDate;
    public int cusId;// 客户id
    public String token;
    public long timeNow;
    public String timeZone;

    @Override
    public boolean isAvailable() {
        // result must be USER_LOGIN_RESULT_OK (0), which also satisfies the base sentinel check,
        // and token must be non-null and non-empty. For example, result 0 with a null token gives
        // false.
        return super.isAvailable() && result == USER_LOGIN_RESULT_OK && !TextUtils.isEmpty(token);
    }

    @Override
    public String toString() {
        // expireDate, cusId and token are printed only when NumberFormats.logSensitiveData is set.
        return "UserLoginResult{" +
                "result=" + result +
                ", msg=" + msg +
                (NumberFormats.logSensitiveData ? ", expireDate=" + expireDate + ", cusId=" + cusId + ", token=" + token : "") +
                "}";
    }
}
