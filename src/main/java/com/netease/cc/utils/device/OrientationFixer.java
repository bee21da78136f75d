/*
 * On OnePlus devices, replaces a reported orientation that differs from the activity's with the
 * activity's own. Other devices get the input back unchanged.
 */
package com.netease.cc.utils.device;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app2.DeviceInfo;

public final class OrientationFixer {

    private static int lastOrientation = -1;

    public static int fixOrientation(int orientation, int activityOrientation) {
        if (DeviceInfo.isOnePlus() && orientation != activityOrientation) {
            CLog.i("TAG_ROOM", "fixOrientation orientation in OnePlus");
            orientation = activityOrientation;
        }
        return orientation;
    }
}
