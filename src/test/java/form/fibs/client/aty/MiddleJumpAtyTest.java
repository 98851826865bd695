/*
 * Robolectric tests of MiddleJumpAty, the page that starts another activity on behalf of a
 * context. The jump mode starts the given intent for a result, or as a plain start when the code
 * is 0, and then finishes. An unknown mode finishes at once. The store mode shows a dialog whose
 * positive button opens the app's market page.
 */
package form.fibs.client.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import host.RobolectricHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MiddleJumpAtyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsAnIntentOnBehalfOfAContextForAResultWhenAskedThenFinishes() {
        // The target names only a package, so its delivery can be checked by package.
        Intent target = new Intent(Intent.ACTION_VIEW).setPackage("com.example.viewer");
        // Request code 7 asks the page to start the target for a result.
        MiddleJumpAty.startJumpIntent(app, target, 7);
        MiddleJumpAty page = RobolectricHost.<MiddleJumpAty>open(shadowOf(app).getNextStartedActivity()).get();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals("com.example.viewer", started.intent.getPackage());
        // every mode but the download dialog's finishes the page at once
        assertTrue(page.isFinishing());

        // Request code 0 gives a plain start, which Robolectric records with request code -1.
        MiddleJumpAty.startJumpIntent(app, target, 0);
        MiddleJumpAty plain = RobolectricHost.<MiddleJumpAty>open(shadowOf(app).getNextStartedActivity()).get();
        ShadowActivity.IntentForResult plainStart = shadowOf(plain).getNextStartedActivityForResult();
        assertEquals(-1, plainStart.requestCode);
        assertEquals("com.example.viewer", plainStart.intent.getPackage());

        // An unknown "to_where" value starts nothing and leaves the page finishing.
        Intent unknown = new Intent(app, MiddleJumpAty.class).putExtra("to_where", "elsewhere");
        assertTrue(Robolectric.buildActivity(MiddleJumpAty.class, unknown).setup().get().isFinishing());
    }

    @Test
    public void storeModeOpensTheMarketPage() {
        // The last argument picks the store mode; the message becomes the dialog text.
        MiddleJumpAty.startDownloadDialogActivity(app, "com.example.app", "Get it from the store", null, "dialog_to_store");
        RobolectricHost.open(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get it from the store", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market uri carries the package name as its id parameter.
        assertEquals("market://details?id=com.example.app", market.getDataString());
        // The intent is aimed at the store app's package rather than left to a chooser.
        assertEquals("com.android.vending", market.getPackage());
    }
}
