package live.callback;

import android.graphics.Bitmap;

/** Receives a captured preview frame. */
public interface IViewCallback {
    void onCaptured(Bitmap bitmap);
}
