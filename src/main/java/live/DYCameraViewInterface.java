package live;

import android.view.View;

/** The camera preview view as the recorder sees it. */
public interface DYCameraViewInterface {
    int getCameraRotation();

    View getSurfaceView();
}
