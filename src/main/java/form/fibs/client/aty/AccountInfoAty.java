/*
 * Account info screen that fills two info rows with label strings from resources and fixed message
 * texts; no data is loaded from anywhere else.
 */
package form.fibs.client.aty;

import android.os.Bundle;

import form.fibs.client.R;
import form.fibs.client.mine.MineInfoItemLayout;

public class AccountInfoAty extends BaseAty {

    private MineInfoItemLayout accountItem;
    private MineInfoItemLayout timeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_account_info);

        initViews();
    }

    private void initViews() {
        // The views are looked up after setContentView in onCreate, because findViewById returns
        // null before a layout is set.
        accountItem = findViewById(R.id.aty_account_info_account);
        accountItem.setItemText(getResources().getString(R.string.account_info_id));
        accountItem.setMessageText("2025/12/12");

        timeItem = findViewById(R.id.aty_account_info_time);
        timeItem.setItemText(getResources().getString(R.string.account_info_item5));
        timeItem.setMessageText("2025/12/12 下午3:01");

    }

}
