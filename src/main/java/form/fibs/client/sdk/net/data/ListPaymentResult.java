/*
 * Carries a list of payment entries, each naming a device by id, model and imei1, with an amount,
 * a unit and period bounds.
 */
package form.fibs.client.sdk.net.data;

import java.util.ArrayList;

public class ListPaymentResult extends NetResult {
    public class Payment {
        public String imei1;
        public int id;
        public String moneyUint;
        public int deviceId;
        public long payTo;
        public String model;
        public double payMoney;
        public long payFrom;
    }

    /**
     * Stays null until it is set, so callers must check it before iterating.
     */
    public ArrayList<Payment> content;
}
