/*
 * Carries the list of payment methods, each with an id, a serverId, a display name and an icon.
 */
package form.fibs.client.sdk.net.data;

import java.util.ArrayList;

public class PayListResult extends NetResult {
    public class PayMethod {
        public String serverId;
        public String displayIcon;
        public String displayName;
        public int id;
    }

    public ArrayList<PayMethod> content;// 支付方式列表
}
