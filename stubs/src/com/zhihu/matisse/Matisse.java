// Stand-in for com.zhihu.matisse.Matisse (Zhihu Matisse), which is not served. Written from the app's callers:
// Matisse.from(activity).choose(MimeType.ofImage())... starts a selection (see SelectionCreator), and in
// onActivityResult obtainResult(data) gives the chosen images' Uris (web/BaseWebNativeActivity) and
// obtainPathResult(data) their file paths (WebViewCommonBaseActivity; images that are not plain files are copied
// into the app's cache). A photo taken with the camera instead of picking comes back as the one result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** State of the selection that is running: the result intent does not carry it. */
    private static Context sAppContext;
    private static int sMaxSelectable = Integer.MAX_VALUE;
    private static File sCaptureFile;
    private static Uri sCaptureUri;
    private static boolean sCapturePublic;

    private final WeakReference<Activity> mActivity;

    private Matisse(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return mActivity.get();
    }

    static synchronized void startSelection(Context appContext, int maxSelectable, File captureFile, Uri captureUri,
                                            boolean capturePublic) {
        sAppContext = appContext;
        sMaxSelectable = maxSelectable;
        sCaptureFile = captureFile;
        sCaptureUri = captureUri;
        sCapturePublic = capturePublic;
    }

    /** The Uris of the chosen images (at most maxSelectable), or of the photo just taken. */
    public static synchronized List<Uri> obtainResult(Intent data) {
        List<Uri> result = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) result.add(uri);
                }
            } else if (data.getData() != null) {
                result.add(data.getData());
            }
        }
        if (result.isEmpty() && sCaptureFile != null && sCaptureFile.length() > 0) {
            result.add(sCaptureUri);
            if (sCapturePublic && sAppContext != null) {
                MediaScannerConnection.scanFile(sAppContext, new String[]{sCaptureFile.getAbsolutePath()}, null, null);
            }
        }
        while (result.size() > sMaxSelectable) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    /** The file paths of the chosen images, or of the photo just taken. */
    public static synchronized List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            String path = toPath(uri);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private static String toPath(Uri uri) {
        if (sCaptureUri != null && uri.equals(sCaptureUri) && sCaptureFile != null) {
            return sCaptureFile.getAbsolutePath();
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (sAppContext == null) {
            return null;
        }
        ContentResolver resolver = sAppContext.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // no readable file behind the Uri: copy it below
        }
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // keep the Uri's last segment as the name
        }
        if (name == null) name = "image_" + System.currentTimeMillis();
        File dir = new File(sAppContext.getCacheDir(), "matisse");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, name.replace('/', '_'));
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) os.write(buffer, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
