/*
 * Robolectric tests of three info screens built from the shared item layout. AccountInfoAty shows
 * a message in place of the arrow on its items. OfficialContactAty toasts when no dialer can take
 * the number, dials when one can, and sends mail through a chooser. AboutAty shows the version and
 * two items whose taps start nothing.
 */
package form.fibs.client.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import form.fibs.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Reads the text of a TextView found under root by id; a missing id or a view of another type
     * makes the test fail.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void accountInfoShowsItsItemsWithMessagesInPlaceOfTheArrow() {
        AccountInfoAty screen = Robolectric.buildActivity(AccountInfoAty.class).setup().get();
        View account = screen.findViewById(R.id.aty_account_info_account);
        // Each item includes the same layout, so its text and message views share ids across
        // items.
        assertEquals("Account ID", text(account, R.id.mine_info_item_text));
        assertEquals("2025/12/12", text(account, R.id.mine_info_item_message));
        assertEquals(View.VISIBLE, account.findViewById(R.id.mine_info_item_message).getVisibility());
        // When an item shows a message, its arrow is hidden with GONE, not just made invisible.
        assertEquals(View.GONE, account.findViewById(R.id.mine_info_item_arrow).getVisibility());
        assertEquals("Last login", text(screen.findViewById(R.id.aty_account_info_time), R.id.mine_info_item_text));
    }

    @Test
    public void contactDialsOrToastsAndMailsThroughAChooser() {
        OfficialContactAty screen = Robolectric.buildActivity(OfficialContactAty.class).setup().get();
        View phone = screen.findViewById(R.id.aty_official_contact_phone);
        assertEquals("400-555-0100", text(phone, R.id.mine_info_item_message));

        // No activity handles ACTION_DIAL yet, so the tap only toasts and starts nothing.
        phone.performClick();
        assertEquals("Call feature not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        // Registers a dialer that takes ACTION_DIAL with the tel scheme, so the next tap resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        phone.performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dashes of the shown number are dropped in the tel uri.
        assertEquals("tel:4005550100", call.getDataString());

        screen.findViewById(R.id.aty_official_contact_email).performClick();
        // Mail goes through a chooser, and the SENDTO intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@contact.example", mail.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndItsTwoItems() {
        AboutAty screen = Robolectric.buildActivity(AboutAty.class).setup().get();
        // The version is looked up from the decor view because it lies outside the item views.
        assertEquals("V1.0.1", text(screen.getWindow().getDecorView(), R.id.aty_about_version));
        assertEquals("Privacy policy", text(screen.findViewById(R.id.aty_about_privacy_policy), R.id.mine_info_item_text));
        assertEquals("Terms and conditions", text(screen.findViewById(R.id.aty_about_terms_conditions), R.id.mine_info_item_text));
        screen.findViewById(R.id.aty_about_privacy_policy).performClick();
        screen.findViewById(R.id.aty_about_terms_conditions).performClick();
        // Neither item tap starts an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
