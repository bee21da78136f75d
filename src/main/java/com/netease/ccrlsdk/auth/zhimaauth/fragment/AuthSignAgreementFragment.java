/*
 * Shows an agreement fetched from the server in a WebView, tracks a tick on a check image, and on
 * the next button asks the server whether the user may go live, moving the host activity to step 2
 * on an "OK" code. The host activity must implement AuthCallback, which onCreate checks, and that
 * callback shows and hides loading around both requests. Agreement state lives in two view tags
 * and the agreed field: nextButton's tag turns true only once agreement content loads, the
 * checkBox tag flips on each tap, and agreed is true only when both hold. The tip popup is kept in
 * a field so taps and lifecycle callbacks can dismiss it.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.jwt.callback.JwtCallback;
import com.netease.cc.common.ui.DebouncedClickListener;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthTipPopup;

import org.json.JSONObject;

public class AuthSignAgreementFragment extends BaseFragment {

    WebView webView;

    TextView nextButton;

    ImageView checkBox;

    /**
     * True only while the check image is ticked and the agreement content has loaded; the next
     * button does nothing else until then.
     */
    boolean agreed = false;

    /**
     * Uptime in milliseconds of the last next-button tap that got past the agreed check, compared
     * by DebouncedClickListener.isDoubleClick.
     */
    long lastClickTime;

    AuthCallback callback;

    /**
     * Non-null from the moment a tip is shown until a tap on the check image clears it, which
     * stops a second popup being created.
     */
    ZhimaAuthTipPopup tipPopup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_zhima_sign_agreement, container, false);

        webView = (WebView) view.findViewById(R.id.content_view);

        checkBox = (ImageView) view.findViewById(R.id.img_zhima_sign_agreement_check);

        nextButton = (TextView) view.findViewById(R.id.tv_auth_next_step);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the box is unticked, a tip popup points at it; if the box is ticked but the
                // content never loaded, the tap is silently ignored.
                if (!agreed) {
                    if (checkBox.getTag() instanceof Boolean &&
                            !(Boolean) checkBox.getTag() && tipPopup == null) {
                        tipPopup = new ZhimaAuthTipPopup(checkBox);
                        tipPopup.show();
                    }
                    return;
                }
                long currentClickTime = SystemClock.uptimeMillis();
                boolean doubleClick = DebouncedClickListener.isDoubleClick(lastClickTime, currentClickTime);
                // Overwritten on every tap past the agreed check, whether or not that tap counted
                // as a double click.
                lastClickTime = currentClickTime;
                if (!doubleClick) {
                    if (callback != null) {
                        callback.showLoading();
                    }
                    RealNameAuth.fetchCanLiveStatus(new JwtCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (callback != null) {
                                // Every reply calls hideLoading first, on both the OK and the non-OK
                                // path.
                                callback.hideLoading();
                            }
                            // Both an "OK" code and a live callback are needed to advance; with
                            // the callback already cleared the reply falls into the else branch.
                            if (TextUtils.equals(response.optString("code"), "OK") && callback != null) {
                                // Both flags are stored in AppConfig before the host is told to
                                // show step 2.
                                AppConfig.setSignedForSignAgreement(true);
                                AppConfig.setCanLiveForSignAgreement(true);
                                callback.showStep(2, -1);
                            } else {
                                String why = response.optString("why");
                                Activity activity = getActivity();
                                if (StringUtil.isValid(why) && activity != null) {
                                    // Posted to the UI thread so the toast is shown on the main
                                    // thread whichever thread delivers the reply.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(getContext(), why, Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (callback != null) {
                                callback.hideLoading();
                            }
                            ToastUtil.showToast(getContext(), "服务器错误", Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // Loading stays up until fetchSignStatus replies. Both of its callbacks call hideLoading.
        if (callback != null) {
            callback.showLoading();
        }

        // False means unticked; the check handler only reacts while the tag is a Boolean.
        checkBox.setTag(false);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipPopup != null) {
                    tipPopup.dismiss();
                    tipPopup = null;
                }
                if (checkBox.getTag() instanceof Boolean) {
                    boolean isCheck = (Boolean) checkBox.getTag();
                    // isCheck keeps the old value: a tap on an unticked box stores true and shows
                    // the checked image.
                    checkBox.setTag(!isCheck);
                    if (isCheck) {
                        checkBox.setImageDrawable(AppResHelper.getDrawable(R.drawable.ccrlsdk_sign_agreement_unchecked));
                    } else {
                        checkBox.setImageDrawable(AppResHelper.getDrawable(R.drawable.ccrlsdk_sign_agreement_checked));
                    }

                    if (nextButton.getTag() instanceof Boolean) {
                        boolean btnChecked = (Boolean) nextButton.getTag();
                        // Example: content loaded (button tag true) and old tag false means the
                        // box is now ticked, so agreed becomes true and the button turns blue; any
                        // other mix greys it.
                        if (btnChecked && !isCheck) {
                            agreed = true;
                            nextButton.setBackgroundResource(R.drawable.ccrlsdk_shape_sign_next_blue_rectangle);
                            nextButton.setTextColor(AppResHelper.getColor(R.color.color_ffffff));
                        } else {
                            agreed = false;
                            nextButton.setBackgroundResource(R.drawable.ccrlsdk_shape_sign_next_gray_rectangle);
                            nextButton.setTextColor(AppResHelper.getColor(R.color.color_cccccc));
                        }
                    }
                }
            }
        });
        // Set false before the request so an error, a status other than 1 or empty content leaves
        // the button disabled for good.
        nextButton.setTag(false);
        RealNameAuth.fetchSignStatus(new JwtCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    callback.hideLoading();
                }
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    int status = data.optInt("status");
                    // Only status 1 with non-empty content enables the button and loads the HTML.
                    if (status == 1) {
                        String content = data.optString("content");
                        if (StringUtil.isValid(content)) {
                            nextButton.setTag(true);
                            webView.loadDataWithBaseURL(null, (content), "text/html", "utf-8", null);

                        }
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.hideLoading();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the fragment must be attached to an activity implementing AuthCallback,
        // otherwise creation fails here.
        if (!(getActivity() instanceof AuthCallback)) {
            throw new IllegalArgumentException("getActivity must implement AuthCallback");
        }

        callback = (AuthCallback) getActivity();
    }

    @Override
    public void onPause() {
        // The field keeps its value here, so no new tip shows from the next button until a tap on
        // the check image clears it.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        // Cleared so replies arriving after destruction skip every callback call.
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
