package live.callback;

import java.util.Map;

/** Receives each QoS map built by the recorder. */
public interface IQosCallback {
    void callback(Map<String, String> qos);
}
