/*
 * Holds integer resource identifiers in two nested groups, string and id, that other classes read
 * by name; SwipeLayoutBuilder.build, for example, takes the root layout id from here. Entries with
 * an inline initializer are compile-time constants, and callers may inline their values. The srn_
 * entries are blank finals assigned in static initializers, so they are not constant expressions:
 * they are read at run time when first accessed.
 */
package com.elvodex.layout;

public final class R2 {
    /**
     * Identifiers for text resources; the fields are never read as text here, only as int handles.
     */
    public static final class string {
        public static final int abc_action_bar_home_description=0x7f090000;
        public static final int abc_action_bar_home_description_format=0x7f090001;
        public static final int abc_action_bar_home_subtitle_description_format=0x7f090002;
        public static final int abc_action_bar_up_description=0x7f090003;
        public static final int abc_action_menu_overflow_description=0x7f090004;
        public static final int abc_action_mode_done=0x7f090005;
        public static final int abc_activity_chooser_view_see_all=0x7f090006;
        public static final int abc_activitychooserview_choose_application=0x7f090007;
        public static final int abc_capital_off=0x7f090008;
        public static final int abc_capital_on=0x7f090009;
        public static final int abc_font_family_body_1_material=0x7f09010c;
        public static final int abc_font_family_body_2_material=0x7f09010d;
        public static final int abc_font_family_button_material=0x7f09010e;
        public static final int abc_font_family_caption_material=0x7f09010f;
        public static final int abc_font_family_display_1_material=0x7f090110;
        public static final int abc_font_family_display_2_material=0x7f090111;
        public static final int abc_font_family_display_3_material=0x7f090112;
        public static final int abc_font_family_display_4_material=0x7f090113;
        public static final int abc_font_family_headline_material=0x7f090114;
        public static final int abc_font_family_menu_material=0x7f090115;
        public static final int abc_font_family_subhead_material=0x7f090116;
        public static final int abc_font_family_title_material=0x7f090117;
        public static final int abc_search_hint=0x7f09000a;
        public static final int abc_searchview_description_clear=0x7f09000b;
        public static final int abc_searchview_description_query=0x7f09000c;
        public static final int abc_searchview_description_search=0x7f09000d;
        public static final int abc_searchview_description_submit=0x7f09000e;
        public static final int abc_searchview_description_voice=0x7f09000f;
        public static final int abc_shareactionprovider_share_with=0x7f090010;
        public static final int abc_shareactionprovider_share_with_application=0x7f090011;
        public static final int abc_toolbar_collapse_description=0x7f090012;
        public static final int search_menu_title=0x7f090044;
        public static final int status_bar_notification_info_overflow=0x7f090045;

        /**
         * These four blank finals must each be assigned exactly once in the static block below;
         * dropping any assignment is a compile error. Because they are not constant expressions,
         * they cannot serve as switch case labels.
         */
        public static final int srn_drawer_close;
        public static final int srn_drawer_open;
        public static final int srn_ex_bad_content_view;
        public static final int srn_ex_no_menu_view;

        static {
            // Runs once when the nested class is initialized, before any of these fields can be
            // read.
            srn_drawer_close=0x7f090137;
            srn_drawer_open=0x7f090138;
            srn_ex_bad_content_view=0x7f090139;
            srn_ex_no_menu_view=0x7f09013a;
        }
    }

