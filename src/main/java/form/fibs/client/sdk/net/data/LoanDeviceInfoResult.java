/*
 * Carries one device's description, including its shopId, as the content of a result.
 */
package form.fibs.client.sdk.net.data;

public class LoanDeviceInfoResult extends NetResult {
    public class DeviceInfo {
        public String specs;
        public String model;
        public String color;
        public String imei1;
        public String imei2;
        public long addDate;
        public int shopId;
    }

    public DeviceInfo content;
}
