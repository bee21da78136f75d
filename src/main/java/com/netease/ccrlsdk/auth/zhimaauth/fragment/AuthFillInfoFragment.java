/*
 * Collects the name and ID number for certification. onCreateView parses wallet data from
 * RealNameConfig and shows either the wallet confirmation layout or the manual form. The form's
 * watchers keep realNameValid and identityValid current and call updateSubmitButton, which enables
 * next only when the name is non-empty and the ID is 18 characters long. The next click then
 * applies a stricter pattern before handing both values to the host.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.auth.model.WalletRealNameModel;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;

import java.util.regex.Pattern;

/**
 * Identity step: the user either confirms the identity stored with the wallet or types a real name
 * and an ID number. Both paths end with startCertify followed by dismissDialog on the host.
 */
public class AuthFillInfoFragment extends BaseFragment {

    /**
     * These are bound even when the wallet layout is shown first, because the not-use link
     * switches to this form without rebuilding the view.
     */
    EditText realNameInput;
    EditText identityInput;
    TextView nextStepButton;
    ImageView deleteRealNameButton;
    ImageView deleteIdentityButton;

    private TextView walletRealNameText;
    private TextView walletIdentityText;
    private TextView useWalletInfoText;
    private TextView notUseWalletInfoText;

    /**
     * Written by the two watchers and read by updateSubmitButton.
     */
    boolean realNameValid = false;
    boolean identityValid = false;
    AuthCallback callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ccrlsdk_fragment_zhima_auth_fill_info,container,false);
        // The parse result picks the layout: if valid rejects the model or usable is false, the
        // manual form is shown.
        WalletRealNameModel realNameModel = WalletRealNameModel.
                parseWalletRealNameInfoFromJsonStr(RealNameConfig.getAuthWalletData());
        // If the wallet data is valid and usable, the wallet layout is shown. Otherwise the manual
        // form is shown. The manual form's views and listeners are bound in both cases.
        if (WalletRealNameModel.valid(realNameModel) && realNameModel.usable){
                contentView.findViewById(R.id.layout_fill_real_name).setVisibility(View.GONE);
                contentView.findViewById(R.id.layout_waller_real_name).setVisibility(View.VISIBLE);
                useWalletInfoText = (TextView) contentView.findViewById(R.id.tv_use_wallet_info);
                notUseWalletInfoText = (TextView) contentView.findViewById(R.id.tv_not_use_wallet_info);
                walletRealNameText = (TextView) contentView.findViewById(R.id.tv_wallet_real_name);
                walletIdentityText = (TextView) contentView.findViewById(R.id.tv_wallet_identity_info);
                
                useWalletInfoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming passes the wallet's raw realName and sfzid, not the masked
                        // text on screen, and then closes the dialog.
                        callback.startCertify(realNameModel.realName,realNameModel.sfzid);
                        callback.dismissDialog();
                    }
                });
                notUseWalletInfoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only swaps visibility. The form's listeners are already attached, so it
                        // works immediately.
                        contentView.findViewById(R.id.layout_fill_real_name).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.layout_waller_real_name).setVisibility(View.GONE);
                    }
                });
                // The screen shows only the strings returned by shieldedName and shieldedNum.
                walletRealNameText.setText(realNameModel.shieldedName());
                walletIdentityText.setText(realNameModel.shieldedNum());
        }else{
            contentView.findViewById(R.id.layout_fill_real_name).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.layout_waller_real_name).setVisibility(View.GONE);
        }
            realNameInput = (EditText) contentView.findViewById(R.id.et_real_name);
            identityInput = (EditText) contentView.findViewById(R.id.et_identity_info);
            nextStepButton = (TextView) contentView.findViewById(R.id.tv_auth_next_step);

            deleteRealNameButton = (ImageView) contentView.findViewById(R.id.img_delete_real_name);
            deleteIdentityButton = (ImageView) contentView.findViewById(R.id.img_delete_identity_num);

            deleteRealNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    realNameInput.setText("");
                }
            });

            deleteIdentityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    identityInput.setText("");
                }
            });

            realNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (isNonEmpty(s)){
                        deleteRealNameButton.setVisibility(View.VISIBLE);
                    }else{
                        deleteRealNameButton.setVisibility(View.INVISIBLE);
                    }
                    // Any non-empty name counts as valid, even a single space.
                    realNameValid = isNonEmpty(s);
                    updateSubmitButton();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            identityInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (isNonEmpty(s)){
                        deleteIdentityButton.setVisibility(View.VISIBLE);
                    }else{
                        deleteIdentityButton.setVisibility(View.INVISIBLE);
                    }
                    // Length only: any 18 characters enable the button, and the character check is
                    // deferred to the click.
                    identityValid = isValidIdCard(s);
                    updateSubmitButton();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            nextStepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String idCard = identityInput.getText().toString();
                    // The pattern accepts 14 digits plus one digit or letter (15 characters), or
                    // 17 digits plus one (18 characters). For example, seventeen digits followed
                    // by X passes. An entry with a letter among its first 17 characters fails,
                    // shows the toast and returns without calling the host.
                    Pattern patternCheck = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
                    boolean isIdCardOk = patternCheck.matcher(idCard).matches();

                    if (!isIdCardOk){
                        ToastUtil.showToast(AppContextHolder.getContext(), AppResHelper.getString(R.string.ccrlsdk_rna_id_card_not_validate_toast), Toast.LENGTH_SHORT);
                        return;
                    }

                    // The name is passed as typed, without trimming.
                    callback.startCertify(realNameInput.getText().toString(),identityInput.getText().toString());
                    callback.dismissDialog();
                }
            });
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unchecked cast: a host that is not an AuthCallback throws ClassCastException here.
        callback = (AuthCallback) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The click listeners dereference callback, so they must not run after this point.
        callback = null;
    }

    /**
     * Next is enabled and white only while both flags hold. Otherwise it is disabled and grey.
     */
    final void updateSubmitButton(){
        if (realNameValid && identityValid){
            nextStepButton.setEnabled(true);
            nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_ffffff));
        }else{
            nextStepButton.setEnabled(false);
            nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_cccccc));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * True for exactly 18 characters of any kind. Null or empty input gives false.
     */
    public static boolean isValidIdCard(CharSequence s) {
        return !TextUtils.isEmpty(s) && s.length() == 18;
    }

    /**
     * True for any non-null text of at least one character.
     */
    public static boolean isNonEmpty(CharSequence s) {
        return !TextUtils.isEmpty(s) && s.length() > 0;
    }
}
