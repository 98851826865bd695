/*
 * Subclasses should fix T in their declaration, because the constructor reads T from the generic
 * superclass to name the type in failure reports. When a response reports an expired token, the
 * cached login is cleared and onFailure is called. For responses other than login, the user is
 * then sent to the login screen if the activity is still reachable. A usable login result is saved
 * before onSuccess runs, so UserLoginHelper listeners hear of it first.
 */
package form.fibs.client.sdk.net;

import android.app.Activity;
import android.content.Context;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import form.fibs.client.sdk.net.data.NetResult;
import form.fibs.client.sdk.net.data.UserLoginResult;

import logging.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Maps the RxJava callbacks onError and onNext to onSuccess and onFailure. Along the way it handles expired
 * tokens and stores login results.
 */
public abstract class NetObserver<T extends NetResult> implements Observer<T> {

    private final Class<T> dataClass;
    /**
     * Weak so that a pending request does not keep a finished activity alive. The application
     * context is held strongly for cache and prefs work that must outlive any activity.
     */
    private WeakReference<Activity> activityRef;
    private Context appContext;

    public NetObserver(Activity activity) {
        activityRef = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
        // For an anonymous new NetObserver<Foo>(activity){...} the superclass is the parameterized
        // NetObserver<Foo>, so Foo is extracted. A raw subclass gives a plain Class, and the name
        // falls back to "null".
        Type superClass = getClass().getGenericSuperclass();

        if (superClass instanceof Class) {
            // 检测是否缺少类型参数
            dataClass = null;
            Logger.debug("FIBCNetObserver", "init Missing type parameter T.");
        } else {
            // 通过反射获取泛型参数 T 的具体类型
            dataClass = (Class<T>) ((ParameterizedType) superClass).getActualTypeArguments()[0];
        }
    }

    private String getDataTypeName() {
        return dataClass != null ? dataClass.getSimpleName() : "null";
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(String netDataName, Throwable throwable);

    /**
     * The Disposable is not kept, so a request cannot be cancelled through this observer.
     */
    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onError(Throwable e) {
        onFailure(getDataTypeName(), e);
    }

    @Override
    public final void onNext(T netResult) {
        // An expired token is reported as a failure, not passed to onSuccess, and the local login
        // is wiped so later requests fall back to the empty token pair.
        if (netResult instanceof NetResult && netResult.result == NetResult.RESULT_TOKEN_OUT_OF_DATE) {
            Logger.warn("FIBCNetObserver", "onNext RESULT_TOKEN_OUT_OF_DATE");
            UserLoginHelper.clearCache(appContext);
            onFailure(getDataTypeName(), new Throwable("RESULT_TOKEN_OUT_OF_DATE"));
            // Login responses are left out of the redirect so a login call does not reopen the
            // login screen. The instanceof test is also false once the weak reference has been
            // cleared.
            if (!(netResult instanceof UserLoginResult) && activityRef.get() instanceof Activity) {
                UserLoginHelper.jumpToLogin(activityRef.get());
            }
        } else {
            if (netResult instanceof UserLoginResult && netResult.isAvailable()) {
                UserLoginHelper.saveLoginResult(appContext, (UserLoginResult) netResult);
            }
            onSuccess(netResult);
        }
    }

    @Override
    public final void onComplete() {
    }
}
