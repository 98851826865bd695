package form.fibs.client.sdk.net;

import android.app.Activity;

import app.secureprefs.SecurePrefs;

import form.fibs.client.MainAty;
import form.fibs.client.SplashAty;
import form.fibs.client.aty.AboutAty;
import form.fibs.client.sdk.net.data.UserLoginRequest;
import form.fibs.client.sdk.net.data.UserLoginResult;

import host.RobolectricHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The tests' backend: the stand-in on a data file written once per JVM, with dates relative to
 * now. alice has two devices: "Nova 11" with installments paid, 10 days overdue (525.50 owed),
 * due since 12 hours (400.00 owed) and due in 20 days; "Pad 6" with nothing overdue. bob has no
 * device, carol is disabled, dave is of another company.
 */
public final class TestBackend {

    public static final long HOUR = 3_600_000L;
    public static final long DAY = 24 * HOUR;
    public static long now;

    public static synchronized void start() throws IOException {
        if (now == 0) now = System.currentTimeMillis();
        String installments = "["
                + installment(1, 500, 0, 500, now - 40 * DAY) + ","
                + installment(2, 500, 25.5, 0, now - 10 * DAY + 12 * HOUR) + ","
                + installment(3, 500, 0, 100, now - 12 * HOUR) + ","
                + installment(4, 500, 0, 0, now + 20 * DAY) + "]";
        String paid = "[" + installment(5, 300, 0, 300, now - 40 * DAY) + "," + installment(6, 300, 0, 0, now + 20 * DAY) + "]";
        String json = "{\"customers\":["
                + customer(1, 1, "alice", false, "[" + device(11, "Nova 11", installments) + "," + device(12, "Pad 6", paid) + "]") + ","
                + customer(2, 1, "bob", false, "[]") + ","
                + customer(3, 1, "carol", true, "[]") + ","
                + customer(4, 2, "dave", false, "[]") + "]}";
        Path file = Files.createTempFile("fibs-test-data", ".json");
        Files.writeString(file, json);
        RobolectricHost.startBackend(file);
    }

    private static String customer(int cusId, int companyId, String name, boolean disabled, String devices) {
        return String.format("{\"cusId\":%d,\"companyId\":%d,\"accountId\":\"acc-%s\",\"account\":\"%s\","
                + "\"signInToken\":\"sso-%s\",\"disabled\":%b,\"timeZone\":\"UTC\",\"devices\":%s}",
                cusId, companyId, name, name, name, disabled, devices);
    }

    private static String device(int id, String model, String installments) {
        return String.format("{\"id\":%d,\"model\":\"%s\",\"imei1\":\"86%d\",\"installments\":%s}", id, model, id, installments);
    }

    private static String installment(long id, double payMoney, double fee, double payment, long payTo) {
        return String.format(java.util.Locale.ROOT, "{\"id\":%d,\"payMoney\":%.2f,\"overdueFee\":%.2f,\"payment\":%.2f,"
                + "\"moneyUnit\":\"$\",\"payFrom\":%d,\"payTo\":%d}", id, payMoney, fee, payment, payTo - 30 * DAY, payTo);
    }

    /**
     * Each test's app is a new process with its own data folder: the saved login and the
     * encrypted preferences are read anew (the device's key store keeps its keys), and the
     * screens of earlier tests no longer listen for logins (nor load on them from the backend).
     */
    public static void newProcess() throws ReflectiveOperationException {
        for (Field field : new Field[]{SecurePrefs.class.getDeclaredField("instance"),
                UserLoginHelper.class.getDeclaredField("cachedLoginResult")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Field listeners = UserLoginHelper.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    public static void saveLogin(UserLoginResult result) {
        UserLoginHelper.saveLoginResult(RuntimeEnvironment.getApplication(), result);
    }

    /**
     * Logs in through FibsNetApi as the portal would hand the account over; returns the result the
     * app got, or null when the call failed.
     */
    public static UserLoginResult logIn(String name) {
        Activity activity = Robolectric.buildActivity(AboutAty.class).setup().get();
        UserLoginResult[] answer = new UserLoginResult[1];
        boolean[] done = new boolean[1];
        FibsNetApi.login(activity, new UserLoginRequest("sso-" + name, "acc-" + name, name), new NetObserver<UserLoginResult>(activity) {
            @Override
            public void onSuccess(UserLoginResult data) {
                answer[0] = data;
                done[0] = true;
            }

            @Override
            public void onFailure(String netDataName, Throwable throwable) {
                done[0] = true;
            }
        });
        RobolectricHost.idleUntil(() -> done[0], 10_000);
        return answer[0];
    }

    /**
     * The app as the launcher starts it: SplashAty, then the Main screen it opens.
     */
    public static ActivityController<MainAty> openMain() {
        SplashAty splash = Robolectric.buildActivity(SplashAty.class).setup().get();
        return RobolectricHost.openNextStarted(splash);
    }
}
