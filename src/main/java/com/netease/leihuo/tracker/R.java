package com.netease.leihuo.tracker;

public final class R {

    private R() {
    }

    public static final class attr {
        
        private attr() {
        }

        public static final int placement_id = 0x7F020001;
    }

    public static final class color {

        private color() {
        }

        public static final int color_ad_text = 0x7F040000;

        public static final int color_primary = 0x7F040001;

        public static final int color_primary_dark = 0x7F040002;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int bottom_game_icon_size = 0x7F050000;

        public static final int bottom_name_margin_left = 0x7F050001;

        public static final int bottom_name_margin_top = 0x7F050002;

        public static final int bottom_toolbar_padding_bottom = 0x7F050003;

        public static final int bottom_toolbar_padding_top = 0x7F050004;

        public static final int button_download_height = 0x7F050005;

        public static final int button_download_width = 0x7F050006;

        public static final int button_play_size = 0x7F050007;

        public static final int countdown_margin_right = 0x7F050008;

        public static final int countdown_margin_top = 0x7F050009;

        public static final int countdown_size = 0x7F05000A;

        public static final int progress_height = 0x7F05000B;

        public static final int toolbar_horizon_margin = 0x7F05000C;

        public static final int top_game_icon_margin_top = 0x7F05000D;

        public static final int top_game_icon_size = 0x7F05000E;

        public static final int top_game_name_margin_left = 0x7F05000F;

        public static final int top_game_name_margin_top = 0x7F050010;

        public static final int top_toolbar_padding_bottom = 0x7F050011;

        public static final int volume_marin_right = 0x7F050027;

        public static final int volume_marin_top = 0x7F050028;

        public static final int volume_size = 0x7F050029;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int bg_toolbar_bottom = 0x7F060001;

        public static final int bg_toolbar_top = 0x7F060002;

        public static final int close = 0x7F060003;

        public static final int mute = 0x7F060008;

        public static final int pause = 0x7F06000A;

        public static final int play = 0x7F06000B;

        public static final int progress_horizontal = 0x7F06000C;

        public static final int progress_ring = 0x7F06000D;

        public static final int selector_play = 0x7F06000E;

        public static final int selector_primary = 0x7F06000F;

        public static final int selector_volume = 0x7F060010;

        public static final int sound = 0x7F060011;

        public static final int voice = 0x7F060024;
    }

    public static final class id {

        private id() {
        }

        public static final int bottom_toolbar = 0x7F070000;

        public static final int btn_download = 0x7F070001;

        public static final int cb_play = 0x7F070002;

        public static final int cb_volume = 0x7F070003;

        public static final int close_hit = 0x7F070004;

        public static final int container = 0x7F070005;

        public static final int iv = 0x7F070006;

        public static final int iv_close = 0x7F070007;

        public static final int iv_finish_game_icon = 0x7F070008;

        public static final int iv_game_icon = 0x7F070009;

        public static final int iv_placeholder = 0x7F07000A;

        public static final int mask = 0x7F07003E;

        public static final int pb_countdown = 0x7F07003F;

        public static final int progress = 0x7F070040;

        public static final int rl_toolbar = 0x7F070044;

        public static final int sv = 0x7F070045;

        public static final int tv_finish_game_description = 0x7F070046;

        public static final int tv_finish_game_name = 0x7F070047;

        public static final int tv_game_description = 0x7F070048;

        public static final int tv_game_name = 0x7F070049;
    }

    public static final class layout {

        private layout() {
        }

        public static final int layout_ad_tracker = 0x7F080000;
    }

    public static final class string {

        private string() {
        }

        public static final int download = 0x7F0B0001;
    }

    public static final class style {

        private style() {
        }

        public static final int ad_countdown_progress = 0x7F0C0019;

        public static final int ad_progress = 0x7F0C001A;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] AdTrackerView = {
                0x7F020001
        };

        public static final int AdTrackerView_placement_id = 0;
    }
}
