/*
 * Holds the login token, account id and account, plus a company id that the constructor leaves at
 * 1.
 */
package form.fibs.client.sdk.net.data;

public class UserLoginRequest {
    public String token; // 登录凭证
    public String accountId; // 登录账号的标识
    public String account; // 登录账号

    public int companyId = 1;// 固定值

    public UserLoginRequest(String token, String accountId, String account) {
        this.token = token;
        this.accountId = accountId;
        this.account = account;
    }
}
