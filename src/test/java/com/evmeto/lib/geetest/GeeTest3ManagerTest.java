/*
 * Drives GeeTest3Manager against a local LiveApiServer. setUp points DYHostAPI.mobileHost at that
 * server and records each delegate callback in results, in the order the callbacks arrive.
 * awaitDialog runs the main looper until the captcha dialog shows, because the dialog appears only
 * after the start request has been answered. The tests then press dialog buttons or feed start
 * data directly and check what the delegate reported.
 */
package com.evmeto.lib.geetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.TestNet;
import com.evmeto.standin.LiveApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeeTest3ManagerTest {
    private LiveApiServer api;
    private GeeTest3Manager manager;
    /**
     * A thread-safe list, so callbacks added off the test thread are seen by the assertions.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestNet.init(RuntimeEnvironment.getApplication());
        api = new LiveApiServer();
        // Must be set before any start call so requests go to the local server.
        DYHostAPI.mobileHost = api.getUrl();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new GeeTest3Manager(activity);
        manager.setGeeTest3Delegate(new GeeTest3Manager.GeeTest3Delegate() {
            @Override
            public void onSuccess(GeeTest3SecondValidateBean bean) {
                results.add(bean);
            }

            @Override
            public void onFail(boolean needCallback) {
                results.add("fail");
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
    }

    @After
    public void tearDown() {
        api.close();
    }

    /**
     * Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 seconds; returns null
     * if no dialog appeared.
     */
    private AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void passesTheCaptchaTheServerIssued() throws Exception {
        manager.startGeetest(GeeTest3Manager.TYPE_GT3_OP_BOX, "device-1", "token-1");
        AlertDialog dialog = awaitDialog();
        assertNotNull(dialog);
        // Pressing the positive button completes the captcha, and the delegate's bean must carry a
        // challenge and validate pair the server accepts and a seccode starting with the validate
        // value.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GeeTest3SecondValidateBean bean = (GeeTest3SecondValidateBean) results.get(0);
        assertTrue(api.verifyCaptcha(bean.getChallenge(), bean.getValidate()));
        assertTrue(bean.getSeccode().startsWith(bean.getValidate()));
    }

    @Test
    public void reportsACancelledDialogAndUnusableStartData() throws Exception {
        manager.startRealtimeGeetest("device-1", GeeTest3Manager.TYPE_GT3_OP_BOX);
        // The negative button cancels, which must reach onCancel first.
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty gt makes the start data unusable; onFail is expected by the time this call
        // returns, since results are checked without idling.
        manager.startGeetestWithData("{\"challenge\":\"c\",\"gt\":\"\"}");

        assertEquals(List.of("cancel", "fail"), results);
    }
}
