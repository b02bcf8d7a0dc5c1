package com.alvavel.callinfo.trial;

public final class R {
    public static final class array {
        public static final int db_mirror_entries=0x7f080000;
        public static final int db_mirror_values=0x7f080001;
        public static final int screen_types=0x7f080002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int dark_gray=0x7f060000;
        public static final int error_message=0x7f060004;
        public static final int light_gray=0x7f060001;
        public static final int pale_violet_red=0x7f060002;
        public static final int screen_background=0x7f060003;
    }
    public static final class dimen {
        public static final int ambilwarna_hsvHeight=0x7f050000;
        public static final int ambilwarna_hsvWidth=0x7f050001;
        public static final int ambilwarna_hueWidth=0x7f050002;
        public static final int ambilwarna_spacer=0x7f050003;
        public static final int margin=0x7f050005;
        public static final int padding=0x7f050004;
    }
    public static final class drawable {
        public static final int ambilwarna_arrow_down=0x7f020000;
        public static final int ambilwarna_arrow_right=0x7f020001;
        public static final int ambilwarna_cursor=0x7f020002;
        public static final int ambilwarna_hue=0x7f020003;
        public static final int ambilwarna_target=0x7f020004;
        public static final int froyo_callscreen=0x7f020005;
        public static final int gingerbread_callscreen=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int ics_callscreen=0x7f020008;
        public static final int toast_opaque_background=0x7f020009;
    }
    public static final class id {
        public static final int ambilwarna_cursor=0x7f0a0004;
        public static final int ambilwarna_dialogView=0x7f0a0000;
        public static final int ambilwarna_pref_widget_kotak=0x7f0a0009;
        public static final int ambilwarna_state=0x7f0a0006;
        public static final int ambilwarna_target=0x7f0a0005;
        public static final int ambilwarna_viewContainer=0x7f0a0001;
        public static final int ambilwarna_viewHue=0x7f0a0003;
        public static final int ambilwarna_viewSatBri=0x7f0a0002;
        public static final int ambilwarna_warnaBaru=0x7f0a0008;
        public static final int ambilwarna_warnaLama=0x7f0a0007;
        public static final int board=0x7f0a000e;
        public static final int buy_button=0x7f0a000b;
        public static final int call_screen_background=0x7f0a000f;
        public static final int carrier=0x7f0a0012;
        public static final int header=0x7f0a0013;
        public static final int location=0x7f0a0011;
        public static final int message=0x7f0a000a;
        public static final int progressBar=0x7f0a000d;
        public static final int screen_change_menu_item=0x7f0a0014;
        public static final int search_menu_item=0x7f0a0015;
        public static final int toast_layout_root=0x7f0a0010;
        public static final int widget=0x7f0a000c;
    }
    public static final class layout {
        public static final int ambilwarna_dialog=0x7f030000;
        public static final int ambilwarna_pref_widget=0x7f030001;
        public static final int billing_layout=0x7f030002;
        public static final int color_dialog_widget=0x7f030003;
        public static final int lookup_layout=0x7f030004;
        public static final int position_picker_layout=0x7f030005;
        public static final int three_line_list_item=0x7f030006;
        public static final int toast_layout=0x7f030007;
    }
    public static final class menu {
        public static final int change_call_screen_menu=0x7f090000;
        public static final int search_menu=0x7f090001;
    }
    public static final class string {
        public static final int adjust_view_instruction=0x7f070015;
        public static final int app_name=0x7f070000;
        public static final int billing_not_supported_message=0x7f07000c;
        public static final int billing_not_supported_title=0x7f07000b;
        public static final int buy=0x7f070002;
        public static final int call_card_appearance_key=0x7f070023;
        public static final int call_card_appearance_summary=0x7f070025;
        public static final int call_card_appearance_title=0x7f070024;
        public static final int cancel=0x7f070001;
        public static final int cannot_connect_message=0x7f070010;
        public static final int cannot_connect_title=0x7f07000f;
        public static final int customization_title=0x7f07001f;
        public static final int db_mirror_site_title=0x7f070038;
        public static final int empty_result_list=0x7f07000a;
        public static final int help_url=0x7f070013;
        public static final int learn_more=0x7f070012;
        public static final int license_title=0x7f070031;
        public static final int lookup_key=0x7f07001c;
        public static final int lookup_summary=0x7f07001e;
        public static final int lookup_title=0x7f07001d;
        public static final int menu_change_call_screen=0x7f070004;
        public static final int menu_search=0x7f070003;
        public static final int none=0x7f07000e;
        public static final int position_saved=0x7f070016;
        public static final int purchase_key=0x7f070032;
        public static final int purchase_summary=0x7f070034;
        public static final int purchase_title=0x7f070033;
        public static final int recent_transactions=0x7f07000d;
        public static final int restore_key=0x7f070035;
        public static final int restore_summary=0x7f070037;
        public static final int restore_title=0x7f070036;
        public static final int restoring_transactions=0x7f070011;
        public static final int screen_type_title=0x7f070039;
        public static final int search_complete_multiple=0x7f070008;
        public static final int search_complete_single=0x7f070009;
        public static final int search_hint=0x7f070018;
        public static final int search_instructions=0x7f070019;
        public static final int search_label=0x7f070017;
        public static final int search_result_multiple=0x7f070006;
        public static final int search_result_single=0x7f070007;
        public static final int settings_description=0x7f07001a;
        public static final int test_call=0x7f070005;
        public static final int trial_expiration_message=0x7f070014;
        public static final int trial_expiration_title=0x7f07001b;
        public static final int view_background_key=0x7f070026;
        public static final int view_background_summary_1=0x7f070028;
        public static final int view_background_summary_2=0x7f070029;
        public static final int view_background_title=0x7f070027;
        public static final int view_position_key=0x7f070020;
        public static final int view_position_summary=0x7f070022;
        public static final int view_position_title=0x7f070021;
        public static final int view_text_color=0x7f07002e;
        public static final int view_text_color_summary=0x7f070030;
        public static final int view_text_color_title=0x7f07002f;
        public static final int view_text_size=0x7f07002a;
        public static final int view_text_size_dialog_title=0x7f07002d;
        public static final int view_text_size_summary=0x7f07002c;
        public static final int view_text_size_title=0x7f07002b;
    }
    public static final class xml {
        public static final int call_card_appearance=0x7f040000;
        public static final int searchable=0x7f040001;
        public static final int settings=0x7f040002;
    }
}
