/*
 * Holds one int identifier per named entry as public static final fields, with no methods or
 * logic. Each value is a compile-time constant, so Java copies it into every class that reads it
 * when that class is compiled, and a changed number takes effect only where those readers are
 * recompiled. The values rise strictly from the first field to the last, so no two fields share a
 * value, but they come in consecutive runs separated by jumps.
 */
package com.lorrolor.xnchatui;

/**
 * The class is final and all of its fields are static, so code reads a value as R$layout.name
 * without an instance. Because the values are compile-time constants and all distinct, they can
 * serve together as case labels in one switch without a duplicate-label error.
 */
public final class R$layout {
    /**
     * The first run climbs by exactly one per field, from 2131492881 here to 2131492908 at
     * abc_tooltip, which makes 28 fields. Within such a run a field's value equals the run's first
     * value plus its position in the run, but that holds only up to the next jump.
     */
    public static final int abc_action_bar_title_item = 2131492881;
    public static final int abc_action_bar_up_container = 2131492882;
    public static final int abc_action_menu_item_layout = 2131492883;
    public static final int abc_action_menu_layout = 2131492884;
    public static final int abc_action_mode_bar = 2131492885;
    public static final int abc_action_mode_close_item_material = 2131492886;
    public static final int abc_activity_chooser_view = 2131492887;
    public static final int abc_activity_chooser_view_list_item = 2131492888;
    public static final int abc_alert_dialog_button_bar_material = 2131492889;
    public static final int abc_alert_dialog_material = 2131492890;
    public static final int abc_alert_dialog_title_material = 2131492891;
    public static final int abc_cascading_menu_item_layout = 2131492892;
    public static final int abc_dialog_title_material = 2131492893;
    public static final int abc_expanded_menu_layout = 2131492894;
    public static final int abc_list_menu_item_checkbox = 2131492895;
    public static final int abc_list_menu_item_icon = 2131492896;
    public static final int abc_list_menu_item_layout = 2131492897;
    public static final int abc_list_menu_item_radio = 2131492898;
    public static final int abc_popup_menu_header_item_layout = 2131492899;
    public static final int abc_popup_menu_item_layout = 2131492900;
    public static final int abc_screen_content_include = 2131492901;
    public static final int abc_screen_simple = 2131492902;
    public static final int abc_screen_simple_overlay_action_mode = 2131492903;
    public static final int abc_screen_toolbar = 2131492904;
    public static final int abc_search_dropdown_item_icons_2line = 2131492905;
    public static final int abc_search_view = 2131492906;
    public static final int abc_select_dialog_material = 2131492907;
    public static final int abc_tooltip = 2131492908;
    /**
     * The numbers jump here from 2131492908 to 2131493152, a step of 244. Because of jumps like
     * this, a value cannot be worked out from its place in this file once a run boundary is
     * crossed, so each value should be read by its field name.
     */
    public static final int notification_action = 2131493152;
    public static final int notification_action_tombstone = 2131493153;
    public static final int notification_media_action = 2131493154;
    public static final int notification_media_cancel_action = 2131493155;
    public static final int notification_template_big_media = 2131493156;
    public static final int notification_template_big_media_custom = 2131493157;
    public static final int notification_template_big_media_narrow = 2131493158;
    public static final int notification_template_big_media_narrow_custom = 2131493159;
    public static final int notification_template_custom_big = 2131493160;
    public static final int notification_template_icon_group = 2131493161;
    public static final int notification_template_lines_media = 2131493162;
    public static final int notification_template_media = 2131493163;
    public static final int notification_template_media_custom = 2131493164;
    public static final int notification_template_part_chronometer = 2131493165;
    public static final int notification_template_part_time = 2131493166;
    /**
     * The run that starts at notification_action continues without a break through these fields,
     * for example notification_template_part_time at 2131493166 and then
     * nt_activity_blacklist_layout at 2131493167. It stays unbroken down to nt_view_theme_model:
     * 162 fields from 2131493152 to 2131493313, each one above the field before it.
     */
    public static final int nt_activity_blacklist_layout = 2131493167;
    public static final int nt_activity_chat_video = 2131493168;
    public static final int nt_activity_chatpage = 2131493169;
    public static final int nt_activity_consultationsum = 2131493170;
    public static final int nt_activity_explorer = 2131493171;
    public static final int nt_activity_solvemex = 2131493172;
    public static final int nt_activity_feedback = 2131493173;
    public static final int nt_activity_interact_history_layout = 2131493174;
    public static final int nt_activity_leavemsgpage = 2131493175;
    public static final int nt_activity_newchatwindow = 2131493176;
    public static final int nt_activity_newchatwindow_kf = 2131493177;
    public static final int nt_activity_record_video = 2131493178;
    /**
     * nt_activity_record_video and nt_activity_record_video_2 are separate constants, 2131493178
     * and 2131493179. A numeric ending on a name makes it a distinct entry with its own value, not
     * an index or offset into the unsuffixed one.
     */
    public static final int nt_activity_record_video_2 = 2131493179;
    public static final int nt_activity_robot_chatwindow = 2131493180;
    public static final int nt_activity_settings = 2131493181;
    public static final int nt_activity_show_bigimg = 2131493182;
    public static final int nt_activity_show_list_bigimg = 2131493183;
    public static final int nt_activity_showtrail = 2131493184;
    public static final int nt_activity_showtrail_histroy = 2131493185;
    public static final int nt_activity_sum_all_layout = 2131493186;
    public static final int nt_activity_sum_often = 2131493187;
    public static final int nt_activity_sum_upload_layout = 2131493188;
    public static final int nt_activity_transfer = 2131493189;
    public static final int nt_activity_transfer_user = 2131493190;
    public static final int nt_activity_valuationpage = 2131493191;
    public static final int nt_activity_video_attestation_upload = 2131493192;
    public static final int nt_activity_video_waiting = 2131493193;
    public static final int nt_activity_videoplayer = 2131493194;
    public static final int nt_activity_window = 2131493195;
    /**
     * The _left and _right forms of a name hold adjacent, distinct values here: 2131493196 and
     * then 2131493197. The same left-then-right order holds for the base layout pair below and for
     * the gif, hyper, image, text, video and voice pairs. It does not hold for every pair, as the
     * file entries show.
     */
    public static final int nt_chat_item_cardmsg_left = 2131493196;
    public static final int nt_chat_item_cardmsg_right = 2131493197;
    public static final int nt_chat_kfdetail = 2131493198;
    public static final int nt_chat_kfinfo_layout = 2131493199;
    public static final int nt_chat_listview_head = 2131493200;
    public static final int nt_chat_operator_fragment_emoji = 2131493201;
    public static final int nt_chat_operator_fragment_func = 2131493202;
    public static final int nt_chat_operator_fragment_trans = 2131493203;
    public static final int nt_chat_operator_fragment_voice = 2131493204;
    public static final int nt_chat_operator_frame = 2131493205;
    /**
     * nt_chatpage, at 2131493206, is a different constant from nt_activity_chatpage, at
     * 2131493169, even though the names overlap; the two values are not interchangeable.
     */
    public static final int nt_chatpage = 2131493206;
    public static final int nt_chatting_item_base_layout_left = 2131493207;
    public static final int nt_chatting_item_base_layout_right = 2131493208;
    public static final int nt_chatting_item_msg_centerhyper = 2131493209;
    public static final int nt_chatting_item_msg_custom_right = 2131493210;
    public static final int nt_chatting_item_msg_customgoods = 2131493211;
    public static final int nt_chatting_item_msg_gif_left = 2131493212;
    public static final int nt_chatting_item_msg_gif_right = 2131493213;
    public static final int nt_chatting_item_msg_hyper_left = 2131493214;
    public static final int nt_chatting_item_msg_hyper_right = 2131493215;
    public static final int nt_chatting_item_msg_image_left = 2131493216;
    public static final int nt_chatting_item_msg_image_right = 2131493217;
    /**
     * nt_chatting_item_msg_left_file, at 2131493218, and nt_chatting_item_msg_right_file, at
     * 2131493222, are four apart, unlike the one-apart _left and _right pairs around them. The
     * step between paired names is therefore not fixed, and one should not be derived from the
     * other by arithmetic.
     */
    public static final int nt_chatting_item_msg_left_file = 2131493218;
    public static final int nt_chatting_item_msg_pic_text_left = 2131493219;
    public static final int nt_chatting_item_msg_preview = 2131493220;
    public static final int nt_chatting_item_msg_preview_right = 2131493221;
    public static final int nt_chatting_item_msg_right_file = 2131493222;
    public static final int nt_chatting_item_msg_system = 2131493223;
    public static final int nt_chatting_item_msg_text_left = 2131493224;
    public static final int nt_chatting_item_msg_text_right = 2131493225;
    public static final int nt_chatting_item_msg_unknown = 2131493226;
    public static final int nt_chatting_item_msg_video_left = 2131493227;
    public static final int nt_chatting_item_msg_video_right = 2131493228;
    public static final int nt_chatting_item_msg_voice_left = 2131493229;
    public static final int nt_chatting_item_msg_voice_right = 2131493230;
    /**
     * The unsuffixed name and its _11, _22, _33, _44 and _55 forms take six consecutive values,
     * here 2131493231 through 2131493236. The lefthyper group follows at 2131493237 to 2131493242,
     * and the righthyper group at 2131493243 to 2131493248. The numeric suffixes are only part of
     * each name and are not the amount added to the base value; for example, _22 sits at base plus
     * 2, not plus 22.
     */
    public static final int nt_chatting_item_orginal_centerhyper = 2131493231;
    public static final int nt_chatting_item_orginal_centerhyper_11 = 2131493232;
    public static final int nt_chatting_item_orginal_centerhyper_22 = 2131493233;
    public static final int nt_chatting_item_orginal_centerhyper_33 = 2131493234;
    public static final int nt_chatting_item_orginal_centerhyper_44 = 2131493235;
    public static final int nt_chatting_item_orginal_centerhyper_55 = 2131493236;
    public static final int nt_chatting_item_orginal_lefthyper = 2131493237;
    public static final int nt_chatting_item_orginal_lefthyper_11 = 2131493238;
    public static final int nt_chatting_item_orginal_lefthyper_22 = 2131493239;
    public static final int nt_chatting_item_orginal_lefthyper_33 = 2131493240;
    public static final int nt_chatting_item_orginal_lefthyper_44 = 2131493241;
    public static final int nt_chatting_item_orginal_lefthyper_55 = 2131493242;
    public static final int nt_chatting_item_orginal_righthyper = 2131493243;
    public static final int nt_chatting_item_orginal_righthyper_11 = 2131493244;
    public static final int nt_chatting_item_orginal_righthyper_22 = 2131493245;
    public static final int nt_chatting_item_orginal_righthyper_33 = 2131493246;
    public static final int nt_chatting_item_orginal_righthyper_44 = 2131493247;
    public static final int nt_chatting_item_orginal_righthyper_55 = 2131493248;
    public static final int nt_child_solvemex_layout = 2131493249;
    public static final int nt_dialog_palyer = 2131493250;
    public static final int nt_dialog_phone = 2131493251;
    public static final int nt_dialog_save_img = 2131493252;
    public static final int nt_dialog_vioce = 2131493253;
    public static final int nt_emoji_item = 2131493254;
    public static final int nt_fragment_camera_select = 2131493255;
    public static final int nt_fragment_customers_list = 2131493256;
    public static final int nt_fragment_voice = 2131493257;
    public static final int nt_function_plus_item = 2131493258;
    public static final int nt_general_dialog = 2131493259;
    public static final int nt_goods_item = 2131493260;
    public static final int nt_handle_leavemsg_dialog = 2131493261;
    public static final int nt_head_view = 2131493262;
    public static final int nt_history_item = 2131493263;
    public static final int nt_intelligent_item_file = 2131493264;
    public static final int nt_intelligent_item_image = 2131493265;
    public static final int nt_intelligent_item_text = 2131493266;
    public static final int nt_item_camera_select = 2131493267;
    public static final int nt_item_chat_bottom_grid = 2131493268;
    public static final int nt_item_cust_list = 2131493269;
    public static final int nt_item_input_guide = 2131493270;
    public static final int nt_item_show_new_msg = 2131493271;
    /**
     * nt_item_template_55_layout, at 2131493272, is a standalone field. It is not part of the
     * numbered hyper groups above, which end at 2131493248, despite the shared 55 in its name.
     */
    public static final int nt_item_template_55_layout = 2131493272;
    public static final int nt_item_viewpager_imageview = 2131493273;
    public static final int nt_layout_floating = 2131493274;
    public static final int nt_leave_titlebar = 2131493275;
    public static final int nt_listview_head_ep = 2131493276;
    public static final int nt_movie_recorder_view = 2131493277;
    public static final int nt_newchatwindow_chatarea = 2131493278;
    public static final int nt_newchatwindow_kfdetail = 2131493279;
    public static final int nt_newchatwindow_network_tip = 2131493280;
    public static final int nt_newchatwindow_titlebar = 2131493281;
    public static final int nt_newchatwindow_titlebar_kf = 2131493282;
    public static final int nt_newchatwindow_transfer = 2131493283;
    public static final int nt_parent_group_item = 2131493284;
    public static final int nt_phone_dialog = 2131493285;
    public static final int nt_pop_reco_remind = 2131493286;
    public static final int nt_pop_time_remind = 2131493287;
    public static final int nt_pop_voice_remind = 2131493288;
    public static final int nt_popupwindow_copy = 2131493289;
    public static final int nt_popupwindow_copy_bottom = 2131493290;
    public static final int nt_popupwindow_copy_linkcard = 2131493291;
    public static final int nt_popupwindow_copy_up = 2131493292;
    public static final int nt_portrait_usericon_left = 2131493293;
    public static final int nt_portrait_usericon_right = 2131493294;
    public static final int nt_send_fail = 2131493295;
    public static final int nt_sendtime = 2131493296;
    public static final int nt_sendtime_left = 2131493297;
    public static final int nt_sendtime_right = 2131493298;
    public static final int nt_sum_all_item = 2131493299;
    public static final int nt_sum_detail_item = 2131493300;
    public static final int nt_sum_often_item = 2131493301;
    public static final int nt_template11_list_item = 2131493302;
    public static final int nt_template33_item = 2131493303;
    public static final int nt_transfer_accept_dialog = 2131493304;
    public static final int nt_transfer_cancel_dialog = 2131493305;
    public static final int nt_transfer_chat_agree_layout = 2131493306;
    public static final int nt_transfer_chat_layout = 2131493307;
    public static final int nt_transfer_group_item = 2131493308;
    public static final int nt_transfer_user_item = 2131493309;
    public static final int nt_view_all_bubble = 2131493310;
    public static final int nt_view_left_bubble = 2131493311;
    public static final int nt_view_right_bubble = 2131493312;
    /**
     * nt_view_theme_model, at 2131493313, is the last field of the long unbroken run; the next
     * field begins 49 higher.
     */
    public static final int nt_view_theme_model = 2131493313;
    /**
     * The three select_dialog fields form a run from 2131493362 to 2131493364. After them the
     * values step up by 6 to support_simple_spinner_dropdown_item and then by 98 to the first xn_
     * field, so the gaps between neighbouring runs vary in size.
     */
    public static final int select_dialog_item_material = 2131493362;
    public static final int select_dialog_multichoice_material = 2131493363;
    public static final int select_dialog_singlechoice_material = 2131493364;
    public static final int support_simple_spinner_dropdown_item = 2131493370;
    /**
     * The final run holds six fields, from 2131493468 to 2131493473, and its last field is the
     * highest value in the class.
     */
    public static final int xn_layout_camera_view = 2131493468;
    public static final int xn_original_pop_item_hyper = 2131493469;
    public static final int xn_pop_hyper_layout = 2131493470;
    public static final int xn_pop_intelligent_layout = 2131493471;
    public static final int xn_pop_orginal_hyper_flow_layout = 2131493472;
    public static final int xn_pop_orginal_hyper_layout = 2131493473;

    /**
     * The public constructor does no work and the class has no instance fields, so an instance
     * gives nothing beyond what the static fields already provide.
     */
    public R$layout() {
    }
}
