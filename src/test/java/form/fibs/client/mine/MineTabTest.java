/*
 * Checks the Mine tab of the Main screen with bob logged in. Each of the four listed items must
 * show its label and start its screen, and that screen must then open and show. The profile item,
 * the logout item and the header must start nothing.
 */
package form.fibs.client.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import form.fibs.client.MainAty;
import form.fibs.client.R;
import form.fibs.client.aty.AboutAty;
import form.fibs.client.aty.AccountInfoAty;
import form.fibs.client.aty.OfficialContactAty;
import form.fibs.client.loan.MyLoanAty;
import form.fibs.client.sdk.net.TestBackend;

import host.RobolectricHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.newProcess();
        TestBackend.logIn("bob");
    }

    @Test
    public void itemsOpenTheirScreensAndProfileAndLogoutOpenNone() {
        MainAty main = TestBackend.openMain().get();
        // Tab 1 is Mine. Its page is the second custom view of the view pager.
        main.tabLayout.getTabAt(1).select();
        View mine = (View) main.viewPager.getCustomViewList().get(1);
        // Each row holds the item's view id, the label it must show and the screen class its click
        // must start.
        Object[][] items = {
                {R.id.mine_item_account, "Account info", AccountInfoAty.class},
                {R.id.mine_item_loan, "My loan", MyLoanAty.class},
                {R.id.mine_item_contact, "Contact us", OfficialContactAty.class},
                {R.id.mine_item_about, "About", AboutAty.class},
        };
        for (Object[] item : items) {
            View view = mine.findViewById((Integer) item[0]);
            assertEquals(item[1], ((android.widget.TextView) view.findViewById(R.id.mine_info_item_text)).getText().toString());
            view.performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) item[2]).getName(), started.getComponent().getClassName());
            // The started intent is opened for real, to check that the target screen builds and
            // its window is shown.
            assertTrue(RobolectricHost.open(started).get().getWindow().getDecorView().isShown());
        }

        mine.findViewById(R.id.mine_item_profile).performClick();
        mine.findViewById(R.id.mine_logout).performClick();
        mine.findViewById(R.id.mine_header).performClick();
        // Each intent started in the loop was already taken off the queue. A null here therefore
        // means none of these three clicks started a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
