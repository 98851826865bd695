/*
 * Middle page that either shows a download confirmation dialog or launches another intent for a
 * caller that may not be an activity, and then finishes itself. Callers build an intent carrying a
 * to_where extra, and onCreate reads it. It either starts the nested intent, for a result when the
 * request code is positive, or builds the dialog and waits. The dialog's dismiss listener finishes
 * the page after a short delay, onPause dismisses any open dialog, and a missing or unknown
 * to_where finishes the page at once.
 */
package form.fibs.client.aty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import form.fibs.client.R;
import logging.Logger;
import network.NetworkUtils;
import ui.DialogListenerHolder;
import app.download.AppUtils;
import app.download.DownloadUtils;

/**
 * 中间页：用于显示下载提示框，或代为启动其它页面
 */
public class MiddleJumpAty extends BaseAty {

    // 传递目的地的参数 to_where 当值为 "where_to_show_download_dialog" 时显示下载提示框
    private static final String kKeyWhereToShowDownloadDialog = "where_to_show_download_dialog";
    // 当前显示的下载提示框
    private Dialog downloadDialog = null;

    /**
     * Packs the download parameters into extras that createDownloadDialog reads back. NEW_TASK is
     * always added because the context may not be an activity. When the context is the
     * Application, CLEAR_TASK is added too, so the task is cleared before the middle page starts.
     */
    public static Intent buildDownloadIntent(Context context, String url,
                                     String contentDisposition, String mimeType, String type) {
        Intent jumpIntent = new Intent(context, MiddleJumpAty.class);
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Application) {
            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        jumpIntent.putExtra("to_where", kKeyWhereToShowDownloadDialog);
        jumpIntent.putExtra("url", url);
        // 包名同样取自url，当类型是to_store时使用
        jumpIntent.putExtra("download_package_name", url);
        jumpIntent.putExtra("content_disposition", contentDisposition);
        jumpIntent.putExtra("mimeType", mimeType);
        jumpIntent.putExtra("dialog_type", type);
        return jumpIntent;
    }
    // 启动跳转用的中间页
    public static void startJumpIntent(Context context, Intent reqIntent, int requestCode) {
        // Wraps reqIntent as a parcelable extra. onCreate unpacks it and starts it for a result
        // only when requestCode is above zero; 0 or a negative code means a plain start.
        Intent jumpIntent = new Intent(context, MiddleJumpAty.class);
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 传递动作给 下面 onCreate 里面用
        jumpIntent.putExtra("to_where", "where_to_aty_from_service");
        jumpIntent.putExtra("jump_intent", reqIntent);
        jumpIntent.putExtra("request_code", requestCode);
        // Because NEW_TASK is set, a service or application context can start the page.
        context.startActivity(jumpIntent);
    }
    // 启动显示下载提示框的中间页
    public static void startDownloadDialogActivity(Context context, String url,
                                            String contentDisposition, String mimeType, String type) {
        Intent intent = buildDownloadIntent(context, url, contentDisposition, mimeType, type);
        context.startActivity(intent);
    }

