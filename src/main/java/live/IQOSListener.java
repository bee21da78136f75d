package live;

/** Receives QoS codes from the engine (1 URL error, 2/4/7 network, 5/6 push errors, 10000 start). */
public interface IQOSListener {
    void onMessage(int msg, int val);
}
