package live;

import android.os.Bundle;

/** Engine events handed to the host: started, stopped, info and error codes, and host extras. */
public interface DYMediaRecorderInterfaceOnInfoListener {
    void onStartRecorder();

    void onStopRecorder();

    void onInfo(int what, int arg1, int arg2);

    void onError(int what, int extra);

    Bundle getBundleExtra(String key);
}
