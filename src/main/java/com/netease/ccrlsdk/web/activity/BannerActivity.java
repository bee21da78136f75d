/*
 * Hosts a WebView page. onCreate reads the URL, share fields and title either from a serialized
 * BannerInfo extra or from separate intent extras, wires a WebHelper to the WebView, installs the
 * progress and page clients, then loads the URL with common parameters appended. PageViewClient
 * routes clicked links. After each page finishes, it fills in missing share text from the page
 * title and shows the share button only when shareEnabled is 1. The top back button steps through
 * WebView history before finishing, while the close button releases the live controller instead;
 * onDestroy releases the WebHelper.
 */
package com.netease.ccrlsdk.web.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.api.ApiRequests;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.model.BannerInfo;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.web.js.WebHelper;
import com.netease.ccrlsdk.web.js.WebHelperListener;

public class BannerActivity extends BaseActivity {
    private static final String TAG = "BannerActivity";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView pageTitleView;
    private View closeView;
    private Button shareButton;

    private String linkUrl;   // 加载网站链接
    private String shareTitle;  // 分享标题
    private String shareDetail; // 分享内容
    private int shareEnabled;   // 是否可分享
    private String titleText; // 标题显示名称

    private WebHelper webHelper;

    /**
     * Passes only the link and title extras, so onCreate takes the fallback branch with the title
     * bar visible and the orientation unchanged.
     */
    public static void launch(
        Context context,
        String linkUrl,
        String titleText) {
        Intent intent = new Intent(context, BannerActivity.class);
        intent.putExtra("linkurl", linkUrl);
        intent.putExtra("title_text", titleText);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.ccrlsdk_activity_banner);
        webView = (WebView) findViewById(R.id.webview_banner);
        progressBar = (ProgressBar) findViewById(R.id.progress_webload);
        ImageView iv = (ImageView) findViewById(R.id.ccrlsdk_btn_topback);
        pageTitleView = (TextView) findViewById(R.id.ccrlsdk_text_toptitle);

        closeView = findViewById(R.id.btn_close);
        shareButton = (Button) findViewById(R.id.btn_share);
        try {
            // BannerInfo takes precedence; when it is present, the title text, title visibility
            // and orientation extras are not read, so titleText stays null and the page's own
            // title is shown.
            BannerInfo bannerInfo = (BannerInfo) getIntent().getSerializableExtra("BANNER_INFO");
            if (bannerInfo != null) {
                linkUrl = bannerInfo.mLinkUrl;
                shareEnabled = bannerInfo.mShare_enabled;
                shareTitle = bannerInfo.mShareTitle;
                shareDetail = bannerInfo.mShareDetail;
            } else {
                linkUrl = intent.getStringExtra("linkurl");
                shareTitle = intent.getStringExtra("title");
                titleText = intent.getStringExtra("title_text");
                shareDetail = intent.getStringExtra("description");
                shareEnabled = intent.getIntExtra("share_enabled", 0);
                // Defaults to true, so the top bar stays visible unless a caller hides it
                // explicitly.
                final boolean isTitleVisible = intent.getBooleanExtra("title_visibility", true);
                RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layout_common_top);
                if (topLayout != null) {
                    topLayout.setVisibility(isTitleVisible ? View.VISIBLE : View.GONE);
                }

                // Defaults to -1; only 0 (landscape) and 1 (portrait) are passed to
                // setRequestedOrientation, and any other value leaves orientation to the system.
                int orientation = intent.getIntExtra("orientation", -1);
                if (orientation == 0) {
                    setRequestedOrientation(0);
                } else if (orientation == 1) {
                    setRequestedOrientation(1);
                }
            }

        } catch (Exception e) {
            // A failure while reading extras is only logged; setup continues with whatever fields
            // were assigned before it.
            Log.e(TAG, e, false);
        }

        // The helper is wired to the WebView before the URL loads; onDestroy depends on this field
        // being set.
        webHelper = new WebHelper(this, webView);
        webHelper.registerHandle();
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageViewClient());
        webHelper.setWebHelperListener(webHelperListener);

        iv.setOnClickListener(backClickListener);
        closeView.setOnClickListener(closeClickListener);
        shareButton.setOnClickListener(shareClickListener);

        // linkUrl is passed through ApiRequests.appendCommonParams before loading, so the request
        // carries the shared query parameters.
        WebHelper.webViewLoadUrl(webView, ApiRequests.appendCommonParams(linkUrl));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webHelper.destroy();
    }

    @Override
    public void onBackPressed() {
        // Unlike the top back button, the system back key does not step through WebView history;
        // it closes the page directly.
        super.onBackPressed();
        finish();
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes back one page while the WebView has history and finishes only when none is
            // left.
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
            finish();
        }
    };

    private WebHelperListener webHelperListener = new WebHelperListener() {
        @Override
        public void onClose() {
            // A close request coming through the WebHelper ends the activity.
            super.onClose();
            finish();
        }
    };

    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Releases the live controller holder; this listener does not call finish itself.
            CLog.i(TAG, "mBtnCloseClickListener click doExit");
            LiveControllerHolder.release();
        }
    };

    final class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again if hidden and updates it, so a
            // new navigation brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public final class PageViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (StringUtil.isValid(url)) {
                if (url.startsWith("mqqopensdkapi://")) {
                    return UiTools.startUri(BannerActivity.this, url);
                } else if (StringUtil.isValid(url) && url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                } else {
                    WebHelper.webViewLoadUrl(view, url);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Share text is derived only when no share title was supplied. Example: with
            // shareTitle empty and page title "Event", both shareTitle and an empty shareDetail
            // become "Event".
            if (StringUtil.isNullOrEmpty(shareTitle)) {
                shareTitle = StringUtil.isValid(view.getTitle()) ? view.getTitle() : "";
                if (StringUtil.isNullOrEmpty(shareDetail)) {
                    shareDetail = shareTitle;
                }
            }
            // An explicit titleText wins; otherwise the page title, or an empty string when it is
            // invalid.
            pageTitleView.setText(titleText == null ? (StringUtil.isValid(view.getTitle()) ? view.getTitle() : "") : titleText);
            // Only exactly 1 shows the share button; the default of 0 and any other value hide it.
            if (shareEnabled == 1) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
    }

}
