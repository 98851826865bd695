/*
 * Holds the installment id and the amount sent to begin a payment.
 */
package form.fibs.client.sdk.net.data;

public class StartPayRequestData {
    public long istId;// 分期单Id
    public double money;// 缴费金额
}
