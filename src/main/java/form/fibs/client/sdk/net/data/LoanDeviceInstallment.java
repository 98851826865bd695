/*
 * Models one installment bill. The amounts are kept private and read only through methods that
 * turn the raw overdue and pay-state codes into booleans and compute what is still owed. The
 * statement date comes from payTo, and the money unit is never returned as null.
 */
package form.fibs.client.sdk.net.data;

import android.text.TextUtils;

public class LoanDeviceInstallment {
    public static final int OVERDUE_STATUS_NOT = 0;
    public static final int OVERDUE_STATUS_YES = 1;
    public static final int PAY_STATE_NONE_PAID = 0;
    public static final int PAY_STATE_HALF_PAID = 1;
    public static final int PAY_STATE_ALL_PAID = 2;

    public long id;// 当期分期单id
    private double payMoney;// 当前分期本金
    private double principalMoney;// 累计本金
    private double overdueFee;// 累计逾期费
    private double payment;// 已支付金额
    private String moneyUnit;// 币种
    private int overdue;// 是否逾期：OVERDUE_STATUS_*
    private int payState;// 支付状态：PAY_STATE_*
    private long payFrom;// 账单开始日期
    private long payTo;// 账单结束日期、还款到期日期

    /**
     * Always true, so every installment counts as usable.
     */
    public boolean isAvailable() {
        return true;
    }

    public long getStatementDateLong() {
        return payTo;
    }

    /**
     * Maps a null or empty unit to an empty string, so callers can concatenate the result
     * directly.
     */
    public String getMoneyUnit() {
        return !TextUtils.isEmpty(moneyUnit) ? moneyUnit : "";
    }

    /**
     * Any overdue value other than OVERDUE_STATUS_YES, including unexpected codes, reads as not
     * overdue.
     */
    public boolean isOverDue() {
        return overdue == OVERDUE_STATUS_YES;
    }

    /**
     * PAY_STATE_HALF_PAID and PAY_STATE_NONE_PAID both give false.
     */
    public boolean isAllPaid() {
        return payState == PAY_STATE_ALL_PAID;
    }

    /**
     * The amount owed is payMoney plus overdueFee minus payment, floored at zero. For example,
     * payMoney 100, overdueFee 5 and payment 30 give 75, while payment 120 gives max(0, -15) = 0.
     */
    public double getNextNeedPayMoney() {
        return Math.max(0, payMoney + overdueFee - payment);
    }
}
