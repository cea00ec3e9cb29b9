// Stand-in for the UniWebView Unity plug-in, which no registry serves: the file chooser state
// that its web views leave for the activity's result.
package com.onevcat.uniwebview;

import android.net.Uri;
import android.webkit.ValueCallback;

public class AndroidPlugin {
    public static String _cameraPhotoPath;
    public static ValueCallback<Uri[]> _uploadCallback;
    public static ValueCallback<Uri> _uploadMessages;
}
