/*
 * A screen adding only an empty initData to the base behaviour.
 */
package form.fibs.client.loan;

import form.fibs.client.aty.BaseAty;

/** @noinspection unused*/
public class MyLoanRepaymentDetailsAty extends BaseAty {
    @Override
    public void initData() {
    }
}
