/*
 * Result of a user exit, with exit codes that share their values with NetResult's RESULT_OK and
 * RESULT_TOKEN_OUT_OF_DATE.
 */
package form.fibs.client.sdk.net.data;

public class UserExitResult extends NetResult {
    public static final int USER_EXIT_RESULT_OK = 0;
    public static final int USER_EXIT_RESULT_FAIL = 1;

    @Override
    public String toString() {
        // Prints the same shape as the base toString, e.g. UserExitResult{result=1, msg=null}.
        return "UserExitResult{" +
                "result=" + result +
                ", msg=" + msg +
                "}";
    }
}
