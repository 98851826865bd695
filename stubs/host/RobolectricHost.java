package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import apiclient.ApiClient;
import backend.FibsBackendStub;
import form.fibs.client.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Robolectric host's part, shared by the start (AppStart) and the tests: it runs the backend
 * stand-in and points the app at it, opens the screens that the app asks the system for, idles the
 * main looper while the app waits on the network, plays the sign-in portal (a sign-in service that
 * is not rebuilt here), and reads and pictures what a screen shows.
 */
public final class RobolectricHost {

    private static FibsBackendStub backend;

    /**
     * Starts the backend stand-in on the data file, once per JVM (the app keeps its first base URL),
     * and points ApiClient at it through its system property.
     */
    public static synchronized FibsBackendStub startBackend(Path dataFile) throws IOException {
        if (backend == null) {
            backend = FibsBackendStub.start(0, dataFile);
            System.setProperty(ApiClient.BASE_URL_PROPERTY, backend.baseUrl());
        }
        return backend;
    }

    /**
     * Starts the activity that the system would start for the intent, resolved from the manifest.
     */
    public static <T extends Activity> ActivityController<T> open(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(name);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + name, e);
        }
    }

    /**
     * Opens the screen that a screen started with a plain startActivity, and takes that start off
     * both of Robolectric's records (it keeps every start as a start for result too), so that a
     * later wait for the app's own start for result does not take this one for it.
     */
    public static <T extends Activity> ActivityController<T> openNextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        shadowOf(from).clearNextStartedActivities();
        return open(next);
    }

    /**
     * The phone's active network: a ConnectivityManager.TYPE_* that is connected, or -1 for none.
     */
    public static void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Idles the main looper, letting the app's network answers in, until done or the timeout.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The sign-in portal's part: its page has "loaded" in the login screen's WebView, so it sets
     * the account's cookies for the page's URL and the WebView's client reports the page finished.
     */
    public static void signInOnPortal(Activity loginScreen, String token, String accountId, String loginName) {
        WebView webView = loginScreen.findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(url, "UCSSSOToken=" + token);
        cookies.setCookie(url, "UCSSSOAccount=" + accountId);
        cookies.setCookie(url, "UCSLoginName=" + loginName);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /**
     * The texts that are on screen, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void writePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
