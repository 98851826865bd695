/*
 * Wraps the result of a payment status check and decides whether the payment went through. A
 * result code of RESULT_OK is not enough on its own: the message must also name a successful or
 * finished trade.
 */
package form.fibs.client.sdk.net.data;

public class CheckPayResult extends NetResult {
    public final String MSG_WAIT_BUYER_PAY = "WAIT_BUYER_PAY";
    public final String MSG_TRADE_CLOSED = "TRADE_CLOSED";
    public final String MSG_TRADE_SUCCESS = "TRADE_SUCCESS";
    public final String MSG_TRADE_FINISHED = "TRADE_FINISHED";
    public final String MSG_REFUND_REQUEST_SUCCESS = "REFUND_REQUEST_SUCCESS";
    public final String MSG_REFUND_SUCCESS = "REFUND_SUCCESS";
    public final String MSG_REFUND_FAIL = "REFUND_FAIL";

    /**
     * Returns true only when result is RESULT_OK and msg equals TRADE_SUCCESS or TRADE_FINISHED,
     * ignoring case. A null msg makes both equalsIgnoreCase calls false. For example, result 0
     * with msg "trade_finished" gives true, while result 0 with "WAIT_BUYER_PAY" gives false.
     */
    public boolean isPaySuccessful() {
        return result == RESULT_OK && (MSG_TRADE_SUCCESS.equalsIgnoreCase(msg) || MSG_TRADE_FINISHED.equalsIgnoreCase(msg));
    }
}
