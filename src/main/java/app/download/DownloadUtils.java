/*
 * Starts downloads through the system DownloadManager and installs APKs when they finish.
 * downloadOrInstall chooses between three paths: installing a file already in the public Downloads
 * directory, asking for confirmation on a mobile network, or calling startDownload directly.
 * startDownload enqueues the request, records the URL and its download id in the shared static
 * map, and registers a single receiver the first time. The receiver installs finished APKs that
 * the map knows about and drops their entries, and it unregisters itself once the map is empty. It
 * also handles notification clicks by removing or restarting downloads, and all of this state is
 * static, so every caller shares it.
 */
package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import form.fibs.client.R;
import form.fibs.client.aty.MiddleJumpAty;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;
import network.NetworkUtils;

public class DownloadUtils {

    /**
     * Keyed by URL, so enqueuing the same URL again overwrites the earlier id; entries leave on
     * completion or before a restart, and the map lives only in memory for the process.
     */
    private static final HashMap<String, Long> downloadingMap = new HashMap<>();

    /**
     * Null means no receiver is registered; set on the first enqueue and cleared by the receiver
     * itself when the map empties.
     */
    private static DownloadCompleteReceiver receiver;

    private static final String downloadsDir = Environment.DIRECTORY_DOWNLOADS;


    /**
     * Returns without enqueuing when the URL still has a pending, running or paused download, or
     * when its last path segment is empty or contains a separator; the toast is shown before these
     * checks, and any exception is only logged, so callers get no failure signal.
     */
    public static void startDownload(Context context, boolean netAlert, String url, String title,
                                     String type, DownloadCompleteReceiver completeReceiver) {

        try {
            Toast.makeText(context, R.string.now_downloading, Toast.LENGTH_SHORT).show();
            DownloadManager.Request request;
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // check if it already downloading
            if (isDownloading(context, url)) {
                Logger.debug("DownloadUtils", "download already downloading url= " + url);
                return;
            }

            Logger.debug("DownloadUtils", "download");
            request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(false);
            // Worked case: netAlert false gives NETWORK_WIFI alone; true gives the bitmask
            // NETWORK_WIFI | NETWORK_MOBILE, allowing either.
            request.setAllowedNetworkTypes(!netAlert ? DownloadManager.Request.NETWORK_WIFI : (DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE));
            // The URL is treated as a path only to take its last segment as the saved file name,
            // so a URL ending in /files/app.apk is saved as app.apk.
            File file = new File(url);
            String fileName = file.getName();
            
            if (AppUtils.debugOverride) { Logger.debug("DownloadUtils", "download url="+url); }

            // the file name must not point outside the downloads directory
            if ((!TextUtils.isEmpty(fileName)) && (!fileName.contains("\\")) && (!fileName.contains("/"))) {
                request.setDestinationInExternalPublicDir(downloadsDir, fileName);
            } else { Logger.error("DownloadUtils", "download fileName error return, fileName="+fileName); return; }

            // The id is recorded only after enqueue succeeds, so isDownloading and the receiver
            // can find it by URL or by id.
            long downloadId = downloadManager.enqueue(request);
            downloadingMap.put(url, downloadId);

            if (receiver == null) {
                receiver = new DownloadCompleteReceiver();
                // listen for finished downloads and clicks on the download notification
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
            }
        } catch (Exception e) {
            Logger.error("DownloadUtils", "download error", e);
        }
    }

