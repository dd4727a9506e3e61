/*
 * Maps drawable names to fixed integer IDs, one public static final int per name, with no methods
 * and no behaviour beyond the static initializer at the end. Fields given a literal in their
 * declaration are compile-time constants, so any class that reads them gets the number built into
 * its own code when that class is compiled. Fields declared without a value are blank finals: the
 * static block assigns each one once, when this class is first initialized, and callers read them
 * at run time. Declaration order groups names by prefix and does not match numeric order across
 * groups.
 */
package com.lorrolor.xnchatui;

/**
 * Declared final and holding only static ints, so it acts as a namespace of constants; the
 * implicit no-argument constructor yields an object with no state of its own. Every value lies
 * between 2131165190 and 2131166334, far below Integer.MAX_VALUE (2147483647), so no literal is
 * near overflow. No two fields share a value, which keeps a lookup from number back to name
 * unambiguous; a new entry has to keep that true.
 */
public final class R$drawable {

	/**
	 * lorrolor_s00 through lorrolor_s71 form one unbroken run of 72 IDs in which each suffix
	 * equals the offset from lorrolor_s00: lorrolor_s42 is 2131166038 + 42 = 2131166080, exactly
	 * its declared value. A computation of the form lorrolor_s00 + n lands on lorrolor_sn only
	 * while this run stays gap-free and in step with the suffixes.
	 */
	public static final int lorrolor_s00 = 2131166038;
	public static final int lorrolor_s01 = 2131166039;
	public static final int lorrolor_s02 = 2131166040;
	public static final int lorrolor_s03 = 2131166041;
	public static final int lorrolor_s04 = 2131166042;
	public static final int lorrolor_s05 = 2131166043;
	public static final int lorrolor_s06 = 2131166044;
	public static final int lorrolor_s07 = 2131166045;
	public static final int lorrolor_s08 = 2131166046;
	public static final int lorrolor_s09 = 2131166047;
	/**
	 * Suffixes are zero-padded to two digits, so the names also sort as text in numeric order and
	 * lorrolor_s09 (2131166047) comes directly before lorrolor_s10 (2131166048); with unpadded
	 * names, text sorting would place s10 between s1 and s2.
	 */
	public static final int lorrolor_s10 = 2131166048;
	public static final int lorrolor_s11 = 2131166049;
	public static final int lorrolor_s12 = 2131166050;
	public static final int lorrolor_s13 = 2131166051;
	public static final int lorrolor_s14 = 2131166052;
	public static final int lorrolor_s15 = 2131166053;
	public static final int lorrolor_s16 = 2131166054;
	public static final int lorrolor_s17 = 2131166055;
	public static final int lorrolor_s18 = 2131166056;
	public static final int lorrolor_s19 = 2131166057;
	public static final int lorrolor_s20 = 2131166058;
	public static final int lorrolor_s21 = 2131166059;
	public static final int lorrolor_s22 = 2131166060;
	public static final int lorrolor_s23 = 2131166061;
	public static final int lorrolor_s24 = 2131166062;
	public static final int lorrolor_s25 = 2131166063;
	public static final int lorrolor_s26 = 2131166064;
	public static final int lorrolor_s27 = 2131166065;
	public static final int lorrolor_s28 = 2131166066;
	public static final int lorrolor_s29 = 2131166067;
	public static final int lorrolor_s30 = 2131166068;
	public static final int lorrolor_s31 = 2131166069;
	public static final int lorrolor_s32 = 2131166070;
	public static final int lorrolor_s33 = 2131166071;
	public static final int lorrolor_s34 = 2131166072;
	/**
	 * The run splits evenly here: lorrolor_s35 = 2131166038 + 35 = 2131166073 closes the first 36
	 * entries, and lorrolor_s36 = 2131166074 opens the last 36.
	 */
	public static final int lorrolor_s35 = 2131166073;
	public static final int lorrolor_s36 = 2131166074;
	public static final int lorrolor_s37 = 2131166075;
	public static final int lorrolor_s38 = 2131166076;
	public static final int lorrolor_s39 = 2131166077;
	public static final int lorrolor_s40 = 2131166078;
	public static final int lorrolor_s41 = 2131166079;
	public static final int lorrolor_s42 = 2131166080;
	public static final int lorrolor_s43 = 2131166081;
	public static final int lorrolor_s44 = 2131166082;
	public static final int lorrolor_s45 = 2131166083;
	public static final int lorrolor_s46 = 2131166084;
	public static final int lorrolor_s47 = 2131166085;
	public static final int lorrolor_s48 = 2131166086;
	public static final int lorrolor_s49 = 2131166087;
	public static final int lorrolor_s50 = 2131166088;
	public static final int lorrolor_s51 = 2131166089;
	public static final int lorrolor_s52 = 2131166090;
	public static final int lorrolor_s53 = 2131166091;
	public static final int lorrolor_s54 = 2131166092;
	public static final int lorrolor_s55 = 2131166093;
	public static final int lorrolor_s56 = 2131166094;
	public static final int lorrolor_s57 = 2131166095;
	public static final int lorrolor_s58 = 2131166096;
	public static final int lorrolor_s59 = 2131166097;
	public static final int lorrolor_s60 = 2131166098;
	public static final int lorrolor_s61 = 2131166099;
	public static final int lorrolor_s62 = 2131166100;
	public static final int lorrolor_s63 = 2131166101;
	public static final int lorrolor_s64 = 2131166102;
	public static final int lorrolor_s65 = 2131166103;
	public static final int lorrolor_s66 = 2131166104;
	public static final int lorrolor_s67 = 2131166105;
	public static final int lorrolor_s68 = 2131166106;
	public static final int lorrolor_s69 = 2131166107;
	public static final int lorrolor_s70 = 2131166108;
	/**
	 * lorrolor_s71 = 2131166109 ends the run. The next ID by value, 2131166110, belongs to
	 * lorrolor_transfer_background_left_selected_shape, not to another lorrolor_s entry.
	 */
	public static final int lorrolor_s71 = 2131166109;
	/**
	 * The abc_ names hold the lowest IDs in the class, 2131165190 to 2131165275, and rise by one
	 * per declaration except at the two skipped values noted below. As literal constants, a
	 * changed number here only reaches other classes once those classes are compiled again.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
	public static final int abc_action_bar_item_background_material = 2131165191;
	public static final int abc_btn_borderless_material = 2131165192;
	public static final int abc_btn_check_material = 2131165193;
	/**
	 * No field holds 2131165194, so abc_btn_check_to_on_mtrl_000 at 2131165195 sits two above
	 * abc_btn_check_material (2131165193) rather than one; stepping through this group by adding 1
	 * would hit an unassigned number here.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
	public static final int abc_btn_colored_material = 2131165197;
	public static final int abc_btn_default_mtrl_shape = 2131165198;
	public static final int abc_btn_radio_material = 2131165199;
	/**
	 * The same skip recurs: 2131165200 is unassigned, so abc_btn_radio_material (2131165199) is
	 * followed by abc_btn_radio_to_on_mtrl_000 at 2131165201.
	 */
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
	/**
	 * The suffixes 00001 and 00012 are part of the names only; the two IDs are simply consecutive,
	 * 2131165203 and 2131165204, so unlike the lorrolor_s run the suffix says nothing about the
	 * value.
	 */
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
	 * abc_vector_test (2131165275) closes the abc_ group; the next declared value, btn_talk at
	 * 2131165313, leaves the 37 numbers 2131165276 to 2131165312 unused by any field here.
	 */
	public static final int abc_vector_test = 2131165275;
	public static final int btn_talk = 2131165313;
	/**
	 * closevoice at 2131165319 is six above btn_talk (2131165313); the five values between them
	 * are held by no field in this class.
	 */
	public static final int closevoice = 2131165319;
	/**
	 * Declared without a value, so this blank final gets 2131165396 from the static block. It is
	 * therefore not a compile-time constant: other classes read it at run time after this class is
	 * initialized, and it cannot serve as a switch case label or an annotation element value.
	 * Numerically it sits directly below icon_trail_nodata (2131165397).
	 */
	public static final int icon_lorrolor_trail;
	public static final int icon_trail_nodata = 2131165397;
	/**
	 * jxz_icon (2131165398) is followed by loadfailed at 2131165526, a span of 127 unused values,
	 * and loadfailed in turn by notification_action_background at 2131165566, with 39 unused
	 * values between.
	 */
	public static final int jxz_icon = 2131165398;
	public static final int loadfailed = 2131165526;
	/**
	 * From here the IDs become unbroken: the twelve notification_ and notify_ entries take
	 * 2131165566 to 2131165577, and every value from there up to 2131166113, the last
	 * lorrolor_transfer_ shape, is held by exactly one field, whether it is initialized in place
	 * or in the static block.
	 */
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
	 * The nt_ names span 2131165578 to 2131166031, 454 values, and within this group declaration
	 * order matches ascending value order. Where both a name and the same name with _2 exist, the
	 * _2 value is one higher, for example nt_pc = 2131165892 and nt_pc_2 = 2131165893.
	 */
	public static final int nt_360so = 2131165578;
	public static final int nt_360so_2 = 2131165579;
	public static final int nt_alipay = 2131165580;
	public static final int nt_alipay_2 = 2131165581;
	public static final int nt_android = 2131165582;
	public static final int nt_android_2 = 2131165583;
	public static final int nt_anim_config_loading = 2131165584;
	/**
	 * Blank final set to 2131165585 in the static block; since the nt_ group runs in value order,
	 * that number fills the one slot between nt_anim_config_loading (2131165584) and
	 * nt_anim_pull_refresh (2131165586), which gives a quick check on any blank field's value.
	 */
	public static final int nt_anim_msg_preview;
	public static final int nt_anim_pull_refresh = 2131165586;
	public static final int nt_assistant_icon = 2131165587;
	public static final int nt_background_blue_pure = 2131165588;
	public static final int nt_background_commit = 2131165589;
	public static final int nt_background_evaluation = 2131165590;
	public static final int nt_background_leavemsg_close = 2131165591;
	public static final int nt_background_leavemsg_title = 2131165592;
	public static final int nt_background_sendgoods = 2131165593;
	public static final int nt_baidu = 2131165594;
	public static final int nt_baidu_2 = 2131165595;
	public static final int nt_baidu_mini = 2131165596;
	public static final int nt_baidu_mini_2 = 2131165597;
	public static final int nt_base_gradient_shape = 2131165598;
	public static final int nt_bc_pop_title = 2131165599;
	public static final int nt_bing = 2131165600;
	public static final int nt_bing_2 = 2131165601;
	public static final int nt_blacklist_confirm_shape = 2131165602;
	public static final int nt_blacklist_icon = 2131165603;
	public static final int nt_blacklist_shape = 2131165604;
	public static final int nt_blacklist_unclick = 2131165605;
	public static final int nt_blue_oval_bg = 2131165606;
	public static final int nt_blue_stroke_oval_bg = 2131165607;
	public static final int nt_bottom_radius = 2131165608;
	public static final int nt_btn_background_top = 2131165609;
	public static final int nt_btn_voice = 2131165610;
	/**
	 * These three blank finals take 2131165611, 2131165612 and 2131165613 from the static block,
	 * the values between nt_btn_voice (2131165610) and nt_chat_album_select_style (2131165614).
	 */
	public static final int nt_camera_select;
	public static final int nt_camera_select_none;
	public static final int nt_chat_album_kf;
	public static final int nt_chat_album_select_style = 2131165614;
	public static final int nt_chat_background = 2131165615;
	public static final int nt_chat_background_copy_bottom = 2131165616;
	public static final int nt_chat_background_copy_up = 2131165617;
	public static final int nt_chat_background_sendbtn = 2131165618;
	public static final int nt_chat_bnt_invite_evaluate_style = 2131165619;
	public static final int nt_chat_btn_album_gray = 2131165620;
	public static final int nt_chat_btn_album_none;
	public static final int nt_chat_btn_album_selected;
	public static final int nt_chat_btn_camera_gray = 2131165623;
	public static final int nt_chat_btn_camera_none;
	public static final int nt_chat_btn_camera_pressed = 2131165625;
	public static final int nt_chat_btn_camera_select = 2131165626;
	public static final int nt_chat_btn_camera_selected;
	public static final int nt_chat_btn_evaluate_none;
	public static final int nt_chat_btn_evaluate_press;
	public static final int nt_chat_btn_evaluate_selected;
	public static final int nt_chat_btn_solvemex_black = 2131165631;
	public static final int nt_chat_btn_solvemex_light = 2131165632;
	/**
	 * Values follow declaration order even where names do not sort alphabetically:
	 * nt_chat_btn_hide is declared after nt_chat_btn_solvemex_style and receives the next value,
	 * 2131165634 after 2131165633, although hide sorts before solvemex.
	 */
	public static final int nt_chat_btn_solvemex_style;
	public static final int nt_chat_btn_hide;
	public static final int nt_chat_btn_img_download = 2131165635;
	public static final int nt_chat_btn_new_message = 2131165636;
	public static final int nt_chat_btn_photo_pressed = 2131165637;
	public static final int nt_chat_btn_photo_select = 2131165638;
	/**
	 * nt_chat_btn_plus is blank (2131165639 via the static block) while its neighbours
	 * nt_chat_btn_plus_none (2131165640) and nt_chat_btn_plus_selected (2131165641) are literal
	 * constants; a class using all three reads the first at run time and has the other two built
	 * in when it is compiled.
	 */
	public static final int nt_chat_btn_plus;
	public static final int nt_chat_btn_plus_none = 2131165640;
	public static final int nt_chat_btn_plus_selected = 2131165641;
	public static final int nt_chat_btn_record_pressed = 2131165642;
	public static final int nt_chat_btn_record_unpress = 2131165643;
	public static final int nt_chat_btn_stt;
	public static final int nt_chat_btn_sum_pressed = 2131165645;
	public static final int nt_chat_btn_sum_select = 2131165646;
	public static final int nt_chat_btn_sumandfast_closemore;
	public static final int nt_chat_btn_sumandfast_getmore;
	public static final int nt_chat_btn_summary_pressed = 2131165649;
	public static final int nt_chat_btn_summary_select = 2131165650;
	public static final int nt_chat_btn_trans = 2131165651;
	public static final int nt_chat_btn_video_none;
	public static final int nt_chat_btn_video_pressed = 2131165653;
	public static final int nt_chat_btn_video_select = 2131165654;
	public static final int nt_chat_btn_video_selected;
	public static final int nt_chat_btn_video_style = 2131165656;
	public static final int nt_chat_camera_black = 2131165657;
	public static final int nt_chat_camera_light = 2131165658;
	public static final int nt_chat_camera_style = 2131165659;
	public static final int nt_chat_commodity_icon = 2131165660;
	public static final int nt_chat_conversation_sum = 2131165661;
	public static final int nt_chat_copy_icon = 2131165662;
	public static final int nt_chat_emoji_kf;
	public static final int nt_chat_face2 = 2131165664;
	public static final int nt_chat_facebtn = 2131165665;
	public static final int nt_chat_fastrespones = 2131165666;
	/**
	 * Seven nt_chat_icon_ fields plus nt_chat_invite_evaluate_kf form a block of eight blank
	 * finals in a row, assigned 2131165667 through 2131165674 in the static block. Adding or
	 * removing one of them means the static block must gain or lose the matching assignment, since
	 * the compiler requires exactly one per blank final.
	 */
	public static final int nt_chat_icon_album;
	public static final int nt_chat_icon_camera;
	public static final int nt_chat_icon_emoji;
	public static final int nt_chat_icon_evaluation;
	public static final int nt_chat_icon_trans_hum;
	public static final int nt_chat_icon_video;
	public static final int nt_chat_icon_voice;
	public static final int nt_chat_invite_evaluate_kf;
	public static final int nt_chat_invite_evalute_pressed = 2131165675;
	public static final int nt_chat_invite_evalute_unpress = 2131165676;
	public static final int nt_chat_invite_valuation_black = 2131165677;
	public static final int nt_chat_invite_valuation_light = 2131165678;
	public static final int nt_chat_item_left_text = 2131165679;
	public static final int nt_chat_item_linkcard_pic_default;
	public static final int nt_chat_item_right_text = 2131165681;
	public static final int nt_chat_iv_close = 2131165682;
	public static final int nt_chat_keyback_black = 2131165683;
	public static final int nt_chat_keyback_white = 2131165684;
	public static final int nt_chat_keyboard = 2131165685;
	public static final int nt_chat_keyboard2;
	public static final int nt_chat_listview_item_shape = 2131165687;
	public static final int nt_chat_listview_selector = 2131165688;
	public static final int nt_chat_msg_gif_shape = 2131165689;
	public static final int nt_chat_msg_system_shape = 2131165690;
	public static final int nt_chat_msgsend_failed = 2131165691;
	public static final int nt_chat_network_no = 2131165692;
	public static final int nt_chat_network_tips = 2131165693;
	public static final int nt_chat_oder_icon = 2131165694;
	public static final int nt_chat_photo_black = 2131165695;
	public static final int nt_chat_photo_light = 2131165696;
	public static final int nt_chat_photo_style = 2131165697;
	public static final int nt_chat_plus = 2131165698;
	public static final int nt_chat_plus_defaut;
	public static final int nt_chat_plus_item_bg = 2131165700;
	public static final int nt_chat_plus_kf;
	public static final int nt_chat_plus_new = 2131165702;
	public static final int nt_chat_progressbar_video = 2131165703;
	public static final int nt_chat_robot_transfer_pressed = 2131165704;
	public static final int nt_chat_robot_transfer_unpress = 2131165705;
	public static final int nt_chat_send = 2131165706;
	public static final int nt_chat_send_time_bg = 2131165707;
	public static final int nt_chat_setting_icon;
	public static final int nt_chat_shortcut_emoji = 2131165709;
	public static final int nt_chat_shortcut_emoji_normal;
	public static final int nt_chat_shortcut_emoji_selected;
	public static final int nt_chat_stt = 2131165712;
	public static final int nt_chat_sum_black = 2131165713;
	public static final int nt_chat_sum_light = 2131165714;
	public static final int nt_chat_summary_style = 2131165715;
	public static final int nt_chat_trance_artificial = 2131165716;
	public static final int nt_chat_valuation_shape = 2131165717;
	public static final int nt_chat_valuation_submit_text_style = 2131165718;
	public static final int nt_chat_video_btn_record_style = 2131165719;
	public static final int nt_chat_video_chat_icon = 2131165720;
	public static final int nt_chat_video_hint_text_red = 2131165721;
	public static final int nt_chat_video_loading = 2131165722;
	public static final int nt_chat_video_style = 2131165723;
	public static final int nt_chat_video_waiting_loading;
	public static final int nt_chat_voice = 2131165725;
	public static final int nt_chat_voice2 = 2131165726;
	public static final int nt_chat_voice_anim_left;
	public static final int nt_chat_voice_anim_right;
	public static final int nt_chat_voice_record_selector = 2131165729;
	public static final int nt_chat_voiceicon = 2131165730;
	public static final int nt_checkversion_background = 2131165731;
	public static final int nt_config_loading_1 = 2131165732;
	public static final int nt_config_loading_2 = 2131165733;
	public static final int nt_config_loading_3 = 2131165734;
	public static final int nt_config_loading_4 = 2131165735;
	public static final int nt_config_loading_5 = 2131165736;
	public static final int nt_config_loading_6 = 2131165737;
	public static final int nt_config_loading_7 = 2131165738;
	public static final int nt_consult_type_style = 2131165739;
	public static final int nt_conversation_sum_often_item;
	public static final int nt_conversation_sum_often_item_more;
	public static final int nt_conversation_sum_style;
	public static final int nt_copy_background_left = 2131165743;
	public static final int nt_copy_background_right = 2131165744;
	public static final int nt_copy_bottom = 2131165745;
	public static final int nt_copy_up = 2131165746;
	public static final int nt_cornered_rect_pop_bg = 2131165747;
	public static final int nt_cornered_rect_text_normal = 2131165748;
	public static final int nt_cornered_rect_text_selected = 2131165749;
	public static final int nt_cornered_rect_text_selector = 2131165750;
	public static final int nt_cust_serv;
	public static final int nt_dialog_background_voice = 2131165752;
	public static final int nt_dialog_checkversion_background = 2131165753;
	public static final int nt_dialog_custom_shape = 2131165754;
	public static final int nt_dingding = 2131165755;
	public static final int nt_dingding_2 = 2131165756;
	public static final int nt_down_row = 2131165757;
	public static final int nt_emoji_del_icon;
	public static final int nt_emoji_item_selector = 2131165759;
	public static final int nt_emoji_iv_face_pressed = 2131165760;
	/**
	 * The 38 nt_emoji_ entries from nt_emoji_n1f197 to nt_emoji_n3297 run consecutively from
	 * 2131165761 to 2131165798 in declaration order; their suffixes are names only, so the ID of
	 * one of them follows from its position in the list, not from any arithmetic on the suffix.
	 */
	public static final int nt_emoji_n1f197 = 2131165761;
	public static final int nt_emoji_n1f44d = 2131165762;
	public static final int nt_emoji_n1f49b = 2131165763;
	public static final int nt_emoji_n1f601 = 2131165764;
	public static final int nt_emoji_n1f602 = 2131165765;
	public static final int nt_emoji_n1f605 = 2131165766;
	public static final int nt_emoji_n1f606 = 2131165767;
	public static final int nt_emoji_n1f609 = 2131165768;
	public static final int nt_emoji_n1f60a = 2131165769;
	public static final int nt_emoji_n1f60c = 2131165770;
	public static final int nt_emoji_n1f60d = 2131165771;
	public static final int nt_emoji_n1f60e = 2131165772;
	public static final int nt_emoji_n1f60f = 2131165773;
	public static final int nt_emoji_n1f610 = 2131165774;
	public static final int nt_emoji_n1f611 = 2131165775;
	public static final int nt_emoji_n1f612 = 2131165776;
	public static final int nt_emoji_n1f613 = 2131165777;
	public static final int nt_emoji_n1f616 = 2131165778;
	public static final int nt_emoji_n1f618 = 2131165779;
	public static final int nt_emoji_n1f61c = 2131165780;
	public static final int nt_emoji_n1f61d = 2131165781;
	public static final int nt_emoji_n1f621 = 2131165782;
	public static final int nt_emoji_n1f622 = 2131165783;
	public static final int nt_emoji_n1f623 = 2131165784;
	public static final int nt_emoji_n1f625 = 2131165785;
	public static final int nt_emoji_n1f629 = 2131165786;
	public static final int nt_emoji_n1f62c = 2131165787;
	public static final int nt_emoji_n1f62d = 2131165788;
	public static final int nt_emoji_n1f630 = 2131165789;
	public static final int nt_emoji_n1f631 = 2131165790;
	public static final int nt_emoji_n1f633 = 2131165791;
	public static final int nt_emoji_n1f639 = 2131165792;
	public static final int nt_emoji_n1f63a = 2131165793;
	public static final int nt_emoji_n1f63b = 2131165794;
	public static final int nt_emoji_n1f63f = 2131165795;
	public static final int nt_emoji_n1f640 = 2131165796;
	public static final int nt_emoji_n1f64f = 2131165797;
	public static final int nt_emoji_n3297 = 2131165798;
	/**
	 * nt_emoji_point_1 and nt_emoji_point_2 are blank finals; the static block gives them
	 * 2131165799 and 2131165800, continuing straight on from nt_emoji_n3297 (2131165798).
	 */
	public static final int nt_emoji_point_1;
	public static final int nt_emoji_point_2;
	public static final int nt_emptyview_nodata = 2131165801;
	public static final int nt_face_button = 2131165802;
	public static final int nt_feddback_edittext_pressed = 2131165803;
	public static final int nt_feedback_edittext_selector = 2131165804;
	public static final int nt_feedback_edittext_unpress = 2131165805;
	public static final int nt_fillet_button_blue;
	public static final int nt_fillet_button_hollow_blue = 2131165807;
	public static final int nt_fr_selected_1 = 2131165808;
	public static final int nt_google = 2131165809;
	public static final int nt_google_2 = 2131165810;
	public static final int nt_history_down;
	public static final int nt_history_nodata = 2131165812;
	public static final int nt_history_up;
	public static final int nt_icon_btn_close;
	public static final int nt_icon_btn_open;
	public static final int nt_icon_defualt_kef;
	public static final int nt_icon_emoji_del_default = 2131165817;
	public static final int nt_icon_emoji_del_pressed = 2131165818;
	public static final int nt_icon_file = 2131165819;
	public static final int nt_icon_load_erro = 2131165820;
	public static final int nt_icon_mobile_black = 2131165821;
	public static final int nt_icon_mobile_lgiht = 2131165822;
	public static final int nt_icon_plus = 2131165823;
	public static final int nt_icon_portait_kefu_default;
	public static final int nt_icon_rightarraw = 2131165825;
	public static final int nt_icon_setting_ig_off = 2131165826;
	public static final int nt_icon_setting_ig_on = 2131165827;
	public static final int nt_icon_setting_ig_selector = 2131165828;
	public static final int nt_icon_setting_windonsettings = 2131165829;
	public static final int nt_icon_usericon_default = 2131165830;
	public static final int nt_icon_visitor_portrait_default = 2131165831;
	public static final int nt_icon_web_black = 2131165832;
	public static final int nt_icon_web_light = 2131165833;
	public static final int nt_icon_wechat_black = 2131165834;
	public static final int nt_icon_wechat_light = 2131165835;
	public static final int nt_img_down_history = 2131165836;
	public static final int nt_img_file;
	public static final int nt_img_message_history = 2131165838;
	public static final int nt_img_more_history_bg = 2131165839;
	/**
	 * The six voice indicator frames are blank finals whose values follow nt_img_voice_indicator_n
	 * = 2131165839 + n, so frame 1 is 2131165840 and frame 6 is 2131165845; the base 2131165839
	 * itself belongs to nt_img_more_history_bg.
	 */
	public static final int nt_img_voice_indicator_1;
	public static final int nt_img_voice_indicator_2;
	public static final int nt_img_voice_indicator_3;
	public static final int nt_img_voice_indicator_4;
	public static final int nt_img_voice_indicator_5;
	public static final int nt_img_voice_indicator_6;
	public static final int nt_intelligent_icon;
	public static final int nt_interact_his_icon;
	public static final int nt_ios = 2131165848;
	public static final int nt_ios_2 = 2131165849;
	public static final int nt_iot = 2131165850;
	public static final int nt_iot_2 = 2131165851;
	public static final int nt_kefu_background = 2131165852;
	public static final int nt_leavemsg_announcement_down = 2131165853;
	public static final int nt_leavemsg_announcement_up = 2131165854;
	public static final int nt_leavemsg_background_pb = 2131165855;
	public static final int nt_leavemsg_icon_email;
	public static final int nt_leavemsg_icon_leavecontent;
	public static final int nt_leavemsg_icon_name;
	public static final int nt_leavemsg_icon_phoneno;
	public static final int nt_leavemsg_icon_submit = 2131165860;
	public static final int nt_listview_headerview_anim_pb = 2131165861;
	public static final int nt_listview_pullarrow;
	public static final int nt_loading_config_reload_shape = 2131165863;
	public static final int nt_location_black;
	public static final int nt_location_light;
	public static final int nt_logo;
	public static final int nt_msg_linkcard_background_shadow = 2131165867;
	public static final int nt_msg_loading = 2131165868;
	public static final int nt_msg_remind = 2131165869;
	public static final int nt_new_chat_album_style;
	public static final int nt_new_chat_camera_style;
	public static final int nt_new_chat_emoji_style;
	public static final int nt_new_chat_evaluate_style;
	public static final int nt_new_chat_plus_style = 2131165874;
	public static final int nt_new_chat_video_style;
	public static final int nt_newchatwindow_msg_preview_1 = 2131165876;
	public static final int nt_newchatwindow_msg_preview_2 = 2131165877;
	public static final int nt_newchatwindow_msg_preview_3 = 2131165878;
	public static final int nt_newchatwindow_waiters_icon;
	public static final int nt_nodata_icon = 2131165880;
	public static final int nt_orginal_center_shape = 2131165881;
	public static final int nt_orginal_center_title_shape = 2131165882;
	public static final int nt_orginal_pop_shape = 2131165883;
	public static final int nt_orginal_round_shape = 2131165884;
	public static final int nt_oval_button = 2131165885;
	public static final int nt_oval_button_black = 2131165886;
	public static final int nt_oval_button_blue = 2131165887;
	public static final int nt_oval_half_black = 2131165888;
	public static final int nt_oval_new_msg = 2131165889;
	public static final int nt_pad = 2131165890;
	public static final int nt_pad_2 = 2131165891;
	public static final int nt_pc = 2131165892;
	public static final int nt_pc_2 = 2131165893;
	public static final int nt_phone = 2131165894;
	public static final int nt_phone_2 = 2131165895;
	public static final int nt_pic_download_default;
	public static final int nt_pop_black_pg = 2131165897;
	public static final int nt_preview_classsical;
	public static final int nt_progress_bar_smallround = 2131165899;
	/**
	 * nt_progressbar2_1 (2131165900) comes before nt_progressbar_0 both by value and as text,
	 * since the character 2 sorts ahead of the underscore. After it, nt_progressbar_n equals
	 * 2131165901 + n, giving 2131165901 for frame 0 and 2131165909 for frame 8.
	 */
	public static final int nt_progressbar2_1 = 2131165900;
	public static final int nt_progressbar_0 = 2131165901;
	public static final int nt_progressbar_1 = 2131165902;
	public static final int nt_progressbar_2 = 2131165903;
	public static final int nt_progressbar_3 = 2131165904;
	public static final int nt_progressbar_4 = 2131165905;
	public static final int nt_progressbar_5 = 2131165906;
	public static final int nt_progressbar_6 = 2131165907;
	public static final int nt_progressbar_7 = 2131165908;
	public static final int nt_progressbar_8 = 2131165909;
	public static final int nt_progressbar_circle = 2131165910;
	/**
	 * The five pull-refresh frames follow nt_pull_refresh_n = 2131165910 + n, from 2131165911 to
	 * 2131165915; 2131165910 itself is nt_progressbar_circle.
	 */
	public static final int nt_pull_refresh_1 = 2131165911;
	public static final int nt_pull_refresh_2 = 2131165912;
	public static final int nt_pull_refresh_3 = 2131165913;
	public static final int nt_pull_refresh_4 = 2131165914;
	public static final int nt_pull_refresh_5 = 2131165915;
	public static final int nt_qiye_weixin = 2131165916;
	public static final int nt_qiye_weixin_2 = 2131165917;
	public static final int nt_radius_chat_new_msg_bg = 2131165918;
	public static final int nt_radius_gray_gb;
	public static final int nt_radius_gray_gb_2 = 2131165920;
	public static final int nt_radius_gray_gb_3 = 2131165921;
	public static final int nt_radius_white_gb = 2131165922;
	public static final int nt_right_row = 2131165923;
	public static final int nt_ringprogressbar_background;
	public static final int nt_sendgoods_shape = 2131165925;
	public static final int nt_shape_input_guide_dot = 2131165926;
	public static final int nt_skin_preview_1 = 2131165927;
	public static final int nt_skin_preview_2 = 2131165928;
	public static final int nt_sougou = 2131165929;
	public static final int nt_sougou_2 = 2131165930;
	public static final int nt_sousou = 2131165931;
	public static final int nt_sousou_2 = 2131165932;
	public static final int nt_sum_often_close = 2131165933;
	public static final int nt_sum_selected_shape;
	public static final int nt_sum_unselected_shape;
	public static final int nt_template33_detail_shape = 2131165936;
	public static final int nt_top_fillet_gray = 2131165937;
	public static final int nt_top_fillet_white = 2131165938;
	public static final int nt_trans_robot_shape = 2131165939;
	public static final int nt_transfer_accept = 2131165940;
	public static final int nt_transfer_accept_shape = 2131165941;
	public static final int nt_transfer_cancel = 2131165942;
	public static final int nt_transfer_check_chat_agree_shape = 2131165943;
	public static final int nt_transfer_check_chat_shape = 2131165944;
	public static final int nt_transfer_group_empty = 2131165945;
	public static final int nt_transfer_item_selected = 2131165946;
	public static final int nt_transfer_item_unselected = 2131165947;
	public static final int nt_transfer_session_pressed = 2131165948;
	public static final int nt_transfer_session_select = 2131165949;
	public static final int nt_usersex_female = 2131165950;
	public static final int nt_usersex_male = 2131165951;
	public static final int nt_valuation_close = 2131165952;
	/**
	 * The valuation icons alternate between blank finals and literals: the six solved, solving and
	 * star fields take 2131165953 to 2131165958 from the static block, nt_valuation_tilte keeps
	 * the literal 2131165959, and the two unsolve fields resume the static run at 2131165960 and
	 * 2131165961.
	 */
	public static final int nt_valuation_solved_black;
	public static final int nt_valuation_solved_light;
	public static final int nt_valuation_solving_black;
	public static final int nt_valuation_solving_light;
	public static final int nt_valuation_star_black;
	public static final int nt_valuation_star_light;
	public static final int nt_valuation_tilte = 2131165959;
	public static final int nt_valuation_unsolve_black;
	public static final int nt_valuation_unsolve_light;
	public static final int nt_valuation_valuated = 2131165962;
	public static final int nt_video_btn_play = 2131165963;
	public static final int nt_video_btn_play_2 = 2131165964;
	public static final int nt_video_chat_close = 2131165965;
	public static final int nt_video_chat_flashlight_close = 2131165966;
	public static final int nt_video_chat_flashlight_open = 2131165967;
	public static final int nt_video_chat_local_camera_close = 2131165968;
	public static final int nt_video_chat_open = 2131165969;
	public static final int nt_video_chat_reversal_camera = 2131165970;
	public static final int nt_video_chat_shrink = 2131165971;
	public static final int nt_video_chat_video_close;
	public static final int nt_video_chat_video_open;
	public static final int nt_video_chat_voice_close;
	public static final int nt_video_chat_voice_open;
	public static final int nt_video_default;
	public static final int nt_video_delete = 2131165977;
	public static final int nt_video_record_press_bg = 2131165978;
	public static final int nt_video_switch_camera_b = 2131165979;
	public static final int nt_video_top = 2131165980;
	public static final int nt_voice_anim_left_1 = 2131165981;
	public static final int nt_voice_anim_left_2 = 2131165982;
	/**
	 * nt_voice_anim_left_3 and nt_voice_anim_right_3 are blank (2131165983 and 2131165986) while
	 * frames 1 and 2 of each side are literals, so the left frames occupy 2131165981 to 2131165983
	 * and the right frames 2131165984 to 2131165986, three in a row per side.
	 */
	public static final int nt_voice_anim_left_3;
	public static final int nt_voice_anim_right_1 = 2131165984;
	public static final int nt_voice_anim_right_2 = 2131165985;
	public static final int nt_voice_anim_right_3;
	public static final int nt_voice_btn_stt_start;
	public static final int nt_voice_btn_stt_talking1;
	public static final int nt_voice_btn_stt_talking2;
	public static final int nt_voice_btn_stt_talking3;
	public static final int nt_voice_btn_talking1;
	public static final int nt_voice_btn_talking2;
	public static final int nt_voice_btn_talking3;
	/**
	 * nt_voice_dialog_bg_n = 2131165993 + n, so bg_1 is 2131165994 and bg_8 is 2131166001; the
	 * timer frames that follow use nt_voice_dialog_timer_n = 2131166002 + n, with timer_0 at
	 * 2131166002 and timer_9 at 2131166011.
	 */
	public static final int nt_voice_dialog_bg_1 = 2131165994;
	public static final int nt_voice_dialog_bg_2 = 2131165995;
	public static final int nt_voice_dialog_bg_3 = 2131165996;
	public static final int nt_voice_dialog_bg_4 = 2131165997;
	public static final int nt_voice_dialog_bg_5 = 2131165998;
	public static final int nt_voice_dialog_bg_6 = 2131165999;
	public static final int nt_voice_dialog_bg_7 = 2131166000;
	public static final int nt_voice_dialog_bg_8 = 2131166001;
	public static final int nt_voice_dialog_timer_0 = 2131166002;
	public static final int nt_voice_dialog_timer_1 = 2131166003;
	public static final int nt_voice_dialog_timer_2 = 2131166004;
	public static final int nt_voice_dialog_timer_3 = 2131166005;
	public static final int nt_voice_dialog_timer_4 = 2131166006;
	public static final int nt_voice_dialog_timer_5 = 2131166007;
	public static final int nt_voice_dialog_timer_6 = 2131166008;
	public static final int nt_voice_dialog_timer_7 = 2131166009;
	public static final int nt_voice_dialog_timer_8 = 2131166010;
	public static final int nt_voice_dialog_timer_9 = 2131166011;
	public static final int nt_voice_stt_big_idle = 2131166012;
	public static final int nt_voice_stt_big_talk1 = 2131166013;
	public static final int nt_voice_stt_big_talk2 = 2131166014;
	public static final int nt_voice_stt_big_talk3 = 2131166015;
	public static final int nt_voice_stt_small_idle = 2131166016;
	/**
	 * The small talk frames 1 to 3 are blank finals at 2131166017 to 2131166019, while the big
	 * talk frames and both idle frames are literals; nt_voice_timer_short (2131166020) then
	 * follows with no gap.
	 */
	public static final int nt_voice_stt_small_talk1;
	public static final int nt_voice_stt_small_talk2;
	public static final int nt_voice_stt_small_talk3;
	public static final int nt_voice_timer_short = 2131166020;
	public static final int nt_weibo = 2131166021;
	public static final int nt_weibo_2 = 2131166022;
	public static final int nt_weixin = 2131166023;
	public static final int nt_weixin_2 = 2131166024;
	public static final int nt_weixin_mini = 2131166025;
	public static final int nt_weixin_mini_2 = 2131166026;
	public static final int nt_yahoo = 2131166027;
	public static final int nt_yahoo_2 = 2131166028;
	public static final int nt_youdao = 2131166029;
	public static final int nt_youdao_2 = 2131166030;
	public static final int nt_zhuanrengong = 2131166031;
	/**
	 * The six lorrolor_conversation_ fields take 2131166032 to 2131166037, starting one above
	 * nt_zhuanrengong (2131166031), and lorrolor_s00 follows at 2131166038, so the lorrolor_s run
	 * declared at the top of the class carries on this numeric sequence.
	 */
	public static final int lorrolor_conversation_app = 2131166032;
	public static final int lorrolor_conversation_item_default = 2131166033;
	public static final int lorrolor_conversation_kf_icon_default;
	public static final int lorrolor_conversation_sp = 2131166035;
	public static final int lorrolor_conversation_user_icon_default;
	public static final int lorrolor_conversation_wechat = 2131166037;
	/**
	 * Declared here among the conversation names yet valued above the whole lorrolor_s run; as
	 * blank finals their numbers come only from the static block, so their declaration position
	 * says nothing about their values.
	 */
	public static final int lorrolor_transfer_background_left_selected_shape;
	public static final int lorrolor_transfer_background_left_unselected_shape;
	public static final int lorrolor_transfer_background_right_selected_shape;
	public static final int lorrolor_transfer_background_right_unselected_shape;
	/**
	 * phone_dialog_bg (2131166129) sits 16 above the last lorrolor_transfer_ shape (2131166113).
	 * The IDs between them are not assigned in this class.
	 */
	public static final int phone_dialog_bg = 2131166129;
	/**
	 * pophyper_header and pophyper_img_close continue directly from phone_dialog_bg at 2131166130
	 * and 2131166131.
	 */
	public static final int pophyper_header = 2131166130;
	public static final int pophyper_img_close = 2131166131;
	/**
	 * record_again (2131166141) is ten above pophyper_img_close (2131166131); the nine values
	 * 2131166132 to 2131166140 belong to no field in this class.
	 */
	public static final int record_again = 2131166141;
	public static final int record_ok = 2131166142;
	/**
	 * recording and refreshrotate are blank finals taking 2131166143 and 2131166144, the values
	 * between record_ok (2131166142) and robot_change_view (2131166145), so record_again through
	 * robot_voice_small form one unbroken run from 2131166141 to 2131166157.
	 */
	public static final int recording;
	public static final int refreshrotate;
	public static final int robot_change_view = 2131166145;
	public static final int robot_clear_text = 2131166146;
	public static final int robot_close = 2131166147;
	/**
	 * robot_content_shape is the only blank final among the robot_ names; the static block sets it
	 * to 2131166148, between robot_close (2131166147) and robot_edit (2131166149).
	 */
	public static final int robot_content_shape;
	public static final int robot_edit = 2131166149;
	public static final int robot_gradient_shape = 2131166150;
	public static final int robot_keyboard = 2131166151;
	public static final int robot_keyboard_shape = 2131166152;
	public static final int robot_keyboard_small = 2131166153;
	public static final int robot_scoll = 2131166154;
	public static final int robot_send = 2131166155;
	public static final int robot_voice = 2131166156;
	public static final int robot_voice_small = 2131166157;
	/**
	 * send_btn (2131166175) is 18 above robot_voice_small (2131166157), leaving 2131166158 to
	 * 2131166174 unassigned here; start_record then takes 2131166184 from the static block, and
	 * tooltip_frame_dark follows at 2131166189.
	 */
	public static final int send_btn = 2131166175;
	public static final int start_record;
	public static final int tooltip_frame_dark = 2131166189;
	public static final int tooltip_frame_light = 2131166190;
	/**
	 * The two xn_function_ fields are blank finals holding the highest values in the class,
	 * 2131166333 and 2131166334; no field here uses the 142 values between tooltip_frame_light
	 * (2131166190) and them.
	 */
	public static final int xn_function_notransfer;
	public static final int xn_function_transfer_new;

