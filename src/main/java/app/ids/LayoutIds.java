/*
 * Holds a second fixed table of named int constants, kept apart from DrawableIds and read by other
 * code through static field access. It has no methods and no mutable state.
 */
package app.ids;

/**
 * Final and all-static like DrawableIds. Its fields are constant variables too, so callers keep
 * inlined copies of the values until they are recompiled.
 */
public final class LayoutIds {
    /**
     * Starts at 2131492864 and counts up by one to abc_tooltip at 2131492891. Every value lies
     * above the DrawableIds maximum of 2131230888.
     */
    public static final int abc_action_bar_title_item = 2131492864;
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_menu_item_layout = 2131492866;
    public static final int abc_action_menu_layout = 2131492867;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_action_mode_close_item_material = 2131492869;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout = 2131492875;
    public static final int abc_dialog_title_material = 2131492876;
    public static final int abc_expanded_menu_layout = 2131492877;
    public static final int abc_list_menu_item_checkbox = 2131492878;
    public static final int abc_list_menu_item_icon = 2131492879;
    public static final int abc_list_menu_item_layout = 2131492880;
    public static final int abc_list_menu_item_radio = 2131492881;
    public static final int abc_popup_menu_header_item_layout = 2131492882;
    public static final int abc_popup_menu_item_layout = 2131492883;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple = 2131492885;
    public static final int abc_screen_simple_overlay_action_mode = 2131492886;
    public static final int abc_screen_toolbar = 2131492887;
    public static final int abc_search_dropdown_item_icons_2line = 2131492888;
    public static final int abc_search_view = 2131492889;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip = 2131492891;
    /**
     * Jumps from 2131492891 to 2131492913, so a field's value can't be computed by counting the
     * fields before it.
     */
    public static final int custom_dialog = 2131492913;
    public static final int notification_action = 2131492934;
    public static final int notification_action_tombstone = 2131492935;
    /**
     * Values go from 2131492935 straight to 2131492942. Further skips follow at 2131492947,
     * 2131492965 and 2131492969, so callers must use the names rather than offsets.
     */
    public static final int notification_template_custom_big = 2131492942;
    public static final int notification_template_icon_group = 2131492943;
    public static final int notification_template_part_chronometer = 2131492947;
    public static final int notification_template_part_time = 2131492948;
    public static final int select_dialog_item_material = 2131492965;
    public static final int select_dialog_multichoice_material = 2131492966;
    public static final int select_dialog_singlechoice_material = 2131492967;
    /**
     * The last and largest value is 2131492969, about sixteen million below Integer.MAX_VALUE, so
     * it stays positive in any int arithmetic that adds small offsets.
     */
    public static final int support_simple_spinner_dropdown_item = 2131492969;
}