    // 在中间页里面 创建 下载提示dialog 的函数
    public static Dialog createDownloadDialog(Activity activity, Intent intent, String TAG) {
        // Returns null without showing anything when there is no intent.
        if (intent == null) return null;
        String url = intent.getStringExtra("url");
        final String contentDisposition = intent.getStringExtra("content_disposition");
        final String mimeType = intent.getStringExtra("mimeType");
        final String dialogType = intent.getStringExtra("dialog_type");
        boolean isNetWiFi = NetworkUtils.isWifi(activity);
        final String downloadPkgName = intent.getStringExtra("download_package_name");

        String dialogTips;
        // For dialog_type dialog_to_store, the message is the content_disposition extra itself.
        // For any other type, including null, a resource message is chosen by network: one text on
        // Wi-Fi and the other text otherwise.
        if ("dialog_to_store".equals(dialogType)) {
            dialogTips = contentDisposition;
        } else {
            dialogTips = activity.getResources().getString(isNetWiFi ? R.string.system_download_dialog_msg : R.string.system_download_dialog_msg_1);
        }

        // Each listener is wrapped in a DialogListenerHolder, and the holders are attached to the
        // dialog once it exists. The positive button opens the store page for the package extra
        // when the type is dialog_to_store; otherwise it starts a download through the application
        // context.
        DialogListenerHolder posHolder = DialogListenerHolder.create(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                Logger.debug(TAG, "showDownloadDialog Positive click");
                if ("dialog_to_store".equals(dialogType)) {
                    AppUtils.openMarketDetails(activity.getApplicationContext(), downloadPkgName);
                } else {
                    DownloadUtils.startDownload(activity.getApplicationContext(), true,
                            url, contentDisposition, mimeType, null);
                }
            }
        }, null);

        DialogListenerHolder negHolder = DialogListenerHolder.create(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug(TAG, "showDownloadDialog Negative click");
            }
        }, null);

        // Whenever the dialog is dismissed, whether by a button, the back key or onPause, this
        // listener finishes the activity 80 ms later.
        DialogListenerHolder disHolder = DialogListenerHolder.create(null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug(TAG, "showDownloadDialog onDismiss");
                // new Handler() binds to the looper of the thread that calls onDismiss.
                // 延迟80毫秒关闭中间页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 80);
            }
        });



        // The title and button labels come from resources, and the message is the dialogTips value
        // chosen above.
        Dialog dlg = new AlertDialog.Builder(activity).setMessage(dialogTips).setTitle(R.string.system_download_dialog_title)
                .setNegativeButton(R.string.system_download_dialog_cancel, negHolder)
                .setPositiveButton(R.string.system_download_dialog_download, posHolder)
                .setOnDismissListener(disHolder)
                .create();
        dlg.show();

        // The holders are attached only after create and show, once the dialog object they refer
        // to exists.
        posHolder.attach(dlg);
        negHolder.attach(dlg);
        disHolder.attach(dlg);

        return dlg;
    }

    @Override
    public void finish() {
        // 覆盖动画
        overridePendingTransition(0, 0);
        // Zeroing the transition before super.finish removes the exit animation for every path in
        // this class that calls finish.
        super.finish();
        Logger.debug("MiddleJumpAty", "finish");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result, whether OK or cancelled, ends the middle page; the request code is only
        // logged.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("MiddleJumpAty", "onActivityResult requestCode=" + requestCode
                + " canceled==" + (resultCode !=  Activity.RESULT_OK));
        // 去掉页面，这样这个中间页就不存在了
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            String toWhere = getIntent().getStringExtra("to_where");
            if ("where_to_aty_from_service".equals(toWhere)) {
                Intent jumpIntent = getIntent().getParcelableExtra("jump_intent");
                int requestCode = getIntent().getIntExtra("request_code", 0);
                if (jumpIntent != null) {
                    // A requestCode above 0 uses startActivityForResult, so onActivityResult
                    // finishes this page later. Otherwise the target is started plainly and the
                    // finish below removes the page at once.
                    if (requestCode > 0) {
                        startActivityForResult(jumpIntent, requestCode);
                    } else {
                        startActivity(jumpIntent);
                    }
                }
            } else if (kKeyWhereToShowDownloadDialog.equals(toWhere)) {
                // 显示提示框，不finish，等待提示框关闭
                downloadDialog = createDownloadDialog(this, getIntent(), "MiddleJumpAty");
                // Returning here skips the finish below, which keeps the page alive until the
                // dialog is dismissed.
                return;
            }
        }
        // 去掉页面
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("MiddleJumpAty", "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("MiddleJumpAty", "onPause");
        // Leaving the foreground dismisses the dialog, and its dismiss listener then schedules
        // finish. Clearing the field stops a second onPause from dismissing it again.
        if (downloadDialog != null) {
            // 若是有提示框，隐藏的时候就销毁该提示框
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("MiddleJumpAty", "onStop");
    }

}
