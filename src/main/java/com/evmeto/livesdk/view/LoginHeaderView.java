/*
 * Binds the four header views to one click handler whose next step is chosen from the shared
 * UserInfoManager singleton, and shows or hides panels by tag through the FloatUIManager
 * singleton. reset rereads login state, nickname and avatar from that singleton. It runs at
 * construction and after a successful login fetch; any other change to the user shows up only when
 * reset is called again. Network steps run as Rx observables observed on the main thread, and
 * APISubscriber routes their failures to a toast of the message.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.utils.AuthUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.livesdk.verify.VerifyContainerActivity;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.facebook.drawee.view.SimpleDraweeView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 小窗口入口的用户栏：头像、昵称（未登录时为“登录”）、退出登录、关闭。
 * 点头像或昵称：未登录先登录，未实名先实名，没有房间先申请，然后进入个人中心。
 */
public class LoginHeaderView extends LinearLayout implements View.OnClickListener {

    private final SimpleDraweeView avatar;
    private final TextView nickname;
    private final ImageView logout;
    private final ImageView close;

    public LoginHeaderView(Context context) {
        this(context, null);
    }

    public LoginHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the four lookups below find them; each id must exist in layout_login_header or the
        // listener calls after it fail.
        LayoutInflater.from(context).inflate(R.layout.layout_login_header, this);
        avatar = findViewById(R.id.lhv_avatar);
        nickname = findViewById(R.id.lhv_nickname);
        logout = findViewById(R.id.lhv_logout);
        close = findViewById(R.id.lhv_close);
        avatar.setOnClickListener(this);
        nickname.setOnClickListener(this);
        logout.setOnClickListener(this);
        close.setOnClickListener(this);
        // Runs last so the first frame already matches the current login state.
        reset();
    }

    /**
     * Applies to all four views, close and logout included; a disabled view gets no click, so
     * onClick does not run for it.
     */
    public void setClickAble(boolean clickAble) {
        avatar.setEnabled(clickAble);
        nickname.setEnabled(clickAble);
        logout.setEnabled(clickAble);
        close.setEnabled(clickAble);
    }

    /**
     * When logged out, the label is the literal "登录" and logout is hidden. A null avatar URL
     * clears the image instead of parsing null.
     */
    public void reset() {
        UserInfoManager user = UserInfoManager.getInstance();
        nickname.setText(user.isLogin() ? user.getNickname() : "登录");
        logout.setVisibility(user.isLogin() ? VISIBLE : GONE);
        String url = user.getAvatar();
        avatar.setImageURI(url == null ? null : Uri.parse(url));
    }

    @Override
    public void onClick(View v) {
        // close and logout are tested first, so they act whatever the login state. A click on the
        // avatar or nickname falls through to the gated steps and performs only the first one
        // still needed.
        if (v == close) {
            FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
            DouyuLiveSDK.getInstance().callbackOnMainClose();
        } else if (v == logout) {
            StartLivingHelper.logout();
            UserInfoManager.getInstance().clearUser();
            FloatUIManager.getInstance().resetEntrances();
        } else if (!UserInfoManager.getInstance().isLogin()) {
            // A successful fetch only refreshes this header. The user has to click again to move
            // on to verification or the room step.
            AuthUtil.fetchCurrentUser().observeOn(AndroidSchedulers.mainThread()).subscribe(new APISubscriber<UserBean>() {
                @Override
                public void onNext(UserBean userBean) {
                    reset();
                }

                @Override
                protected void onError(int code, String msg, Throwable t) {
                    ToastUtils.showToast(msg);
                }
            });
        } else if (!"2".equals(UserInfoManager.getInstance().userBean.ident_status)) {
            // Reached when logged in and ident_status is anything other than "2", null included.
            // The main panel is hidden before the verification activity opens.
            FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
            VerifyContainerActivity.launch();
        } else {
            // With a room, the cached bean is emitted as is. Without one, a room is applied for
            // and the user info is then fetched again by cache key, whatever Boolean the
            // application returns. An error from the application skips the fetch and reaches
            // onError.
            Observable<UserBean> user = UserInfoManager.getInstance().hasRoom()
                    ? Observable.just(UserInfoManager.getInstance().userBean)
                    : StartLivingHelper.applyForRoom("0", "0").flatMap(new Func1<Boolean, Observable<UserBean>>() {
                        @Override
                        public Observable<UserBean> call(Boolean applied) {
                            return StartLivingHelper.getUserInfo(UserInfoManager.getInstance().getCacheKey());
                        }
                    });
            user.observeOn(AndroidSchedulers.mainThread()).subscribe(new APISubscriber<UserBean>() {
                @Override
                public void onNext(UserBean userBean) {
                    // The emitted bean is not read here; success only swaps the MAIN panel for the
                    // USER panel.
                    FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                    FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.USER);
                }

                @Override
                protected void onError(int code, String msg, Throwable t) {
                    ToastUtils.showToast(msg);
                }
            });
        }
    }
}
