package com.wellebex.jsnative;

public final class R {
	private R() {
	}

    public static final class id {

        private id() {
        }

        public static final int cancelButton = 0x7f080081;
        public static final int searchFrame = 0x7f0801d1;
        public static final int searchImageView = 0x7f0801d2;
        public static final int searchEditText = 0x7f0801d0;
        public static final int dots = 0x7f0800bf;
        public static final int dot1 = 0x7f0800bc;
        public static final int dot2 = 0x7f0800bd;
        public static final int dot3 = 0x7f0800be;
        public static final int container = 0x7f08009b;
        public static final int hlwg_mp_loading_view = 0x7f080114;
        public static final int iv_logo = 0x7f08013e;
        public static final int tv_title = 0x7f08024f;
        public static final int tv_total = 0x7f080250;
        public static final int tv_watched = 0x7f080251;
        public static final int iv_fullscreen = 0x7f08013d;
        public static final int iv_center_play = 0x7f08013c;
        public static final int iv_play = 0x7f08013f;
        public static final int iv_player_ctl_bg = 0x7f080140;
        public static final int mn_player_iv_play_center = 0x7f08016c;
        public static final int mn_player_progressBar = 0x7f08016d;
        public static final int mn_player_rl_progress = 0x7f08016e;
        public static final int mn_rl_bottom_menu = 0x7f08016f;
        public static final int mn_seekBar = 0x7f080170;
        public static final int mn_tv_time = 0x7f080171;
        public static final int ll_bottom = 0x7f080154;
        public static final int sb_progress = 0x7f0801c9;
        public static final int customSearchLL = 0x7f0800a6;
        public static final int searchInitEditText = 0x7f0801d3;
        public static final int searchInitImageView = 0x7f0801d4;
    }


    public static final class drawable {

        private drawable() {
        }

        public static final int weex_error = 0x7f07011a;
        public static final int wheels = 0x7f07011b;
        public static final int test_logo = 0x7f070117;
        public static final int mn_player_center_play = 0x7f0700fc;
        public static final int xui_exit = 0x7f07011c;
        public static final int hljsn_pr_icon_back = 0x7f0700db;
        public static final int hljsn_mn_player_progress_diy = 0x7f0700d9;
        public static final int hljsn_mn_player_thumb = 0x7f0700da;
        public static final int hljsn_progressbar_bg = 0x7f0700dc;
        public static final int dot_focused = 0x7f070070;
        public static final int dot_normal = 0x7f070071;
        public static final int hljsn_hllpr_live_gray_dot = 0x7f0700d5;
        public static final int hljsn_hllpr_live_red_dot = 0x7f0700d6;
        public static final int hljsn_hllpr_live_stop = 0x7f0700d7;
        public static final int hljsn_loading = 0x7f0700d8;
        public static final int hljsn_hllpr_icon_full = 0x7f0700d1;
        public static final int hljsn_hllpr_icon_full_no = 0x7f0700d2;
        public static final int hljsn_hllpr_icon_pause = 0x7f0700d3;
        public static final int hljsn_hllpr_icon_play = 0x7f0700d4;
        public static final int hljsn_custom_header_search = 0x7f0700d0;

    }

    public static final class bool {

        private bool() {
        }

        public static final int weex_is_right_to_left = 0x7f040005;
    }

    public static final class color {

        private color() {
        }

        public static final int hljsn_controller_bg = 0x7f050069;

        public static final int hljsn_controller_tv_color = 0x7f05006a;

        public static final int hljsn_colorPlayerWhite = 0x7f050068;

        public static final int hljsn_colorPlayerBlackTrans = 0x7f050064;

        public static final int hljsn_colorPlayerProgress = 0x7f050065;

        public static final int hljsn_colorPlayerProgressBg = 0x7f050066;

        public static final int hljsn_colorPlayerProgressSecond = 0x7f050067;

        public static final int bg = 0x7f050021;
    }


    public static final class layout {

        private layout() {
        }