	static {
		// Runs once when the class is initialized, which the first read of any blank final above
		// triggers, so every such field already holds its value when read from outside. The Java
		// compiler requires each field declared without a value to be assigned here exactly once:
		// leaving one out or assigning one twice fails compilation. The assignments are listed in
		// ascending value order, which is also the order the fields are declared in.
		icon_lorrolor_trail = 2131165396;
		nt_anim_msg_preview = 2131165585;
		nt_camera_select = 2131165611;
		nt_camera_select_none = 2131165612;
		nt_chat_album_kf = 2131165613;
		nt_chat_btn_album_none = 2131165621;
		nt_chat_btn_album_selected = 2131165622;
		nt_chat_btn_camera_none = 2131165624;
		nt_chat_btn_camera_selected = 2131165627;
		nt_chat_btn_evaluate_none = 2131165628;
		nt_chat_btn_evaluate_press = 2131165629;
		nt_chat_btn_evaluate_selected = 2131165630;
		nt_chat_btn_solvemex_style = 2131165633;
		nt_chat_btn_hide = 2131165634;
		nt_chat_btn_plus = 2131165639;
		nt_chat_btn_stt = 2131165644;
		nt_chat_btn_sumandfast_closemore = 2131165647;
		nt_chat_btn_sumandfast_getmore = 2131165648;
		nt_chat_btn_video_none = 2131165652;
		nt_chat_btn_video_selected = 2131165655;
		nt_chat_emoji_kf = 2131165663;
		nt_chat_icon_album = 2131165667;
		nt_chat_icon_camera = 2131165668;
		nt_chat_icon_emoji = 2131165669;
		nt_chat_icon_evaluation = 2131165670;
		nt_chat_icon_trans_hum = 2131165671;
		nt_chat_icon_video = 2131165672;
		nt_chat_icon_voice = 2131165673;
		nt_chat_invite_evaluate_kf = 2131165674;
		nt_chat_item_linkcard_pic_default = 2131165680;
		nt_chat_keyboard2 = 2131165686;
		nt_chat_plus_defaut = 2131165699;
		nt_chat_plus_kf = 2131165701;
		nt_chat_setting_icon = 2131165708;
		nt_chat_shortcut_emoji_normal = 2131165710;
		nt_chat_shortcut_emoji_selected = 2131165711;
		nt_chat_video_waiting_loading = 2131165724;
		nt_chat_voice_anim_left = 2131165727;
		nt_chat_voice_anim_right = 2131165728;
		nt_conversation_sum_often_item = 2131165740;
		nt_conversation_sum_often_item_more = 2131165741;
		nt_conversation_sum_style = 2131165742;
		nt_cust_serv = 2131165751;
		nt_emoji_del_icon = 2131165758;
		nt_emoji_point_1 = 2131165799;
		nt_emoji_point_2 = 2131165800;
		nt_fillet_button_blue = 2131165806;
		nt_history_down = 2131165811;
		nt_history_up = 2131165813;
		nt_icon_btn_close = 2131165814;
		nt_icon_btn_open = 2131165815;
		nt_icon_defualt_kef = 2131165816;
		nt_icon_portait_kefu_default = 2131165824;
		nt_img_file = 2131165837;
		nt_img_voice_indicator_1 = 2131165840;
		nt_img_voice_indicator_2 = 2131165841;
		nt_img_voice_indicator_3 = 2131165842;
		nt_img_voice_indicator_4 = 2131165843;
		nt_img_voice_indicator_5 = 2131165844;
		nt_img_voice_indicator_6 = 2131165845;
		nt_intelligent_icon = 2131165846;
		nt_interact_his_icon = 2131165847;
		nt_leavemsg_icon_email = 2131165856;
		nt_leavemsg_icon_leavecontent = 2131165857;
		nt_leavemsg_icon_name = 2131165858;
		nt_leavemsg_icon_phoneno = 2131165859;
		nt_listview_pullarrow = 2131165862;
		nt_location_black = 2131165864;
		nt_location_light = 2131165865;
		nt_logo = 2131165866;
		nt_new_chat_album_style = 2131165870;
		nt_new_chat_camera_style = 2131165871;
		nt_new_chat_emoji_style = 2131165872;
		nt_new_chat_evaluate_style = 2131165873;
		nt_new_chat_video_style = 2131165875;
		nt_newchatwindow_waiters_icon = 2131165879;
		nt_pic_download_default = 2131165896;
		nt_preview_classsical = 2131165898;
		// nt_radius_gray_gb = 2131165919 sits one below the literal nt_radius_gray_gb_2
		// (2131165920), matching the name and name_2 pattern of the nt_ group even though only the
		// base is assigned here.
		nt_radius_gray_gb = 2131165919;
		nt_ringprogressbar_background = 2131165924;
		nt_sum_selected_shape = 2131165934;
		nt_sum_unselected_shape = 2131165935;
		nt_valuation_solved_black = 2131165953;
		nt_valuation_solved_light = 2131165954;
		nt_valuation_solving_black = 2131165955;
		nt_valuation_solving_light = 2131165956;
		nt_valuation_star_black = 2131165957;
		nt_valuation_star_light = 2131165958;
		nt_valuation_unsolve_black = 2131165960;
		nt_valuation_unsolve_light = 2131165961;
		// nt_video_chat_video_close opens a run of five static assignments, 2131165972 to
		// 2131165976, ending at nt_video_default; the literal nt_video_delete resumes at
		// 2131165977.
		nt_video_chat_video_close = 2131165972;
		nt_video_chat_video_open = 2131165973;
		nt_video_chat_voice_close = 2131165974;
		nt_video_chat_voice_open = 2131165975;
		nt_video_default = 2131165976;
		nt_voice_anim_left_3 = 2131165983;
		nt_voice_anim_right_3 = 2131165986;
		// Seven consecutive values, 2131165987 to 2131165993, go to the nt_voice_btn_ fields; the
		// first literal after them is nt_voice_dialog_bg_1 at 2131165994.
		nt_voice_btn_stt_start = 2131165987;
		nt_voice_btn_stt_talking1 = 2131165988;
		nt_voice_btn_stt_talking2 = 2131165989;
		nt_voice_btn_stt_talking3 = 2131165990;
		nt_voice_btn_talking1 = 2131165991;
		nt_voice_btn_talking2 = 2131165992;
		nt_voice_btn_talking3 = 2131165993;
		nt_voice_stt_small_talk1 = 2131166017;
		nt_voice_stt_small_talk2 = 2131166018;
		nt_voice_stt_small_talk3 = 2131166019;
		// 2131166034 and 2131166036 fill the odd slots between lorrolor_conversation_item_default
		// (2131166033), lorrolor_conversation_sp (2131166035) and lorrolor_conversation_wechat
		// (2131166037).
		lorrolor_conversation_kf_icon_default = 2131166034;
		lorrolor_conversation_user_icon_default = 2131166036;
		// These four transfer shapes, 2131166110 to 2131166113, continue straight on from
		// lorrolor_s71 (2131166109).
		lorrolor_transfer_background_left_selected_shape = 2131166110;
		lorrolor_transfer_background_left_unselected_shape = 2131166111;
		lorrolor_transfer_background_right_selected_shape = 2131166112;
		lorrolor_transfer_background_right_unselected_shape = 2131166113;
		recording = 2131166143;
		refreshrotate = 2131166144;
		robot_content_shape = 2131166148;
		start_record = 2131166184;
		// These last two assignments, 2131166333 and 2131166334, are the largest IDs in the class,
		// so they also end the ascending order that the static block keeps from its first line.
		xn_function_notransfer = 2131166333;
		xn_function_transfer_new = 2131166334;
	}
}
