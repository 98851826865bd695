package apiclient;

import android.content.Context;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import logging.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit over OkHttp with Gson bodies and RxJava 3 calls. The system property
 * {@value #BASE_URL_PROPERTY}, when set, takes the place of the base URL that the app gives.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "fibs.api.baseUrl";

    private final Retrofit retrofit;

    private ApiClient(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public static ApiClient create(Context context, String baseUrl, boolean logRequests, Interceptor interceptor) {
        OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(interceptor);
        if (logRequests) {
            client.addInterceptor(chain -> {
                Logger.debug("ApiClient", "request " + chain.request().url());
                return chain.proceed(chain.request());
            });
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, baseUrl))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        return new ApiClient(retrofit);
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Runs the call on an I/O thread and delivers its result to the observer on the main thread.
     */
    public static <T> void subscribe(Observable<T> observable, Observer<? super T> observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
