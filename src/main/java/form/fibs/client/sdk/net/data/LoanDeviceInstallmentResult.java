/*
 * Carries the installment list for a device and counts as available only when a list with at least
 * one entry is present.
 */
package form.fibs.client.sdk.net.data;

import java.util.ArrayList;

public class LoanDeviceInstallmentResult extends NetResult {
    public ArrayList<LoanDeviceInstallment> content;

    @Override
    public boolean isAvailable() {
        // Does not require RESULT_OK: a set error code with a non-empty list still passes, while
        // an unset result or a null or empty list fails.
        return super.isAvailable() && content != null && !content.isEmpty();
    }
}
