/*
 * Carries a list of LoanDevice entries, and each entry can be checked with LoanDevice.isAvailable.
 */
package form.fibs.client.sdk.net.data;

import java.util.ArrayList;

public class LoanDeviceListResult extends NetResult {
    public ArrayList<LoanDevice> content;
}
