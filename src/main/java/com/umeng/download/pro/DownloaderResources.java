/*
 * Holds the Android resource ids that the downloader UI uses, grouped into nested classes for view
 * ids, layouts, drawables and styles. Each field is copied from the generated R class of the
 * openadsdk adhost package when its class is first initialized. Because the fields are not final,
 * callers load them at run time instead of having them inlined as constants, and the fields can be
 * reassigned. The outer class and each nested class also carry a private helper that rewrites a
 * string char by char using a four-position key cycle.
 */
package com.umeng.download.pro;

import com.bytedance.sdk.openadsdk.adhost.R;

public final class DownloaderResources {

    /**
     * Builds the result by walking the input once: index % 4 picks the operation, so positions 0,
     * 1 and 2 are XORed with their own constant and position 3 is bitwise complemented. For a
     * 6-char input, indices 4 and 5 wrap back to cases 0 and 1. The cast to char keeps only the
     * low 16 bits of each result.
     */
    private static String decodeResourceStrings(String value) {
        StringBuilder builder = new StringBuilder();
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // The cycle restarts every four chars, so the output always has the same length as the
            // input.
            switch (index % 4) {
                case 0:
                    builder.append((char) (chars[index] ^ 0x0004ea8c));
                    break;
                case 1:
                    builder.append((char) (chars[index] ^ 0x59df385e));
                    break;
                case 2:
                    builder.append((char) (chars[index] ^ 0xae3396fd));
                    break;
                default:
                    // Complementing needs no key, and applying it twice gives back the original
                    // char, just as repeating an XOR with the same constant does.
                    builder.append((char) (~chars[index]));
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * View ids looked up inside the install dialogs, the install guide layouts and the download
     * notification.
     */
    public static final class Ids {
        /**
         * Works the same way as the outer helper, with its own three XOR constants; position 3 is
         * still complemented.
         */
        private static String decodeIdStrings(String value) {
            StringBuilder builder = new StringBuilder();
            char[] chars = value.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (chars[index] ^ 0x000368ac));
                        break;
                    case 1:
                        builder.append((char) (chars[index] ^ 0x582ade65));
                        break;
                    case 2:
                        builder.append((char) (chars[index] ^ 0x50a82ce1));
                        break;
                    default:
                        builder.append((char) (~chars[index]));
                        break;
                }
            }
            return builder.toString();
        }

        /**
         * Ids for the install dialog: the cancel and confirm buttons, the app icon and name, the
         * store label, the clickable area and the description text.
         */
        public static int cancel_tv = R.id.cancel_tv; //取消
        public static int confirm_tv = R.id.confirm_tv;//确认
        public static int install_app_tv = R.id.install_app_tv;//安卓安装
        public static int app_icon_iv = R.id.app_icon_iv;//app 图标
        public static int app_name_tv = R.id.app_name_tv;//app 名
        public static int app_store_tv = R.id.app_store_tv;//应用商店
        public static int install_dialog_click_layout = R.id.install_dialog_click_layout;//点击区域
        public static int install_dialog_description = R.id.install_dialog_description;//提醒语

        /**
         * Ids used by the kllk-style install guide: its text, its content container and its two
         * buttons.
         */
        public static int  kllk_install_tv = R.id.kllk_install_tv;
        public static int  content_ll = R.id.content_ll;
        public static int  install_kllk_btn1 = R.id.install_kllk_btn1;
        public static int  install_kllk_btn2 = R.id.install_kllk_btn2;

        /**
         * Only the second huawei button has an id here.
         */
        public static int install_huawei_btn2 = R.id.install_huawei_btn2;

        /**
         * Container and view ids for the install hijack guide layouts.
         */
        public static int local_install_hijack_layout = R.id.local_install_hijack_layout;
        public static int install_hijack_view = R.id.install_hijack_view;

