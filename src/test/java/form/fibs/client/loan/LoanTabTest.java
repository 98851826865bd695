/*
 * Tests the Main screen's Loan tab. It checks the cards per device with their overdue sums and
 * installment rows, the empty states when logged out or with no devices, and the network-error
 * state with tap to retry. setUp starts TestBackend and resets process state but logs no one in,
 * so each test picks its own user. The helpers text and openLoanTab are package-private and shared
 * with LoanCardTest.
 */
package form.fibs.client.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import form.fibs.client.MainAty;
import form.fibs.client.custom.CustomEmptyInfoLayout;
import form.fibs.client.sdk.net.TestBackend;

import host.RobolectricHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class LoanTabTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.newProcess();
    }

    /**
     * A missing id makes getText throw a NullPointerException. A view that is not a TextView
     * throws ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the Main screen and waits until the Loan tab shows as many cards. */
    static ActivityController<MainAty> openLoanTab(int cards) {
        ActivityController<MainAty> main = TestBackend.openMain();
        ViewGroup container = main.get().findViewById(R.id.card_container_id);
        // Polls for up to 10 000 ms; the assert fails the calling test if the count never matches.
        // The controller is returned so callers can reach the activity or drive its lifecycle.
        assertTrue(RobolectricHost.idleUntil(() -> container.getChildCount() == cards, 10_000));
        return main;
    }

    @Test
    public void showsACardPerDeviceWithOverdueSumAndNumberedRows() {
        TestBackend.logIn("alice");
        MainAty main = openLoanTab(2).get();
        ViewGroup container = main.findViewById(R.id.card_container_id);

        View overdue = container.getChildAt(0);
        assertEquals("Device: Nova 11", text(overdue, R.id.title_id));
        assertEquals("Amount due", text(overdue, R.id.tip_id));
        assertEquals("$", text(overdue, R.id.unit_id));
        // The sum covers only overdue installments of Nova 11: 525.50 (500 plus a 25.50 fee,
        // nothing paid) + 400.00 (500 less 100 paid) = 925.50.
        assertEquals("925.50", text(overdue, R.id.money_id));
        assertEquals("Overdue", text(overdue, R.id.status_id));
        // The overdue amount is drawn in brand_fibs_color04.
        assertEquals(main.getColor(R.color.brand_fibs_color04), ((TextView) overdue.findViewById(R.id.money_id)).getCurrentTextColor());
        ViewGroup rows = overdue.findViewById(R.id.installment_container_id);
        // Only installments 2 and 3 appear: installment 1 is fully paid, and installment 4 is due
        // in 20 days.
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("Installment 2 of 4", text(first, R.id.index_id));
        assertEquals("$525.50", text(first, R.id.amount_id));
        // Installment 2's payTo lies 9.5 days back (now − 10 days + 12 hours), and the row reads
        // 10 days overdue.
        assertEquals("10 days overdue", text(first, R.id.overdue_id));
        // The date is rebuilt from the same TestBackend.now the data file used, so it matches
        // installment 2's payTo. It is formatted in the JVM's default time zone.
        String payTo = new SimpleDateFormat("yyyy-MM-dd").format(TestBackend.now - 10 * TestBackend.DAY + 12 * TestBackend.HOUR);
        assertEquals("Due: " + payTo, text(first, R.id.date_id));
        View second = rows.getChildAt(1);
        assertEquals("Installment 3 of 4", text(second, R.id.index_id));
        assertEquals("$400.00", text(second, R.id.amount_id));
        // Installment 3 fell due 12 hours ago, and the row reads Due today rather than a count of
        // days.
        assertEquals("Due today", text(second, R.id.overdue_id));

        // On Pad 6, installment 5 is paid in full and installment 6 is due in 20 days, so nothing
        // is overdue. The card shows 0.00, an empty tip and a hidden row list.
        View current = container.getChildAt(1);
        assertEquals("Device: Pad 6", text(current, R.id.title_id));
        assertEquals("0.00", text(current, R.id.money_id));
        assertEquals("Current", text(current, R.id.status_id));
        assertEquals("", text(current, R.id.tip_id));
        assertEquals(View.GONE, current.findViewById(R.id.installment_container_id).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.empty_container_id).getVisibility());
    }

    @Test
    public void emptyStatesForLoggedOutAndNoDevices() {
        // With nobody logged in, the Main screen starts a login screen for a result. The test
        // waits for that request before checking the empty state.
        ActivityController<MainAty> loggedOut = TestBackend.openMain();
        assertTrue(RobolectricHost.idleUntil(() -> shadowOf(loggedOut.get()).peekNextStartedActivityForResult() != null, 10_000));
        assertEquals(View.VISIBLE, loggedOut.get().findViewById(R.id.empty_container_id).getVisibility());
        assertEquals("Please log in to see your loans", text(loggedOut.get().getWindow().getDecorView(), R.id.tv_empty_info_title));
        // The first Main screen is destroyed before bob logs in, so only the second one is alive
        // then.
        loggedOut.pause().stop().destroy();

        TestBackend.logIn("bob");
        MainAty main = TestBackend.openMain().get();
        // This is a fixed 500 ms wait, since the condition never holds: no event marks that no
        // cards came.
        RobolectricHost.idleUntil(() -> false, 500);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.card_container_id)).getChildCount());
        assertEquals("Nothing here yet", text(main.getWindow().getDecorView(), R.id.tv_empty_info_title));
    }

    @Test
    public void offlineShowsNetworkErrorAndATapRetriesOnceOnline() {
        TestBackend.logIn("alice");
        // The network goes off before the Main screen opens, so the first load fails with a toast
        // and the network-error empty state.
        RobolectricHost.setNetwork(-1);
        MainAty main = TestBackend.openMain().get();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        CustomEmptyInfoLayout empty = main.findViewById(R.id.custom_empty_info_layout_id);
        assertTrue(empty.isNetworkError());
        assertEquals("Network unavailable, tap to retry", text(empty, R.id.tv_empty_info_title));

        // still offline: a toast, and a second tap at once shows no second toast
        int toasts = ShadowToast.shownToastCount();
        empty.performClick();
        empty.performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Network unavailable, tap to retry", ShadowToast.getTextOfLatestToast());

        // Once the network is back, a tap on the empty layout reloads the tab, and both of alice's
        // cards appear.
        RobolectricHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
        empty.performClick();
        ViewGroup container = main.findViewById(R.id.card_container_id);
        assertTrue(RobolectricHost.idleUntil(() -> container.getChildCount() == 2, 10_000));
    }
}
