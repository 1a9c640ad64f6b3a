/*
 * Adapts the banner library's image loader: each path is cast to String and passed to
 * BitmapUtil.autoPlaceImage with zero size arguments.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(final Context context, Object path, final ImageView imageView) {
        BitmapUtil.autoPlaceImage(context, imageView, (String) path, 0, 0);
    }
}
