/*
 * Web login page built on WebViewAty. onCreate writes the login URL and a cant_kill_self flag into
 * the intent extras before the base class's onCreate runs. After each page load, the cookies for
 * that URL are parsed for a token, an account and a login name. When all three are non-empty, one
 * login request is sent through FibsNetApi, and the userLoggingIn flag blocks overlapping requests
 * until the success or failure callback clears it.
 */
package form.fibs.client.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import form.fibs.client.sdk.net.FibsNetApi;
import form.fibs.client.sdk.net.NetObserver;
import form.fibs.client.sdk.net.data.UserLoginRequest;
import form.fibs.client.sdk.net.data.UserLoginResult;
import logging.Logger;
import app.download.AppUtils;

/**
 * 登录网页：页面加载完成后从Cookie中取出登录信息并向服务端登录
 */
public class UserLoginWebAty extends WebViewAty {

    /**
     * True from the moment a login request is sent until its callback runs; any page that finishes
     * loading in between is ignored.
     */
    private boolean userLoggingIn = false;

    private void loginWithH5Data(String token, String account, String loginName) {
        String tag = "UserLoginWebAty";
        // Returns without doing anything unless all three values are present, so pages lacking the
        // full cookie set never send a request.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(account)||
                TextUtils.isEmpty(loginName)) {
            return;
        }

        if (userLoggingIn) {
            Logger.warn(tag, "onH5LoginDataResult mUserLoggingIn return");
            return;
        }
        userLoggingIn = true;
        UserLoginRequest reqData = new UserLoginRequest(token, account, loginName);
        FibsNetApi.login(this, reqData, new NetObserver<UserLoginResult>(
                this) {
            @Override
            public void onSuccess(UserLoginResult resultObj) {
                Logger.debug(tag, "onH5LoginDataResult userLogin onNetResult netResult=" + resultObj);
                // Both callbacks reset the flag, so a later page load can try to log in again.
                userLoggingIn = false;
            }

            @Override
            public void onFailure(String msg, Throwable e) {
                Logger.error(tag, "onH5LoginDataResult userLogin onResultError msg="+msg, e);
                userLoggingIn = false;
            }
        });
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        super.onPageLoaded(webView, url);

        // getCookie returns the cookies for the URL as name=value pairs separated by a semicolon
        // and a space, the format that parseLoginCookie splits on.
        String cookieStr = CookieManager.getInstance().getCookie(url);
        if (AppUtils.debugOverride) {
            Logger.debug("UserLoginWebAty", "onWebViewClientOnPageFinished url="+url+" hasCookie="+!TextUtils.isEmpty(cookieStr));
        }
        parseLoginCookie(cookieStr);
    }

    public void parseLoginCookie(String cookieStr) {
        String userToken = null;
        String userAccount = null;
        String userLoginName = null;
        // The contains checks only filter the whole string quickly. The values come from the split
        // items below, and any name not found leaves its value null, so no login follows.
        if (cookieStr != null && cookieStr.contains("UCSSSOToken")
                && cookieStr.contains("UCSSSOAccount") && cookieStr.contains("UCSLoginName")) {
            // Example: "UCSSSOToken=t1; UCSSSOAccount=a1; UCSLoginName=n1" splits into three
            // items, giving token t1, account a1 and login name n1.
            String[] cookieSets = cookieStr.split("; ");
            if (cookieSets != null && cookieSets.length > 0) {
                for (String cookieItemStr : cookieSets) {
                    if (cookieItemStr != null && cookieItemStr.startsWith("UCSSSOToken=")) {
                        userToken = cookieItemStr.replace("UCSSSOToken=","");
                    } else if (cookieItemStr != null && cookieItemStr.startsWith("UCSSSOAccount=")) {
                        userAccount = cookieItemStr.replace("UCSSSOAccount=","");
                    } else if (cookieItemStr != null && cookieItemStr.startsWith("UCSLoginName=")) {
                        userLoginName = cookieItemStr.replace("UCSLoginName=","");
                    }
                }
            }
        }
        // Called even when nothing was found; loginWithH5Data then stops at its emptiness check.
        loginWithH5Data(userToken, userAccount, userLoginName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url = "";
        if (getIntent() != null) {
            // The extras are set on the activity's own intent before super.onCreate runs. url
            // stays empty unless login_type equals login.
            getIntent().putExtra("cant_kill_self", true);
            String loginType = getIntent().getStringExtra("login_type");
            if ("login".equals(loginType)) {
                url = "https://uac-portal.example/sec-uac-iportal/iportal/#/auth/login?tenant=YOUR_TENANT_ID&source=YOUR_SOURCE_ID";
            }
            getIntent().putExtra("url", url);
        }
        super.onCreate(savedInstanceState);
    }

}
