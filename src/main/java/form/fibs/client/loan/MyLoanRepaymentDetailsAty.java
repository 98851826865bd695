package form.fibs.client.loan;

import base.BaseActivity;

/** @noinspection unused*/
public class MyLoanRepaymentDetailsAty extends BaseActivity {
    /**
     * Overrides the base initData with no work, and onCreate is inherited unchanged.
     */
    @Override
    public void initData() {
    }
}
