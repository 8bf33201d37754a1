package jp.zx1234567890.imagecut;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int pref_canvas_size_list_titles=0x7f080000;
        public static final int pref_canvas_size_list_values=0x7f080001;
        public static final int pref_paint_color_list_titles=0x7f080002;
        public static final int pref_paint_color_list_values=0x7f080003;
    }
    public static final class attr {
        public static final int camera_id=0x7f010001;
        public static final int show_fps=0x7f010000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int action_settings=0x7f050004;
        public static final int any=0x7f050000;
        public static final int back=0x7f050001;
        public static final int front=0x7f050002;
        public static final int rel_layout=0x7f050003;
    }
    public static final class layout {
        public static final int activity_help=0x7f030000;
        public static final int activity_main=0x7f030001;
    }
    public static final class menu {
        public static final int help=0x7f0a0000;
        public static final int main=0x7f0a0001;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
        public static final int menu_clear=0x7f070005;
        public static final int menu_clip=0x7f070008;
        public static final int menu_cut=0x7f070004;
        public static final int menu_help=0x7f07000a;
        public static final int menu_quit=0x7f07000b;
        public static final int menu_read=0x7f070003;
        public static final int menu_save=0x7f070006;
        public static final int menu_settings=0x7f070009;
        public static final int menu_share=0x7f070007;
        public static final int msg_bye=0x7f07000c;
        public static final int msg_cant_read=0x7f07000f;
        public static final int msg_cant_write=0x7f070010;
        public static final int msg_failure=0x7f070014;
        public static final int msg_need_image=0x7f070011;
        public static final int msg_need_result=0x7f070012;
        public static final int msg_ok=0x7f07000d;
        public static final int msg_restarting=0x7f07000e;
        public static final int msg_working=0x7f070013;
        public static final int pref_canvas_size=0x7f070019;
        public static final int pref_header_general=0x7f070018;
        public static final int pref_paint_color=0x7f07001a;
        public static final int title_activity_copyright=0x7f070016;
        public static final int title_activity_help=0x7f070015;
        public static final int title_activity_settings=0x7f070017;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class styleable {
        public static final int[] CameraBridgeViewBase = { 0x7f010000, 0x7f010001 };
        public static final int CameraBridgeViewBase_camera_id = 1;
        public static final int CameraBridgeViewBase_show_fps = 0;
    }
    public static final class xml {
        public static final int pref_general=0x7f040000;
        public static final int pref_headers=0x7f040001;
    }
}
