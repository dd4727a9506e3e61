/*
 * Holds integer ids for drawable resources as public static fields, one field per name, on a class
 * with no instance fields. Most fields have constant initializers, so the compiler copies their
 * values into any class that reads them. The last four are blank finals, filled in by the static
 * block, so other classes read them at run time. All ids shown share the upper 16 bits 0x7F07 and
 * differ only in the low 16-bit entry index.
 */
package com.android.base;

/**
 * Declared final, so no subclass can be made of it. The dollar sign matches the form javac uses
 * for the binary name of a nested class drawable inside a class R.
 */
public final class R$drawable
{

    /**
     * A static final int with a constant initializer is a constant variable, so javac writes the
     * number itself into each referencing class. If an id here changes, callers compiled earlier
     * keep the old number until they are recompiled. Worked example: 2131165190 is 0x7F070006,
     * which is byte 0x7F, then byte 0x07, then entry index 6 in the low 16 bits.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_material = 2131165274;
    /**
     * Ids rise with declaration order through this block but are not consecutive. This one is
     * 0x7F07005B and the next is 0x7F07005F, so an id must never be derived from another by adding
     * an offset.
     */
    public static final int abc_vector_test = 2131165275;
    public static final int avd_hide_password = 2131165279;
    public static final int avd_show_password = 2131165280;
    /**
     * The run continues upward from 2131165282. No two fields in the class share a value, so each
     * id names exactly one drawable in a lookup.
     */
    public static final int base_actionbar_action_bg = 2131165282;
    public static final int base_actionbar_bg = 2131165283;
    public static final int base_border_top = 2131165284;
    public static final int base_dialog_action_bg = 2131165285;
    public static final int base_dialog_bg = 2131165286;
    public static final int base_divider = 2131165287;
    public static final int base_divider_v = 2131165288;
    public static final int base_overlay_r = 2131165289;
    public static final int base_sheet_action_bg = 2131165290;
    public static final int base_toast_bg = 2131165291;
    /**
     * The sequence jumps from 2131165291 to 2131165305 here. Consumers should treat each field as
     * an opaque key, not as a position in a range.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165305;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165306;
    public static final int btn_checkbox_unchecked_mtrl = 2131165307;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165308;
    public static final int btn_radio_off_mtrl = 2131165309;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165310;
    public static final int btn_radio_on_mtrl = 2131165311;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165312;
    public static final int design_bottom_navigation_item_background = 2131165321;
    public static final int design_fab_background = 2131165322;
    public static final int design_ic_visibility = 2131165323;
    public static final int design_ic_visibility_off = 2131165324;
    public static final int design_password_eye = 2131165325;
    public static final int design_snackbar_background = 2131165326;
    public static final int ic_mtrl_checked_circle = 2131165391;
    public static final int ic_mtrl_chip_checked_black = 2131165392;
    public static final int ic_mtrl_chip_checked_circle = 2131165393;
    public static final int ic_mtrl_chip_close_circle = 2131165394;
    public static final int material_ic_calendar_black_24dp = 2131165548;
    public static final int material_ic_clear_black_24dp = 2131165549;
    public static final int material_ic_edit_black_24dp = 2131165550;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165551;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165552;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165553;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165554;
    public static final int mtrl_dialog_background = 2131165555;
    public static final int mtrl_dropdown_arrow = 2131165556;
    public static final int mtrl_ic_arrow_drop_down = 2131165557;
    public static final int mtrl_ic_arrow_drop_up = 2131165558;
    public static final int mtrl_ic_cancel = 2131165559;
    public static final int mtrl_ic_error = 2131165560;
    public static final int mtrl_popupmenu_background = 2131165561;
    public static final int mtrl_popupmenu_background_dark = 2131165562;
    public static final int mtrl_tabs_default_indicator = 2131165563;
    public static final int navigation_empty_icon = 2131165564;
    public static final int notification_action_background = 2131165566;
    public static final int notification_bg = 2131165567;
    public static final int notification_bg_low = 2131165568;
    public static final int notification_bg_low_normal = 2131165569;
    public static final int notification_bg_low_pressed = 2131165570;
    public static final int notification_bg_normal = 2131165571;
    public static final int notification_bg_normal_pressed = 2131165572;
    public static final int notification_icon_background = 2131165573;
    public static final int notification_template_icon_bg = 2131165574;
    public static final int notification_template_icon_low_bg = 2131165575;
    public static final int notification_tile_bg = 2131165576;
    public static final int notify_panel_notification_icon_bg = 2131165577;
    /**
     * Declared before pb_background but holding a larger value: 0x7F0703B8 against pb_background's
     * 0x7F0703A9. Declaration order therefore does not follow value order across the whole class,
     * and the fields cannot be searched by value using their order in the source.
     */
    public static final int progress_bg = 2131166136;
    public static final int test_custom_background = 2131166187;
    public static final int tooltip_frame_dark = 2131166189;
    public static final int tooltip_frame_light = 2131166190;
    /**
     * These four are blank finals with no initializer, so they are not constant variables and are
     * never inlined. Java requires each one to be assigned exactly once before class
     * initialization completes. A read from another class is a real field load, and that load
     * triggers initialization of this class first.
     */
    public static final int pb_background;
    public static final int pb_foreground;
    public static final int shadow_left;
    public static final int shadow_right;

    /**
     * Runs once, when the class is first actively used. The four assignments read no other field,
     * so their order among themselves does not matter. Giving any of these fields an initializer
     * on its declaration instead would turn it back into an inlined constant.
     */
    static
    {
        // assigned at class init, so these ids are not inlined as compile-time constants
        pb_background = 2131166121;
        pb_foreground = 2131166123;
        // 2131166176 and 2131166177 are adjacent entries 0x7F0703E0 and 0x7F0703E1. Like every
        // other id here, each is still looked up by its own field, not by stepping from its
        // neighbour.
        shadow_left = 2131166176;
        shadow_right = 2131166177;
    }

    /**
     * The public no-argument constructor builds an object with no state of its own. All data is
     * reachable through the static fields, which need no instance.
     */
    public R$drawable()
    {
    }
}
