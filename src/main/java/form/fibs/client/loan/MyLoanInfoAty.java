/*
 * A screen that only runs the base onCreate; it sets no layout, and initData does nothing.
 */
package form.fibs.client.loan;

import form.fibs.client.aty.BaseAty;

import android.os.Bundle;

/** @noinspection unused*/
public class MyLoanInfoAty extends BaseAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {

    }
}
