package com.raldetec.time.teller;

public final class R {
    public static final class array {
        public static final int answer_hours=0x7f040000;
        public static final int answer_minutes=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int border=0x7f020000;
        public static final int clock=0x7f020001;
        public static final int clock_day=0x7f020002;
        public static final int clock_happy=0x7f020003;
        public static final int clock_night=0x7f020004;
        public static final int clock_sad=0x7f020005;
        public static final int company_logo=0x7f020006;
        public static final int hour_hand=0x7f020007;
        public static final int ic_button_back=0x7f020008;
        public static final int ic_button_cancel=0x7f020009;
        public static final int ic_button_check=0x7f02000a;
        public static final int ic_button_info=0x7f02000b;
        public static final int ic_button_quiz=0x7f02000c;
        public static final int ic_button_say=0x7f02000d;
        public static final int ic_launcher_app=0x7f02000e;
        public static final int ic_menu_rate=0x7f02000f;
        public static final int ic_menu_reset=0x7f020010;
        public static final int minute_hand=0x7f020011;
        public static final int pin=0x7f020012;
        public static final int wallpaper=0x7f020013;
    }
    public static final class id {
        public static final int button_back=0x7f060003;
        public static final int button_check=0x7f060007;
        public static final int button_info=0x7f060000;
        public static final int button_quiz=0x7f060002;
        public static final int company_logo=0x7f06000b;
        public static final int correct_answers=0x7f060008;
        public static final int hour_picker=0x7f060004;
        public static final int minute_picker=0x7f060006;
        public static final int splash_screen=0x7f06000a;
        public static final int time_separator=0x7f060005;
        public static final int time_view=0x7f060001;
        public static final int wrong_answers=0x7f060009;
    }
    public static final class layout {
        public static final int overlay=0x7f030000;
        public static final int overlay_quiz=0x7f030001;
        public static final int spinner_item=0x7f030002;
        public static final int splash_screen=0x7f030003;
        public static final int unsupported_screen=0x7f030004;
    }
    public static final class string {
        public static final int answer_correct=0x7f05000d;
        public static final int answer_wrong=0x7f05000e;
        public static final int app_name=0x7f050000;
        public static final int company_name=0x7f050009;
        public static final int menu_help=0x7f050004;
        public static final int menu_info=0x7f050003;
        public static final int menu_rate=0x7f050006;
        public static final int menu_reset=0x7f050005;
        public static final int menu_show_dots=0x7f050002;
        public static final int menu_show_numbers=0x7f050001;
        public static final int pick_hour=0x7f05000b;
        public static final int pick_minute=0x7f05000c;
        public static final int sorry_unsupported=0x7f050008;
        public static final int thankyou=0x7f05000a;
        public static final int title=0x7f050007;
        public static final int what_time_is_it=0x7f05000f;
    }
}
