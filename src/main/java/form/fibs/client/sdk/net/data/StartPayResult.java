/*
 * Carries the trade number and URL returned when a payment is started.
 */
package form.fibs.client.sdk.net.data;

public class StartPayResult extends NetResult {
    public class StartPayResultContent {
        public String tradeNo;
        public String url;
    }

    public StartPayResultContent content;
}
