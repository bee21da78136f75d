package com.netease.mduel;

public final class R {

    public static final class attr {
        public static final int lebian_color = 2130837504;
        public static final int placement_id = 2130837505;
    }

    public static final class array {
        public static final int unisdk_country_codes = 2130771968;
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2130903040;
        public static final int unisdk_common_isTablet = 2130903041;
    }

    public static final class color {
        public static final int color_ad_text = 2130968576;
        public static final int color_primary = 2130968577;
        public static final int color_primary_dark = 2130968578;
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
    }

    public static final class dimen {
        public static final int bottom_game_icon_size = 2131034112;
        public static final int bottom_name_margin_left = 2131034113;
        public static final int bottom_name_margin_top = 2131034114;
        public static final int bottom_toolbar_padding_bottom = 2131034115;
        public static final int bottom_toolbar_padding_top = 2131034116;
        public static final int button_download_height = 2131034117;
        public static final int button_download_width = 2131034118;
        public static final int button_play_size = 2131034119;
        public static final int countdown_margin_right = 2131034120;
        public static final int countdown_margin_top = 2131034121;
        public static final int countdown_size = 2131034122;
        public static final int progress_height = 2131034123;
        public static final int toolbar_horizon_margin = 2131034124;
        public static final int top_game_icon_margin_top = 2131034125;
        public static final int top_game_icon_size = 2131034126;
        public static final int top_game_name_margin_left = 2131034127;
        public static final int top_game_name_margin_top = 2131034128;
        public static final int top_toolbar_padding_bottom = 2131034129;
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
        public static final int volume_marin_right = 2131034151;
        public static final int volume_marin_top = 2131034152;
        public static final int volume_size = 2131034153;
    }

    public static final class drawable {
        public static final int app_banner = 2131099648;
        public static final int bg_toolbar_bottom = 2131099649;
        public static final int bg_toolbar_top = 2131099650;
        public static final int close = 2131099651;
        public static final int lebian_download_cancel = 2131099652;
        public static final int lebian_download_pause = 2131099653;
        public static final int lebian_download_resume = 2131099654;
        public static final int lebian_main_background_normal = 2131099655;
        public static final int mute = 2131099656;
        public static final int netease_mpay__assistant_background = 2131099657;
        public static final int pause = 2131099658;
        public static final int play = 2131099659;
        public static final int progress_horizontal = 2131099660;
        public static final int progress_ring = 2131099661;
        public static final int selector_play = 2131099662;
        public static final int selector_primary = 2131099663;
        public static final int selector_volume = 2131099664;
        public static final int sound = 2131099665;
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
        public static final int voice = 2131099684;
    }

    public static final class id {
        public static final int bottom_toolbar = 2131165184;
        public static final int btn_download = 2131165185;
        public static final int cb_play = 2131165186;
        public static final int cb_volume = 2131165187;
        public static final int close_hit = 2131165188;
        public static final int container = 2131165189;
        public static final int iv = 2131165190;
        public static final int iv_close = 2131165191;
        public static final int iv_finish_game_icon = 2131165192;
        public static final int iv_game_icon = 2131165193;
        public static final int iv_placeholder = 2131165194;
        public static final int lebian_note_down_stop = 2131165195;
        public static final int lebian_note_down_tv = 2131165196;
        public static final int lebian_note_down_type = 2131165197;
        public static final int lebian_note_download_pb = 2131165198;
        public static final int lebian_note_image = 2131165199;
        public static final int lebian_note_progress_layout = 2131165200;
        public static final int lebian_note_progress_text = 2131165201;
        public static final int lebian_vm_cata_id_account_row_icon = 2131165202;
        public static final int lebian_vm_cata_id_account_row_text = 2131165203;
        public static final int lebian_vm_noti_id_button_0 = 2131165204;
        public static final int lebian_vm_noti_id_button_1 = 2131165205;
        public static final int lebian_vm_noti_id_button_2 = 2131165206;
        public static final int lebian_vm_noti_id_button_3 = 2131165207;
        public static final int lebian_vm_noti_id_button_4 = 2131165208;
        public static final int lebian_vm_noti_id_button_5 = 2131165209;
        public static final int lebian_vm_noti_id_button_6 = 2131165210;
        public static final int lebian_vm_noti_id_button_7 = 2131165211;
        public static final int lebian_vm_noti_id_button_8 = 2131165212;
        public static final int lebian_vm_noti_id_button_9 = 2131165213;
        public static final int lebian_vm_noti_id_button_content_0 = 2131165214;
        public static final int lebian_vm_noti_id_button_content_1 = 2131165215;
        public static final int lebian_vm_noti_id_button_content_2 = 2131165216;
        public static final int lebian_vm_noti_id_button_content_3 = 2131165217;
        public static final int lebian_vm_noti_id_button_content_4 = 2131165218;
        public static final int lebian_vm_noti_id_button_content_5 = 2131165219;
        public static final int lebian_vm_noti_id_button_content_6 = 2131165220;
        public static final int lebian_vm_noti_id_button_content_7 = 2131165221;
        public static final int lebian_vm_noti_id_button_content_8 = 2131165222;
        public static final int lebian_vm_noti_id_button_content_9 = 2131165223;
        public static final int lebian_vm_noti_id_button_leftpadding_0 = 2131165224;
        public static final int lebian_vm_noti_id_button_leftpadding_1 = 2131165225;
        public static final int lebian_vm_noti_id_button_leftpadding_2 = 2131165226;
        public static final int lebian_vm_noti_id_button_leftpadding_3 = 2131165227;
        public static final int lebian_vm_noti_id_button_leftpadding_4 = 2131165228;
        public static final int lebian_vm_noti_id_button_leftpadding_5 = 2131165229;
        public static final int lebian_vm_noti_id_button_leftpadding_6 = 2131165230;
        public static final int lebian_vm_noti_id_button_leftpadding_7 = 2131165231;
        public static final int lebian_vm_noti_id_button_leftpadding_8 = 2131165232;
        public static final int lebian_vm_noti_id_button_leftpadding_9 = 2131165233;
        public static final int lebian_vm_noti_id_button_toppading_0 = 2131165234;
        public static final int lebian_vm_noti_id_button_toppading_1 = 2131165235;
        public static final int lebian_vm_noti_id_button_toppading_2 = 2131165236;
        public static final int lebian_vm_noti_id_button_toppading_3 = 2131165237;
        public static final int lebian_vm_noti_id_button_toppading_4 = 2131165238;
        public static final int lebian_vm_noti_id_button_toppading_5 = 2131165239;
        public static final int lebian_vm_noti_id_button_toppading_6 = 2131165240;
        public static final int lebian_vm_noti_id_button_toppading_7 = 2131165241;
        public static final int lebian_vm_noti_id_button_toppading_8 = 2131165242;
        public static final int lebian_vm_noti_id_button_toppading_9 = 2131165243;
        public static final int lebian_vm_noti_id_fullcontent = 2131165244;
        public static final int lebian_vm_noti_id_origcontent = 2131165245;
        public static final int mask = 2131165246;
        public static final int pb_countdown = 2131165247;
        public static final int progress = 2131165248;
        public static final int progressBar1 = 2131165249;
        public static final int protocol_agree_tv = 2131165250;
        public static final int protocol_center_layout = 2131165251;
        public static final int rl_toolbar = 2131165252;
        public static final int sv = 2131165253;
        public static final int tv_finish_game_description = 2131165254;
        public static final int tv_finish_game_name = 2131165255;
        public static final int tv_game_description = 2131165256;
        public static final int tv_game_name = 2131165257;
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
        public static final int unitySurfaceView = 2131165279;
    }

