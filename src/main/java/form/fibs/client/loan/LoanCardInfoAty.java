/*
 * A screen that only sets its title to the class name; it loads no layout, and initData does
 * nothing.
 */
package form.fibs.client.loan;

import form.fibs.client.aty.BaseAty;

import android.os.Bundle;

/** @noinspection unused*/
public class LoanCardInfoAty extends BaseAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("LoanCardInfoAty");
    }

    @Override
    public void initData() {

    }

}
