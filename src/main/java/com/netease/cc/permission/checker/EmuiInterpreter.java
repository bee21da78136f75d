/*
 * On EMUI ROMs, sends the user to the app's system details page instead of the overlay screen,
 * with no Android version check; the permission check is the base one.
 */
package com.netease.cc.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.netease.cc.utils.device.RomUtils;

public final class EmuiInterpreter extends BaseRomInterpreter  {

    @Override
    public boolean hasPermission(Context context) {
        return super.hasPermission(context);
    }

    @Override
    public void applyPermission(Object object) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // fromParts builds a package:<name> URI that the details screen needs.
        intent.setData(Uri.fromParts("package", getActivity(object).getPackageName(), null));
        startIntentForResult(object, intent);
    }


    @Override
    public boolean matchesRom() {
        return RomUtils.isRom("EMUI");
    }

}
