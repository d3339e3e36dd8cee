/*
 * Builds a content Uri through FileProvider with the authority set to the package name plus
 * ".fileprovider". This must match the provider declared in the manifest.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderHelper {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