    public static final class layout {
        public static final int layout_ad_tracker = 2131230720;
        public static final int lebian_dl_notification = 2131230721;
        public static final int lebian_vm_cata_choose_account_row = 2131230722;
        public static final int lebian_vm_cata_choose_account_type = 2131230723;
        public static final int lebian_vm_noti_layout_contentview = 2131230724;
        public static final int unisdk_alert_dialog_view = 2131230725;
        public static final int unisdk_login_loading_progressdialog = 2131230726;
        public static final int unisdk_protocol_view = 2131230727;
        public static final int unisdk_webview_progressdialog = 2131230728;
    }

    public static final class mipmap {
        public static final int app_icon = 2131296256;
        public static final int app_icon_round = 2131296257;
    }

    public static final class raw {
        public static final int lebian_keep = 2131361792;
        public static final int lebian_releaseid = 2131361793;
    }

    public static final class string {
        public static final int app_name = 2131427328;
        public static final int download = 2131427329;
        public static final int export_ef_alert_cancel = 2131427330;
        public static final int export_ef_alert_confirm = 2131427331;
        public static final int export_ef_alert_message = 2131427332;
        public static final int export_ef_alert_title = 2131427333;
        public static final int game_view_content_description = 2131427334;
        public static final int label = 2131427335;
        public static final int unisdk_alert_dialog_info = 2131427336;
        public static final int unisdk_alert_dialog_positive = 2131427337;
        public static final int unisdk_alert_dialog_tips = 2131427338;
        public static final int unisdk_protocol_accept = 2131427339;
        public static final int unisdk_protocol_confirm = 2131427340;
        public static final int unisdk_protocol_reject = 2131427341;
        public static final int unisdk_protocol_title = 2131427342;
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131492864;
        public static final int LebianMainAppTheme = 2131492865;
        public static final int LebianNextChapterTheme = 2131492866;
        public static final int LebianNoActionBarFullscreenTheme = 2131492867;
        public static final int LebianNoActionBarNoAnimation = 2131492868;
        public static final int LebianPromptTheme = 2131492869;
        public static final int LebianTranslucentNoActionBarFullscreenTheme = 2131492870;
        public static final int LebianTranslucentNoActionBarNoAnimationTheme = 2131492871;
        public static final int LebianTranslucentNoActionBarTheme = 2131492872;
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
        public static final int UnityThemeSelector = 2131492887;
        public static final int UnityThemeSelector_Translucent = 2131492888;
        public static final int ad_countdown_progress = 2131492889;
        public static final int ad_progress = 2131492890;
        public static final int lebian_note_down_tv = 2131492891;
        public static final int unisdk_protocol_dialog = 2131492892;
        public static final int unisdk_webview_dialog = 2131492893;
    }

    public static final class xml {
        public static final int lebian_network_security_config = 2131623936;
    }

    public static final class styleable {
        public static final int[] AdTrackerView = {R.attr.placement_id};
        public static final int AdTrackerView_placement_id = 0;
        public static final int[] lebian_loadingView = {R.attr.lebian_color};
        public static final int lebian_loadingView_lebian_color = 0;
    }
}
