package com.dallevex.live.utils.image;

import android.content.Context;

/** The image loader that ImageLoaderProxy hands its work to. */
public interface IImageLoader {
    void init(Context context);
}
