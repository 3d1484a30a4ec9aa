/*
 * Declares named int constants, grouped by name prefix. Each one is static final with a literal
 * initializer, which makes it a compile-time constant that javac copies into every class that
 * reads it, so a changed value only reaches callers once they are recompiled. No two constants
 * share a value. Within the abc_, openchat_, path_password_, search_, select_ and
 * square_create_category_ groups, values rise by one in declaration order, with gaps between
 * groups.
 */
package unnamed;

public final class StringResources {

    /**
     * The common_ values are not a single run: done is one above cancel, but next is 16 above
     * done.
     */
    public static final int common_cancel = 2131951866;
    public static final int common_done = 2131951867;
    public static final int common_next = 2131951883;

    /**
     * copy_toast_msg is declared among the common_ entries, but its value lies 17 above
     * common_next.
     */
    public static final int copy_toast_msg =  2131951900;


    /**
     * The abc_ run spans 2131951619 to 2131951645, 27 entries at one step each, in alphabetical
     * order of name.
     */
    public static final int abc_action_bar_home_description = 2131951619;

    public static final int abc_action_bar_up_description = 2131951620;

    public static final int abc_action_menu_overflow_description = 2131951621;

    public static final int abc_action_mode_done = 2131951622;

    public static final int abc_activity_chooser_view_see_all = 2131951623;

    public static final int abc_activitychooserview_choose_application = 2131951624;

    public static final int abc_capital_off = 2131951625;

    public static final int abc_capital_on = 2131951626;

    public static final int abc_menu_alt_shortcut_label = 2131951627;

    public static final int abc_menu_ctrl_shortcut_label = 2131951628;

    public static final int abc_menu_delete_shortcut_label = 2131951629;

    public static final int abc_menu_enter_shortcut_label = 2131951630;

    public static final int abc_menu_function_shortcut_label = 2131951631;

    public static final int abc_menu_meta_shortcut_label = 2131951632;

    public static final int abc_menu_shift_shortcut_label = 2131951633;

    public static final int abc_menu_space_shortcut_label = 2131951634;

    public static final int abc_menu_sym_shortcut_label = 2131951635;

    public static final int abc_prepend_shortcut_label = 2131951636;

    public static final int abc_search_hint = 2131951637;

    public static final int abc_searchview_description_clear = 2131951638;

    public static final int abc_searchview_description_query = 2131951639;

    public static final int abc_searchview_description_search = 2131951640;

    public static final int abc_searchview_description_submit = 2131951641;

    public static final int abc_searchview_description_voice = 2131951642;

    public static final int abc_shareactionprovider_share_with = 2131951643;

    public static final int abc_shareactionprovider_share_with_application = 2131951644;

    public static final int abc_toolbar_collapse_description = 2131951645;

    /**
     * From here to open_line the constants are single entries or pairs, with gaps of varying size
     * between them.
     */
    public static final int androidx_startup = 2131951690;

    public static final int appbar_scrolling_view_behavior = 2131951731;

    public static final int bottom_sheet_behavior = 2131951777;

    public static final int btn_line_login = 2131951789;

    /**
     * The two character_counter_ values differ by 2, not 1.
     */
    public static final int character_counter_content_description = 2131951846;

    public static final int character_counter_pattern = 2131951848;

    /**
     * The fab_transformation_ and fallback_menu_item_ entries form one run of five consecutive
     * values, 2131952049 to 2131952053.
     */
    public static final int fab_transformation_scrim_behavior = 2131952049;

    public static final int fab_transformation_sheet_behavior = 2131952050;

    public static final int fallback_menu_item_copy_link = 2131952051;

    public static final int fallback_menu_item_open_in_browser = 2131952052;

    public static final int fallback_menu_item_share_link = 2131952053;

    public static final int hide_bottom_view_on_scroll_behavior = 2131952096;

    public static final int mtrl_chip_close_icon_content_description = 2131952223;

    /**
     * open_line sits directly below the openchat_ run, which continues one step per entry through
     * 2131952326.
     */
    public static final int open_line = 2131952313;

    public static final int openchat_create_profile_input_guide = 2131952314;

    public static final int openchat_create_profile_input_max_count = 2131952315;

    public static final int openchat_create_profile_input_placeholder = 2131952316;

