package com.galdano.smart;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f080003;
        public static final int blue=0x7f080006;
        public static final int check_code_color=0x7f080001;
        public static final int check_code_text_color=0x7f080002;
        public static final int gray=0x7f080007;
        public static final int main_text_color=0x7f080000;
        public static final int red=0x7f080005;
        public static final int white=0x7f080004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int androidlib_ic_launcher=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bgmode=0x7f020002;
        public static final int btn_square_overlay_disabled=0x7f020003;
        public static final int fire_mobile=0x7f020004;
        public static final int fire_pad=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int icon_warning=0x7f020007;
        public static final int invade_mobile=0x7f020008;
        public static final int invade_pad=0x7f020009;
        public static final int popup_inline_error_holo_dark=0x7f02000a;
        public static final int startbg=0x7f02000b;
        public static final int startbg5=0x7f02000c;
        public static final int startbg5_mobile=0x7f02000d;
        public static final int startbg5_pad=0x7f02000e;
        public static final int startbg_pad=0x7f02000f;
        public static final int water_mobile=0x7f020010;
        public static final int water_pad=0x7f020011;
    }
    public static final class id {
        public static final int cancel=0x7f090003;
        public static final int tipcontent=0x7f090001;
        public static final int title=0x7f090000;
        public static final int unalarm=0x7f090002;
        public static final int wv=0x7f090004;
    }
    public static final class layout {
        public static final int androidlib_main=0x7f030000;
        public static final int camera_dialog=0x7f030001;
        public static final int camera_dialog_mobile=0x7f030002;
        public static final int camera_dialog_pad=0x7f030003;
        public static final int dialog=0x7f030004;
        public static final int main=0x7f030005;
    }
    public static final class string {
        public static final int ConnectController=0x7f060006;
        public static final int SearchController=0x7f060005;
        public static final int StartUp=0x7f060004;
        public static final int androidlib_action_settings=0x7f060001;
        public static final int androidlib_app_name=0x7f060000;
        public static final int androidlib_hello_world=0x7f060002;
        public static final int app_name=0x7f060003;
        public static final int dismiss_alarm=0x7f060008;
        public static final int dismiss_alarm_fail=0x7f06000b;
        public static final int dismiss_alarm_success=0x7f06000a;
        public static final int knowing=0x7f060009;
        public static final int security_alarm=0x7f060007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class xml {
        public static final int plugins=0x7f040000;
    }
}
