package com.wellebex.webgmu;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int hlwg_custom_header_search = 2131165427;
        public static final int hlwg_loading = 2131165428;
        public static final int hlwg_share = 2131165429;
        public static final int progressbar_bg = 2131165455;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099726;

        private dimen() {
        }
    }

    public static final class style {
        public static final int hlwg_CustomDialog = 2131690030;

        private style() {
        }
    }

    public static final class string {
        public static final int jsapi_navigate = 2131624013;
        public static final int jsapi_native = 2131624002;
        public static final int jsapi_screen = 2131624021;
        public static final int jsapi_stream_fetchURL = 2131624030;
        public static final int webgmu_page_close=2131624070;

        public static final int jsapi_app = 2131623982;

        public static final int jsapi_badge = 2131623983;

        public static final int jsapi_base = 2131623984;

        public static final int jsapi_device = 2131623988;

        public static final int jsapi_head = 2131623999;

        public static final int jsapi_slide = 2131624026;

        public static final int webgmu_app_name = 2131624069;

        private string() {
        }
    }

    public static final class id {
        public static final int cancelButton = 2131230849;
        public static final int customSearchLL = 2131230886;
        public static final int lv_dialog = 2131231064;
        public static final int searchEditText = 2131231184;
        public static final int searchFrame = 2131231185;
        public static final int searchImageView = 2131231186;
        public static final int searchInitEditText = 2131231187;
        public static final int searchInitImageView = 2131231188;

        private id() {
        }
    }

    public static final class layout {
        public static final int hlwg_custom_dialog = 2131427445;
        public static final int hlwg_search_custom_header_clicked = 2131427446;
        public static final int hlwg_search_custom_init_header = 2131427447;

        private layout() {
        }
    }



}
