package com.xiaomi.barrage;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int activity_down_out = 2130771980;
        public static int activity_in_interpolator = 2130771981;
        public static int activity_out_interpolator = 2130771982;
        public static int activity_up_in = 2130771983;
        public static int activity_up_out = 2130771984;
    }

    public static final class array {
        private array() {
        }

        public static int barrage_bubble_style_color_selector = 2130837504;
        public static int bubble_stye_custom_packages = 2130837505;
        public static int danmu_preview_text_default = 2130837506;
        public static int danmu_preview_text_new = 2130837507;
        public static int im_packages = 2130837508;
        public static int support_barrage_notification_packages = 2130837509;
        public static int video_scene_packages = 2130837510;
        public static int voice_video_call_packages = 2130837511;
    }

    public static final class color {
        private color() {
        }

        public static int alpha_forty_white_color = 2131034139;
        public static int alpha_ten_blacksharh_green = 2131034140;
        public static int barrage_bubble_style_background_color_one = 2131034147;
        public static int barrage_bubble_style_background_color_random = 2131034148;
        public static int barrage_bubble_style_background_color_three = 2131034149;
        public static int barrage_bubble_style_background_color_transparent_zero = 2131034150;
        public static int barrage_bubble_style_background_color_two = 2131034151;
        public static int barrage_bubble_style_background_color_zero = 2131034152;
        public static int barrage_bubble_style_font_color_custom = 2131034153;
        public static int barrage_bubble_style_font_color_shark = 2131034154;
        public static int barrage_bubble_style_font_color_ship = 2131034155;
        public static int barrage_bubble_style_font_color_white = 2131034156;
        public static int barrage_color_white = 2131034157;
        public static int blackshark_dark_hightlight_green = 2131034158;
        public static int bubble_style_item_custom_focused_bg = 2131034165;
        public static int bubble_style_item_ontouch_bg = 2131034166;
        public static int colorAccent = 2131034169;
        public static int colorHeaderBg = 2131034170;
        public static int colorMainBg = 2131034171;
        public static int colorPanelBg = 2131034172;
        public static int colorSubtitle = 2131034173;
        public static int color_border_text = 2131034174;
        public static int color_picked_panel_divider_color = 2131034175;
        public static int colorlightBlack = 2131034176;
        public static int danmu_text_color_picker_eight = 2131034177;
        public static int danmu_text_color_picker_five = 2131034178;
        public static int danmu_text_color_picker_four = 2131034179;
        public static int danmu_text_color_picker_nine = 2131034180;
        public static int danmu_text_color_picker_one = 2131034181;
        public static int danmu_text_color_picker_seven = 2131034182;
        public static int danmu_text_color_picker_six = 2131034183;
        public static int danmu_text_color_picker_three = 2131034184;
        public static int danmu_text_color_picker_two = 2131034185;
        public static int danmu_text_color_picker_zero = 2131034186;
        public static int danmu_text_color_transparent = 2131034187;
        public static int default_painter_color = 2131034188;
        public static int gxdWindowBackgroundDark = 2131034197;
        public static int item_divider_color = 2131034200;
        public static int text_color_gray = 2131034235;
        public static int video_scene_info = 2131034238;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin_left = 2131099726;
        public static int activity_horizontal_margin_right = 2131099727;
        public static int activity_vertical_margin_bottom = 2131099728;
        public static int activity_vertical_margin_top = 2131099729;
        public static int barrage_bubble_style_custom_height = 2131099730;
        public static int barrage_bubble_style_custom_margin_bottom = 2131099731;
        public static int barrage_bubble_style_custom_margin_start = 2131099732;
        public static int barrage_bubble_style_custom_margin_top = 2131099733;
        public static int barrage_bubble_style_custom_picked_icon_height = 2131099734;
        public static int barrage_bubble_style_custom_picked_icon_margin_start = 2131099735;
        public static int barrage_bubble_style_custom_picked_icon_width = 2131099736;
        public static int barrage_bubble_style_custom_width = 2131099737;
        public static int barrage_bubble_style_height = 2131099738;
        public static int barrage_bubble_style_margin_bottom = 2131099739;
        public static int barrage_bubble_style_margin_start = 2131099740;
        public static int barrage_bubble_style_margin_top = 2131099741;
        public static int barrage_bubble_style_width = 2131099742;
        public static int gxd_text_size_listitem_primary = 2131099752;
        public static int ic_float_app_round_icon = 2131099760;
        public static int ic_selected_arrow_height = 2131099761;
        public static int ic_selected_arrow_row_number_margin_start = 2131099762;
        public static int ic_selected_arrow_show_area_margin_start = 2131099763;
        public static int ic_selected_arrow_width = 2131099764;
        public static int row_area_selector_padding_bottom = 2131099780;
        public static int row_area_selector_padding_end = 2131099781;
        public static int row_area_selector_padding_start = 2131099782;
        public static int row_area_selector_padding_top = 2131099783;
        public static int ui_style_margin_start_default_edit_icon = 2131099792;
        public static int ui_style_margin_start_video_scene_switch = 2131099793;
        public static int ui_style_padding_end_custom_app_default = 2131099794;
        public static int ui_style_padding_end_default = 2131099795;
        public static int ui_style_padding_start_custom_app_default = 2131099796;
        public static int ui_style_padding_start_custom_app_fire = 2131099797;
        public static int ui_style_padding_start_custom_app_shark = 2131099798;
        public static int ui_style_padding_start_custom_app_ship = 2131099799;
        public static int ui_style_padding_start_default = 2131099800;
        public static int ui_style_padding_start_fire = 2131099801;
        public static int ui_style_padding_start_shark = 2131099802;
        public static int ui_style_padding_start_ship = 2131099803;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int barrage_bubble_style_bg_1 = 2131165271;
        public static int barrage_bubble_style_bg_2 = 2131165272;
        public static int barrage_bubble_style_bg_3 = 2131165273;
        public static int barrage_bubble_style_bg_default = 2131165274;
        public static int barrage_bubble_style_bg_random = 2131165275;
        public static int barrage_bubble_style_edit_panel_bg = 2131165276;
        public static int barrage_switch_game_dock = 2131165277;
        public static int bubble_style_custom_item_selected_bg = 2131165286;
        public static int danmu_bg_color_0 = 2131165287;
        public static int danmu_bg_color_1 = 2131165288;
        public static int danmu_bg_color_2 = 2131165289;
        public static int danmu_bg_color_3 = 2131165290;
        public static int danmu_bg_color_4 = 2131165291;
        public static int danmu_bg_color_5 = 2131165292;
        public static int danmu_bg_color_6 = 2131165293;
        public static int danmu_bg_color_7 = 2131165294;
        public static int danmu_bg_color_8 = 2131165295;
        public static int danmu_bg_color_9 = 2131165296;
        public static int float_ball_view_bg = 2131165297;
        public static int ic_barrage_bubble_style_edit = 2131165298;
        public static int ic_bubble_style_bg_picked = 2131165299;
        public static int ic_bubble_style_color_picked = 2131165300;
        public static int ic_bubble_style_custom_arrow = 2131165301;
        public static int ic_checked = 2131165302;
        public static int ic_close = 2131165303;
        public static int ic_color_picked = 2131165304;
        public static int ic_expand = 2131165305;
        public static int ic_info = 2131165306;
        public static int ic_launcher_background = 2131165307;
        public static int ic_launcher_foreground = 2131165308;
        public static int ic_settings = 2131165309;
        public static int round_rect = 2131165322;
        public static int selected_bg = 2131165323;
        public static int selector_item_state = 2131165324;
    }

    public static final class id {
        private id() {
        }

        public static int barrage_view = 2131230782;
        public static int color_image = 2131230792;
        public static int color_image_picked = 2131230793;
        public static int danmu_preview = 2131230798;
        public static int icon_alipay = 2131230812;
        public static int icon_close = 2131230813;
        public static int icon_dingding = 2131230814;
        public static int icon_iqiyi = 2131230816;
        public static int icon_jd = 2131230817;
        public static int icon_mms = 2131230818;
        public static int icon_qq = 2131230819;
        public static int icon_qq_clone = 2131230820;
        public static int icon_qqlive = 2131230821;
        public static int icon_reply = 2131230822;
        public static int icon_taobao = 2131230823;
        public static int icon_top_news = 2131230824;
        public static int icon_wechat = 2131230825;
        public static int icon_wechat_clone = 2131230826;
        public static int icon_weibo = 2131230827;
        public static int icon_weibo_clone = 2131230828;
        public static int icon_wework = 2131230829;
        public static int icon_youku = 2131230830;
        public static int reply_align = 2131230854;
        public static int reply_linear_layout = 2131230855;
        public static int reply_linear_layout_2 = 2131230856;
        public static int reply_message = 2131230857;
        public static int reply_open2_button = 2131230858;
        public static int reply_open2_icon = 2131230859;
        public static int reply_open_button = 2131230860;
        public static int reply_open_icon = 2131230861;
        public static int root_float_ball_expanded_view = 2131230864;
        public static int root_float_ball_view = 2131230865;
        public static int root_reply_float_view = 2131230866;
        public static int settings = 2131230882;
    }

    public static final class layout {
        private layout() {
        }

        public static int barrage_float_ball_expanded_view = 2131427356;
        public static int barrage_float_ball_unexpanded_view = 2131427357;
        public static int barrage_reply_float_view = 2131427358;
        public static int color_picker_item = 2131427359;
        public static int item_divider_view = 2131427361;
        public static int popupwindow = 2131427368;
        public static int settings_activity = 2131427372;
        public static int video_scene_info_pop = 2131427374;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int align = 2131492864;
        public static int ic_alipay = 2131492865;
        public static int ic_dingding = 2131492866;
        public static int ic_iqiyi = 2131492867;
        public static int ic_jd = 2131492868;
        public static int ic_launcher = 2131492869;
        public static int ic_launcher_round = 2131492870;
        public static int ic_qq = 2131492871;
        public static int ic_qqlive = 2131492872;
        public static int ic_reply_open = 2131492873;
        public static int ic_reply_reply = 2131492874;
        public static int ic_taobao = 2131492875;
        public static int ic_top_news = 2131492876;
        public static int ic_wechat = 2131492877;
        public static int ic_weibo = 2131492878;
        public static int ic_wework = 2131492879;
        public static int ic_youku = 2131492880;
        public static int pop_bg_top = 2131492881;
    }

    public static final class string {
        private string() {
        }

        public static int barrage_app_name = 2131558427;
        public static int barrage_float_reply_title = 2131558428;
        public static int barrage_float_reply_title2 = 2131558429;
        public static int game_assistant = 2131558430;
        public static int game_space = 2131558431;
    }

    public static final class style {
        private style() {
        }

        public static int AnimationActivity = 2131623941;
        public static int BarragePreviewTextAppearance = 2131623942;
        public static int CustomTheme = 2131624099;
        public static int rowNumberAndShowAreaDescriptionTextAppearance = 2131624289;
        public static int videoSceneDescriptionTextAppearance = 2131624290;
    }
}
