package com.netease.ntunisdk.ngsharecompat;

public final class R {
    public static final class bool {
        public static final int unisdk__config_landscape = 2130903040;
        public static final int unisdk_common_isTablet = 2130903041;
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 2130968579;
        public static final int unisdk__anti_addiction_font_15 = 2130968580;
        public static final int unisdk__font_h15 = 2130968581;
        public static final int unisdk__font_h15_pressed = 2130968582;
        public static final int unisdk__font_h16 = 2130968583;
        public static final int unisdk__transparent = 2130968584;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2130968585;
    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 2131034130;
        public static final int unisdk__anti_addiction_font_13 = 2131034131;
        public static final int unisdk__anti_addiction_font_15 = 2131034132;
        public static final int unisdk__btn_02_height = 2131034133;
        public static final int unisdk__btn_02_width = 2131034134;
        public static final int unisdk__dialog_content_max_height = 2131034135;
        public static final int unisdk__font_h15 = 2131034136;
        public static final int unisdk__font_h16 = 2131034137;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131034138;
        public static final int unisdk__space_10 = 2131034139;
        public static final int unisdk__space_15 = 2131034140;
        public static final int unisdk__space_20 = 2131034141;
        public static final int unisdk__space_5 = 2131034142;
        public static final int unisdk__space_53 = 2131034143;
        public static final int unisdk__space_6 = 2131034144;
        public static final int unisdk__space_9 = 2131034145;
        public static final int unisdk__window_inner_02_height = 2131034146;
        public static final int unisdk__window_inner_02_width = 2131034147;
    }

    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 2131099666;
        public static final int unisdk_alert_dialog__negative_btn = 2131099667;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131099668;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131099669;
        public static final int unisdk_alert_dialog__positive_btn = 2131099670;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131099671;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131099672;
        public static final int unisdk_webview_close = 2131099683;
        public static final int unishare_compat_floating_circle = 2131100874;
    }

    public static final class id {
        public static final int progressBar1 = 2131165249;
        public static final int unisdk__alert_btn_divider = 2131165258;
        public static final int unisdk__alert_dialog_footer = 2131165259;
        public static final int unisdk__alert_dialog_selector = 2131165260;
        public static final int unisdk__alert_message = 2131165261;
        public static final int unisdk__alert_negative = 2131165262;
        public static final int unisdk__alert_positive = 2131165263;
        public static final int unisdk__alert_title = 2131165264;
    }

    public static final class layout {
        public static final int unisdk_alert_dialog_view = 2131230725;
        public static final int unisdk_webview_progressdialog = 2131230728;
    }

    public static final class string {
        public static final int unisdk_alert_dialog_info = 2131427336;
        public static final int unisdk_alert_dialog_positive = 2131427337;
        public static final int unisdk_alert_dialog_tips = 2131427338;
        public static final int unishare_compat_float_again_to_back = 2131427887;
        public static final int unishare_compat_float_agree = 2131427888;
        public static final int unishare_compat_float_message = 2131427889;
        public static final int unishare_compat_float_reject = 2131427890;
        public static final int unishare_compat_noapp_btn_download = 2131427891;
        public static final int unishare_compat_noapp_message = 2131427892;
        public static final int unishare_compat_noapp_title = 2131427893;
    }

    public static final class style {
        public static final int NeteaseUniSDK = 2131493075;
        public static final int NeteaseUniSDK_AlertDialog = 2131493088;
        public static final int NeteaseUniSDK_AntiAddiction = 2131493076;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 2131493077;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 2131493078;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 2131493079;
        public static final int NeteaseUniSDK_FontTheme = 2131493080;
        public static final int NeteaseUniSDK_FontTheme_H15 = 2131493081;
        public static final int NeteaseUniSDK_FontTheme_H16 = 2131493082;
        public static final int NeteaseUniSDK_Shadow = 2131493083;
        public static final int NeteaseUniSDK_Shadow_02 = 2131493084;
        public static final int NeteaseUniSDK_Window = 2131493085;
        public static final int NeteaseUniSDK_Window_02 = 2131493086;
        public static final int NeteaseUniSDK_Window_02_Dialog = 2131493087;
        public static final int unisdk_webview_dialog = 2131492893;
    }

    public static final class xml {
        public static final int sharecompat_file_paths = 2131623941;
    }
}
