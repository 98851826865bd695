/*
 * About screen that shows a fixed version string and two info rows, one for the privacy policy and
 * one for the terms. Both rows send their clicks to a single handler, which only logs which row
 * was tapped.
 */
package form.fibs.client.aty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import form.fibs.client.R;
import form.fibs.client.mine.MineInfoItemLayout;
import logging.Logger;

public class AboutAty extends Activity {

    private TextView versionText;
    private MineInfoItemLayout privacyPolicyItem;
    private MineInfoItemLayout termsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_about);

        initViews();
    }

    private void initViews() {
        versionText = findViewById(R.id.aty_about_version);
        // The version text is a literal set here rather than a value read from the package.
        versionText.setText("V1.0.1");

        privacyPolicyItem = findViewById(R.id.aty_about_privacy_policy);
        privacyPolicyItem.setItemText(getResources().getString(R.string.mine_info_privacy_policy));
        // Both rows share onItemClick, which tells them apart by view id, so a new row needs its
        // own branch there.
        privacyPolicyItem.setOnClickListener(v -> onItemClick(v));

        termsItem = findViewById(R.id.aty_about_terms_conditions);
        termsItem.setItemText(getResources().getString(R.string.mine_info_terms_conditions));
        termsItem.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View v) {
        String tag = "AccountAty";
        int id = v.getId();
        // An id that matches neither row is ignored without logging anything.
        if (id == R.id.aty_about_privacy_policy) {
            Logger.debug(tag, "Click privacy_policy");
        }  else if (id == R.id.aty_about_terms_conditions) {
            Logger.debug(tag, "Click terms_conditions");
        }
    }

    public void onAboutImgViewClick(View v) {

    }

}
