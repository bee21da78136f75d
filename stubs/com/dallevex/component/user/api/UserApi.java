// Stand-in for the dallevex user component (an outside service that hands out device guids): no
// guid has been handed out here.
package com.dallevex.component.user.api;

public class UserApi {
    public static String getGUID() {
        return "";
    }
}
