/*
 * Logs in, has the test server push a log request, then polls the server's HTTP record until an
 * upload arrives and checks that its body is a zip archive.
 */
package com.netease.cc.common.config.logupload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.ccrlsdk.CcSdkRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    @Test
    public void serverAskForLogsGetsTheZippedLogFiles() throws Exception {
        sdk.openAndLogIn();
        // The pushed message on 6144/112 with result 0 is what starts the upload.
        sdk.server.push(6144, 112, new JSONObject().put("result", 0));
        String[] upload = new String[1];
        sdk.idleUntil(() -> {
            try {
                // Keeps the first request seen, so later polls do not overwrite it with null.
                upload[0] = upload[0] != null ? upload[0] : sdk.server.awaitHttp("/upload", 50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return upload[0] != null;
        });
        assertNotNull(upload[0]);
        // The recorded request reads as method, path and body, and zip archives begin with the
        // bytes PK.
        assertTrue(upload[0], upload[0].startsWith("PUT /upload PK"));
    }
}