        public static final int activity_wxpage = 0x7f0b001f;
        public static final int hljsn_search_custom_init_header = 0x7f0b0063;
        public static final int hljsn_search_custom_header_clicked = 0x7f0b0062;
        public static final int hljsn_mp_loading_view = 0x7f0b005f;
        public static final int hljsn_hllpr_control_view = 0x7f0b005e;
        public static final int hljsn_player_image_view = 0x7f0b0060;
        public static final int view_controller = 0x7f0b009f;
        public static final int hljsn_player_progress_view = 0x7f0b0061;

    }

    public static final class mipmap {

        private mipmap() {
        }

        public static final int bf = 0x7f0d0000;
        public static final int hp = 0x7f0d0001;
        public static final int k_play = 0x7f0d0004;
        public static final int k_stop = 0x7f0d0005;

    }


    public static final class style {

        private style() {
        }

        public static final int ThemeDialog = 0x7f0f018d;
    }


    public static final class dimen {

        private dimen() {
        }

        public static final int wheeltextsize = 0x7f0600fd;

    }


    public static final class attr {

        private attr() {
        }

        public static final int hljsn_matProg_fillRadius = 0x7f03017d;
        public static final int hljsn_matProg_barWidth = 0x7f03017b;
        public static final int hljsn_matProg_spinSpeed = 0x7f030182;
        public static final int hljsn_matProg_progressIndeterminate = 0x7f03017f;
        public static final int hljsn_matProg_circleRadius = 0x7f03017c;
        public static final int hljsn_matProg_barColor = 0x7f030179;
        public static final int hljsn_matProg_rimColor = 0x7f030180;
        public static final int hljsn_matProg_linearProgress = 0x7f03017e;
        public static final int hljsn_matProg_rimWidth = 0x7f030181;
        public static final int hljsn_matProg_barSpinCycleTime = 0x7f03017a;

    }


    public static final class anim {

        private anim() {
        }

        public static final int hljsn_slide_in_bottom = 0x7f01003d;
        public static final int hljsn_slide_in_left = 0x7f01003e;
        public static final int hljsn_slide_in_right = 0x7f01003f;
        public static final int hljsn_slide_in_top = 0x7f010040;
        public static final int hljsn_slide_out_bottom = 0x7f010041;
        public static final int hljsn_slide_out_left = 0x7f010042;
        public static final int hljsn_slide_out_null = 0x7f010043;
        public static final int hljsn_slide_out_right = 0x7f010044;
        public static final int hljsn_slide_out_top = 0x7f010045;
        public static final int hljsn_tip = 0x7f010046;

    }


    public static final class styleable {

        private styleable() {
        }

        public static final int HljsnProgressWheel_hljsn_matProg_barSpinCycleTime = 0x00000001;
        public static final int HljsnProgressWheel_hljsn_matProg_barWidth = 0x00000002;
        public static final int HljsnProgressWheel_hljsn_matProg_barColor = 0x00000000;
        public static final int HljsnProgressWheel_hljsn_matProg_fillRadius = 0x00000004;
        public static final int HljsnProgressWheel_hljsn_matProg_circleRadius = 0x00000003;
        public static final int HljsnProgressWheel_hljsn_matProg_spinSpeed = 0x00000009;
        public static final int HljsnProgressWheel_hljsn_matProg_rimColor = 0x00000007;
        public static final int HljsnProgressWheel_hljsn_matProg_rimWidth = 0x00000008;
        public static final int HljsnProgressWheel_hljsn_matProg_linearProgress = 0x00000005;
        public static final int HljsnProgressWheel_hljsn_matProg_progressIndeterminate = 0x00000006;
        public static final int[] HljsnProgressWheel = new int[]{
                0x7F030179, 0x7F03017A, 0x7F03017B, 0x7F03017C,
                0x7F03017D, 0x7F03017E, 0x7F03017F, 0x7F030180,
                0x7F030181, 0x7F030182
        };
    }
}
