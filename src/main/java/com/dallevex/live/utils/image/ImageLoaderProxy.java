/*
 * A process-wide singleton that keeps one image loader, set by the game, and passes init calls on
 * to it.
 */
package com.dallevex.live.utils.image;

import android.content.Context;

/** Holds the image loader that the game installs and initialises it. */
public class ImageLoaderProxy {
    private static final ImageLoaderProxy INSTANCE = new ImageLoaderProxy();
    private IImageLoader imageLoader;

    public static ImageLoaderProxy getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Does nothing while no loader is set, so setImageLoader has to come first or the loader is
     * never initialised.
     */
    public void init(Context context) {
        if (imageLoader != null) {
            imageLoader.init(context);
        }
    }
}
