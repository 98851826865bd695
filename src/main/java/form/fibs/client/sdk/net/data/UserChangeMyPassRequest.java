/*
 * Holds the old password and the new password entered twice.
 */
package form.fibs.client.sdk.net.data;

public class UserChangeMyPassRequest {
    public String oldPass;
    public String newPass1;
    public String newPass2;
}
