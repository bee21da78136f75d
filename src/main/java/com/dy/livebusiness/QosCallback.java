/*
 * Receives each finished QOS report map that QosManager builds on its handler thread.
 */
package com.dy.livebusiness;

import java.util.Map;

public interface QosCallback {


    void callback(Map<String, String> map);

}
