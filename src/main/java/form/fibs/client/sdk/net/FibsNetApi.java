/*
 * Static entry points for three POST calls (login, device list, installment query) on one lazily
 * built Retrofit service. Each call creates the RxJava observable and passes it with a NetObserver
 * to ApiClient.subscribe, which delivers the result to that observer. Every request except login
 * goes through TokenInterceptor, which adds token and cusId headers taken from the login cached by
 * UserLoginHelper.
 */
package form.fibs.client.sdk.net;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.http.Body;
import retrofit2.http.POST;

import retrofit2.http.Query;

import apiclient.ApiClient;

import android.content.Context;

import io.reactivex.rxjava3.core.Observable;

import app.secureprefs.NumberFormats;

import logging.Logger;

import form.fibs.client.sdk.net.data.LoanDeviceInstallmentResult;
import form.fibs.client.sdk.net.data.LoanDeviceListResult;
import form.fibs.client.sdk.net.data.UserLoginRequest;
import form.fibs.client.sdk.net.data.UserLoginResult;

import java.io.IOException;

public class FibsNetApi {

    /**
     * Shared by all calls. It is built on first use and then reused, so the base URL and
     * interceptor chosen at that moment apply for the life of the process.
     */
    private static ApiService service;
    /**
     * synchronized so that threads racing on the first call build only one service. The
     * application context is passed so the static field never holds an activity.
     */
    private static synchronized ApiService getService(Context context) {
        if (service == null) {
            service = ApiClient.create(context.getApplicationContext()
                    , "https://service.example/"
                    , false
                    , new TokenInterceptor(context.getApplicationContext())
            ).createService(ApiService.class);
        }
        return service;
    }

    public static void queryInstallment(Context context, String deviceId
            , NetObserver<LoanDeviceInstallmentResult> observer) {
        ApiClient.subscribe(getService(context).queryInstallment(deviceId), observer);
    }

    public static void queryDevice(Context context, NetObserver<LoanDeviceListResult> observer) {
        ApiClient.subscribe(getService(context).queryDevice(), observer);
    }

    public static void login(Context context, UserLoginRequest userLoginRequest
            , NetObserver<UserLoginResult> observer) {
        ApiClient.subscribe(getService(context).login(userLoginRequest), observer);
    }

    /**
     * Runs for each outgoing request made through the service, before it is sent.
     */
    private static class TokenInterceptor implements Interceptor {

        private Context context;

        private TokenInterceptor(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            var request = chain.request();
            var url = request.url().toString();
            // Matched by substring on the full URL, so any URL containing the login path is sent
            // unchanged, because no token exists before login.
            boolean isLoginUrl = url.contains("istment/customer/login");
            if (isLoginUrl) {
                return chain.proceed(request);
            }

            // With no valid cached login this returns the pair "null"/"null", so every non-login
            // request still carries both headers.
            var tokenCusIdPair = UserLoginHelper.getTokenCusIdPair(context, isLoginUrl);
            // newBuilder copies the original request. The headers are added to the copy, which is
            // the one sent on.
            Request newRequest = request.newBuilder()
                    .addHeader("token", tokenCusIdPair.first)
                    .addHeader("cusId", tokenCusIdPair.second)
                    .build();

            if (NumberFormats.logSensitiveData) {
                Logger.debug("FIBCNetHelper", getClass().getSimpleName()
                        + " intercept url=" + request.url());
                // the token is left out of the log
                Logger.debug("FIBCNetHelper", getClass().getSimpleName()
                        + " intercept url=" + request.url() + " cusId=" + tokenCusIdPair.second);
            }

            return chain.proceed(newRequest);
        }
    }

    /**
     * Paths are relative to the base URL given to ApiClient.create. queryInstallment sends
     * deviceId as a URL query parameter, not in the POST body.
     */
    interface ApiService {

        /**
         * 登录接口
         */
        @POST("istment/customer/login")
        Observable<UserLoginResult> login(@Body UserLoginRequest request);

        @POST("istclient/customer/loan/queryDevice")
        Observable<LoanDeviceListResult> queryDevice();

        @POST("istclient/customer/loan/queryInstallment")
        Observable<LoanDeviceInstallmentResult> queryInstallment(@Query("deviceId") String deviceId);
    }
}
