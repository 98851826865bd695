/*
 * Application entry point that logs its creation. When the app runs in a process other than the
 * main one, it also gives WebView a separate data directory suffix, taken from the process name.
 */
package form.fibs.client;

import android.app.Application;
import android.text.TextUtils;
import android.webkit.WebView;

import logging.Logger;
import app.download.AppUtils;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("MainApplication", "onCreate");
        checkDataSuffixForWebView();
    }

    /**
     * 非主进程时，用进程名为WebView设置独立的数据目录后缀
     */
    private void checkDataSuffixForWebView() {
        String processName = AppUtils.getProcessName(getApplicationContext());
        if (!TextUtils.isEmpty(processName) && !processName.equals(getApplicationContext().getPackageName())
                && AppUtils.webViewSuffixEnabled) {
            // Removing the package name and the colon leaves only the process suffix: a process
            // named <package>:web gets the suffix web. setDataDirectorySuffix must run before
            // WebView is first used in the process, which is why it is called from onCreate.
            WebView.setDataDirectorySuffix(processName.replaceAll(getPackageName() + ":", ""));
        }
    }
}