    /**
     * Looks for the file at the same place startDownload saves to, the public Downloads directory
     * plus the URL's last segment, and installs it if present; otherwise it picks a download path
     * by network type, passing subtext on as the type argument.
     */
    public static void downloadOrInstall(Context context, String url, String title, String subtext) {
        boolean didInstall = false;
        File file = new File(url);
        File dir = Environment.getExternalStoragePublicDirectory(downloadsDir);
        String filePath = dir.getAbsolutePath() + File.separator + file.getName();
        File localFile = new File(filePath);
        boolean fileExist = localFile.exists();
        // A file whose tracked download is still active may be incomplete, so it is not installed
        // and a new download path is taken instead.
        if ((fileExist) && (!isDownloading(context, url))) {
            Logger.debug("DownloadUtils","downloadWithNetDialog file exist, call install. file="+file.getName());
            didInstall = true;
            AppUtils.installApkFile(context, localFile);
        }

        if (!didInstall) {
            // Mobile is tested first, so a mobile connection always leads to the confirmation
            // dialog rather than a direct download that allows mobile data.
            if (NetworkUtils.isMobileNetwork(context)) {
                MiddleJumpAty.startDownloadDialogActivity(context, url, title, subtext, "dialog_to_net");
            }
            else if(NetworkUtils.isNetworkAvailable(context)) {
                DownloadUtils.startDownload(context, true, url, title, subtext, null);
            } else {
                Toast.makeText(context, R.string.unavailable_download_no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * True only when the URL is tracked and its status is pending, running or paused; a successful
     * or failed download counts as not downloading, so the URL can be enqueued again and its entry
     * replaced.
     */
    private static boolean isDownloading(Context context, String url) {
        if (downloadingMap.containsKey(url)) {
            int status = AppUtils.getApkDownloadStatus(context, downloadingMap.get(url));
            if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED) {
                return true;
            }
        }
        return false;
    }

    /** The Class DownloadCompleteReceiver. */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * Handles two actions: on completion it installs APKs this class enqueued and stops
         * tracking the id; on a notification click it removes untracked downloads or restarts
         * tracked ones that are not running. Any exception inside is logged and swallowed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("DownloadUtils", "DownloadCompleteReceiver onReceive called with intent = [" + intent + "]");
            if (intent != null) {
                try {
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                        // id of the finished download
                        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        Logger.debug("DownloadUtils", "onReceive downloadId= " + downloadId + " DOWNLOADING_MAP=" + downloadingMap.size());

                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                        String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                        Logger.debug("DownloadUtils", "onReceive getMimeTypeForDownloadedFile= " + mimeType);

                        mimeType = TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
                        if ("application/vnd.android.package-archive".equals(mimeType)) {
                            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                            Logger.debug("DownloadUtils", "onReceive getUriForDownloadedFile uri= " + uri);
                            // Installs only ids found in the map; ids enqueued elsewhere, or
                            // before the process lost its in-memory map, are logged and not
                            // installed.
                            if (uri != null && downloadingMap.containsValue(downloadId)) {
                                AppUtils.installApkFromDownload(context, uri, downloadId);

                                // The map is keyed by URL, so the id is found by scanning the
                                // values.
                                String key = null;
                                for (Map.Entry<String, Long> entry : downloadingMap.entrySet()) {
                                    if (downloadId == entry.getValue()) {
                                        key = entry.getKey();
                                        break;
                                    }
                                }
                                if (key != null) {
                                    downloadingMap.remove(key);
                                }
                            } else if (uri != null) {
                                Logger.error("DownloadUtils", "onReceive downloadId not started here, downloadId= " + downloadId);
                            }
                        }
                        // a finished download of any kind, failed ones too, is no longer tracked
                        downloadingMap.values().remove(downloadId);

                        // Once nothing is tracked the receiver unregisters and clears the static
                        // reference, so the next startDownload registers a fresh one.
                        if (downloadingMap.isEmpty()) {
                            context.unregisterReceiver(receiver);
                            receiver = null;
                        }
                    }
                    else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                        long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                        if (ids == null) {
                            Logger.error("DownloadUtils", "DownloadCompleteReceiver onReceive ACTION_NOTIFICATION_CLICKED ids null");
                            return;
                        }

                        // Only the first id is acted on; an empty array throws
                        // ArrayIndexOutOfBoundsException, which the outer catch logs.
                        long downloadId = ids[0];
                        Logger.debug("DownloadUtils", "DownloadCompleteReceiver ACTION_NOTIFICATION_CLICKED downloadId= " + downloadId + " ids.length=" + ids.length);
                        
                        if (downloadId > -1) {
                            String url = null;
                            if (downloadingMap.containsValue(downloadId)) {
                                for (Map.Entry<String, Long> entry : downloadingMap.entrySet()) {
                                    if (downloadId == entry.getValue()) {
                                        url = entry.getKey();
                                        break;
                                    }
                                }
                            }

                            Logger.debug("DownloadUtils", "DownloadCompleteReceiver ACTION_NOTIFICATION_CLICKED downloadId= " + downloadId + " contains=" + !TextUtils.isEmpty(url));
                            // download not tracked here: remove it
                            if (TextUtils.isEmpty(url)) {
                                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                downloadManager.remove(ids);
                            } else { // no longer running: remove it and download again when a network is available
                                // Only STATUS_RUNNING counts as active here, unlike isDownloading,
                                // so pending or paused downloads are also removed and restarted.
                                boolean downloading = AppUtils.getApkDownloadStatus(context, downloadId) == DownloadManager.STATUS_RUNNING;
                                Logger.debug("DownloadUtils", "DownloadCompleteReceiver ACTION_NOTIFICATION_CLICKED downloadId= " +
                                        downloadId + " downloading=" + downloading);
                                // With no network nothing changes: the old download and its map
                                // entry stay in place.
                                if (!downloading && NetworkUtils.isNetworkAvailable(context)){
                                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                    downloadManager.remove(ids);
                                    // The entry must go before the restart, or isDownloading could
                                    // still report the old id and startDownload would return
                                    // early; the new id is then stored under the same URL.
                                    downloadingMap.remove(url);
                                    DownloadUtils.startDownload(context, true, url, "", "application/vnd.android.package-archive", null);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("DownloadUtils", "DownloadCompleteReceiver onReceive error", e);
                }
            }
        }
    }
}
