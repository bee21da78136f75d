/*
 * Checks the JavaScript bridge on the banner web page. After login, a page from the rule's HTTP
 * server opens in BannerActivity, and the test takes the object the WebView exposes as
 * _WebViewJavascriptBridge. A getUserStatus call with callback id cb1 must be answered by loading
 * a javascript: URL into _handleMessageFromJava that carries a responseId and 100001. A response
 * for a callback id with no pending callback must return without throwing.
 */
package com.netease.ccrlsdk.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CcSdkRule;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;
import com.netease.ccrlsdk.web.activity.BannerActivity;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    @Test
    public void pageCallsAnsweredThroughTheJsBridge() throws Exception {
        sdk.openAndLogIn();
        SdkLogoutUtils.openUrl(sdk.server.getHttpUrl() + "/page", "Page");
        BannerActivity banner = sdk.startNext(BannerActivity.class);
        WebView web = banner.findViewById(R.id.webview_banner);
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge");
        // Sends getUserStatus with callback id cb1; the answer is then found by that id in the
        // last URL the WebView loaded.
        bridge._handleMessageFromJs("{}", null, null, "cb1", "getUserStatus");
        // String.valueOf keeps the check from throwing before any URL is loaded, since null
        // becomes "null".
        sdk.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("cb1"));
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromJava("));
        assertTrue(call, call.contains("responseId") && call.contains("100001"));
    }

    @Test
    public void answerWithNoPendingCallbackIsIgnored() throws Exception {
        sdk.openAndLogIn();
        SdkLogoutUtils.openUrl(sdk.server.getHttpUrl() + "/page", "Page");
        BannerActivity banner = sdk.startNext(BannerActivity.class);
        WebView web = banner.findViewById(R.id.webview_banner);
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge");
        // There is no assertion: the test passes as long as answering the unknown id java_cb_1
        // does not throw.
        bridge._handleMessageFromJs(null, "java_cb_1", "{}", null, null);
    }
}
