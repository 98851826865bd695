/*
 * Subclass of FileProvider with no members of its own, so it keeps all of FileProvider's behaviour
 * unchanged.
 */
package form.fibs.client;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {

}
