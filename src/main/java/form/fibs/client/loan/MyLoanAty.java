/*
 * A screen that shows the main_m3_aty_my_loan layout and nothing else; initData is empty and no
 * data is loaded.
 */
package form.fibs.client.loan;

import form.fibs.client.aty.BaseAty;

import android.os.Bundle;

/** @noinspection unused*/
public class MyLoanAty extends BaseAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_m3_aty_my_loan);
    }

    @Override
    public void initData() {

    }

}
