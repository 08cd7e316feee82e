/*
 * Abstracts loading the image at a URL into an ImageView.
 */
package com.mi.android.newsflow.utils;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(Context context, ImageView imageView, String url);
}
