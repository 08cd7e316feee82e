/*
 * Process-wide holder for the news module's shared services. A host-supplied NewsEnvFactory
 * provides the application context, and from that context the singleton lazily builds and caches a
 * main-thread Handler and a Glide-backed image loader; a Gson instance is also created lazily.
 * setNewsEnvFactory must run before getApplicationContext, getHandler or getImageLoader, since all
 * three throw a RuntimeException until a factory is set.
 */
package com.mi.android.newsflow.env;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.utils.ImageLoader;

public class NewsApplication {
    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static NewsApplication mInstance;
    private NewsEnvFactory mNewsEnvFactory;
    private ImageLoader mImageLoader;
    private Gson mGson;
    private Context mEnvContext;

    private NewsApplication() {
    }

    /**
     * Double-checked locking: the unlocked null test skips the monitor once the instance exists,
     * and the second test inside the lock stops two racing threads from each creating one.
     */
    public static NewsApplication getInstance() {
        if (mInstance == null) {
            synchronized (NewsApplication.class) {
                if (mInstance == null) {
                    mInstance = new NewsApplication();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reads the context from the factory once and caches it. A factory set later does not replace
     * a context that was already cached.
     */
    public Context getApplicationContext() {
        if (mNewsEnvFactory == null) {
            throw new RuntimeException("mNewsEnvFactory can not be null ,you must init NewsEnvFactory first !");
        }
        if (mEnvContext == null) {
            mEnvContext = mNewsEnvFactory.getApplicationContext();
        }
        return mEnvContext;
    }

    /**
     * Builds one Gson on first use and returns that same instance on every later call.
     */
    public Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }

        return mGson;
    }

    private Handler mHandler = null;

    /**
     * Synchronized so that concurrent first callers share a single Handler. It is bound to the
     * main looper, so posted work runs on the UI thread.
     */
    public synchronized Handler getHandler() {
        if (mHandler == null) {
            Looper looper = getApplicationContext().getMainLooper();

            mHandler = new Handler(looper);
        }
        return mHandler;
    }

    /**
     * Takes the context through getApplicationContext, so a factory must be set
     * first. Images are center-cropped, then rounded with the dimen radius truncated to whole
     * pixels.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            int radius = (int) getApplicationContext().getResources().getDimension(R.dimen.nf_img_radius);
            RequestOptions requestOptions = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(radius));
            mImageLoader = new GlideImageLoader(getApplicationContext(), requestOptions);
        }
        return mImageLoader;
    }

    public NewsEnvFactory getNewsEnvFactory() {
        return mNewsEnvFactory;
    }

    public void setNewsEnvFactory(NewsEnvFactory newsEnvFactory) {
        mNewsEnvFactory = newsEnvFactory;
    }

    /**
     * Inner (non-static) ImageLoader that applies the request options chosen in getImageLoader to
     * every load.
     */
    class GlideImageLoader implements ImageLoader {
        private Context mContext;
        private RequestOptions mRequestOptions;

        GlideImageLoader(Context context, RequestOptions requestOptions) {
            mContext = context;
            mRequestOptions = requestOptions;
        }


        /**
         * Uses the caller's context for Glide.with, not the one stored at construction, and
         * cross-fades the result into the target view.
         */
        @Override
        public void loadImage(Context context, ImageView target, String url) {
            Glide.with(context).load(url).apply(mRequestOptions).transition(DrawableTransitionOptions.withCrossFade())
                    .into(target);
        }

    }
}
