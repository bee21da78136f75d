package live;

import android.os.Bundle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Records the engine events a host listener receives, in order. */
class EventLog implements DYMediaRecorderInterfaceOnInfoListener {
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    Bundle extras = new Bundle();

    @Override
    public void onStartRecorder() {
        events.add("start");
    }

    @Override
    public void onStopRecorder() {
        events.add("stop");
    }

    @Override
    public void onInfo(int what, int arg1, int arg2) {
        events.add("info " + what + " " + arg1);
    }

    @Override
    public void onError(int what, int extra) {
        events.add("error " + what);
    }

    @Override
    public Bundle getBundleExtra(String key) {
        return extras.getBundle(key);
    }

    /** Waits up to 20 s for the next event and fails unless it is the expected one. */
    void await(String expected) throws InterruptedException {
        String event = events.poll(20, TimeUnit.SECONDS);
        if (!expected.equals(event)) {
            throw new AssertionError("expected " + expected + " but got " + event);
        }
    }
}
