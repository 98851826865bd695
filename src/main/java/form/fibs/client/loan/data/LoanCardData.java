/*
 * Pairs a loan device with its installment result for one loan card. The installment can be
 * swapped later through setInstallment while the device stays fixed.
 */
package form.fibs.client.loan.data;

import form.fibs.client.sdk.net.data.LoanDevice;
import form.fibs.client.sdk.net.data.LoanDeviceInstallmentResult;

public class LoanCardData {

    public LoanDevice loanDevice;
    public LoanDeviceInstallmentResult installment;

    public LoanCardData(LoanDevice loanDevice, LoanDeviceInstallmentResult installment) {
        this.loanDevice = loanDevice;
        this.installment = installment;
    }

    /**
     * True only when both parts are non-null and each reports itself available. A card built with
     * a null installment stays unavailable until setInstallment supplies a valid one.
     */
    public boolean isAvailable() {
        return loanDevice != null && loanDevice.isAvailable()
                && installment != null && installment.isAvailable();
    }

    public void setInstallment(LoanDeviceInstallmentResult installment) {
        this.installment = installment;
    }
}
