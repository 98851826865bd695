/*
 * Carries one LoanInfo as the content of a result.
 */
package form.fibs.client.sdk.net.data;

public class LoanDeviceLoanInfoResult extends NetResult {
    public LoanInfo content;
}