    public static final int openchat_create_profile_title = 2131952317;

    public static final int openchat_create_room_category = 2131952318;

    public static final int openchat_create_room_category_guide = 2131952319;

    public static final int openchat_create_room_description_guide = 2131952320;

    public static final int openchat_create_room_description_placeholder = 2131952321;

    public static final int openchat_create_room_name_placeholder = 2131952322;

    public static final int openchat_create_room_search = 2131952323;

    public static final int openchat_create_room_search_guide = 2131952324;

    public static final int openchat_create_room_title = 2131952325;

    public static final int openchat_not_agree_with_terms = 2131952326;

    /**
     * password_toggle_content_description and the four path_password_ entries form one run,
     * 2131952338 to 2131952342.
     */
    public static final int password_toggle_content_description = 2131952338;

    public static final int path_password_eye = 2131952339;

    public static final int path_password_eye_mask_strike_through = 2131952340;

    public static final int path_password_eye_mask_visible = 2131952341;

    public static final int path_password_strike_through = 2131952342;

    /**
     * The search_ and select_ groups are four consecutive values each, with three values skipped
     * between them.
     */
    public static final int search_menu_title = 2131952541;

    public static final int search_no_fiend = 2131952542;

    public static final int search_no_group = 2131952543;

    public static final int search_no_results = 2131952544;

    public static final int select_tab_friends = 2131952548;

    public static final int select_tab_groups = 2131952549;

    public static final int select_target_search_hint = 2131952550;

    public static final int select_target_title = 2131952551;

    /**
     * The square_create_category_ entries span 2131952572 to 2131952617, 46 consecutive values.
     */
    public static final int square_create_category_all = 2131952572;

    public static final int square_create_category_alumnus = 2131952573;

    public static final int square_create_category_ani = 2131952574;

    public static final int square_create_category_art = 2131952575;

    public static final int square_create_category_artculture = 2131952576;

    public static final int square_create_category_baby = 2131952577;

    public static final int square_create_category_beauty = 2131952578;

    public static final int square_create_category_book = 2131952579;

    public static final int square_create_category_car = 2131952580;

    public static final int square_create_category_celebrity = 2131952581;

    public static final int square_create_category_company = 2131952582;

    public static final int square_create_category_economy = 2131952583;

    public static final int square_create_category_entertainer = 2131952584;

    public static final int square_create_category_etc = 2131952585;

    public static final int square_create_category_exercise = 2131952586;

    public static final int square_create_category_family = 2131952587;

    public static final int square_create_category_fan = 2131952588;

    public static final int square_create_category_fashion = 2131952589;

    public static final int square_create_category_finance = 2131952590;

    public static final int square_create_category_food = 2131952591;

    public static final int square_create_category_friend = 2131952592;

    public static final int square_create_category_game = 2131952593;

    public static final int square_create_category_health = 2131952594;

    public static final int square_create_category_history = 2131952595;

    public static final int square_create_category_hobby = 2131952596;

    public static final int square_create_category_it = 2131952597;

    public static final int square_create_category_jpop = 2131952598;

    public static final int square_create_category_kpop = 2131952599;

    public static final int square_create_category_medicine = 2131952600;

    public static final int square_create_category_movies = 2131952601;

    public static final int square_create_category_music = 2131952602;

    public static final int square_create_category_notselected = 2131952603;

    public static final int square_create_category_org = 2131952604;

    public static final int square_create_category_pet = 2131952605;

    public static final int square_create_category_photo = 2131952606;

    public static final int square_create_category_recipe = 2131952607;

    public static final int square_create_category_region = 2131952608;

    public static final int square_create_category_school = 2131952609;

    public static final int square_create_category_science = 2131952610;

    public static final int square_create_category_social = 2131952611;

    public static final int square_create_category_society = 2131952612;

    public static final int square_create_category_sports = 2131952613;

    public static final int square_create_category_study = 2131952614;

    public static final int square_create_category_travel = 2131952615;

    public static final int square_create_category_trending = 2131952616;

    public static final int square_create_category_tv = 2131952617;

    /**
     * Largest value in the file, six above the end of the square_create_category_ run.
     */
    public static final int status_bar_notification_info_overflow = 2131952623;
}
