/*
 * Robolectric tests of WebViewAty. Each test builds the screen with a fixed url plus extras and
 * then drives the WebView's own chrome and view clients, as the page would. The tests cover the
 * title taken from an extra or the page, the JavaScript alert, confirm and prompt dialogs and
 * their cancel path, the progress bar, the error view and its reload tap, back navigation and
 * links with other schemes.
 */
package form.fibs.client.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import form.fibs.client.R;

import host.RobolectricHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewAtyTest {

    /**
     * Every screen loads this url; extras only change how it behaves.
     */
    private static final String URL = "https://example.org/page";

    /**
     * Merges the given extras over the "url" extra, so an empty Intent gives the plain screen.
     */
    private static WebViewAty open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewAty.class).putExtra("url", URL).putExtras(extras);
        return Robolectric.buildActivity(WebViewAty.class, intent).setup().get();
    }

    /**
     * A GET request stub; mainFrame picks whether an error or link belongs to the whole page or to
     * a frame.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Clicks a button of the newest dialog and idles the looper, so the answer has reached the
     * JsResult before any assert.
     */
    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void loadsTheUrlWithTheTitleFromTheExtraOrThePage() {
        // "config_title" sets the title directly.
        WebViewAty configured = open(new Intent().putExtra("config_title", "Help"));
        WebView webView = configured.findViewById(R.id.web_view);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Help", configured.getTitle().toString());

        // With "use_net_title" the title follows the one the page reports.
        WebViewAty fromPage = open(new Intent().putExtra("use_net_title", true));
        WebView pageView = fromPage.findViewById(R.id.web_view);
        shadowOf(pageView).getWebChromeClient().onReceivedTitle(pageView, "Page title");
        assertEquals("Page title", fromPage.getTitle().toString());

        WebViewAty fixed = open(new Intent());
        CharSequence title = fixed.getTitle();
        WebView fixedView = fixed.findViewById(R.id.web_view);
        shadowOf(fixedView).getWebChromeClient().onReceivedTitle(fixedView, "Page title");
        // Without either extra the title stays as it was, whatever the page reports.
        assertEquals(title, fixed.getTitle());
    }

    @Test
    public void javascriptDialogsAnswerThePage() {
        WebViewAty screen = open(new Intent());
        WebView webView = screen.findViewById(R.id.web_view);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // An array so the lambda can count how many times the page was answered.
        int[] answers = new int[1];
        JsResult.ResultReceiver receiver = result -> answers[0]++;

        JsResult alert = new JsResult(receiver);
        // true tells the WebView that the app shows the dialog itself.
        assertTrue(chrome.onJsAlert(webView, URL, "hello", alert));
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(receiver);
        assertTrue(chrome.onJsConfirm(webView, URL, "sure?", confirm));
        assertEquals("sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.getResult());

        JsPromptResult prompt = new JsPromptResult(receiver);
        assertTrue(chrome.onJsPrompt(webView, URL, "name?", "bob", prompt));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("name?", shadowOf(dialog).getMessage().toString());
        // The prompt dialog carries an input_edit field filled with the default value.
        EditText input = dialog.findViewById(R.id.input_edit);
        assertEquals("bob", input.getText().toString());
        input.setText("alice");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("alice", prompt.getStringResult());
        // One answer each for the alert, the confirm and the prompt.
        assertEquals(3, answers[0]);

        // dismissed with back or a tap outside, each dialog still answers the page: cancel
        chrome.onJsAlert(webView, URL, "hello", alert);
        // A cancelled dialog must still answer the page, or the page would keep waiting for its
        // JsResult.
        dismiss();
        chrome.onJsConfirm(webView, URL, "sure?", confirm);
        dismiss();
        chrome.onJsPrompt(webView, URL, "name?", "bob", prompt);
        dismiss();
        assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled() && shadowOf((JsResult) prompt).wasCancelled());
    }

    /**
     * Cancels the newest dialog, as back or a tap outside does, and runs the posted work.
     */
    private static void dismiss() {
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressBarAndErrorViewWithItsReloadTap() {
        WebViewAty screen = open(new Intent());
        WebView webView = screen.findViewById(R.id.web_view);
        ProgressBar progress = screen.findViewById(R.id.web_progress);
        // Below 100 the bar shows the progress; at 100 it is hidden with GONE.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceError hostLookup = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // An error in a frame that is not the main frame leaves the page visible.
        client.onReceivedError(webView, request(URL + "/frame", false), hostLookup);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // A main-frame error hides the WebView and shows the error view in the same parent.
        client.onReceivedError(webView, request(URL, true), hostLookup);
        assertEquals(View.GONE, webView.getVisibility());
        View errorView = ((ViewGroup) webView.getParent()).findViewById(R.id.view_empty_info);
        assertTrue(errorView.isShown());

        // Offline, a tap on the error view only toasts and does not reload.
        RobolectricHost.setNetwork(-1);
        errorView.performClick();
        assertEquals("Network unavailable, tap to retry", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        // Online, the tap reloads once, and the next finished page shows the WebView again and
        // hides the error view.
        RobolectricHost.setNetwork(ConnectivityManager.TYPE_WIFI);
        errorView.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageFinished(webView, URL);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(errorView.isShown());
    }

    @Test
    public void backGoesBackInThePageHistory() {
        WebViewAty screen = open(new Intent());
        WebView webView = screen.findViewById(R.id.web_view);
        // With history the back key goes back in the page and the screen stays open.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void nonWebLinksOpenTheAppThatHandlesThem() {
        WebViewAty stays = open(new Intent());
        WebView webView = stays.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // https links stay in the WebView, since the client returns false.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.org/next", true)));
        // A link with another scheme is handed to an app by ACTION_VIEW with the same uri, and the
        // client returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("fibsapp://open?x=1", true)));
        Intent started = shadowOf(stays).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("fibsapp://open?x=1", started.getDataString());
        assertFalse(stays.isFinishing());

        // With "finish_when_jumped" the screen also finishes after handing the link on.
        WebViewAty finishes = open(new Intent().putExtra("finish_when_jumped", true));
        WebView finishingView = finishes.findViewById(R.id.web_view);
        shadowOf(finishingView).getWebViewClient().shouldOverrideUrlLoading(finishingView, request("fibsapp://open", true));
        assertTrue(finishes.isFinishing());
    }
}