    /**
     * View identifier group; its entries that have an inline initializer are listed by name, not
     * by value.
     */
    public static final class id {
        public static final int action0=0x7f10014e;
        public static final int action_bar=0x7f1000b0;
        public static final int action_bar_activity_content=0x7f100000;
        public static final int action_bar_container=0x7f1000af;
        public static final int action_bar_root=0x7f1000ab;
        public static final int action_bar_spinner=0x7f100001;
        public static final int action_bar_subtitle=0x7f10008e;
        public static final int action_bar_title=0x7f10008d;
        public static final int action_container=0x7f10014b;
        public static final int action_context_bar=0x7f1000b1;
        public static final int action_divider=0x7f100152;
        public static final int action_image=0x7f10014c;
        public static final int action_menu_divider=0x7f100002;
        public static final int action_menu_presenter=0x7f100003;
        public static final int action_mode_bar=0x7f1000ad;
        public static final int action_mode_bar_stub=0x7f1000ac;
        public static final int action_mode_close_button=0x7f10008f;
        public static final int action_text=0x7f10014d;
        public static final int actions=0x7f10015b;
        public static final int activity_chooser_view_content=0x7f100090;
        public static final int add=0x7f100048;
        public static final int alertTitle=0x7f1000a4;
        public static final int always=0x7f100072;
        public static final int beginning=0x7f10006c;
        public static final int bottom=0x7f10005b;
        public static final int buttonPanel=0x7f100097;
        public static final int cancel_action=0x7f10014f;
        public static final int checkbox=0x7f1000a7;
        public static final int chronometer=0x7f100157;
        public static final int collapseActionView=0x7f100073;
        public static final int contentPanel=0x7f10009a;
        public static final int custom=0x7f1000a1;
        public static final int customPanel=0x7f1000a0;
        public static final int decor_content_parent=0x7f1000ae;
        public static final int default_activity_button=0x7f100093;
        public static final int disableHome=0x7f10003d;
        public static final int edit_query=0x7f1000b2;
        public static final int end=0x7f10005f;
        public static final int end_padder=0x7f100160;
        public static final int expand_activities_button=0x7f100091;
        public static final int expanded_menu=0x7f1000a6;
        public static final int home=0x7f100009;
        public static final int homeAsUp=0x7f10003e;
        public static final int icon=0x7f100095;
        public static final int icon_group=0x7f10015c;
        public static final int ifRoom=0x7f100074;
        public static final int image=0x7f100092;
        public static final int info=0x7f100158;
        public static final int line1=0x7f10015d;
        public static final int line3=0x7f10015f;
        public static final int listMode=0x7f10003a;
        public static final int list_item=0x7f100094;
        public static final int media_actions=0x7f100151;
        public static final int middle=0x7f10006d;
        public static final int multiply=0x7f100049;
        public static final int never=0x7f100075;
        public static final int none=0x7f10001d;
        public static final int normal=0x7f10003b;
        public static final int notification_background=0x7f10015a;
        public static final int notification_main_column=0x7f100154;
        public static final int notification_main_column_container=0x7f100153;
        public static final int parentPanel=0x7f100099;
        public static final int progress_circular=0x7f10000b;
        public static final int progress_horizontal=0x7f10000c;
        public static final int radio=0x7f1000a9;
        public static final int right_icon=0x7f100159;
        public static final int right_side=0x7f100155;
        public static final int screen=0x7f10004a;
        public static final int scrollIndicatorDown=0x7f10009f;
        public static final int scrollIndicatorUp=0x7f10009b;
        public static final int scrollView=0x7f10009c;
        public static final int search_badge=0x7f1000b4;
        public static final int search_bar=0x7f1000b3;
        public static final int search_button=0x7f1000b5;
        public static final int search_close_btn=0x7f1000ba;
        public static final int search_edit_frame=0x7f1000b6;
        public static final int search_go_btn=0x7f1000bc;
        public static final int search_mag_icon=0x7f1000b7;
        public static final int search_plate=0x7f1000b8;
        public static final int search_src_text=0x7f1000b9;
        public static final int search_voice_btn=0x7f1000bd;
        public static final int select_dialog_listview=0x7f1000be;
        public static final int shortcut=0x7f1000a8;
        public static final int showCustom=0x7f10003f;
        public static final int showHome=0x7f100040;
        public static final int showTitle=0x7f100041;
        public static final int spacer=0x7f100098;
        public static final int split_action_bar=0x7f10000d;
        public static final int src_atop=0x7f10004b;
        public static final int src_in=0x7f10004c;
        public static final int src_over=0x7f10004d;
        /**
         * Blank final like the srn_ strings: it gets its value in the static block at the end of
         * this class and cannot be a case label. SwipeLayoutBuilder.build sets it as the id of the
         * layout it creates.
         */
        public static final int srn_root_layout;
        public static final int status_bar_latest_event_content=0x7f100150;
        public static final int submenuarrow=0x7f1000aa;
        public static final int submit_area=0x7f1000bb;
        public static final int tabMode=0x7f10003c;
        public static final int text=0x7f1000d9;
        public static final int text2=0x7f10015e;
        public static final int textSpacerNoButtons=0x7f10009e;
        public static final int textSpacerNoTitle=0x7f10009d;
        public static final int time=0x7f100156;
        public static final int title=0x7f100096;
        public static final int titleDividerNoCustom=0x7f1000a5;
        public static final int title_template=0x7f1000a3;
        public static final int top=0x7f100064;
        public static final int topPanel=0x7f1000a2;
        public static final int up=0x7f100013;
        public static final int useLogo=0x7f100042;
        public static final int withText=0x7f100076;
        public static final int wrap_content=0x7f10004e;
        static {
            // The only assignment of srn_root_layout, which it needs before first use.
            srn_root_layout=0x7f10000e;
        }
    }
}
