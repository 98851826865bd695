/*
 * Describes one loan device and tells whether its record is usable.
 */
package form.fibs.client.sdk.net.data;

import android.text.TextUtils;

public class LoanDevice {
    public int id;
    public String specs;
    public String color;
    public String model;
    public String imei1;
    public String imei2;
    public long addDate;

    /**
     * True only for a positive id and a model that is neither null nor empty; for example, id 0 or
     * a null model gives false.
     */
    public boolean isAvailable() {
        return id > 0 && !TextUtils.isEmpty(model);
    }
}
