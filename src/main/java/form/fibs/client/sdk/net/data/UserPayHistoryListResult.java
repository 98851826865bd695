/*
 * Carries a list of past payments, each with a date, an amount, a unit, and method and check
 * status codes.
 */
package form.fibs.client.sdk.net.data;

import java.util.ArrayList;

public class UserPayHistoryListResult extends NetResult {
    public class PayHistory {
        public long payDate;// 支付日期
        public String moneyUint;// 货币单位
        public double payMoney;// 缴费金额
        public int payMethod;// 支付方式
        public int payCheck;// 支付状态
    }

    public ArrayList<PayHistory> content;
}
