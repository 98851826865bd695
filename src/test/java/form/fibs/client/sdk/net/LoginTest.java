/*
 * Tests login end to end against TestBackend. It covers the Main screen's login request, sign-in
 * through the portal web screen's cookies, and the encrypted saved login and its reload in a new
 * process. It also covers rejected logins, a token the backend never issued, and cookie parsing.
 * setUp leaves no one logged in, so a freshly opened Main screen asks for a login.
 * awaitLoginRequest waits for that request and then takes it off the activity's queue.
 */
package form.fibs.client.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;


import form.fibs.client.MainAty;
import form.fibs.client.R;
import form.fibs.client.aty.UserLoginWebAty;
import form.fibs.client.sdk.net.data.UserLoginResult;

import host.RobolectricHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.newProcess();
    }

    private static ShadowActivity.IntentForResult awaitLoginRequest(MainAty main) {
        assertTrue(RobolectricHost.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10_000));
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void signsInFromThePortalCookiesAndTheLoanTabLoads() throws Exception {
        MainAty main = TestBackend.openMain().get();
        ShadowActivity.IntentForResult login = awaitLoginRequest(main);
        assertEquals("form.fibs.client.action.LOGIN", login.intent.getAction());
        assertEquals(10001, login.requestCode);

        UserLoginWebAty loginScreen = RobolectricHost.<UserLoginWebAty>open(login.intent).get();
        // The web view starts on the portal's login route.
        assertTrue(shadowOf((android.webkit.WebView) loginScreen.findViewById(R.id.web_view)).getLastLoadedUrl().contains("#/auth/login"));
        // The three values are alice's signInToken, accountId and account in TestBackend's data.
        RobolectricHost.signInOnPortal(loginScreen, "sso-alice", "acc-alice", "alice");

        ViewGroup cards = main.findViewById(R.id.card_container_id);
        // Both of alice's cards load once the login lands, with no further call from the test.
        assertTrue(RobolectricHost.idleUntil(() -> cards.getChildCount() == 2, 10_000));
        assertTrue(UserLoginHelper.isLoggedIn(app));

        // a later login reloads the tab in place of the cards it shows
        RobolectricHost.signInOnPortal(loginScreen, "sso-alice", "acc-alice", "alice");
        // This wait is expected to time out: after 2 s the tab must still hold two cards, not
        // four.
        RobolectricHost.idleUntil(() -> cards.getChildCount() > 2, 2_000);
        assertEquals(2, cards.getChildCount());

        // saved encrypted: not in the file as text, and a new process reads it back from the file
        String token = UserLoginHelper.getTokenCusIdPair(app, false).first;
        File file = new File(app.getDataDir(), "shared_prefs/secure_pref.xml");
        // The saved token must not appear as plain text in the raw preferences file.
        assertFalse(Files.readString(file.toPath()).contains(token));
        // newProcess drops the cached SecurePrefs instance and the cached login, so the next reads
        // come from the file and must decrypt it.
        TestBackend.newProcess();
        assertTrue(UserLoginHelper.isLoggedIn(app));
        assertEquals(token, UserLoginHelper.getTokenCusIdPair(app, false).first);
    }

    @Test
    public void rejectedLoginsAreNotSaved() {
        // an unknown sign-in token answers 1, which the login call reports as a failure
        assertNull(TestBackend.logIn("mallory"));
        // dave is of company 2, while alice, who logs in fine, is of company 1. The stub answers 2
        // for dave's case and 3 for carol's disabled account.
        assertEquals(UserLoginResult.USER_LOGIN_RESULT_FAIL_COMPANY_ID_INVALID, TestBackend.logIn("dave").result);
        assertEquals(UserLoginResult.USER_LOGIN_RESULT_FAIL_ACCOUNT_DISABLED, TestBackend.logIn("carol").result);
        assertFalse(UserLoginHelper.isLoggedIn(app));
        // With no saved login, the token reads as the string "null".
        assertEquals("null", UserLoginHelper.getTokenCusIdPair(app, false).first);
    }

    @Test
    public void anExpiredTokenClearsTheLoginAndOpensTheLoginScreen() {
        TestBackend.logIn("alice");
        MainAty main = TestBackend.openMain().get();
        ViewGroup cards = main.findViewById(R.id.card_container_id);
        assertTrue(RobolectricHost.idleUntil(() -> cards.getChildCount() == 2, 10_000));

        // the tab reloads on the new login, whose token the backend never issued
        UserLoginResult stale = new UserLoginResult();
        // cusId 1 is alice's, so only the token fails the stub's session check, which then answers
        // 1.
        stale.result = 0;
        stale.token = "not-issued";
        stale.cusId = 1;
        TestBackend.saveLogin(stale);
        // The login is saved without a server call, so the app counts itself logged in until the
        // backend rejects the token.
        assertTrue(UserLoginHelper.isLoggedIn(app));

        // The login request is resolved through the package manager to find which screen it
        // starts.
        assertEquals(UserLoginWebAty.class.getName(),
                app.getPackageManager().resolveActivity(awaitLoginRequest(main).intent, 0).activityInfo.name);
        assertFalse(UserLoginHelper.isLoggedIn(app));
        // the cards of the session that ended go with it
        assertEquals(0, cards.getChildCount());
    }

    @Test
    public void loginCookiesNeedAllThreeAndTheLastOfANameWins() {
        MainAty main = TestBackend.openMain().get();
        UserLoginWebAty loginScreen = RobolectricHost.<UserLoginWebAty>open(awaitLoginRequest(main).intent).get();

        // The UCSSSOAccount cookie is missing, so nothing is saved after a 300 ms wait.
        loginScreen.parseLoginCookie("UCSSSOToken=sso-alice; UCSLoginName=alice");
        RobolectricHost.idleUntil(() -> false, 300);
        assertFalse(UserLoginHelper.isLoggedIn(app));

        // UCSSSOToken appears twice, and only the later sso-alice matches alice's data. A
        // successful login here therefore shows that the last value is used.
        loginScreen.parseLoginCookie("UCSSSOToken=old; UCSSSOAccount=acc-alice; UCSLoginName=alice; UCSSSOToken=sso-alice");
        assertTrue(RobolectricHost.idleUntil(() -> UserLoginHelper.isLoggedIn(app), 10_000));
        // cusId 1 is alice's.
        assertEquals("1", UserLoginHelper.getTokenCusIdPair(app, false).second);
    }
}
