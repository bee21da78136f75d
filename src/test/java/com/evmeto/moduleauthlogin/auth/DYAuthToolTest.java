/*
 * Checks DYAuthTool's helpers against Robolectric's package manager. Before the main client is
 * installed, isPackageInstalled returns false and getVersionCode returns -1; after versionCode
 * 10249000 is installed, both report it. openDownloadPage then starts a view intent for an https
 * download page.
 */
package com.evmeto.moduleauthlogin.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DYAuthToolTest {

    @Test
    public void findsTheMainClientWithItsVersionAndOpensTheDownloadPage() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(DYAuthTool.isPackageInstalled(app, "air.tv.douyu.android"));
        assertEquals(-1, DYAuthTool.getVersionCode(app, "air.tv.douyu.android"));

        PackageInfo client = new PackageInfo();
        client.packageName = "air.tv.douyu.android";
        client.versionCode = 10249000;
        shadowOf(app.getPackageManager()).installPackage(client);
        assertTrue(DYAuthTool.isPackageInstalled(app, "air.tv.douyu.android"));
        assertEquals(10249000, DYAuthTool.getVersionCode(app, "air.tv.douyu.android"));

        DYAuthTool.openDownloadPage(app);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://www.evmeto.com/client/mobile?"));
        // The page is started from the application context rather than from an activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
