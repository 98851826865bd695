package form.fibs.client;

import keystore.AndroidKeyStoreStub;

/**
 * The Robolectric host's application: Robolectric takes a class named "Test" + the manifest's
 * application class in its place. It installs the device's AndroidKeyStore (a stand-in, see
 * AndroidKeyStoreStub) as a device has it, then starts MainApplication as it is.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        AndroidKeyStoreStub.install();
        super.onCreate();
    }
}
