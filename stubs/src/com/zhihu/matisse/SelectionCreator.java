// Stand-in for com.zhihu.matisse.SelectionCreator (Zhihu Matisse), which is not served. Written from the app's
// callers (WebViewCommonBaseActivity.openImagePicker, web/BaseWebNativeActivity.openImagePicker):
// choose(..).countable(true).maxSelectable(n).capture(true).captureStrategy(..).imageEngine(..).forResult(10002).
// forResult opens the system's image picker (several images allowed when n > 1); with capture on, the chooser also
// offers the camera, which saves the photo where the capture strategy says.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private boolean countable = false;
    private int maxSelectable = 1;
    private boolean capture = false;
    private CaptureStrategy captureStrategy;
    private ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    /** Whether the chosen images are numbered in the order they were picked (the system picker numbers none). */
    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    /** The most images the result holds. */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = Math.max(1, maxSelectable);
        return this;
    }

    /** Also offers taking a photo with the camera (needs a capture strategy). */
    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    /** Opens the picker; the activity gets the result in onActivityResult(requestCode, ..). */
    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) types[i++] = type.getMimeTypeName();
        pick.putExtra(Intent.EXTRA_MIME_TYPES, types);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);

        Intent launch = pick;
        File captureFile = null;
        Uri captureUri = null;
        if (capture && captureStrategy != null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (camera.resolveActivity(activity.getPackageManager()) != null) {
                File dir = captureStrategy.isPublic
                        ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir != null && (dir.exists() || dir.mkdirs())) {
                    String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
                    captureFile = new File(dir, name);
                    captureUri = FileProvider.getUriForFile(activity, captureStrategy.authority, captureFile);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    camera.setClipData(ClipData.newRawUri("", captureUri));
                    camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    launch = Intent.createChooser(pick, null);
                    launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
                }
            }
        }
        Matisse.startSelection(activity.getApplicationContext(), maxSelectable,
                captureFile, captureUri, captureStrategy != null && captureStrategy.isPublic);
        activity.startActivityForResult(launch, requestCode);
    }
}
