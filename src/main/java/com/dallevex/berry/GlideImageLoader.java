package com.dallevex.berry;

import android.content.Context;

import com.dallevex.live.utils.image.IImageLoader;

/** The image loader the game installs into ImageLoaderProxy; it keeps the application context. */
public class GlideImageLoader implements IImageLoader {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
