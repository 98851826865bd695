package form.fibs.client.sdk.net.data;

/**
 * state takes USER_STATE_* values starting at 1, so the default 0 matches neither constant.
 */
public class UserMyInfo {
    public static final int USER_STATE_NORMAL = 1;
    public static final int USER_STATE_DISABLE = 2;

    public String contry;// 国家
    public String city;// 城市
    public String region;// 地区/区域
    public String addr;// 详细地址
    public String mobile1;// 手机号1
    public String mobile2;// 手机号2
    public String loginUid;// 登录用户ID
    public String userName;// 用户名
    public long signDate;// 签约日期
    public int signCount;// 签约数量
    public long addDate;// 创建日期
    public String idNumber; // 身份证号码
    public int state;// 状态: USER_STATE_*
}
