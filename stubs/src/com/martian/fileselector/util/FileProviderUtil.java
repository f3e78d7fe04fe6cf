// Stand-in for com.martian.fileselector.util.FileProviderUtil of the file selector library, which is not served.
// Written from the app's callers (WebViewCommonBaseActivity, web/BaseWebNativeActivity): the authority of the
// app's FileProvider, which shares camera photos (Matisse CaptureStrategy). The app's manifest declares an
// androidx.core.content.FileProvider with this authority.
package com.martian.fileselector.util;

import android.content.Context;

public class FileProviderUtil {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
