/*
 * Empty class with no fields or methods.
 */
package form.fibs.client.sdk.net.data;

public class NetRequest {
}
