package sdk.douyu.annotation.danmu;

import java.util.HashMap;
import java.util.List;

/**
 * Receiver generated for a class that takes danmu messages: BarrageProxy hands it each message
 * whose type is in its list, with the object it was registered for.
 */
public interface IBarrageReceiver {
    void onReceiveBarrage(int what, Object sender, HashMap<String, String> params);

    List<String> getBarrageTypeList();
}
