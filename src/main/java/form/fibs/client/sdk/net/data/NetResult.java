/*
 * Base for every result type here, holding a numeric result code and a message. Subclasses add a
 * content field and may tighten isAvailable. The result starts at a sentinel, so an object that
 * was never filled can be told apart from one carrying any real code.
 */
package form.fibs.client.sdk.net.data;

public class NetResult {
    /**
     * No other listed code uses this sentinel value, so isAvailable can detect a result field that
     * was never set.
     */
    public static final int RESULT_DEFAULT_EMPTY = -1000;

    public static final int RESULT_OK = 0;
    public static final int RESULT_TOKEN_OUT_OF_DATE = 1;
    public static final int RESULT_ACCOUNT_DISABLED = 2;
    public static final int RESULT_ACCOUNT_DELETED = 3;
    public static final int RESULT_PASS_CHANGED_NEED_LOGIN = 4;
    public static final int RESULT_OTHER_ERRORS = 10;
    public static final int RESULT_LOAN_NOT_EXIST = 11;

    public int result = RESULT_DEFAULT_EMPTY;
    public String msg;

    /**
     * Checks only that result was set, so an error code such as RESULT_TOKEN_OUT_OF_DATE still
     * returns true. Callers must compare result with RESULT_OK themselves.
     */
    public boolean isAvailable() {
        return result != RESULT_DEFAULT_EMPTY;
    }

    @Override
    public String toString() {
        // getSimpleName makes each subclass print its own name, e.g. CheckPayResult{result=0,
        // msg=TRADE_SUCCESS}.
        return getClass().getSimpleName() + "{" +
                "result=" + result +
                ", msg=" + msg +
                "}";
    }
}
