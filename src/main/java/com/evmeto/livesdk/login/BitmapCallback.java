/*
 * Retrofit callback that decodes the response body into a Bitmap and reports one outcome per
 * request: onBitmapLoaded with the image, or onLoadFailed.
 */
package com.evmeto.livesdk.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BitmapCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // Any failure ends in onLoadFailed: a network error, data that decodes to null, or an
            // exception here, such as the null body Retrofit gives for error responses.
            Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            if (bitmap != null) {
                onBitmapLoaded(bitmap);
            } else {
                onLoadFailed();
            }
        } catch (Exception e) {
            onLoadFailed();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        onLoadFailed();
    }

    public abstract void onBitmapLoaded(Bitmap bitmap);

    public abstract void onLoadFailed();
}
