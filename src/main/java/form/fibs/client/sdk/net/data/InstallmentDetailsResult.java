/*
 * Carries the details of one installment payment as a single content object beside the inherited
 * result code and message.
 */
package form.fibs.client.sdk.net.data;

public class InstallmentDetailsResult extends NetResult {
    /**
     * Details is a non-static inner class, so creating an instance needs an enclosing
     * InstallmentDetailsResult.
     */
    public class Details {
        public int payCheck;
        public String moneyUint;
        public int payState;
        public int payMethod;
        public int payType;
        public int deviceId;
        public long payTo;
        public int id;
        public double payMoney;
        public long payFrom;
        public long payDate;
    }

    public Details content;
}
