/*
 * Shows a web page inside an SDK dialog with a top bar for back, close and share. onViewCreated
 * reads the link, title and share settings from a serialized BannerInfo or from plain bundle keys.
 * It then wires a WebHelper and two clients to the WebView and loads the link.
 * BrowserWebViewClient routes each navigation, and when a page finishes it fills the header and
 * any missing share text from the page title. The WebHelper created there is destroyed in
 * onDestroy.
 */
package com.netease.ccrlsdk.live.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.netease.cc.common.api.ApiRequests;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.DialogUtils;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.model.BannerInfo;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.web.js.WebHelper;
import com.netease.ccrlsdk.web.js.WebHelperListener;

public class BrowserDialogFragment extends BaseSDKDialogFragment {
    private String linkUrl;
    private String titleText;
    private String shareTitle;
    private String shareDetail;
    private int shareEnabled;
    private View closeButton;
    private WebHelper webHelper;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private Button shareButton;

    /**
     * Does nothing when there is no top activity. Only the link and header title are put into the
     * arguments, so a dialog opened this way has sharing disabled and the top bar visible.
     */
    public static void show(String linkurl, String title) {
        if (AppContextHolder.getTopActivity() != null) {
            BrowserDialogFragment browserDialogFragment = new BrowserDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("linkurl", linkurl);
            bundle.putString("title_text", title);
            browserDialogFragment.setArguments(bundle);
            DialogUtils.showDialogFragment(AppContextHolder.getTopActivity(),
                    AppContextHolder.getTopActivity().getFragmentManager(), browserDialogFragment);
        }
    }

    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * The close button does not dismiss this dialog itself; it only releases the live controller
     * held by LiveControllerHolder.
     */
    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CLog.i("BrowserDialogFragment", "mBtnCloseClickListener click doExit");
            LiveControllerHolder.release();
        }
    };

    /**
     * Back walks the WebView history first and dismisses the dialog only once there is no page to
     * return to.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                dismissAllowingStateLoss();
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();

        webView = (WebView) findView(R.id.webview_banner);
        progressBar = (ProgressBar) findView(R.id.progress_webload);
        ImageView mBtnBack = (ImageView) findView(R.id.ccrlsdk_btn_topback);
        titleView = (TextView) findView(R.id.ccrlsdk_text_toptitle);
        closeButton = findView(R.id.btn_close);
        shareButton = (Button) findView(R.id.btn_share);

        // A BannerInfo under BANNER_INFO takes precedence over the individual keys; in that branch
        // titleText stays null, so onPageFinished uses the page title. Any exception, such as
        // missing arguments, is only logged, and setup continues with whatever fields were already
        // set.
        try {
            BannerInfo banner = (BannerInfo) getArguments().getSerializable("BANNER_INFO");
            if (banner != null) {
                linkUrl = banner.mLinkUrl;
                shareEnabled = banner.mShare_enabled;
                shareTitle = banner.mShareTitle;
                shareDetail = banner.mShareDetail;
            } else {
                linkUrl = bundle.getString("linkurl");
                shareTitle = bundle.getString("title");
                titleText = bundle.getString("title_text");
                shareDetail = bundle.getString("description");
                shareEnabled = bundle.getInt("share_enabled", 0);
                // The top bar is shown unless the caller explicitly passes false for
                // title_visibility.
                boolean showTitle = bundle.getBoolean("title_visibility", true);
                RelativeLayout layoutCommonTop = ((RelativeLayout) findView(R.id.layout_common_top));
                if (layoutCommonTop != null) {
                    layoutCommonTop.setVisibility(showTitle ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("BrowserDialogFragment", e, false);
        }

        webHelper = new WebHelper(getActivity(), webView);
        webHelper.registerHandle();
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new BrowserWebViewClient());
        webHelper.setWebHelperListener(webHelperListener);
        mBtnBack.setOnClickListener(backClickListener);
        closeButton.setOnClickListener(closeClickListener);
        shareButton.setOnClickListener(shareClickListener);
        // Common API parameters are appended to this first link only; links followed later through
        // BrowserWebViewClient are loaded as given.
        WebHelper.webViewLoadUrl(webView, ApiRequests.appendCommonParams(linkUrl));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webHelper.destroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_activity_banner;
    }

    @Override
    public void onCloseRequested() {
        dismissAllowingStateLoss();
    }

    /**
     * Lets the page close the dialog through the WebHelper close-window callback.
     */
    private WebHelperListener webHelperListener = new WebHelperListener() {
        @Override
        public void onCloseWindow() {
            super.onCloseWindow();
            dismissAllowingStateLoss();
        }
    };

    /**
     * Hides the bar at 100 and shows it again for any lower value, so it reappears when a later
     * navigation starts.
     */
    final class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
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

    public final class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (!StringUtil.isValid(url))
                return false;

            // URLs with this scheme go to UiTools.startUri, whose result is returned. Links ending
            // in .apk open through an ACTION_VIEW intent so another app handles them. Anything
            // else is loaded in this WebView through WebHelper.
            if (url.startsWith("mqqopensdkapi://")) {
                return UiTools.startUri(getActivity(), url);
            } else if (StringUtil.isValid(url) && url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            } else {
                WebHelper.webViewLoadUrl(webView, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Share text is filled only when no share title was supplied: shareTitle takes the
            // page title or empty, and shareDetail copies it if it is also empty. For example,
            // with neither set and a page titled Event, both become Event.
            if (StringUtil.isNullOrEmpty(shareTitle)) {
                shareTitle = StringUtil.isValid(webView.getTitle()) ? webView.getTitle() : "";
                if (StringUtil.isNullOrEmpty(shareDetail)) {
                    shareDetail = shareTitle;
                }
            }
            String title;
            // Only a null titleText falls back to the page title; an empty title_text leaves the
            // header blank.
            if (titleText == null) {
                title = StringUtil.isValid(webView.getTitle()) ? webView.getTitle() : "";
            } else {
                title = titleText;
            }
            titleView.setText(title);
            // Only the value 1 shows the share button; 0 or any other value hides it.
            if (shareEnabled == 1) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

}
