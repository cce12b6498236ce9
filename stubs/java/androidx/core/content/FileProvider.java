/*
 * Stand-in for androidx.core's FileProvider (an AAR from Google's repository, not served here):
 * only getUriForFile, which gives the content:// Uri of a file under the given authority.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Never throws; AndroidX's rejects files outside configured roots.
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("root").appendEncodedPath(file.getAbsolutePath().substring(1)).build();
    }
}
