/*
 * Robolectric tests of DownloadUtils and the pages it drives. An APK already in the public
 * Download folder goes straight to the installer. The network type decides whether a download
 * starts at once, asks first or only toasts. DownloadCompleteReceiver starts stopped downloads
 * again and hands finished APKs to MiddleJumpAty. setUp lays out the storage and registers an
 * installer before each test, and requestId reads back what reached the shadow DownloadManager.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import form.fibs.client.R;
import form.fibs.client.aty.AboutAty;
import form.fibs.client.aty.MiddleJumpAty;
import form.fibs.client.aty.WebViewAty;

import host.RobolectricHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The MIME type of Android packages: it is passed as the download's type and matched by the
     * installer's intent filter.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's DownloadManager, set in setUp; the tests inspect its recorded requests through
     * its shadow.
     */
    private DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        // as on a device, the public Download folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // a package installer, as a device has one
        ComponentName installer = new ComponentName("com.example.installer", "com.example.installer.Install");
        // Registers an activity that takes ACTION_VIEW with the APK type, so an install intent
        // resolves to an activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(APK);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    /** The id of the latest request for the url, or -1. */
    private long requestId(String url) {
        // Scans ids 0 to 99 and keeps the last match, so the newest request wins: requests 0 and 3
        // for the same url give 3. An id of 100 or more is not seen.
        long id = -1;
        // The loop checks every slot because an id with no request gives null.
        for (long i = 0; i < 100; i++) {
            DownloadManager.Request request = shadowOf(downloads).getRequest(i);
            if (request != null && url.equals(shadowOf(request).getUri().toString())) id = i;
        }
        return id;
    }

    @Test
    public void aFileAlreadyInDownloadInstallsThroughTheFileProvider() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the folder if it is absent, so that createNewFile below can succeed.
        dir.mkdirs();
        assertTrue(new File(dir, "app-1.apk").createNewFile());
        Activity activity = Robolectric.buildActivity(AboutAty.class).setup().get();

        // The url ends in the name of the file just created, and the assertions expect an install
        // rather than a download.
        DownloadUtils.downloadOrInstall(activity, "https://example.org/files/app-1.apk", "attachment", APK);
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        // 1212 is the request code of the installer start; the completed download below carries
        // the same code.
        assertEquals(1212, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        // The file is offered through the app's FileProvider authority, under the path name
        // "download", not as a file uri.
        assertEquals("content://form.fibs.client.AppFileProvider/download/app-1.apk", install.intent.getDataString());
        assertEquals(APK, install.intent.getType());
        // No download request reaches the manager when the file is already there.
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void onAMobileNetworkThePageAsksFirstAndItsDownloadButtonStartsTheDownload() {
        // No network is set, so Robolectric's default active network applies, which is a connected
        // mobile one.
        Intent page = new Intent(app, WebViewAty.class).putExtra("url", "https://example.org/");
        WebViewAty screen = Robolectric.buildActivity(WebViewAty.class, page).setup().get();
        WebView webView = screen.findViewById(R.id.web_view);
        String url = "https://example.org/files/app-2.apk";
        // Fires the WebView's download listener the way a tapped file link would.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", APK, 10);

        // The screen starts MiddleJumpAty, and that page shows the question dialog.
        MiddleJumpAty ask = RobolectricHost.<MiddleJumpAty>open(shadowOf(screen).getNextStartedActivity()).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are on a mobile network. Download this file anyway?", shadowOf(dialog).getMessage().toString());
        // Nothing is queued until the user answers.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, which queues the request and shows
        // the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requestId(url) >= 0);
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());

        // the page finishes 80 ms after its dialog is gone
        assertTrue(!ask.isFinishing());
        // 100 ms passes the 80 ms delay, so the page is finishing afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ask.isFinishing());
    }

    @Test
    public void onWifiTheDownloadStartsAtOnceAndOfflineItToasts() {
        // On Wi-Fi the request is queued directly and no asking page is started.
        RobolectricHost.setNetwork(ConnectivityManager.TYPE_WIFI);
        DownloadUtils.downloadOrInstall(app, "https://example.org/files/app-3.apk", "attachment", APK);
        assertTrue(requestId("https://example.org/files/app-3.apk") >= 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // -1 leaves no active network, so the offline toast is expected and no request is queued.
        RobolectricHost.setNetwork(-1);
        DownloadUtils.downloadOrInstall(app, "https://example.org/files/app-4.apk", "attachment", APK);
        assertEquals("No network, the download cannot start", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, requestId("https://example.org/files/app-4.apk"));
    }

    @Test
    public void runningStoppedAndFinishedDownloads() {
        String url = "https://example.org/files/app-5.apk";
        DownloadUtils.startDownload(app, true, url, "", APK, null);
        // The id is looked up by url, since startDownload does not return it here.
        long id = requestId(url);
        // already running: no second download
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        DownloadUtils.startDownload(app, true, url, "", APK, null);
        assertEquals(id, requestId(url));

        // a click on the notification of a stopped download starts it again
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_PAUSED);
        // The receiver is called directly with built intents instead of through a broadcast.
        DownloadUtils.DownloadCompleteReceiver receiver = new DownloadUtils.DownloadCompleteReceiver();
        receiver.onReceive(app, new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{id}));
        // The stopped request is removed, and a new one for the same url gets a higher id.
        assertNull(shadowOf(downloads).getRequest(id));
        long again = requestId(url);
        assertTrue(again > id);

        // finished as an APK (the type that the device's DownloadManager learnt from the server,
        // which Robolectric's does not report): the installer gets the downloaded file
        shadowOf(shadowOf(downloads).getRequest(again)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Reports the APK type for every id and delegates the file's uri to the Robolectric
        // manager.
        DownloadManager device = new DownloadManager(app) {
            @Override
            public String getMimeTypeForDownloadedFile(long downloadId) {
                return APK;
            }

            @Override
            public Uri getUriForDownloadedFile(long downloadId) {
                return downloads.getUriForDownloadedFile(downloadId);
            }
        };
        // Hands the receiver the manager above in place of the shadow one; every other service
        // comes from the application.
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.DOWNLOAD_SERVICE.equals(name) ? device : super.getSystemService(name);
            }
        };
        // The completed download's id goes in the extra that DownloadManager broadcasts use.
        receiver.onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, again));
        Intent jump = shadowOf(app).getNextStartedActivity();
        // The install runs through MiddleJumpAty, which carries the install intent as
        // "jump_intent" and the request code as "request_code".
        assertEquals(MiddleJumpAty.class.getName(), jump.getComponent().getClassName());
        Intent install = jump.getParcelableExtra("jump_intent");
        // The installer gets the uri that the download manager gives for the finished id.
        assertEquals("content://downloads/all_downloads/" + again, install.getDataString());
        assertEquals(1212, jump.getIntExtra("request_code", 0));
    }
}
