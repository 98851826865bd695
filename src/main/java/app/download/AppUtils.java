/*
 * Static helpers that read a DownloadManager entry, pass an APK to a package installer through an
 * ACTION_VIEW intent, open view intents either to any handler or to one package, and read build
 * properties by reflection. The install paths chain together: installApkFile wraps a file in a
 * FileProvider uri and calls installApk, while installApkFromDownload calls installApk first and,
 * only if that fails, looks up the download's local file and calls it again. The debuggable flag
 * is computed once at class load and decides whether the monkey check queries the system at all;
 * that check's result is cached in a static field. Many failures are logged and returned as -1,
 * false or an empty string instead of being thrown.
 */
package app.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import form.fibs.client.aty.MiddleJumpAty;

import logging.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class AppUtils {
  private static final String TAG = "Utils";
  /**
   * True when ro.build.type is "userdebug" or ro.debuggable is "1". Because getSystemProperty
   * returns the default "" on any failure, a property that cannot be read counts as not
   * debuggable.
   */
  public static final boolean debuggable =
      "userdebug".equals(getSystemProperty("ro.build.type", "")) ||
          "1".equals(getSystemProperty("ro.debuggable", ""));
  public static final boolean debugBuild = debuggable;
  public static boolean debugOverride = false;
  public static final boolean baseApiSupported = true;
  public static final boolean darkModeSupported = true;
  public static final boolean extendedApiSupported = true;
  public static final boolean unrestrictedInstaller = true;
  public static final boolean webViewSuffixEnabled = true;
  /**
   * These SDK checks are evaluated once, when the class is initialised.
   */
  public static final boolean atLeastApi33 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  public static final boolean atLeastApi34 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
  public static final boolean atLeastApi35 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;

  /** Cached monkey running state */
  private static Boolean monkeyRunning = null;

  /**
   * Returns the COLUMN_STATUS value of the row for downloadId. It returns -1 when the service is
   * missing, when no row matches, or when the query throws. The finally block closes the cursor on
   * every path, including errors.
   */
  public static int getApkDownloadStatus(Context context, long downloadId) {
    int status = -1;
    Cursor cursor = null;
    try {
      DownloadManager.Query query = new DownloadManager.Query();
      query.setFilterById(downloadId);
      DownloadManager downloadManager = (DownloadManager) context.getSystemService(
          Context.DOWNLOAD_SERVICE);
      if (downloadManager != null) {
        cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
          status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, "getApkDownloadStatus error", e);
    } finally {
      try {
        if (cursor != null) {
          cursor.close();
        }
      } catch (Exception e) {
        Logger.error(TAG, "getApkDownloadStatus finally close error", e);
      }
    }
    return status;
  }

  /**
   * Matches Process.myPid() against the running app processes. It returns "" when the list is null
   * or empty, or when no entry has this pid.
   */
  public static String getProcessName(Context context) {
    int pid = Process.myPid();
    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
    if (null == runningAppProcessInfoList || runningAppProcessInfoList.isEmpty()) {
      return "";
    }
    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
      if (appProcess.pid == pid) {
        return appProcess.processName;
      }
    }
    return "";
  }

  /**
   * NEW_TASK lets the intent start from a non-Activity context. Clearing the component and
   * selector leaves resolution to the action, the data and any package set afterwards.
   */
  public static Intent createViewIntent(Context context, String data) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse(data));
    intent.setComponent(null);
    intent.setSelector(null);
    return intent;
  }

  /**
   * Calls android.os.SystemProperties.get(key, default) by reflection. Any Throwable, such as a
   * missing class or method, is logged and defaultValue is returned.
   */
  public static String getSystemProperty(String key, String defaultValue) {
    try {
      Class<?> clazz = Class.forName("android.os.SystemProperties");
      Method getMethod = clazz.getMethod("get", String.class, String.class);
      return (String) getMethod.invoke(null, key, defaultValue);
    } catch (Throwable e) {
      Logger.error(TAG, "getStringSystemProperties error", e);
      return defaultValue;
    }
  }

  /**
   * Builds an ACTION_VIEW intent with the APK MIME type and a read grant on the uri. Because
   * unrestrictedInstaller is true, isRestricted is false, so no package is pinned and any matching
   * activity may handle it. It returns true once the start call returns, and false if nothing
   * resolves or the start throws.
   */
  public static boolean installApk(Context context, Uri uri) {
    Logger.info(TAG, "installApk uri= " + uri);
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
    intent.putExtra("EXTRA_CALLING_PACKAGE", context.getPackageName());
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");

    String targetPackage = "com.android.packageinstaller";
    boolean isRestricted = !unrestrictedInstaller;
    // In restricted mode the intent is first pinned to the named installer package.
    if (isRestricted) {
      intent.setPackage(targetPackage);
    }

    List<ResolveInfo> resInfoList = context.getPackageManager()
        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    // If the pinned package resolves nothing, the query is retried without a package. The first
    // match's package is then pinned below.
    if (isRestricted && resInfoList.isEmpty()) {
      intent.setPackage(null);
      resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
    if (resInfoList.size() > 0) {
      try {
        if (isRestricted) {
          ResolveInfo resolveInfo = resInfoList.get(0);
          if (resolveInfo != null && resolveInfo.activityInfo != null &&
              !TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
            intent.setPackage(resolveInfo.activityInfo.packageName);
          }
        }
        // An Activity receives the result under request code 1212. Other contexts go through
        // MiddleJumpAty.startJumpIntent with the same code.
        if (context instanceof Activity) {
          ((Activity) context).startActivityForResult(intent, 1212);
        } else {
          MiddleJumpAty.startJumpIntent(context, intent, 1212);
        }
        // True only means the launch call did not throw, not that installation finished.
        return true;
      } catch (Exception e) {
        Logger.error(TAG, "installApk error, uri= " + uri, e);
      }
    }
    return false;
  }

  /**
   * Falls back to DownloadManager's local file only when launching the given uri fails. The return
   * is false when no file path could be found for a successful download, or when the fallback
   * launch fails too.
   */
  public static boolean installApkFromDownload(Context context, Uri uri, long downloadId) {
    boolean result = installApk(context, uri);
    Logger.info(TAG, "installApk result= " + result);
    if (!result) {
      Logger.info(TAG, "installApk call file");
      String filePath = null;
      Cursor cursor = null;
      try {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(
            Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
          cursor = downloadManager.query(query);
          if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // A local path is read only for STATUS_SUCCESSFUL. Pending, paused or failed downloads
            // leave filePath null, so the method returns false below.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
              filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, "installApk error", e);
      } finally {
        try {
          if (cursor != null) {
            cursor.close();
          }
        } catch (Exception e) {
          Logger.error(TAG, "installApk finally close error", e);
        }
      }
      if (TextUtils.isEmpty(filePath)) {
        return false;
      }
      return installApk(context, Uri.fromFile(new File(filePath)));
    }
    return true;
  }

  public static boolean installApkFile(Context context, File apkFile) {
    Logger.info(TAG, "installApk file = " + apkFile.getAbsolutePath());
    // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside the
    // provider's configured paths. That exception is not caught here.
    Uri apkUri = FileProvider.getUriForFile(context, "form.fibs.client.AppFileProvider", apkFile);
    return installApk(context, apkUri);
  }

  /**
   * Returns {@code true} if the app is in dark mode, {@code false} otherwise.
   */
  public static boolean isDarkMode(Context context) {
    // uiMode is masked with UI_MODE_NIGHT_MASK and compared to NIGHT_YES, so NIGHT_NO and
    // NIGHT_UNDEFINED both give false.
    return darkModeSupported &&
        (Configuration.UI_MODE_NIGHT_YES
            == (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK));
  }

  public static boolean isMonkeyRunning() {
    return queryMonkeyRunning(false);
  }

  /**
   * Queries only when nothing is cached yet or force is true. On non-debuggable builds it stores
   * false without calling isUserAMonkey. An exception from that call also caches false.
   */
  public static boolean queryMonkeyRunning(boolean force) {
    if (monkeyRunning == null || force) {
      if (!debuggable) {
        monkeyRunning = false;
      } else {
        try {
          monkeyRunning = ActivityManager.isUserAMonkey();
        } catch (Exception e) {
          monkeyRunning = false;
          Logger.error(TAG, "isMonkeyRunning, exception.", e);
        }
        Logger.info(TAG, "isMonkeyRunning, result = " + monkeyRunning);
      }
    }
    return monkeyRunning;
  }

  public static boolean isWebUrl(String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    } else {
      // isNetworkUrl accepts strings with an http or https scheme, and Patterns.WEB_URL also
      // matches host names without a scheme.
      return URLUtil.isNetworkUrl(str) || Patterns.WEB_URL.matcher(str).matches();
    }
  }

  public static boolean openMarketDetails(Context context, String appId) {
    // appId is appended as given, with no encoding, and the intent is limited to the
    // "com.android.vending" package.
    return jumpToPackageByData(context, "market://details?id=" + appId, "com.android.vending");
  }

  /**
   * Any Throwable, including ActivityNotFoundException when nothing handles the data, is logged
   * and reported as false.
   */
  public static boolean jumpToActivityByData(Context context, String data) {
    try {
      Intent intent = createViewIntent(context, data);
      context.startActivity(intent);
      return true;
    } catch (Throwable throwable) {
      Logger.error(TAG, "jumpToAtyByData error. data= " + data, throwable);
      return false;
    }
  }

  public static boolean jumpToPackageByData(Context context, String data, String packageName) {
    try {
      Intent intent = createViewIntent(context, data);
      // Limits resolution to packageName. If that package is not installed or cannot handle the
      // data, startActivity throws ActivityNotFoundException.
      intent.setPackage(packageName);
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      // A missing handler is logged only as a warning. Other failures are logged as errors below;
      // both return false.
      Logger.warn(TAG, "jumpToAtyByData ActivityNotFoundException. pkgName=" + packageName
          + " data=" + data + " message=" + e.getMessage());
      return false;
    } catch (Throwable throwable) {
      Logger.error(TAG, "jumpToAtyByData error. pkgName=" + packageName + " data= " + data, throwable);
      return false;
    }
  }

  /** Kill Myself */
  public static void killSelf() {
    Logger.info(TAG, "killSelf");
    Process.killProcess(Process.myPid());
    // Runs only if control comes back from killProcess, and exits with status 1.
    System.exit(1);
  }
}
