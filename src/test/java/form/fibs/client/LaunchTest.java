/*
 * Robolectric test of the launch path. The backend is started and reset for a new process before
 * each test. SplashAty is followed into MainAty, where the test checks the two tabs, how their
 * icons are tinted as the selection moves, the help menu's toast, and that the first load of the
 * Loan tab asks for the login screen.
 */
package form.fibs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.google.android.material.tabs.TabLayout;

import form.fibs.client.sdk.net.TestBackend;

import host.RobolectricHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.newProcess();
    }

    @Test
    public void splashOpensMainWithTabsTintedAndHelpMenu() {
        // setup() runs create, start and resume, so the splash starts MainAty and finishes during
        // the build.
        SplashAty splash = Robolectric.buildActivity(SplashAty.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainAty.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        shadowOf(splash).clearNextStartedActivities(); // Robolectric keeps it as a start for result too

        // MainAty is built with the intent the splash sent, so it receives any extras the splash
        // put there.
        MainAty main = Robolectric.buildActivity(MainAty.class, next).setup().get();
        TabLayout tabs = main.tabLayout;
        assertEquals(2, tabs.getTabCount());
        assertEquals("Loan", tabs.getTabAt(0).getText().toString());
        assertEquals("Mine", tabs.getTabAt(1).getText().toString());
        assertNotNull(tabs.getTabAt(1).getIcon());
        // The selected tab's icon is red and the others are black; moving to tab 1 swaps the two
        // tints.
        assertEquals(tint(Color.RED), tabs.getTabAt(0).getIcon().getColorFilter());

        tabs.getTabAt(1).select();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(tint(Color.RED), tabs.getTabAt(1).getIcon().getColorFilter());
        assertEquals(tint(Color.BLACK), tabs.getTabAt(0).getIcon().getColorFilter());

        assertTrue(shadowOf(main).clickMenuItem(R.id.main_aty_menu_help));
        assertEquals("main_aty_menu_help click", ShadowToast.getTextOfLatestToast());
        // nobody is logged in: the Loan tab's first load ends by asking for the login screen
        assertTrue(RobolectricHost.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10_000));
    }

    /**
     * Builds the filter the screen is expected to set; the asserts compare it by colour and mode.
     */
    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
