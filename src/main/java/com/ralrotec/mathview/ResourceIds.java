/*
 * Holds named integer identifiers in two nested groups, LayoutIds and ViewIds, each a list of
 * public static final int constants. Each constant is initialized with a literal, which makes it a
 * compile-time constant. javac copies such a value into every class that reads it, so a changed
 * number here takes effect there only after those classes are recompiled.
 */
package com.ralrotec.mathview;

public final class ResourceIds {
    /**
     * Every layout value lies between 2131427328 and 2131427461. ViewIds values all lie between
     * 2131296494 and 2131297241, so no value here can equal one there.
     */
    public static final class LayoutIds {
        /**
         * The run from here to abc_tooltip rises by exactly one per constant, and the values
         * afterwards rise with gaps. Throughout, the order of values follows the order of the
         * names.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;
        /**
         * The values jump here from 2131427354 to 2131427418. Numbers inside the gaps are not
         * declared in this class, so a constant given one of them cannot clash with another value
         * in this class.
         */
        public static final int mathgridcell = 2131427418;
        public static final int mathlistcell = 2131427419;
        public static final int notification_action = 2131427424;
        public static final int notification_action_tombstone = 2131427425;
        public static final int notification_template_custom_big = 2131427432;
        public static final int notification_template_icon_group = 2131427433;
        public static final int notification_template_part_chronometer = 2131427437;
        public static final int notification_template_part_time = 2131427438;
        public static final int select_dialog_item_material = 2131427454;
        public static final int select_dialog_multichoice_material = 2131427455;
        public static final int select_dialog_singlechoice_material = 2131427456;
        public static final int support_simple_spinner_dropdown_item = 2131427461;

        /**
         * All members are static, so an instance carries no state, and the public no-argument
         * constructor only runs Object's constructor.
         */
        public LayoutIds() {
            super();
        }
    }

    /**
     * Names are listed with capitalized ones first and then lowercase ones in alphabetical order,
     * with values rising strictly in that same order.
     */
    public static final class ViewIds {
        /**
         * As constant expressions these ints can serve as switch case labels, where Java rejects
         * duplicate labels. All values in this class are distinct because they rise strictly.
         */
        public static final int MathView = 2131296494;
        public static final int Separator = 2131296621;
        public static final int action_bar = 2131296728;
        public static final int action_bar_activity_content = 2131296729;
        public static final int action_bar_container = 2131296730;
        public static final int action_bar_root = 2131296731;
        public static final int action_bar_spinner = 2131296732;
        public static final int action_bar_subtitle = 2131296733;
        public static final int action_bar_title = 2131296734;
        public static final int action_container = 2131296735;
        public static final int action_context_bar = 2131296736;
        public static final int action_divider = 2131296737;
        public static final int action_image = 2131296738;
        public static final int action_menu_divider = 2131296739;
        public static final int action_menu_presenter = 2131296740;
        public static final int action_mode_bar = 2131296741;
        public static final int action_mode_bar_stub = 2131296742;
        public static final int action_mode_close_button = 2131296743;
        public static final int action_text = 2131296744;
        public static final int actions = 2131296745;
        public static final int activity_chooser_view_content = 2131296746;
        public static final int add = 2131296747;
        public static final int alertTitle = 2131296748;
        public static final int async = 2131296752;
        public static final int blocking = 2131296757;
        public static final int bottom = 2131296758;
        public static final int buttonPanel = 2131296784;
        public static final int checkbox = 2131296790;
        public static final int chronometer = 2131296791;
        public static final int contentPanel = 2131296797;
        public static final int custom = 2131296801;
        public static final int customPanel = 2131296802;
        public static final int decor_content_parent = 2131296804;
        public static final int default_activity_button = 2131296805;
        public static final int edit_query = 2131296815;
        public static final int end = 2131296816;
        public static final int expand_activities_button = 2131296826;
        public static final int expanded_menu = 2131296827;
        public static final int forever = 2131296833;
        public static final int gone = 2131296835;
        public static final int home = 2131296859;
        public static final int icon = 2131296862;
        public static final int icon_group = 2131296863;
        public static final int image = 2131296869;
        public static final int info = 2131296872;
        public static final int invisible = 2131296873;
        public static final int italic = 2131296874;
        public static final int left = 2131296948;
        public static final int line1 = 2131296949;
        public static final int line3 = 2131296950;
        public static final int listMode = 2131296952;
        public static final int list_item = 2131296954;
        public static final int message = 2131296980;
        public static final int multiply = 2131296983;
        public static final int none = 2131296988;
        public static final int normal = 2131296989;
        public static final int notification_background = 2131297033;
        public static final int notification_main_column = 2131297034;
        public static final int notification_main_column_container = 2131297035;
        public static final int packed = 2131297047;
        public static final int parent = 2131297049;
        public static final int parentPanel = 2131297050;
        public static final int percent = 2131297052;
        public static final int progress_circular = 2131297054;
        public static final int progress_horizontal = 2131297055;
        public static final int radio = 2131297056;
        public static final int right = 2131297057;
        public static final int right_icon = 2131297058;
        public static final int right_side = 2131297059;
        public static final int screen = 2131297063;
        public static final int scrollIndicatorDown = 2131297065;
        public static final int scrollIndicatorUp = 2131297066;
        public static final int scrollView = 2131297067;
        public static final int search_badge = 2131297069;
        public static final int search_bar = 2131297070;
        public static final int search_button = 2131297071;
        public static final int search_close_btn = 2131297072;
        public static final int search_edit_frame = 2131297073;
        public static final int search_go_btn = 2131297074;
        public static final int search_mag_icon = 2131297075;
        public static final int search_plate = 2131297076;
        public static final int search_src_text = 2131297077;
        public static final int search_voice_btn = 2131297078;
        public static final int select_dialog_listview = 2131297098;
        public static final int shortcut = 2131297101;
        public static final int spacer = 2131297109;
        public static final int split_action_bar = 2131297110;
        public static final int spread = 2131297111;
        public static final int spread_inside = 2131297112;
        public static final int src_atop = 2131297113;
        public static final int src_in = 2131297114;
        public static final int src_over = 2131297115;
        public static final int start = 2131297117;
        public static final int submenuarrow = 2131297119;
        public static final int submit_area = 2131297120;
        public static final int tabMode = 2131297121;
        public static final int tag_transition_group = 2131297124;
        public static final int text = 2131297125;
        public static final int text2 = 2131297126;
        public static final int textSpacerNoButtons = 2131297130;
        public static final int textSpacerNoTitle = 2131297131;
        public static final int time = 2131297145;
        public static final int title = 2131297146;
        public static final int titleDividerNoCustom = 2131297147;
        public static final int title_template = 2131297148;
        public static final int top = 2131297149;
        public static final int topPanel = 2131297152;
        public static final int uniform = 2131297226;
        public static final int up = 2131297227;
        public static final int wrap = 2131297240;
        /**
         * The largest value here, 2131297241, still fits below Integer.MAX_VALUE (2147483647).
         */
        public static final int wrap_content = 2131297241;

        /**
         * Stateless, like the LayoutIds constructor: it only runs Object's constructor.
         */
        public ViewIds() {
            super();
        }
    }

}
