package com.norvifen.frames;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_in_fast=0x7f040001;
        public static final int fade_out=0x7f040002;
        public static final int fade_out_fast=0x7f040003;
        public static final int fragment_back_in=0x7f040004;
        public static final int fragment_back_out=0x7f040005;
        public static final int fragment_in=0x7f040006;
        public static final int fragment_out=0x7f040007;
        public static final int in_animation=0x7f040008;
        public static final int ken_burns=0x7f040009;
        public static final int out_animation=0x7f04000a;
        public static final int scale_down_fade_out=0x7f04000b;
        public static final int scale_up_fade_in_animation=0x7f04000c;
        public static final int slide_in_left=0x7f04000d;
        public static final int slide_out_left=0x7f04000e;
    }
    public static final class array {
        public static final int action_bar_picker_array=0x7f0b0001;
        public static final int action_bar_picker_array_free=0x7f0b0002;
        public static final int action_bar_picker_facebook_array=0x7f0b0003;
        public static final int localkimi_singlerow_selection_options=0x7f0b0000;
    }
    public static final class attr {
        public static final int cacheColorHint=0x7f010019;
        public static final int columnWidth=0x7f010020;
        public static final int confirm_logout=0x7f01000c;
        public static final int done_button_background=0x7f010006;
        public static final int done_button_text=0x7f010004;
        public static final int drawSelectorOnTop=0x7f010015;
        public static final int extra_fields=0x7f010001;
        public static final int fetch_user_info=0x7f01000d;
        public static final int gravity=0x7f010012;
        public static final int gridViewStyle=0x7f010013;
        public static final int horizontalSpacing=0x7f01001d;
        public static final int is_cropped=0x7f010011;
        public static final int listSelector=0x7f010014;
        public static final int login_text=0x7f01000e;
        public static final int logout_text=0x7f01000f;
        public static final int multi_select=0x7f010007;
        public static final int numColumns=0x7f010022;
        public static final int numRows=0x7f010023;
        public static final int preset_size=0x7f010010;
        public static final int radius_in_meters=0x7f010008;
        public static final int results_limit=0x7f010009;
        public static final int rowHeight=0x7f010021;
        public static final int scrollDirectionLandscape=0x7f01001c;
        public static final int scrollDirectionPortrait=0x7f01001b;
        public static final int scrollingCache=0x7f010017;
        public static final int search_text=0x7f01000a;
        public static final int show_pictures=0x7f010000;
        public static final int show_search_box=0x7f01000b;
        public static final int show_title_bar=0x7f010002;
        public static final int smoothScrollbar=0x7f01001a;
        public static final int stackFromBottom=0x7f010016;
        public static final int stretchMode=0x7f01001f;
        public static final int title_bar_background=0x7f010005;
        public static final int title_text=0x7f010003;
        public static final int transcriptMode=0x7f010018;
        public static final int verticalSpacing=0x7f01001e;
    }
    public static final class color {
        public static final int clear=0x7f08000c;
        public static final int com_facebook_blue=0x7f080002;
        public static final int com_facebook_loginview_text_color=0x7f080006;
        public static final int com_facebook_picker_search_bar_background=0x7f080000;
        public static final int com_facebook_picker_search_bar_text=0x7f080001;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f080004;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f080003;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f080005;
        public static final int darkgray=0x7f08000d;
        public static final int ik_blue=0x7f080007;
        public static final int ik_lightblue=0x7f080008;
        public static final int ik_selected=0x7f08000a;
        public static final int ik_skyblue=0x7f080009;
        public static final int lightgray=0x7f08000e;
        public static final int white=0x7f08000b;
    }
    public static final class dimen {
        public static final int com_facebook_loginview_compound_drawable_padding=0x7f070008;
        public static final int com_facebook_loginview_padding_bottom=0x7f070007;
        public static final int com_facebook_loginview_padding_left=0x7f070004;
        public static final int com_facebook_loginview_padding_right=0x7f070005;
        public static final int com_facebook_loginview_padding_top=0x7f070006;
        public static final int com_facebook_loginview_text_size=0x7f070009;
        public static final int com_facebook_picker_divider_width=0x7f070001;
        public static final int com_facebook_picker_place_image_size=0x7f070000;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f07000c;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f07000b;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f07000a;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f07000d;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f070003;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f070002;
    }
    public static final class drawable {
        public static final int accessory_2=0x7f020000;
        public static final int action_bar_background=0x7f020001;
        public static final int add_photo=0x7f020002;
        public static final int android=0x7f020003;
        public static final int app_icon=0x7f020004;
        public static final int artist=0x7f020005;
        public static final int background=0x7f020006;
        public static final int bg_blue_gradient=0x7f020007;
        public static final int button_bg=0x7f020008;
        public static final int collections_view_as_grid=0x7f020009;
        public static final int com_facebook_button_blue=0x7f02000a;
        public static final int com_facebook_button_blue_focused=0x7f02000b;
        public static final int com_facebook_button_blue_normal=0x7f02000c;
        public static final int com_facebook_button_blue_pressed=0x7f02000d;
        public static final int com_facebook_button_check=0x7f02000e;
        public static final int com_facebook_button_check_off=0x7f02000f;
        public static final int com_facebook_button_check_on=0x7f020010;
        public static final int com_facebook_button_grey_focused=0x7f020011;
        public static final int com_facebook_button_grey_normal=0x7f020012;
        public static final int com_facebook_button_grey_pressed=0x7f020013;
        public static final int com_facebook_close=0x7f020014;
        public static final int com_facebook_inverse_icon=0x7f020015;
        public static final int com_facebook_list_divider=0x7f020016;
        public static final int com_facebook_list_section_header_background=0x7f020017;
        public static final int com_facebook_loginbutton_silver=0x7f020018;
        public static final int com_facebook_logo=0x7f020019;
        public static final int com_facebook_picker_default_separator_color=0x7f02005b;
        public static final int com_facebook_picker_item_background=0x7f02001a;
        public static final int com_facebook_picker_list_focused=0x7f02001b;
        public static final int com_facebook_picker_list_longpressed=0x7f02001c;
        public static final int com_facebook_picker_list_pressed=0x7f02001d;
        public static final int com_facebook_picker_list_selector=0x7f02001e;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f02001f;
        public static final int com_facebook_picker_list_selector_disabled=0x7f020020;
        public static final int com_facebook_picker_magnifier=0x7f020021;
        public static final int com_facebook_picker_top_button=0x7f020022;
        public static final int com_facebook_place_default_icon=0x7f020023;
        public static final int com_facebook_profile_default_icon=0x7f020024;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f020025;
        public static final int com_facebook_profile_picture_blank_square=0x7f020026;
        public static final int com_facebook_tooltip_black_background=0x7f020027;
        public static final int com_facebook_tooltip_black_bottomnub=0x7f020028;
        public static final int com_facebook_tooltip_black_topnub=0x7f020029;
        public static final int com_facebook_tooltip_black_xout=0x7f02002a;
        public static final int com_facebook_tooltip_blue_background=0x7f02002b;
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f02002c;
        public static final int com_facebook_tooltip_blue_topnub=0x7f02002d;
        public static final int com_facebook_tooltip_blue_xout=0x7f02002e;
        public static final int com_facebook_top_background=0x7f02002f;
        public static final int com_facebook_top_button=0x7f020030;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020031;
        public static final int contact=0x7f020032;
        public static final int content_edit=0x7f020033;
        public static final int content_picture=0x7f020034;
        public static final int custom_toggle=0x7f020035;
        public static final int darkskyblue=0x7f020036;
        public static final int deepskyblue=0x7f020037;
        public static final int four_up_shadow=0x7f020038;
        public static final int gallery=0x7f020039;
        public static final int general_ui_logo=0x7f02003a;
        public static final int ic_launcher=0x7f02003b;
        public static final int inhouse_banner=0x7f02003c;
        public static final int instructions=0x7f02003d;
        public static final int lightskyblue=0x7f02003e;
        public static final int one_up_shadow=0x7f02003f;
        public static final int overscroll_glow=0x7f020040;
        public static final int overscroll_glow_23=0x7f020041;
        public static final int overscroll_glow_30=0x7f020042;
        public static final int overscroll_glow_40=0x7f020043;
        public static final int overscroll_glow_44=0x7f020044;
        public static final int overscroll_glow_left=0x7f020045;
        public static final int overscroll_glow_left_23=0x7f020046;
        public static final int overscroll_glow_left_30=0x7f020047;
        public static final int overscroll_glow_left_40=0x7f020048;
        public static final int overscroll_glow_left_44=0x7f020049;
        public static final int overscroll_glow_right=0x7f02004a;
        public static final int overscroll_glow_right_23=0x7f02004b;
        public static final int overscroll_glow_right_30=0x7f02004c;
        public static final int overscroll_glow_right_40=0x7f02004d;
        public static final int overscroll_glow_right_44=0x7f02004e;
        public static final int preference_frame=0x7f02004f;
        public static final int rating_important=0x7f020050;
        public static final int rating_not_important=0x7f020051;
        public static final int related=0x7f020052;
        public static final int sharing_creativity=0x7f020053;
        public static final int social_share=0x7f020054;
        public static final int star_active=0x7f020055;
        public static final int star_dim=0x7f020056;
        public static final int subcategory_mark=0x7f020057;
        public static final int subtitle_gradient=0x7f020058;
        public static final int test=0x7f020059;
        public static final int test_big=0x7f02005a;
    }
    public static final class id {
        public static final int about_button=0x7f060049;
        public static final int about_created=0x7f06004a;
        public static final int about_general_logo=0x7f06004b;
        public static final int ad_view=0x7f06001c;
        public static final int admob_view=0x7f06001d;
        public static final int alwaysScroll=0x7f060010;
        public static final int auto_fit=0x7f060017;
        public static final int background_container=0x7f06001a;
        public static final int blanks_button=0x7f06003f;
        public static final int bottom=0x7f060004;
        public static final int bottomImage=0x7f06005c;
        public static final int bottomProgressBar=0x7f06005d;
        public static final int button_layout=0x7f060055;
        public static final int center=0x7f06000b;
        public static final int center_horizontal=0x7f060009;
        public static final int center_vertical=0x7f060007;
        public static final int clip_horizontal=0x7f06000e;
        public static final int clip_vertical=0x7f06000d;
        public static final int columnWidth=0x7f060015;
        public static final int com_facebook_body_frame=0x7f060034;
        public static final int com_facebook_button_xout=0x7f060036;
        public static final int com_facebook_login_activity_progress_bar=0x7f060024;
        public static final int com_facebook_picker_activity_circle=0x7f060023;
        public static final int com_facebook_picker_checkbox=0x7f060026;
        public static final int com_facebook_picker_checkbox_stub=0x7f06002a;
        public static final int com_facebook_picker_divider=0x7f06002e;
        public static final int com_facebook_picker_done_button=0x7f06002d;
        public static final int com_facebook_picker_image=0x7f060027;
        public static final int com_facebook_picker_list_section_header=0x7f06002b;
        public static final int com_facebook_picker_list_view=0x7f060022;
        public static final int com_facebook_picker_profile_pic_stub=0x7f060028;
        public static final int com_facebook_picker_row_activity_circle=0x7f060025;
        public static final int com_facebook_picker_search_text=0x7f060033;
        public static final int com_facebook_picker_title=0x7f060029;
        public static final int com_facebook_picker_title_bar=0x7f060030;
        public static final int com_facebook_picker_title_bar_stub=0x7f06002f;
        public static final int com_facebook_picker_top_bar=0x7f06002c;
        public static final int com_facebook_search_bar_view=0x7f060032;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f060038;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f060037;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f060035;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f06003b;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f060039;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f06003a;
        public static final int container=0x7f06001b;
        public static final int disabled=0x7f06000f;
        public static final int featured_button_layout=0x7f06003d;
        public static final int featured_subsection_frame_container=0x7f060042;
        public static final int featured_title_layout=0x7f06003c;
        public static final int feedback_button=0x7f06004d;
        public static final int fill=0x7f06000c;
        public static final int fill_horizontal=0x7f06000a;
        public static final int fill_vertical=0x7f060008;
        public static final int glBackground=0x7f060044;
        public static final int glProgressBar=0x7f060045;
        public static final int glSurface=0x7f060043;
        public static final int gridview=0x7f06005f;
        public static final int horizontal=0x7f060012;
        public static final int image=0x7f060052;
        public static final int inhouse_view=0x7f06001e;
        public static final int large=0x7f060002;
        public static final int left=0x7f060005;
        public static final int main_title=0x7f060018;
        public static final int menu_artists=0x7f060066;
        public static final int menu_favorites=0x7f060065;
        public static final int menu_related=0x7f060064;
        public static final int menu_select=0x7f060062;
        public static final int menu_share=0x7f060063;
        public static final int most_used_button=0x7f060057;
        public static final int new_button=0x7f060041;
        public static final int newest_button=0x7f060059;
        public static final int none=0x7f060013;
        public static final int normal=0x7f060001;
        public static final int overscroll_left=0x7f06001f;
        public static final int overscroll_right=0x7f060020;
        public static final int panels_button=0x7f060040;
        public static final int picker_subtitle=0x7f060031;
        public static final int picks_button=0x7f06003e;
        public static final int progress=0x7f060061;
        public static final int recommend_button=0x7f06004c;
        public static final int review_button=0x7f060046;
        public static final int right=0x7f060006;
        public static final int samples_button=0x7f060056;
        public static final int searchView=0x7f06004e;
        public static final int search_frame_container=0x7f06004f;
        public static final int simple_subsection_frame_container=0x7f060051;
        public static final int singleProgressBar=0x7f060053;
        public static final int singleViewPager=0x7f060054;
        public static final int small=0x7f060000;
        public static final int spacingWidth=0x7f060014;
        public static final int spacingWidthUniform=0x7f060016;
        public static final int spinner=0x7f060019;
        public static final int subsection_frame_container=0x7f06005a;
        public static final int text1=0x7f060021;
        public static final int text_no_kimis=0x7f060060;
        public static final int title_text=0x7f060050;
        public static final int top=0x7f060003;
        public static final int trending_button=0x7f060058;
        public static final int two_row_column=0x7f06005b;
        public static final int two_row_layout=0x7f06005e;
        public static final int upgrade_button=0x7f060048;
        public static final int upgrade_label=0x7f060047;
        public static final int vertical=0x7f060011;
    }
    public static final class layout {
        public static final int actionbar_layout=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int category_list_item=0x7f030002;
        public static final int com_facebook_friendpickerfragment=0x7f030003;
        public static final int com_facebook_login_activity_layout=0x7f030004;
        public static final int com_facebook_picker_activity_circle_row=0x7f030005;
        public static final int com_facebook_picker_checkbox=0x7f030006;
        public static final int com_facebook_picker_image=0x7f030007;
        public static final int com_facebook_picker_list_row=0x7f030008;
        public static final int com_facebook_picker_list_section_header=0x7f030009;
        public static final int com_facebook_picker_search_box=0x7f03000a;
        public static final int com_facebook_picker_title_bar=0x7f03000b;
        public static final int com_facebook_picker_title_bar_stub=0x7f03000c;
        public static final int com_facebook_placepickerfragment=0x7f03000d;
        public static final int com_facebook_placepickerfragment_list_row=0x7f03000e;
        public static final int com_facebook_search_bar_layout=0x7f03000f;
        public static final int com_facebook_tooltip_bubble=0x7f030010;
        public static final int com_facebook_usersettingsfragment=0x7f030011;
        public static final int featured_subsection_layout=0x7f030012;
        public static final int featured_subsection_layout_paid=0x7f030013;
        public static final int gl_main=0x7f030014;
        public static final int preferences_layout=0x7f030015;
        public static final int search_layout=0x7f030016;
        public static final int simple_subsection_layout=0x7f030017;
        public static final int single_image_pager_column=0x7f030018;
        public static final int single_pager_layout=0x7f030019;
        public static final int subsection_layout=0x7f03001a;
        public static final int two_row_pager_column=0x7f03001b;
        public static final int two_row_pager_layout=0x7f03001c;
    }
    public static final class menu {
        public static final int one_up_menu=0x7f0c0000;
    }
    public static final class string {
        public static final int about_norvifen=0x7f090052;
        public static final int about_text=0x7f090053;
        public static final int about_text_2=0x7f090054;
        public static final int about_text_3=0x7f090055;
        public static final int about_text_4=0x7f090056;
        public static final int add_this_kimi_to_this_contact=0x7f090045;
        public static final int app_name=0x7f090022;
        public static final int artist_kimis=0x7f09004b;
        public static final int assign_to_contact=0x7f090044;
        public static final int blanks=0x7f09003d;
        public static final int buddy_key=0x7f09001f;
        public static final int buddy_key_free=0x7f090021;
        public static final int buddy_name=0x7f09001e;
        public static final int buddy_name_free=0x7f090020;
        public static final int by=0x7f090063;
        public static final int cancel=0x7f090077;
        public static final int categories=0x7f090036;
        public static final int check_network_settings=0x7f090061;
        public static final int close_app=0x7f090062;
        public static final int com_facebook_choose_friends=0x7f09000f;
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f090000;
        public static final int com_facebook_internet_permission_error_message=0x7f090013;
        public static final int com_facebook_internet_permission_error_title=0x7f090012;
        public static final int com_facebook_loading=0x7f090011;
        public static final int com_facebook_loginview_cancel_action=0x7f090006;
        public static final int com_facebook_loginview_log_in_button=0x7f090002;
        public static final int com_facebook_loginview_log_out_action=0x7f090005;
        public static final int com_facebook_loginview_log_out_button=0x7f090001;
        public static final int com_facebook_loginview_logged_in_as=0x7f090003;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f090004;
        public static final int com_facebook_logo_content_description=0x7f090007;
        public static final int com_facebook_nearby=0x7f090010;
        public static final int com_facebook_picker_done_button_text=0x7f09000e;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f09000c;
        public static final int com_facebook_placepicker_subtitle_format=0x7f09000b;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f09000d;
        public static final int com_facebook_requesterror_password_changed=0x7f090016;
        public static final int com_facebook_requesterror_permissions=0x7f090018;
        public static final int com_facebook_requesterror_reconnect=0x7f090017;
        public static final int com_facebook_requesterror_relogin=0x7f090015;
        public static final int com_facebook_requesterror_web_login=0x7f090014;
        public static final int com_facebook_tooltip_default=0x7f090019;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f090008;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f090009;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f09000a;
        public static final int connect_to_facebook=0x7f09004c;
        public static final int copy_to_clipboard=0x7f090040;
        public static final int could_not_load_kimi=0x7f090071;
        public static final int cppalert_message=0x7f090073;
        public static final int email=0x7f090047;
        public static final int error_loading_kimi=0x7f090072;
        public static final int error_no_store_msg=0x7f090076;
        public static final int error_no_store_title=0x7f090075;
        public static final int external_file_error_button=0x7f09007e;
        public static final int external_file_error_message=0x7f09007d;
        public static final int external_file_error_title=0x7f09007c;
        public static final int fb_app_id=0x7f09001c;
        public static final int fb_app_id_test=0x7f09001d;
        public static final int featured_kimis=0x7f090035;
        public static final int feedback=0x7f090059;
        public static final int feedback_email_address=0x7f09005e;
        public static final int file_error_message=0x7f09007b;
        public static final int file_error_title=0x7f09007a;
        public static final int flurry_key=0x7f09001a;
        public static final int flurry_key_free=0x7f09001b;
        public static final int friends_albums=0x7f090030;
        public static final int hello_world=0x7f09002a;
        public static final int help_us_to_get_to_1=0x7f09004d;
        public static final int hot_staff_picks=0x7f09002c;
        public static final int image_added_to_contact=0x7f090049;
        public static final int norvifen_feedback=0x7f09005d;
        public static final int norvifen_paid_app_package=0x7f09005b;
        public static final int norvifen_site_url=0x7f09005c;
        public static final int kimi_photo_frames=0x7f090067;
        public static final int later=0x7f090069;
        public static final int loading_kimi=0x7f090070;
        public static final int market_amzn_base=0x7f090078;
        public static final int market_play_base=0x7f090079;
        public static final int menu_settings=0x7f09002b;
        public static final int menu_title_artist=0x7f090033;
        public static final int menu_title_select=0x7f090031;
        public static final int menu_title_share=0x7f090032;
        public static final int most_used=0x7f090039;
        public static final int my_albums=0x7f09002f;
        public static final int name=0x7f090046;
        public static final int never=0x7f09006a;
        public static final int newest=0x7f09003b;
        public static final int no_kimis=0x7f09006b;
        public static final int no_network_or_server_message=0x7f090060;
        public static final int no_network_or_server_title=0x7f09005f;
        public static final int no_photos=0x7f09006c;
        public static final int now=0x7f090068;
        public static final int panels=0x7f09003e;
        public static final int phone=0x7f090048;
        public static final int picks=0x7f09003c;
        public static final int preferences=0x7f090064;
        public static final int recommend_norvifen=0x7f090057;
        public static final int recommend_this_app=0x7f090058;
        public static final int related_kimis=0x7f09004a;
        public static final int review_app_prompt=0x7f090066;
        public static final int review_app_title=0x7f090065;
        public static final int samples=0x7f090038;
        public static final int save_to_gallery=0x7f090043;
        public static final int saved_image_failed=0x7f090042;
        public static final int saved_image_failed_permissions=0x7f090083;
        public static final int saved_image_to_gallery=0x7f090041;
        public static final int saved_kimi=0x7f09006d;
        public static final int savedialog_message=0x7f090080;
        public static final int savedialog_new=0x7f090081;
        public static final int savedialog_overwrite=0x7f090082;
        public static final int savedialog_title=0x7f09007f;
        public static final int saving=0x7f09006e;
        public static final int saving_kimi=0x7f09006f;
        public static final int search=0x7f090037;
        public static final int search_for_kimis=0x7f090034;
        public static final int send_feedback=0x7f09005a;
        public static final int string_new=0x7f09003f;
        public static final int title_favorites=0x7f090029;
        public static final int title_frames=0x7f090024;
        public static final int title_frames_free=0x7f090025;
        public static final int title_hot_picks=0x7f090023;
        public static final int title_information=0x7f09002d;
        public static final int title_introduction=0x7f09002e;
        public static final int title_my_kimis=0x7f090028;
        public static final int title_new=0x7f090026;
        public static final int title_search=0x7f090027;
        public static final int trending=0x7f09003a;
        public static final int upgrade_to_norvifen_frames=0x7f090051;
        public static final int upgrade_your_app=0x7f090050;
        public static final int viewokayalert_message=0x7f090074;
        public static final int write_a_review=0x7f09004e;
        public static final int write_a_review_amazon=0x7f09004f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0003;
        public static final int AppTheme=0x7f0a0004;
        public static final int MyActionBar=0x7f0a0005;
        public static final int MyDropDown=0x7f0a0007;
        public static final int Theme_Transparent=0x7f0a0006;
        public static final int com_facebook_loginview_default_style=0x7f0a0000;
        public static final int com_facebook_loginview_silver_style=0x7f0a0001;
        public static final int tooltip_bubble_text=0x7f0a0002;
    }
    public static final class styleable {
        public static final int[] TwoWayAbsListView={
            0x7f010014,
            0x7f010015,
            0x7f010016,
            0x7f010017,
            0x7f010018,
            0x7f010019,
            0x7f01001a,
            0x7f01001b,
            0x7f01001c
        };
        public static final int TwoWayAbsListView_cacheColorHint=5;
        public static final int TwoWayAbsListView_drawSelectorOnTop=1;
        public static final int TwoWayAbsListView_listSelector=0;
        public static final int TwoWayAbsListView_scrollDirectionLandscape=8;
        public static final int TwoWayAbsListView_scrollDirectionPortrait=7;
        public static final int TwoWayAbsListView_scrollingCache=3;
        public static final int TwoWayAbsListView_smoothScrollbar=6;
        public static final int TwoWayAbsListView_stackFromBottom=2;
        public static final int TwoWayAbsListView_transcriptMode=4;
        public static final int[] TwoWayGridView={
            0x7f010012,
            0x7f01001d,
            0x7f01001e,
            0x7f01001f,
            0x7f010020,
            0x7f010021,
            0x7f010022,
            0x7f010023
        };
        public static final int TwoWayGridView_columnWidth=4;
        public static final int TwoWayGridView_gravity=0;
        public static final int TwoWayGridView_horizontalSpacing=1;
        public static final int TwoWayGridView_numColumns=6;
        public static final int TwoWayGridView_numRows=7;
        public static final int TwoWayGridView_rowHeight=5;
        public static final int TwoWayGridView_stretchMode=3;
        public static final int TwoWayGridView_verticalSpacing=2;
        public static final int[] com_facebook_friend_picker_fragment={
            0x7f010007
        };
        public static final int com_facebook_friend_picker_fragment_multi_select=0;
        public static final int[] com_facebook_login_view={
            0x7f01000c,
            0x7f01000d,
            0x7f01000e,
            0x7f01000f
        };
        public static final int com_facebook_login_view_confirm_logout=0;
        public static final int com_facebook_login_view_fetch_user_info=1;
        public static final int com_facebook_login_view_login_text=2;
        public static final int com_facebook_login_view_logout_text=3;
        public static final int[] com_facebook_picker_fragment={
            0x7f010000,
            0x7f010001,
            0x7f010002,
            0x7f010003,
            0x7f010004,
            0x7f010005,
            0x7f010006
        };
        public static final int com_facebook_picker_fragment_done_button_background=6;
        public static final int com_facebook_picker_fragment_done_button_text=4;
        public static final int com_facebook_picker_fragment_extra_fields=1;
        public static final int com_facebook_picker_fragment_show_pictures=0;
        public static final int com_facebook_picker_fragment_show_title_bar=2;
        public static final int com_facebook_picker_fragment_title_bar_background=5;
        public static final int com_facebook_picker_fragment_title_text=3;
        public static final int[] com_facebook_place_picker_fragment={
            0x7f010008,
            0x7f010009,
            0x7f01000a,
            0x7f01000b
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters=0;
        public static final int com_facebook_place_picker_fragment_results_limit=1;
        public static final int com_facebook_place_picker_fragment_search_text=2;
        public static final int com_facebook_place_picker_fragment_show_search_box=3;
        public static final int[] com_facebook_profile_picture_view={
            0x7f010010,
            0x7f010011
        };
        public static final int com_facebook_profile_picture_view_is_cropped=1;
        public static final int com_facebook_profile_picture_view_preset_size=0;
    }
    public static final class xml {
        public static final int share_paths=0x7f050000;
    }
}
