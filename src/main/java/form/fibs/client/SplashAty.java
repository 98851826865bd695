/*
 * Forwards straight to the main screen and finishes itself, so it does not stay on the back stack.
 */
package form.fibs.client;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashAty extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainAty.class);
        startActivity(intent);
        finish();
    }

}
