package form.fibs.client.sdk.net.data;

public class LoanInfo {
    /**
     * deviceState takes DEVICE_STATE_* values and loanState takes LOAN_STATE_* values. Both sets
     * start at 1, so the default 0 matches no constant.
     */
    public static final int DEVICE_STATE_NORMAL = 1;
    public static final int DEVICE_STATE_RETURN_MACHINE = 2;
    public static final int DEVICE_STATE_BAD_DEBT = 3;
    public static final int LOAN_STATE_INSTALLMENT_IN_PROGRESS = 1;
    public static final int LOAN_STATE_INSTALLMENT_COMPLETED = 2;
    public static final int LOAN_STATE_INSTALLMENT_EARLY_COMPLETED = 3;
    public static final int LOAN_STATE_TERMINATION_OF_CONTRACT_REFUND_MACHINE_MONEY = 4;
    public static final int LOAN_STATE_TERMINATION_OF_CONTRACT_BAD_DEBT = 5;

    public String specs;
    public String shopName;
    public int loanState;
    public String color;
    public String model;
    public String imei1;
    public long addDate;
    public String contractNo;
    public int deviceState;

    /*
    specs	string	机器存储
    model	string	机器型号
    shopName	string	合同归属商户名
    deviceState	int	机器状态
    loanState	int	贷款状态
    imei1	String	imei码
    addDate	long	购买日期
    contractNo	String	合同号
     */
}
