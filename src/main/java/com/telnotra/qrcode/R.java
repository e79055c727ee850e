package com.telnotra.qrcode;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int possible_result_points=0x7f0f0121;
        public static final int result_view=0x7f0f0133;
        public static final int viewfinder_mask=0x7f0f0179;
    }
    public static final class drawable {
        public static final int capture=0x7f02018f;
        public static final int scan_line=0x7f020842;
        public static final int scan_mask=0x7f020843;
        public static final int title_back_focused=0x7f020992;
        public static final int title_back_normal=0x7f020993;
        public static final int title_back_pressed=0x7f020994;
        public static final int title_bg_alpha=0x7f020995;
    }
    public static final class id {
        public static final int about_version_code=0x7f100002;
        public static final int auto_focus=0x7f100007;
        public static final int bottom_mask=0x7f1001d9;
        public static final int button1=0x7f1001d1;
        public static final int button_back=0x7f1001dc;
        public static final int capture_containter=0x7f1001d4;
        public static final int capture_crop_layout=0x7f1001d7;
        public static final int capture_preview=0x7f1001d5;
        public static final int capture_scan_line=0x7f1001d8;
        public static final int decode=0x7f10000e;
        public static final int decode_failed=0x7f10000f;
        public static final int decode_succeeded=0x7f100010;
        public static final int encode_failed=0x7f100012;
        public static final int encode_succeeded=0x7f100013;
        public static final int gridview=0x7f100018;
        public static final int include1=0x7f1000bd;
        public static final int launch_product_query=0x7f10001f;
        public static final int left_mask=0x7f1001da;
        public static final int preview_view=0x7f1000bb;
        public static final int qrcode_bitmap=0x7f1001d3;
        public static final int quit=0x7f100025;
        public static final int restart_preview=0x7f100026;
        public static final int result=0x7f1001d2;
        public static final int return_scan_result=0x7f100027;
        public static final int right_mask=0x7f1001db;
        public static final int search_book_contents_failed=0x7f100029;
        public static final int search_book_contents_succeeded=0x7f10002a;
        public static final int split=0x7f10002d;
        public static final int textview_title=0x7f1001dd;
        public static final int top_mask=0x7f1001d6;
        public static final int viewfinder_view=0x7f1000bc;
        public static final int webview=0x7f100031;
    }
    public static final class layout {
        public static final int activity_qr_capture=0x7f040058;
        public static final int activity_qr_main=0x7f040059;
        public static final int activity_qr_scan=0x7f04005a;
        public static final int activity_qr_title=0x7f04005b;
    }
    public static final class raw {
        public static final int beep=0x7f070000;
        public static final int realm_properties=0x7f07001d;
    }
    public static final class string {
        public static final int app_name=0x7f080014;
        public static final int hello_world=0x7f080857;
        public static final int menu_settings=0x7f080047;
        public static final int scan_text=0x7f0809cb;
    }
    public static final class style {

        public static final int AppBaseTheme=0x7f0d0017;

        /** Application theme.
        */
        public static final int AppTheme=0x7f0d0045;
    }
}
