// Stand-in for com.zhihu.matisse.engine.ImageEngine (Zhihu Matisse), which is not served. Written from the app's
// callers: WebViewCommonBaseActivity and web/BaseWebNativeActivity hand an engine (engine/GlideImageEngine, backed
// by Glide) to SelectionCreator.imageEngine(..). It is how pictures are loaded into an ImageView. This stand-in
// chooses images through the system's picker, which shows its own thumbnails, so the picker itself does not call it.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /** Loads the image at uri into imageView, resized to resizeX x resizeY pixels. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
