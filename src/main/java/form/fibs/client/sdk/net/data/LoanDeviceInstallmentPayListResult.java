/*
 * Lists the individual payments made on an installment, each tagged with a payMethod code.
 */
package form.fibs.client.sdk.net.data;

import java.util.ArrayList;

public class LoanDeviceInstallmentPayListResult extends NetResult {
    /**
     * These are the values to compare against LoanDeviceInstallmentPayInfo.payMethod.
     */
    public static int PAY_METHOD_ONLINE_PAYMENT = 1;
    public static int PAY_METHOD_CASH_PAYMENT = 2;
    public static int PAY_METHOD_UNIONPAY_CARD_SWIPING = 3;

    public class LoanDeviceInstallmentPayInfo {
        public long payDate;
        public String moneyUnit;
        public double payment;
        public int payMethod;
    }

    public ArrayList<LoanDeviceInstallmentPayInfo> content;
}
