/*
 * Checks how DYAuthAPI authorizes through the main client app. With no client, or one that is too
 * old, it reports an error to the listener; with a recent one it starts AuthLoginRequestActivity,
 * which opens the client's SocialAuthActivity for a result and turns that result into a listener
 * call. The listener records each callback as a string in calls, so the tests can assert on the
 * order of the callbacks. Before each test, the SDK's mApplication is pointed at the Robolectric
 * application, so package lookups and started activities go through its shadows.
 */
package com.evmeto.moduleauthlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.moduleauthlogin.agent.DYAuthAgent;
import com.evmeto.moduleauthlogin.auth.DYAuthAPI;
import com.evmeto.moduleauthlogin.auth.DYAuthListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainClientAuthTest {
    /**
     * Holds the listener callbacks in the order they arrived, one short string each; answer()
     * clears it before delivering a result and then reads its first and last entries.
     */
    private final List<String> calls = new ArrayList<>();
    private Application app;

    private final DYAuthListener listener = new DYAuthListener() {
        @Override
        public void onLaunched() {
            calls.add("launched");
        }

        @Override
        public void onReturned() {
            calls.add("returned");
        }

        @Override
        public void onSuccess(Map<String, String> map) {
            calls.add("success " + map);
        }

        @Override
        public void onError(String code, String msg) {
            calls.add("error " + code + " " + msg);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    };

    @Before
    public void sdkWithApplication() {
        app = RuntimeEnvironment.getApplication();
        // Sets the SDK's private application field to the test application, so the packages
        // installed through its shadow and the activities it starts are the ones these tests
        // observe.
        ReflectionHelpers.setField(DouyuLiveSDK.getInstance(), "mApplication", app);
    }

    /**
     * Registers the main client package, with the given versionCode, in the shadow package
     * manager.
     */
    private void installClient(int versionCode) {
        PackageInfo client = new PackageInfo();
        client.packageName = "air.tv.douyu.android";
        client.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(client);
    }

    /** Starts the main-client auth as the login screen does, with the listener the SDK's login set. */
    private void startMainClientAuth() {
        // The listener field is private in DYAuthAPI, so it is set by reflection before each
        // start, and startAuth then reports through it.
        ReflectionHelpers.setField(DYAuthAPI.getInstance(), "listener", listener);
        DYAuthAPI.getInstance().startAuth(DYAuthAgent.DY_MAIN_CLIENT);
    }

    @Test
    public void missingOrOldClientIsReportedAndOnlyAMissingOneOpensTheDownloadPage() {
        startMainClientAuth();
        // With no client installed, the first callback is error -100010, and a view intent for an
        // https page is started.
        assertEquals("error -100010 斗鱼客户端未安装", calls.get(0));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://"));

        // 10248999 is one below 10249000, the versionCode the next test accepts, so this client
        // counts as too old: the listener gets error -100011 and no activity is started.
        installClient(10248999);
        calls.clear();
        startMainClientAuth();
        assertEquals("error -100011 斗鱼客户端版本低于v2.4.9", calls.get(0));
        // getNextStartedActivity removes what it returns, and the download page was already taken
        // above, so null here means the old-client case started nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clientResultsReachTheListenerThroughTheRequestActivity() {
        installClient(10249000);
        startMainClientAuth();
        // With a new enough client, the listener first hears onLaunched, and the request activity
        // waits in the started queue for answer().
        assertEquals("launched", calls.get(0));

        // Result 0x1000 with a code in the DY_Social bundle becomes onSuccess with that map;
        // 0x1002 with DY_error_code becomes onError with code -12343 and its message;
        // RESULT_CANCELED with no extras becomes onCancel.
        assertEquals("success {code=abc}", answer(0x1000, "DY_Social", "code", "abc"));
        assertEquals("error -12343 网络异常 稍后请重新尝试", answer(0x1002, "DY_Social", "DY_error_code", "-12343"));
        assertEquals("cancel", answer(android.app.Activity.RESULT_CANCELED, null, null, null));
    }

    /** Lets the main client answer the wrapped request, and gives the listener's last call. */
    private String answer(int resultCode, String bundleKey, String key, String value) {
        // On the first answer, calls holds only "launched" and the test's own start supplied the
        // request; after any answer it holds at least "returned" and the outcome, so later answers
        // start a new auth to get a fresh request.
        if (calls.size() > 1) {
            startMainClientAuth();
        }
        Intent request = shadowOf(app).getNextStartedActivity();
        // The SDK first starts AuthLoginRequestActivity with the wrapped request; building the
        // activity from that same intent lets it forward the request to the client.
        assertEquals(AuthLoginRequestActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<AuthLoginRequestActivity> controller =
                Robolectric.buildActivity(AuthLoginRequestActivity.class, request).setup();
        ShadowActivity.IntentForResult social = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals("tv.douyu.view.activity.SocialAuthActivity", social.intent.getComponent().getClassName());
        // The client activity is opened for a result with REQUEST_CODE, and receiveResult below
        // answers that same intent.
        assertEquals(AuthLoginRequestActivity.REQUEST_CODE, social.requestCode);
        Intent data = new Intent();
        if (bundleKey != null) {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            data.putExtra(bundleKey, bundle);
        }
        calls.clear();
        // Delivering the result must finish the request activity and call onReturned before the
        // outcome callback, which makes "returned" the first entry and the outcome the last.
        shadowOf(controller.get()).receiveResult(social.intent, resultCode, data);
        assertTrue(controller.get().isFinishing());
        assertEquals("returned", calls.get(0));
        return calls.get(calls.size() - 1);
    }
}
