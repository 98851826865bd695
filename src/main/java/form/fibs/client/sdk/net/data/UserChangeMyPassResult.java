/*
 * Adds nothing to NetResult, so only its result code and message apply.
 */
package form.fibs.client.sdk.net.data;

public class UserChangeMyPassResult extends NetResult {
}
