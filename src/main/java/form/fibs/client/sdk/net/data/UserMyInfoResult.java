/*
 * Carries one UserMyInfo as the content of a result.
 */
package form.fibs.client.sdk.net.data;

public class UserMyInfoResult extends NetResult {
    public UserMyInfo content;
}