        /**
         * Ids of the views in the download notification layout: root, icon, action, texts, size
         * and the two progress bar variants.
         */
        public static int appdownloader_root = R.id.appdownloader_root;
        public static int appdownloader_icon = R.id.appdownloader_icon;
        public static int appdownloader_action = R.id.appdownloader_action;
        public static int appdownloader_desc = R.id.appdownloader_desc;
        public static int appdownloader_download_text = R.id.appdownloader_download_text;
        public static int appdownloader_download_status = R.id.appdownloader_download_status;
        public static int appdownloader_download_size = R.id.appdownloader_download_size;
        public static int appdownloader_download_progress = R.id.appdownloader_download_progress;
        public static int appdownloader_download_progress_new = R.id.appdownloader_download_progress_new;

        /**
         * Ids of the views shown once a download has succeeded.
         */
        public static int appdownloader_download_success = R.id.appdownloader_download_success;
        public static int appdownloader_download_success_status = R.id.appdownloader_download_success_status;
        public static int appdownloader_download_success_size = R.id.appdownloader_download_success_size;
    }

    /**
     * Layout ids for the dialogs, the per-vendor install guides and the notification.
     */
    public static final class Layouts {
        /**
         * Same position-cycled mapping, with a third set of XOR constants.
         */
        private static String decodeLayoutStrings(String value) {
            StringBuilder builder = new StringBuilder();
            char[] chars = value.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (chars[index] ^ 0x0004b33c));
                        break;
                    case 1:
                        builder.append((char) (chars[index] ^ 0x59c5bf1b));
                        break;
                    case 2:
                        builder.append((char) (chars[index] ^ 0x6d85cbd8));
                        break;
                    default:
                        builder.append((char) (~chars[index]));
                        break;
                }
            }
            return builder.toString();
        }

        /**
         * Dialog layouts for the apk install guide and for the reserve-on-wifi prompt.
         */
        public static int ttdownloader_dialog_apk_install_guide = R.layout.ttdownloader_dialog_apk_install_guide;
        public static int ttdownloader_dialog_reserve_wifi = R.layout.ttdownloader_dialog_reserve_wifi;

        /**
         * One install hijack guide layout per vendor name: kllk, huawei, xiaomi and vivo.
         */
        public static int ttdownloader_layout_install_hijack_kllk = R.layout.ttdownloader_layout_install_hijack_kllk;

        public static int ttdownloader_layout_install_hijack_huawei = R.layout.ttdownloader_layout_install_hijack_huawei;

        public static int ttdownloader_layout_install_hijack_xiaomi = R.layout.ttdownloader_layout_install_hijack_xiaomi;

        public static int ttdownloader_layout_install_hijack_vivo = R.layout.ttdownloader_layout_install_hijack_vivo;

        /**
         * Layout used for the download notification.
         */
        public static int appdownloader_notification_layout = R.layout.appdownloader_notification_layout;
    }

    /**
     * Drawable ids for dialog backgrounds, the vendor button styles, the guide illustration and
     * the progress bars.
     */
    public static final class Drawables {
        /**
         * Same position-cycled mapping, with a fourth set of XOR constants.
         */
        private static String decodeDrawableStrings(String value) {
            StringBuilder builder = new StringBuilder();
            char[] chars = value.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (chars[index] ^ 0x0004f83e));
                        break;
                    case 1:
                        builder.append((char) (chars[index] ^ 0x59e0a85b));
                        break;
                    case 2:
                        builder.append((char) (chars[index] ^ 0xaeb44389));
                        break;
                    default:
                        builder.append((char) (~chars[index]));
                        break;
                }
            }
            return builder.toString();
        }

        /**
         * White corner backgrounds for the dialogs.
         */
        public static int ttdownloader_bg_white_corner = R.drawable.ttdownloader_bg_white_corner;
        public static int ttdownloader_bg_ad_white_top_corner = R.drawable.ttdownloader_bg_ad_white_top_corner;//白杠 顶上角半圆
        /**
         * Button backgrounds for the kllk, huawei and vivo guide layouts.
         */
        public static int ttdownloader_bg_kllk_btn1 = R.drawable.ttdownloader_bg_kllk_btn1;
        public static int ttdownloader_bg_kllk_btn2 = R.drawable.ttdownloader_bg_kllk_btn2;

        public static int ttdownloader_bg_huawei_btn1 = R.drawable.ttdownloader_bg_huawei_btn1;

        public static int ttdownloader_bg_huawei_btn2 = R.drawable.ttdownloader_bg_huawei_btn2;

        public static int ttdownloader_bg_vivo_btn1 = R.drawable.ttdownloader_bg_vivo_btn1;

        public static int ttdownloader_bg_vivo_btn2 = R.drawable.ttdownloader_bg_vivo_btn2;
        public static int ttdownloader_bg_ad_install_vivo = R.drawable.ttdownloader_bg_ad_install_vivo;

        /**
         * Transparent background.
         */
        public static int ttdownloader_bg_transparent = R.drawable.ttdownloader_bg_transparent;

        public static int ttdownloader_bg_ad_left_corner_gray = R.drawable.ttdownloader_bg_ad_left_corner_gray;//灰色按钮背景动作
        /**
         * Red corner button background, placed between the two gray corner backgrounds.
         */
        public static int ttdownloader_bg_ad_corner_red_button = R.drawable.ttdownloader_bg_ad_corner_red_button;
        public static int ttdownloader_bg_ad_right_corner_gray = R.drawable.ttdownloader_bg_ad_right_corner_gray;//灰色按钮背景动作

        /**
         * Blue corner button background.
         */
        public static int ttdownloader_bg_button_blue_corner = R.drawable.ttdownloader_bg_button_blue_corner;

        /**
         * Phone border, phone cover and finger icon drawables used by the guide illustration.
         */
        public static int ttdownloader_bg_phone_border = R.drawable.ttdownloader_bg_phone_border;
        public static int ttdownloader_bg_phone_cover = R.drawable.ttdownloader_bg_phone_cover;
        public static int ttdownloader_icon_finger = R.drawable.ttdownloader_icon_finger;


        /**
         * Action button backgrounds for the notification, in a plain and a new variant.
         */
        public static int appdownloader_action_bg = R.drawable.appdownloader_action_bg;
        public static int appdownloader_action_new_bg = R.drawable.appdownloader_action_new_bg;

        /**
         * Background shown once a download has succeeded.
         */
        public static int appdownloader_detail_download_success_bg = R.drawable.appdownloader_detail_download_success_bg;

        //进度条
        public static int appdownloader_download_progress_bar_horizontal = R.drawable.appdownloader_download_progress_bar_horizontal;
        /**
         * The new and night variants of the horizontal progress bar, next to the plain one
         * declared just above.
         */
        public static int appdownloader_download_progress_bar_horizontal_new = R.drawable.appdownloader_download_progress_bar_horizontal_new;

        public static int appdownloader_download_progress_bar_horizontal_night = R.drawable.appdownloader_download_progress_bar_horizontal_night;

        /**
         * Progress drawable for the ad detail download view.
         */
        public static int appdownloader_ad_detail_download_progress = R.drawable.appdownloader_ad_detail_download_progress;

    }

    /**
     * Style ids for the translucent dialog, the notification text and the progress bars.
     */
    public static final class Styles {
        /**
         * Same position-cycled mapping, with a fifth set of XOR constants.
         */
        private static String decodeStyleStrings(String value) {
            StringBuilder builder = new StringBuilder();
            char[] chars = value.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (chars[index] ^ 0x000360db));
                        break;
                    case 1:
                        builder.append((char) (chars[index] ^ 0x5829f5a6));
                        break;
                    case 2:
                        builder.append((char) (chars[index] ^ 0x4f2bc185));
                        break;
                    default:
                        builder.append((char) (~chars[index]));
                        break;
                }
            }
            return builder.toString();
        }

        /**
         * Translucent theme used by the downloader dialogs.
         */
        public static int ttdownloader_translucent_dialog = R.style.ttdownloader_translucent_dialog;

        /**
         * Title and body text styles for the notification.
         */
        public static int appdownloader_style_notification_title = R.style.appdownloader_style_notification_title;

        public static int appdownloader_style_notification_text = R.style.appdownloader_style_notification_text;

        /**
         * Progress bar styles: plain, new and the detail download variant.
         */
        public static int appdownloader_style_progress_bar = R.style.appdownloader_style_progress_bar;
        public static int appdownloader_style_progress_bar_new = R.style.appdownloader_style_progress_bar_new;
        public static int appdownloader_style_detail_download_progress_bar = R.style.appdownloader_style_detail_download_progress_bar;
    }
}
