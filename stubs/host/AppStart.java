package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import form.fibs.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The start command (see README): the app as a user starts it, with Robolectric as the phone.
 * It runs the backend stand-in on a data file (-Dfibs.data, by default the sample), launches the
 * manifest's launcher and follows it to the Main screen, lets the Loan tab load and, when the app
 * opens its login screen, signs in on the portal as the data file's first customer. Then it prints
 * the texts on the Main screen and writes its picture to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Path dataFile = Path.of(System.getProperty("fibs.data", "stubs/backend/sample-data.json"));
        RobolectricHost.startBackend(dataFile);

        Context context = RuntimeEnvironment.getApplication();
        Activity launcher = RobolectricHost.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
        Activity main = RobolectricHost.openNextStarted(launcher).get();
        ViewGroup cards = main.findViewById(R.id.card_container_id);
        RobolectricHost.idleUntil(() -> cards.getChildCount() > 0 || shadowOf(main).peekNextStartedActivityForResult() != null, 10_000);

        if (shadowOf(main).peekNextStartedActivityForResult() != null) {
            Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
            Activity loginScreen = RobolectricHost.open(login).get();
            JsonObject customer = JsonParser.parseString(Files.readString(dataFile))
                    .getAsJsonObject().getAsJsonArray("customers").get(0).getAsJsonObject();
            System.out.println("Signing in on the portal as " + customer.get("account").getAsString());
            RobolectricHost.signInOnPortal(loginScreen, customer.get("signInToken").getAsString(),
                    customer.get("accountId").getAsString(), customer.get("account").getAsString());
            RobolectricHost.idleUntil(() -> cards.getChildCount() > 0, 10_000);
        }
        RobolectricHost.idleUntil(() -> false, 1_000);

        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen:");
        for (String text : RobolectricHost.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        File picture = new File("target/main-screen.png");
        RobolectricHost.writePng(screen, picture);
        System.out.println("Picture: " + picture.getAbsolutePath());
    }
}
