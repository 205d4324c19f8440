package com.bytedance.sdk.openadsdk.component.draw;

public final class R {
    private static String decodeXorString(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x2B249);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x56BDE3C9);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0xADBE0BBF);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    public static final class anim {
        public static int tt_dislike_animation_dismiss=com.bytedance.sdk.openadsdk.adhost.R.anim.tt_dislike_animation_dismiss;
        public static int tt_dislike_animation_show=com.bytedance.sdk.openadsdk.adhost.R.anim.tt_dislike_animation_show;

    private static String decodeAnimXor(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x27FFC);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x56AE732D);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0x78C8D6EA);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    }
    public static final class color {
        public static int tt_app_detail_bg=com.bytedance.sdk.openadsdk.adhost.R.color.tt_app_detail_bg;
        public static int tt_app_detail_line_bg=com.bytedance.sdk.openadsdk.adhost.R.color.tt_app_detail_line_bg;
        public static int tt_app_detail_privacy_text_bg=com.bytedance.sdk.openadsdk.adhost.R.color.tt_app_detail_privacy_text_bg;
        public static int tt_app_detail_stroke_bg=com.bytedance.sdk.openadsdk.adhost.R.color.tt_app_detail_stroke_bg;
        public static int tt_cancle_bg=com.bytedance.sdk.openadsdk.adhost.R.color.tt_cancle_bg;
        public static int tt_common_download_bg=com.bytedance.sdk.openadsdk.adhost.R.color.tt_common_download_bg;
        public static int tt_common_download_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.color.tt_common_download_btn_bg;
        public static int tt_dislike_dialog_background=com.bytedance.sdk.openadsdk.adhost.R.color.tt_dislike_dialog_background;
        public static int tt_dislike_transparent=com.bytedance.sdk.openadsdk.adhost.R.color.tt_dislike_transparent;
        public static int tt_divider=com.bytedance.sdk.openadsdk.adhost.R.color.tt_divider;
        public static int tt_download_app_name=com.bytedance.sdk.openadsdk.adhost.R.color.tt_download_app_name;
        public static int tt_download_bar_background=com.bytedance.sdk.openadsdk.adhost.R.color.tt_download_bar_background;
        public static int tt_download_bar_background_new=com.bytedance.sdk.openadsdk.adhost.R.color.tt_download_bar_background_new;
        public static int tt_download_text_background=com.bytedance.sdk.openadsdk.adhost.R.color.tt_download_text_background;
        public static int tt_draw_btn_back=com.bytedance.sdk.openadsdk.adhost.R.color.tt_draw_btn_back;
        public static int tt_full_screen_skip_bg=com.bytedance.sdk.openadsdk.adhost.R.color.tt_full_screen_skip_bg;
        public static int tt_header_font=com.bytedance.sdk.openadsdk.adhost.R.color.tt_header_font;
        public static int tt_heise3=com.bytedance.sdk.openadsdk.adhost.R.color.tt_heise3;
        public static int tt_listview=com.bytedance.sdk.openadsdk.adhost.R.color.tt_listview;
        public static int tt_listview_press=com.bytedance.sdk.openadsdk.adhost.R.color.tt_listview_press;
        public static int tt_rating_comment=com.bytedance.sdk.openadsdk.adhost.R.color.tt_rating_comment;
        public static int tt_rating_comment_vertical=com.bytedance.sdk.openadsdk.adhost.R.color.tt_rating_comment_vertical;
        public static int tt_rating_star=com.bytedance.sdk.openadsdk.adhost.R.color.tt_rating_star;
        public static int tt_skip_red=com.bytedance.sdk.openadsdk.adhost.R.color.tt_skip_red;
        public static int tt_ssxinbaise4=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinbaise4;
        public static int tt_ssxinbaise4_press=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinbaise4_press;
        public static int tt_ssxinheihui3=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinheihui3;
        public static int tt_ssxinhongse1=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinhongse1;
        public static int tt_ssxinmian1=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinmian1;
        public static int tt_ssxinmian11=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinmian11;
        public static int tt_ssxinmian15=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinmian15;
        public static int tt_ssxinmian6=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinmian6;
        public static int tt_ssxinmian7=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinmian7;
        public static int tt_ssxinmian8=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinmian8;
        public static int tt_ssxinxian11=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinxian11;
        public static int tt_ssxinxian11_selected=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinxian11_selected;
        public static int tt_ssxinxian3=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinxian3;
        public static int tt_ssxinxian3_press=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinxian3_press;
        public static int tt_ssxinzi12=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinzi12;
        public static int tt_ssxinzi15=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinzi15;
        public static int tt_ssxinzi4=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinzi4;
        public static int tt_ssxinzi9=com.bytedance.sdk.openadsdk.adhost.R.color.tt_ssxinzi9;
        public static int tt_text_font=com.bytedance.sdk.openadsdk.adhost.R.color.tt_text_font;
        public static int tt_titlebar_background_dark=com.bytedance.sdk.openadsdk.adhost.R.color.tt_titlebar_background_dark;
        public static int tt_titlebar_background_ffffff=com.bytedance.sdk.openadsdk.adhost.R.color.tt_titlebar_background_ffffff;
        public static int tt_titlebar_background_light=com.bytedance.sdk.openadsdk.adhost.R.color.tt_titlebar_background_light;
        public static int tt_trans_black=com.bytedance.sdk.openadsdk.adhost.R.color.tt_trans_black;
        public static int tt_trans_half_black=com.bytedance.sdk.openadsdk.adhost.R.color.tt_trans_half_black;
        public static int tt_transparent=com.bytedance.sdk.openadsdk.adhost.R.color.tt_transparent;
        public static int tt_video_player_text=com.bytedance.sdk.openadsdk.adhost.R.color.tt_video_player_text;
        public static int tt_video_player_text_withoutnight=com.bytedance.sdk.openadsdk.adhost.R.color.tt_video_player_text_withoutnight;
        public static int tt_video_playerbg_color=com.bytedance.sdk.openadsdk.adhost.R.color.tt_video_playerbg_color;
        public static int tt_video_shadow_color=com.bytedance.sdk.openadsdk.adhost.R.color.tt_video_shadow_color;
        public static int tt_video_shaoow_color_fullscreen=com.bytedance.sdk.openadsdk.adhost.R.color.tt_video_shaoow_color_fullscreen;
        public static int tt_video_time_color=com.bytedance.sdk.openadsdk.adhost.R.color.tt_video_time_color;
        public static int tt_video_traffic_tip_background_color=com.bytedance.sdk.openadsdk.adhost.R.color.tt_video_traffic_tip_background_color;
        public static int tt_video_transparent=com.bytedance.sdk.openadsdk.adhost.R.color.tt_video_transparent;
        public static int tt_white=com.bytedance.sdk.openadsdk.adhost.R.color.tt_white;

    private static String decodeColorXor(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x25FEB);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x56A13CCA);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0x46EB7DBB);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    }
    public static final class dimen {
        public static int tt_video_container_maxheight=com.bytedance.sdk.openadsdk.adhost.R.dimen.tt_video_container_maxheight;
        public static int tt_video_container_minheight=com.bytedance.sdk.openadsdk.adhost.R.dimen.tt_video_container_minheight;
        public static int tt_video_cover_padding_horizon=com.bytedance.sdk.openadsdk.adhost.R.dimen.tt_video_cover_padding_horizon;
        public static int tt_video_cover_padding_vertical=com.bytedance.sdk.openadsdk.adhost.R.dimen.tt_video_cover_padding_vertical;

    private static String decodeDimenXor(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x33EF7);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x581C5E09);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0x1C085884);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    }
    public static final class drawable {
        public static int tt_ad_backup_bk=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_backup_bk;
        public static int tt_ad_backup_bk2=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_backup_bk2;
        public static int tt_ad_cover_btn_begin_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_cover_btn_begin_bg;
        public static int tt_ad_cover_btn_draw_begin_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_cover_btn_draw_begin_bg;
        public static int tt_ad_download_progress_bar_horizontal=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_download_progress_bar_horizontal;
        public static int tt_ad_logo=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_logo;
        public static int tt_ad_logo_background=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_logo_background;
        public static int tt_ad_logo_reward_full=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_logo_reward_full;
        public static int tt_ad_logo_small=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_logo_small;
        public static int tt_ad_logo_small_rectangle=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_logo_small_rectangle;
        public static int tt_ad_skip_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_ad_skip_btn_bg;
        public static int tt_app_detail_back_btn=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_app_detail_back_btn;
        public static int tt_app_detail_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_app_detail_bg;
        public static int tt_app_detail_black=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_app_detail_black;
        public static int tt_app_detail_info=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_app_detail_info;
        public static int tt_back_video=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_back_video;
        public static int tt_backup_btn_1=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_backup_btn_1;
        public static int tt_backup_btn_2=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_backup_btn_2;
        public static int tt_browser_download_selector=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_browser_download_selector;
        public static int tt_browser_progress_style=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_browser_progress_style;
        public static int tt_circle_solid_mian=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_circle_solid_mian;
        public static int tt_close_move_detail=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_close_move_detail;
        public static int tt_close_move_details_normal=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_close_move_details_normal;
        public static int tt_close_move_details_pressed=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_close_move_details_pressed;
        public static int tt_comment_tv=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_comment_tv;
        public static int tt_common_download_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_common_download_bg;
        public static int tt_common_download_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_common_download_btn_bg;
        public static int tt_custom_dialog_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_custom_dialog_bg;
        public static int tt_detail_video_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_detail_video_btn_bg;
        public static int tt_dislike_bottom_seletor=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_bottom_seletor;
        public static int tt_dislike_cancle_bg_selector=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_cancle_bg_selector;
        public static int tt_dislike_dialog_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_dialog_bg;
        public static int tt_dislike_flowlayout_tv_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_flowlayout_tv_bg;
        public static int tt_dislike_icon=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_icon;
        public static int tt_dislike_icon2=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_icon2;
        public static int tt_dislike_middle_seletor=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_middle_seletor;
        public static int tt_dislike_son_tag=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_son_tag;
        public static int tt_dislike_top_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_top_bg;
        public static int tt_dislike_top_seletor=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_dislike_top_seletor;
        public static int tt_download_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_download_btn_bg;
        public static int tt_download_corner_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_download_corner_bg;
        public static int tt_download_dialog_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_download_dialog_btn_bg;
        public static int tt_draw_back_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_draw_back_bg;
        public static int tt_enlarge_video=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_enlarge_video;
        public static int tt_forward_video=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_forward_video;
        public static int tt_install_bk=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_install_bk;
        public static int tt_install_btn_bk=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_install_btn_bk;
        public static int tt_leftbackbutton_titlebar_photo_preview=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_leftbackbutton_titlebar_photo_preview;
        public static int tt_leftbackicon_selector=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_leftbackicon_selector;
        public static int tt_leftbackicon_selector_for_dark=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_leftbackicon_selector_for_dark;
        public static int tt_lefterbackicon_titlebar=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_lefterbackicon_titlebar;
        public static int tt_lefterbackicon_titlebar_for_dark=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_lefterbackicon_titlebar_for_dark;
        public static int tt_lefterbackicon_titlebar_press=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_lefterbackicon_titlebar_press;
        public static int tt_lefterbackicon_titlebar_press_for_dark=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_lefterbackicon_titlebar_press_for_dark;
        public static int tt_mute=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_mute;
        public static int tt_mute_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_mute_btn_bg;
        public static int tt_new_pause_video=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_new_pause_video;
        public static int tt_new_pause_video_press=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_new_pause_video_press;
        public static int tt_new_play_video=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_new_play_video;
        public static int tt_normalscreen_loading=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_normalscreen_loading;
        public static int tt_open_app_detail_download_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_open_app_detail_download_btn_bg;
        public static int tt_open_app_detail_list_item=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_open_app_detail_list_item;
        public static int tt_play_movebar_textpage=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_play_movebar_textpage;
        public static int tt_playable_btn_bk=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_playable_btn_bk;
        public static int tt_playable_l_logo=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_playable_l_logo;
        public static int tt_playable_progress_style=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_playable_progress_style;
        public static int tt_refreshing_video_textpage=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_refreshing_video_textpage;
        public static int tt_refreshing_video_textpage_normal=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_refreshing_video_textpage_normal;
        public static int tt_refreshing_video_textpage_pressed=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_refreshing_video_textpage_pressed;
        public static int tt_reward_countdown_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_reward_countdown_bg;
        public static int tt_reward_dislike_icon=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_reward_dislike_icon;
        public static int tt_reward_full_new_bar_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_reward_full_new_bar_bg;
        public static int tt_reward_full_new_bar_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_reward_full_new_bar_btn_bg;
        public static int tt_reward_full_video_backup_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_reward_full_video_backup_btn_bg;
        public static int tt_reward_video_download_btn_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_reward_video_download_btn_bg;
        public static int tt_seek_progress=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_seek_progress;
        public static int tt_seek_thumb=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_seek_thumb;
        public static int tt_seek_thumb_fullscreen=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_seek_thumb_fullscreen;
        public static int tt_seek_thumb_fullscreen_press=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_seek_thumb_fullscreen_press;
        public static int tt_seek_thumb_fullscreen_selector=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_seek_thumb_fullscreen_selector;
        public static int tt_seek_thumb_normal=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_seek_thumb_normal;
        public static int tt_seek_thumb_press=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_seek_thumb_press;
        public static int tt_shadow_btn_back=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_shadow_btn_back;
        public static int tt_shadow_btn_back_withoutnight=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_shadow_btn_back_withoutnight;
        public static int tt_shadow_fullscreen_top=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_shadow_fullscreen_top;
        public static int tt_shadow_lefterback_titlebar=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_shadow_lefterback_titlebar;
        public static int tt_shadow_lefterback_titlebar_press=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_shadow_lefterback_titlebar_press;
        public static int tt_shadow_lefterback_titlebar_press_withoutnight=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_shadow_lefterback_titlebar_press_withoutnight;
        public static int tt_shadow_lefterback_titlebar_withoutnight=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_shadow_lefterback_titlebar_withoutnight;
        public static int tt_shrink_fullscreen=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_shrink_fullscreen;
        public static int tt_shrink_video=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_shrink_video;
        public static int tt_skip_text_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_skip_text_bg;
        public static int tt_splash_ad_logo=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_splash_ad_logo;
        public static int tt_splash_mute=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_splash_mute;
        public static int tt_splash_unmute=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_splash_unmute;
        public static int tt_star_empty_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_star_empty_bg;
        public static int tt_star_full_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_star_full_bg;
        public static int tt_stop_movebar_textpage=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_stop_movebar_textpage;
        public static int tt_suggestion_logo=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_suggestion_logo;
        public static int tt_titlebar_close_drawable=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_titlebar_close_drawable;
        public static int tt_titlebar_close_for_dark=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_titlebar_close_for_dark;
        public static int tt_titlebar_close_press=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_titlebar_close_press;
        public static int tt_titlebar_close_press_for_dark=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_titlebar_close_press_for_dark;
        public static int tt_titlebar_close_seletor=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_titlebar_close_seletor;
        public static int tt_titlebar_close_seletor_for_dark=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_titlebar_close_seletor_for_dark;
        public static int tt_unmute=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_unmute;
        public static int tt_video_black_desc_gradient=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_video_black_desc_gradient;
        public static int tt_video_close_drawable=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_video_close_drawable;
        public static int tt_video_loading_progress_bar=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_video_loading_progress_bar;
        public static int tt_video_progress_drawable=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_video_progress_drawable;
        public static int tt_video_traffic_continue_play_bg=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_video_traffic_continue_play_bg;
        public static int tt_white_lefterbackicon_titlebar=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_white_lefterbackicon_titlebar;
        public static int tt_white_lefterbackicon_titlebar_press=com.bytedance.sdk.openadsdk.adhost.R.drawable.tt_white_lefterbackicon_titlebar_press;

    private static String decodeDrawableXor(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x3C3EF);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x58487684);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0x0FDAA361);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    }
    public static final class id {
        public static int tt_ad_container=com.bytedance.sdk.openadsdk.adhost.R.id.tt_ad_container;
        public static int tt_ad_content_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_ad_content_layout;
        public static int tt_ad_logo=com.bytedance.sdk.openadsdk.adhost.R.id.tt_ad_logo;
        public static int tt_app_detail_back_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_app_detail_back_tv;
        public static int tt_app_developer_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_app_developer_tv;
        public static int tt_app_name_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_app_name_tv;
        public static int tt_app_privacy_back_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_app_privacy_back_tv;
        public static int tt_app_privacy_title=com.bytedance.sdk.openadsdk.adhost.R.id.tt_app_privacy_title;
        public static int tt_app_privacy_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_app_privacy_tv;
        public static int tt_app_privacy_url_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_app_privacy_url_tv;
        public static int tt_app_version_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_app_version_tv;
        public static int tt_backup_draw_bg=com.bytedance.sdk.openadsdk.adhost.R.id.tt_backup_draw_bg;
        public static int tt_battery_time_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_battery_time_layout;
        public static int tt_browser_download_btn=com.bytedance.sdk.openadsdk.adhost.R.id.tt_browser_download_btn;
        public static int tt_browser_download_btn_stub=com.bytedance.sdk.openadsdk.adhost.R.id.tt_browser_download_btn_stub;
        public static int tt_browser_progress=com.bytedance.sdk.openadsdk.adhost.R.id.tt_browser_progress;
        public static int tt_browser_titlebar_dark_view_stub=com.bytedance.sdk.openadsdk.adhost.R.id.tt_browser_titlebar_dark_view_stub;
        public static int tt_browser_titlebar_view_stub=com.bytedance.sdk.openadsdk.adhost.R.id.tt_browser_titlebar_view_stub;
        public static int tt_browser_webview=com.bytedance.sdk.openadsdk.adhost.R.id.tt_browser_webview;
        public static int tt_browser_webview_loading=com.bytedance.sdk.openadsdk.adhost.R.id.tt_browser_webview_loading;
        public static int tt_bu_close=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_close;
        public static int tt_bu_desc=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_desc;
        public static int tt_bu_dislike=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_dislike;
        public static int tt_bu_download=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_download;
        public static int tt_bu_icon=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_icon;
        public static int tt_bu_img=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_img;
        public static int tt_bu_img_1=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_img_1;
        public static int tt_bu_img_2=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_img_2;
        public static int tt_bu_img_3=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_img_3;
        public static int tt_bu_img_container=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_img_container;
        public static int tt_bu_img_content=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_img_content;
        public static int tt_bu_name=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_name;
        public static int tt_bu_score=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_score;
        public static int tt_bu_score_bar=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_score_bar;
        public static int tt_bu_title=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_title;
        public static int tt_bu_video_container=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_video_container;
        public static int tt_bu_video_container_inner=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_video_container_inner;
        public static int tt_bu_video_icon=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_video_icon;
        public static int tt_bu_video_name1=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_video_name1;
        public static int tt_bu_video_name2=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_video_name2;
        public static int tt_bu_video_score=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_video_score;
        public static int tt_bu_video_score_bar=com.bytedance.sdk.openadsdk.adhost.R.id.tt_bu_video_score_bar;
        public static int tt_column_line=com.bytedance.sdk.openadsdk.adhost.R.id.tt_column_line;
        public static int tt_comment_close=com.bytedance.sdk.openadsdk.adhost.R.id.tt_comment_close;
        public static int tt_comment_commit=com.bytedance.sdk.openadsdk.adhost.R.id.tt_comment_commit;
        public static int tt_comment_content=com.bytedance.sdk.openadsdk.adhost.R.id.tt_comment_content;
        public static int tt_comment_number=com.bytedance.sdk.openadsdk.adhost.R.id.tt_comment_number;
        public static int tt_dislike_dialog_linearlayout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_dislike_dialog_linearlayout;
        public static int tt_dislike_header_back=com.bytedance.sdk.openadsdk.adhost.R.id.tt_dislike_header_back;
        public static int tt_dislike_header_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_dislike_header_tv;
        public static int tt_dislike_line1=com.bytedance.sdk.openadsdk.adhost.R.id.tt_dislike_line1;
        public static int tt_dislike_title_content=com.bytedance.sdk.openadsdk.adhost.R.id.tt_dislike_title_content;
        public static int tt_download_app_btn=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_app_btn;
        public static int tt_download_app_detail=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_app_detail;
        public static int tt_download_app_developer=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_app_developer;
        public static int tt_download_app_privacy=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_app_privacy;
        public static int tt_download_app_version=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_app_version;
        public static int tt_download_btn=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_btn;
        public static int tt_download_cancel=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_cancel;
        public static int tt_download_icon=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_icon;
        public static int tt_download_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_layout;
        public static int tt_download_title=com.bytedance.sdk.openadsdk.adhost.R.id.tt_download_title;
        public static int tt_edit_suggestion=com.bytedance.sdk.openadsdk.adhost.R.id.tt_edit_suggestion;
        public static int tt_filer_words_lv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_filer_words_lv;
        public static int tt_filer_words_lv_second=com.bytedance.sdk.openadsdk.adhost.R.id.tt_filer_words_lv_second;
        public static int tt_image=com.bytedance.sdk.openadsdk.adhost.R.id.tt_image;
        public static int tt_insert_ad_img=com.bytedance.sdk.openadsdk.adhost.R.id.tt_insert_ad_img;
        public static int tt_insert_ad_logo=com.bytedance.sdk.openadsdk.adhost.R.id.tt_insert_ad_logo;
        public static int tt_insert_ad_text=com.bytedance.sdk.openadsdk.adhost.R.id.tt_insert_ad_text;
        public static int tt_insert_dislike_icon_img=com.bytedance.sdk.openadsdk.adhost.R.id.tt_insert_dislike_icon_img;
        public static int tt_insert_express_ad_fl=com.bytedance.sdk.openadsdk.adhost.R.id.tt_insert_express_ad_fl;
        public static int tt_install_btn_no=com.bytedance.sdk.openadsdk.adhost.R.id.tt_install_btn_no;
        public static int tt_install_btn_yes=com.bytedance.sdk.openadsdk.adhost.R.id.tt_install_btn_yes;
        public static int tt_install_content=com.bytedance.sdk.openadsdk.adhost.R.id.tt_install_content;
        public static int tt_install_title=com.bytedance.sdk.openadsdk.adhost.R.id.tt_install_title;
        public static int tt_item_desc_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_item_desc_tv;
        public static int tt_item_select_img=com.bytedance.sdk.openadsdk.adhost.R.id.tt_item_select_img;
        public static int tt_item_title_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_item_title_tv;
        public static int tt_item_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_item_tv;
        public static int tt_item_tv_son=com.bytedance.sdk.openadsdk.adhost.R.id.tt_item_tv_son;
        public static int tt_message=com.bytedance.sdk.openadsdk.adhost.R.id.tt_message;
        public static int tt_native_video_container=com.bytedance.sdk.openadsdk.adhost.R.id.tt_native_video_container;
        public static int tt_native_video_frame=com.bytedance.sdk.openadsdk.adhost.R.id.tt_native_video_frame;
        public static int tt_native_video_img_cover=com.bytedance.sdk.openadsdk.adhost.R.id.tt_native_video_img_cover;
        public static int tt_native_video_img_cover_viewStub=com.bytedance.sdk.openadsdk.adhost.R.id.tt_native_video_img_cover_viewStub;
        public static int tt_native_video_img_id=com.bytedance.sdk.openadsdk.adhost.R.id.tt_native_video_img_id;
        public static int tt_native_video_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_native_video_layout;
        public static int tt_native_video_play=com.bytedance.sdk.openadsdk.adhost.R.id.tt_native_video_play;
        public static int tt_native_video_titlebar=com.bytedance.sdk.openadsdk.adhost.R.id.tt_native_video_titlebar;
        public static int tt_negtive=com.bytedance.sdk.openadsdk.adhost.R.id.tt_negtive;
        public static int tt_open_app_detail_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_open_app_detail_layout;
        public static int tt_playable_ad_close=com.bytedance.sdk.openadsdk.adhost.R.id.tt_playable_ad_close;
        public static int tt_playable_ad_close_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_playable_ad_close_layout;
        public static int tt_playable_loading=com.bytedance.sdk.openadsdk.adhost.R.id.tt_playable_loading;
        public static int tt_playable_view=com.bytedance.sdk.openadsdk.adhost.R.id.tt_playable_view;
        public static int tt_positive=com.bytedance.sdk.openadsdk.adhost.R.id.tt_positive;
        public static int tt_privacy_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_privacy_layout;
        public static int tt_privacy_list=com.bytedance.sdk.openadsdk.adhost.R.id.tt_privacy_list;
        public static int tt_privacy_webview=com.bytedance.sdk.openadsdk.adhost.R.id.tt_privacy_webview;
        public static int tt_rl_download=com.bytedance.sdk.openadsdk.adhost.R.id.tt_rl_download;
        public static int tt_root_view=com.bytedance.sdk.openadsdk.adhost.R.id.tt_root_view;
        public static int tt_scroll_view=com.bytedance.sdk.openadsdk.adhost.R.id.tt_scroll_view;
        public static int tt_splash_ad_gif=com.bytedance.sdk.openadsdk.adhost.R.id.tt_splash_ad_gif;
        public static int tt_splash_express_container=com.bytedance.sdk.openadsdk.adhost.R.id.tt_splash_express_container;
        public static int tt_splash_skip_btn=com.bytedance.sdk.openadsdk.adhost.R.id.tt_splash_skip_btn;
        public static int tt_splash_video_ad_mute=com.bytedance.sdk.openadsdk.adhost.R.id.tt_splash_video_ad_mute;
        public static int tt_splash_video_container=com.bytedance.sdk.openadsdk.adhost.R.id.tt_splash_video_container;
        public static int tt_title=com.bytedance.sdk.openadsdk.adhost.R.id.tt_title;
        public static int tt_titlebar_app_detail=com.bytedance.sdk.openadsdk.adhost.R.id.tt_titlebar_app_detail;
        public static int tt_titlebar_app_name=com.bytedance.sdk.openadsdk.adhost.R.id.tt_titlebar_app_name;
        public static int tt_titlebar_app_privacy=com.bytedance.sdk.openadsdk.adhost.R.id.tt_titlebar_app_privacy;
        public static int tt_titlebar_back=com.bytedance.sdk.openadsdk.adhost.R.id.tt_titlebar_back;
        public static int tt_titlebar_close=com.bytedance.sdk.openadsdk.adhost.R.id.tt_titlebar_close;
        public static int tt_titlebar_detail_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_titlebar_detail_layout;
        public static int tt_titlebar_developer=com.bytedance.sdk.openadsdk.adhost.R.id.tt_titlebar_developer;
        public static int tt_titlebar_dislike=com.bytedance.sdk.openadsdk.adhost.R.id.tt_titlebar_dislike;
        public static int tt_titlebar_title=com.bytedance.sdk.openadsdk.adhost.R.id.tt_titlebar_title;
        public static int tt_video_ad_bottom_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_bottom_layout;
        public static int tt_video_ad_button=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_button;
        public static int tt_video_ad_button_draw=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_button_draw;
        public static int tt_video_ad_cover=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_cover;
        public static int tt_video_ad_cover_center_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_cover_center_layout;
        public static int tt_video_ad_cover_center_layout_draw=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_cover_center_layout_draw;
        public static int tt_video_ad_covers=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_covers;
        public static int tt_video_ad_finish_cover_image=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_finish_cover_image;
        public static int tt_video_ad_full_screen=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_full_screen;
        public static int tt_video_ad_logo_image=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_logo_image;
        public static int tt_video_ad_name=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_name;
        public static int tt_video_ad_replay=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_ad_replay;
        public static int tt_video_app_detail=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_app_detail;
        public static int tt_video_app_detail_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_app_detail_layout;
        public static int tt_video_app_name=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_app_name;
        public static int tt_video_app_privacy=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_app_privacy;
        public static int tt_video_back=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_back;
        public static int tt_video_btn_ad_image_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_btn_ad_image_tv;
        public static int tt_video_close=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_close;
        public static int tt_video_current_time=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_current_time;
        public static int tt_video_developer=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_developer;
        public static int tt_video_draw_layout_viewStub=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_draw_layout_viewStub;
        public static int tt_video_fullscreen_back=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_fullscreen_back;
        public static int tt_video_loading_cover_image=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_loading_cover_image;
        public static int tt_video_loading_progress=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_loading_progress;
        public static int tt_video_loading_retry=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_loading_retry;
        public static int tt_video_loading_retry_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_loading_retry_layout;
        public static int tt_video_play=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_play;
        public static int tt_video_progress=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_progress;
        public static int tt_video_retry=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_retry;
        public static int tt_video_retry_des=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_retry_des;
        public static int tt_video_seekbar=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_seekbar;
        public static int tt_video_time_left_time=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_time_left_time;
        public static int tt_video_time_play=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_time_play;
        public static int tt_video_title=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_title;
        public static int tt_video_top_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_top_layout;
        public static int tt_video_top_title=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_top_title;
        public static int tt_video_traffic_continue_play_btn=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_traffic_continue_play_btn;
        public static int tt_video_traffic_continue_play_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_traffic_continue_play_tv;
        public static int tt_video_traffic_tip_layout=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_traffic_tip_layout;
        public static int tt_video_traffic_tip_layout_viewStub=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_traffic_tip_layout_viewStub;
        public static int tt_video_traffic_tip_tv=com.bytedance.sdk.openadsdk.adhost.R.id.tt_video_traffic_tip_tv;
        public static int web_frame=com.bytedance.sdk.openadsdk.adhost.R.id.web_frame;

    private static String decodeIdXor(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x4021A);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x5862D082);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0x50DBB408);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    }
    public static final class integer {
        public static int tt_video_progress_max=com.bytedance.sdk.openadsdk.adhost.R.integer.tt_video_progress_max;

    private static String decodeIntegerXor(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x571C9);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x5A0B69AD);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0xA0E10923);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    }
    public static final class layout {
        public static int tt_activity_ttlandingpage=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_activity_ttlandingpage;
        public static int tt_activity_ttlandingpage_playable=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_activity_ttlandingpage_playable;
        public static int tt_activity_video_scroll_landingpage=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_activity_video_scroll_landingpage;
        public static int tt_activity_videolandingpage=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_activity_videolandingpage;
        public static int tt_app_detail_dialog=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_app_detail_dialog;
        public static int tt_app_detail_full_dialog=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_app_detail_full_dialog;
        public static int tt_app_detail_full_dialog_list_head=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_app_detail_full_dialog_list_head;
        public static int tt_app_detail_listview_item=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_app_detail_listview_item;
        public static int tt_app_privacy_dialog=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_app_privacy_dialog;
        public static int tt_backup_ad=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_ad;
        public static int tt_backup_ad1=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_ad1;
        public static int tt_backup_ad2=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_ad2;
        public static int tt_backup_banner_layout1=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_banner_layout1;
        public static int tt_backup_banner_layout2=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_banner_layout2;
        public static int tt_backup_banner_layout3=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_banner_layout3;
        public static int tt_backup_draw=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_draw;
        public static int tt_backup_feed_horizontal=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_feed_horizontal;
        public static int tt_backup_feed_img_group=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_feed_img_group;
        public static int tt_backup_feed_img_small=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_feed_img_small;
        public static int tt_backup_feed_vertical=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_feed_vertical;
        public static int tt_backup_feed_video=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_feed_video;
        public static int tt_backup_full_reward=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_full_reward;
        public static int tt_backup_insert_layout1=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_insert_layout1;
        public static int tt_backup_insert_layout2=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_insert_layout2;
        public static int tt_backup_insert_layout3=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_backup_insert_layout3;
        public static int tt_browser_download_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_browser_download_layout;
        public static int tt_browser_titlebar=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_browser_titlebar;
        public static int tt_browser_titlebar_for_dark=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_browser_titlebar_for_dark;
        public static int tt_common_download_dialog=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_common_download_dialog;
        public static int tt_custom_dailog_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_custom_dailog_layout;
        public static int tt_dialog_listview_item=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_dialog_listview_item;
        public static int tt_dislike_comment_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_dislike_comment_layout;
        public static int tt_dislike_dialog_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_dislike_dialog_layout;
        public static int tt_dislike_dialog_layout1=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_dislike_dialog_layout1;
        public static int tt_dislike_dialog_layout2=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_dislike_dialog_layout2;
        public static int tt_dislike_flowlayout_tv=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_dislike_flowlayout_tv;
        public static int tt_insert_ad_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_insert_ad_layout;
        public static int tt_install_dialog_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_install_dialog_layout;
        public static int tt_native_video_ad_view=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_native_video_ad_view;
        public static int tt_native_video_img_cover_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_native_video_img_cover_layout;
        public static int tt_playable_view_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_playable_view_layout;
        public static int tt_splash_view=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_splash_view;
        public static int tt_video_ad_cover_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_video_ad_cover_layout;
        public static int tt_video_detail_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_video_detail_layout;
        public static int tt_video_draw_btn_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_video_draw_btn_layout;
        public static int tt_video_play_layout_for_live=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_video_play_layout_for_live;
        public static int tt_video_traffic_tip=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_video_traffic_tip;
        public static int tt_video_traffic_tips_layout=com.bytedance.sdk.openadsdk.adhost.R.layout.tt_video_traffic_tips_layout;

    private static String decodeLayoutXor(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x2C096);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x56C932C7);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0xDEE683A3);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    }
    public static final class string {
        public static int tt_00_00=com.bytedance.sdk.openadsdk.adhost.R.string.tt_00_00;
        public static int tt_ad=com.bytedance.sdk.openadsdk.adhost.R.string.tt_ad;
        public static int tt_ad_logo_txt=com.bytedance.sdk.openadsdk.adhost.R.string.tt_ad_logo_txt;
        public static int tt_app_name=com.bytedance.sdk.openadsdk.adhost.R.string.tt_app_name;
        public static int tt_app_privacy_dialog_title=com.bytedance.sdk.openadsdk.adhost.R.string.tt_app_privacy_dialog_title;
        public static int tt_auto_play_cancel_text=com.bytedance.sdk.openadsdk.adhost.R.string.tt_auto_play_cancel_text;
        public static int tt_cancel=com.bytedance.sdk.openadsdk.adhost.R.string.tt_cancel;
        public static int tt_comment_num=com.bytedance.sdk.openadsdk.adhost.R.string.tt_comment_num;
        public static int tt_comment_num_backup=com.bytedance.sdk.openadsdk.adhost.R.string.tt_comment_num_backup;
        public static int tt_comment_score=com.bytedance.sdk.openadsdk.adhost.R.string.tt_comment_score;
        public static int tt_common_download_app_detail=com.bytedance.sdk.openadsdk.adhost.R.string.tt_common_download_app_detail;
        public static int tt_common_download_app_privacy=com.bytedance.sdk.openadsdk.adhost.R.string.tt_common_download_app_privacy;
        public static int tt_common_download_cancel=com.bytedance.sdk.openadsdk.adhost.R.string.tt_common_download_cancel;
        public static int tt_confirm_download=com.bytedance.sdk.openadsdk.adhost.R.string.tt_confirm_download;
        public static int tt_confirm_download_have_app_name=com.bytedance.sdk.openadsdk.adhost.R.string.tt_confirm_download_have_app_name;
        public static int tt_dislike_header_tv_back=com.bytedance.sdk.openadsdk.adhost.R.string.tt_dislike_header_tv_back;
        public static int tt_dislike_header_tv_title=com.bytedance.sdk.openadsdk.adhost.R.string.tt_dislike_header_tv_title;
        public static int tt_full_screen_skip_tx=com.bytedance.sdk.openadsdk.adhost.R.string.tt_full_screen_skip_tx;
        public static int tt_label_cancel=com.bytedance.sdk.openadsdk.adhost.R.string.tt_label_cancel;
        public static int tt_label_ok=com.bytedance.sdk.openadsdk.adhost.R.string.tt_label_ok;
        public static int tt_no_network=com.bytedance.sdk.openadsdk.adhost.R.string.tt_no_network;
        public static int tt_open_app_detail_developer=com.bytedance.sdk.openadsdk.adhost.R.string.tt_open_app_detail_developer;
        public static int tt_open_app_detail_privacy=com.bytedance.sdk.openadsdk.adhost.R.string.tt_open_app_detail_privacy;
        public static int tt_open_app_detail_privacy_list=com.bytedance.sdk.openadsdk.adhost.R.string.tt_open_app_detail_privacy_list;
        public static int tt_open_app_name=com.bytedance.sdk.openadsdk.adhost.R.string.tt_open_app_name;
        public static int tt_open_app_version=com.bytedance.sdk.openadsdk.adhost.R.string.tt_open_app_version;
        public static int tt_open_landing_page_app_name=com.bytedance.sdk.openadsdk.adhost.R.string.tt_open_landing_page_app_name;
        public static int tt_permission_denied=com.bytedance.sdk.openadsdk.adhost.R.string.tt_permission_denied;
        public static int tt_playable_btn_play=com.bytedance.sdk.openadsdk.adhost.R.string.tt_playable_btn_play;
        public static int tt_request_permission_descript_external_storage=com.bytedance.sdk.openadsdk.adhost.R.string.tt_request_permission_descript_external_storage;
        public static int tt_request_permission_descript_location=com.bytedance.sdk.openadsdk.adhost.R.string.tt_request_permission_descript_location;
        public static int tt_request_permission_descript_read_phone_state=com.bytedance.sdk.openadsdk.adhost.R.string.tt_request_permission_descript_read_phone_state;
        public static int tt_reward_feedback=com.bytedance.sdk.openadsdk.adhost.R.string.tt_reward_feedback;
        public static int tt_reward_screen_skip_tx=com.bytedance.sdk.openadsdk.adhost.R.string.tt_reward_screen_skip_tx;
        public static int tt_splash_skip_tv_text=com.bytedance.sdk.openadsdk.adhost.R.string.tt_splash_skip_tv_text;
        public static int tt_tip=com.bytedance.sdk.openadsdk.adhost.R.string.tt_tip;
        public static int tt_unlike=com.bytedance.sdk.openadsdk.adhost.R.string.tt_unlike;
        public static int tt_video_bytesize=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_bytesize;
        public static int tt_video_bytesize_M=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_bytesize_M;
        public static int tt_video_bytesize_MB=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_bytesize_MB;
        public static int tt_video_continue_play=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_continue_play;
        public static int tt_video_dial_phone=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_dial_phone;
        public static int tt_video_dial_replay=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_dial_replay;
        public static int tt_video_download_apk=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_download_apk;
        public static int tt_video_mobile_go_detail=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_mobile_go_detail;
        public static int tt_video_retry_des_txt=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_retry_des_txt;
        public static int tt_video_without_wifi_tips=com.bytedance.sdk.openadsdk.adhost.R.string.tt_video_without_wifi_tips;
        public static int tt_web_title_default=com.bytedance.sdk.openadsdk.adhost.R.string.tt_web_title_default;
        public static int tt_will_play=com.bytedance.sdk.openadsdk.adhost.R.string.tt_will_play;

    private static String decodeStringXor(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x36793);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x582AD35F);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0x50A6D706);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    }
    public static final class style {
        public static int DialogFullscreen=com.bytedance.sdk.openadsdk.adhost.R.style.DialogFullscreen;
        public static int EditTextStyle=com.bytedance.sdk.openadsdk.adhost.R.style.EditTextStyle;
        public static int Theme_Dialog_TTDownload=com.bytedance.sdk.openadsdk.adhost.R.style.Theme_Dialog_TTDownload;
        public static int Theme_Dialog_TTDownloadOld=com.bytedance.sdk.openadsdk.adhost.R.style.Theme_Dialog_TTDownloadOld;
        public static int tt_Widget_ProgressBar_Horizontal=com.bytedance.sdk.openadsdk.adhost.R.style.tt_Widget_ProgressBar_Horizontal;
        public static int tt_back_view=com.bytedance.sdk.openadsdk.adhost.R.style.tt_back_view;
        public static int tt_custom_dialog=com.bytedance.sdk.openadsdk.adhost.R.style.tt_custom_dialog;
        public static int tt_dislikeDialog=com.bytedance.sdk.openadsdk.adhost.R.style.tt_dislikeDialog;
        public static int tt_dislikeDialogAnimation=com.bytedance.sdk.openadsdk.adhost.R.style.tt_dislikeDialogAnimation;
        public static int tt_dislikeDialog_new=com.bytedance.sdk.openadsdk.adhost.R.style.tt_dislikeDialog_new;
        public static int tt_ss_popup_toast_anim=com.bytedance.sdk.openadsdk.adhost.R.style.tt_ss_popup_toast_anim;
        public static int tt_wg_insert_dialog=com.bytedance.sdk.openadsdk.adhost.R.style.tt_wg_insert_dialog;
        public static int tt_widget_gifView=com.bytedance.sdk.openadsdk.adhost.R.style.tt_widget_gifView;

    private static String decodeStyleXor(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (chars[i] ^ 0x5A294);
                    break;
                case 1:
                    c = (char) (chars[i] ^ 0x5A1ACB7D);
                    break;
                case 2:
                    c = (char) (chars[i] ^ 0xD6FC643F);
                    break;
                default:
                    c = (char) (~chars[i]);
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
    }
}
