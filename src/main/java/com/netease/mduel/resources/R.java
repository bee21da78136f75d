package com.netease.mduel.resources;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2130903040;
        public static final int unisdk_common_isTablet = 2130903041;

        private bool() {
        }
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 2130968579;
        public static final int unisdk__anti_addiction_font_15 = 2130968580;
        public static final int unisdk__font_h15 = 2130968581;
        public static final int unisdk__font_h15_pressed = 2130968582;
        public static final int unisdk__font_h16 = 2130968583;
        public static final int unisdk__transparent = 2130968584;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2130968585;
        public static final int unisdk_protocol_color_dark_green = 2130968586;
        public static final int unisdk_protocol_color_dark_red = 2130968587;
        public static final int unisdk_protocol_color_light_green = 2130968588;
        public static final int unisdk_protocol_color_light_red = 2130968589;
        public static final int unisdk_protocol_color_white = 2130968590;

        private color() {
        }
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
        public static final int unisdk_protocol_view_bottom_height = 2131034148;
        public static final int unisdk_protocol_view_btn_width = 2131034149;
        public static final int unisdk_protocol_view_top_height = 2131034150;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int netease_mpay__assistant_background = 2131099657;
        public static final int unisdk_alert_dialog__img_bg = 2131099666;
        public static final int unisdk_alert_dialog__negative_btn = 2131099667;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131099668;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131099669;
        public static final int unisdk_alert_dialog__positive_btn = 2131099670;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131099671;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131099672;
        public static final int unisdk_protocol_green_btn_selector = 2131099673;
        public static final int unisdk_protocol_left = 2131099674;
        public static final int unisdk_protocol_left_white = 2131099675;
        public static final int unisdk_protocol_line = 2131099676;
        public static final int unisdk_protocol_logo = 2131099677;
        public static final int unisdk_protocol_logo_envoy = 2131099678;
        public static final int unisdk_protocol_logo_long = 2131099679;
        public static final int unisdk_protocol_red_btn_selector = 2131099680;
        public static final int unisdk_protocol_right = 2131099681;
        public static final int unisdk_protocol_right_white = 2131099682;
        public static final int unisdk_webview_close = 2131099683;

        private drawable() {
        }
    }

    public static final class id {
        public static final int progressBar1 = 2131165249;
        public static final int protocol_agree_tv = 2131165250;
        public static final int protocol_center_layout = 2131165251;
        public static final int unisdk__alert_btn_divider = 2131165258;
        public static final int unisdk__alert_dialog_footer = 2131165259;
        public static final int unisdk__alert_dialog_selector = 2131165260;
        public static final int unisdk__alert_message = 2131165261;
        public static final int unisdk__alert_negative = 2131165262;
        public static final int unisdk__alert_positive = 2131165263;
        public static final int unisdk__alert_title = 2131165264;
        public static final int unisdk_protocol_accept_btn = 2131165265;
        public static final int unisdk_protocol_accept_ll = 2131165266;
        public static final int unisdk_protocol_botttom_layout = 2131165267;
        public static final int unisdk_protocol_confirm_btn = 2131165268;
        public static final int unisdk_protocol_confirm_ll = 2131165269;
        public static final int unisdk_protocol_left_btn = 2131165270;
        public static final int unisdk_protocol_logo_iv = 2131165271;
        public static final int unisdk_protocol_page_tv = 2131165272;
        public static final int unisdk_protocol_reject_btn = 2131165273;
        public static final int unisdk_protocol_reject_ll = 2131165274;
        public static final int unisdk_protocol_right_btn = 2131165275;
        public static final int unisdk_protocol_title_tv = 2131165276;
        public static final int unisdk_protocol_top_layout = 2131165277;
        public static final int unisdk_protocol_tv = 2131165278;

        private id() {
        }
    }

    public static final class layout {
        public static final int unisdk_alert_dialog_view = 2131230725;
        public static final int unisdk_login_loading_progressdialog = 2131230726;
        public static final int unisdk_protocol_view = 2131230727;
        public static final int unisdk_webview_progressdialog = 2131230728;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427328;
        public static final int export_ef_alert_cancel = 2131427330;
        public static final int export_ef_alert_confirm = 2131427331;
        public static final int export_ef_alert_message = 2131427332;
        public static final int export_ef_alert_title = 2131427333;
        public static final int label = 2131427335;
        public static final int unisdk_alert_dialog_info = 2131427336;
        public static final int unisdk_alert_dialog_positive = 2131427337;
        public static final int unisdk_alert_dialog_tips = 2131427338;
        public static final int unisdk_protocol_accept = 2131427339;
        public static final int unisdk_protocol_confirm = 2131427340;
        public static final int unisdk_protocol_reject = 2131427341;
        public static final int unisdk_protocol_title = 2131427342;

        private string() {
        }
    }

    public static final class style {
        public static final int UniAlertDialog = 2131492873;
        public static final int UniAlertDialog_AlertDialog = 2131492886;
        public static final int UniAlertDialog_AntiAddiction = 2131492874;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 2131492875;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 2131492876;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 2131492877;
        public static final int UniAlertDialog_FontTheme = 2131492878;
        public static final int UniAlertDialog_FontTheme_H15 = 2131492879;
        public static final int UniAlertDialog_FontTheme_H16 = 2131492880;
        public static final int UniAlertDialog_Shadow = 2131492881;
        public static final int UniAlertDialog_Shadow_02 = 2131492882;
        public static final int UniAlertDialog_Window = 2131492883;
        public static final int UniAlertDialog_Window_02 = 2131492884;
        public static final int UniAlertDialog_Window_02_Dialog = 2131492885;
        public static final int unisdk_protocol_dialog = 2131492892;
        public static final int unisdk_webview_dialog = 2131492893;

        private style() {
        }
    }
}
