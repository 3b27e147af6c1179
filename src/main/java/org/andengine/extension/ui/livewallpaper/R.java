package org.andengine.extension.ui.livewallpaper;

public final class R
{
	public static final class styleable
	{
		public static final int[] AnimalsHabitatGallery = { 0x0101004c };

		public static final int AnimalsHabitatGallery_android_galleryItemBackground = 0;

		public static final int[] FadeInOutFrameLayout = { 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
				0x7f010014 };

		public static final int FadeInOutFrameLayout_display_duration = 0;
		public static final int FadeInOutFrameLayout_fade_in_duration = 1;
		public static final int FadeInOutFrameLayout_fade_out_duration = 2;
		public static final int FadeInOutFrameLayout_fade_pivot_x = 3;
		public static final int FadeInOutFrameLayout_fade_pivot_x_is_percentage = 5;
		public static final int FadeInOutFrameLayout_fade_pivot_y = 4;
		public static final int FadeInOutFrameLayout_fade_pivot_y_is_percentage = 6;

		public static final int[] HudMenuButton = { 0x7f010019, 0x7f01001a, 0x7f01001b };

		public static final int HudMenuButton_disabled_image_src = 2;
		public static final int HudMenuButton_image_src = 1;
		public static final int HudMenuButton_text = 0;

		public static final int[] MultiFriendSelector = { 0x7f010015, 0x7f010016 };

		public static final int MultiFriendSelector_action_button_text = 1;
		public static final int MultiFriendSelector_title_text = 0;

		public static final int[] SlidingLinearLayout = { 0x7f01000d };

		public static final int SlidingLinearLayout_direction = 0;

		public static final int[] SpecialButton = { 0x7f010017, 0x7f010018 };

		public static final int SpecialButton_button_image_resource = 1;
		public static final int SpecialButton_button_text = 0;

		public static final int[] TTFButton = { 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };

		public static final int TTFButton_button_disabled_background = 3;
		public static final int TTFButton_button_font_filename = 0;
		public static final int TTFButton_button_max_text_size = 5;
		public static final int TTFButton_button_min_text_size = 6;
		public static final int TTFButton_button_pressed_background = 1;
		public static final int TTFButton_button_pressed_vertical_shift = 2;
		public static final int TTFButton_disabled_side_drawable = 4;

		public static final int[] TTFEditText = { 0x7f01000c };

		public static final int TTFEditText_edittext_font_filename = 0;

		public static final int[] TTFTextView = { 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };

		public static final int TTFTextView_font_filename = 0;
		public static final int TTFTextView_max_text_size = 1;
		public static final int TTFTextView_min_text_size = 2;
		public static final int TTFTextView_multiline_shrink = 3;

		public static final int[] ZMAsyncImageView = { 0x7f010000 };

		public static final int ZMAsyncImageView_image_url = 0;

	};

	public static final class xml
	{
		public static final int wallpaper = 0x7f050000;
	};

	public static final class style
	{
		public static final int DialogCurrencyTextView = 0x7f080003;
		public static final int DialogTitleText = 0x7f080004;
		public static final int NoAndroidSoundsFullScreen = 0x7f080002;
		public static final int NoTitleBarSemiTransparent = 0x7f080000;
		public static final int Theme_Dialog_NoTitleBar = 0x7f080006;
		public static final int Theme_NoBorderDialog = 0x7f080005;
		public static final int ZooNoTitleBarSemiTransparent = 0x7f080007;
		public static final int progress_indicator = 0x7f080001;
	};

	public static final class string
	{
		public static final int achievements_level = 0x7f09004c;
		public static final int achievements_tab_title = 0x7f090020;
		public static final int achievements_title = 0x7f09004b;
		public static final int achievements_xp = 0x7f09004d;
		public static final int add_friends_button_text = 0x7f090021;
		public static final int add_friends_title = 0x7f090022;
		public static final int alt_bonus_text = 0x7f09001b;
		public static final int animals_activity_unlock_level = 0x7f090018;
		public static final int app_name = 0x7f090009;
		public static final int breeding_making_babies_cell_title_rarity_common = 0x7f090037;
		public static final int breeding_making_babies_cell_title_rarity_epic = 0x7f09003a;
		public static final int breeding_making_babies_cell_title_rarity_rare = 0x7f090039;
		public static final int breeding_making_babies_cell_title_rarity_uncommon = 0x7f090038;
		public static final int breeding_making_babies_cell_title_rarity_unspecified = 0x7f090036;
		public static final int breeding_making_babies_instructions = 0x7f090035;
		public static final int breeding_out_of_potions_button_ask = 0x7f09003e;
		public static final int breeding_out_of_potions_button_buy = 0x7f09003f;
		public static final int breeding_out_of_potions_message1 = 0x7f09003c;
		public static final int breeding_out_of_potions_message2 = 0x7f09003d;
		public static final int breeding_out_of_potions_title = 0x7f09003b;
		public static final int breeding_stork_delivery_cell_body_no_couple = 0x7f090034;
		public static final int breeding_stork_delivery_cell_subtitle_tap_to_finish = 0x7f090032;
		public static final int breeding_stork_delivery_cell_subtitle_tap_to_unlock = 0x7f090033;
		public static final int breeding_stork_delivery_cell_title_available = 0x7f09002e;
		public static final int breeding_stork_delivery_cell_title_delivering = 0x7f09002f;
		public static final int breeding_stork_delivery_cell_title_missing = 0x7f090030;
		public static final int breeding_stork_delivery_cell_title_searching = 0x7f090031;
		public static final int breeding_stork_delivery_instructions = 0x7f09002d;
		public static final int breeding_stork_delivery_title = 0x7f09002c;
		public static final int btn_continue = 0x7f090005;
		public static final int btn_ok = 0x7f090004;
		public static final int close = 0x7f090002;
		public static final int community_tab_title = 0x7f09001f;
		public static final int currently_playing_tab_title = 0x7f090023;
		public static final int dialog_cancel_text = 0x7f09000c;
		public static final int dialog_close_text = 0x7f09000d;
		public static final int dialog_not_now = 0x7f09000e;
		public static final int email_meldelix_support = 0x7f090013;
		public static final int expand_button_text = 0x7f09001a;
		public static final int facebook_connect_button = 0x7f09001c;
		public static final int facebook_post_content = 0x7f090028;
		public static final int friends_playing_zoo = 0x7f090026;
		public static final int invite_friends_tab_title = 0x7f090024;
		public static final int livewallpaper_description = 0x7f09000b;
		public static final int livewallpaper_name = 0x7f09000a;
		public static final int marketplace_title = 0x7f090019;
		public static final int neighbors_tab_title = 0x7f09001e;
		public static final int neighbors_title = 0x7f09001d;
		public static final int no_connection_message = 0x7f090001;
		public static final int no_connection_title = 0x7f090000;
		public static final int no_friends_playing_message = 0x7f09002b;
		public static final int no_neighbors_speech_text = 0x7f09002a;
		public static final int not_enough_balloons_button_text = 0x7f090053;
		public static final int not_enough_balloons_prompt = 0x7f090052;
		public static final int not_enough_balloons_title = 0x7f090051;
		public static final int not_enough_coins_button_text = 0x7f090050;
		public static final int not_enough_coins_prompt = 0x7f09004f;
		public static final int not_enough_coins_title = 0x7f09004e;
		public static final int not_enough_peanuts_title = 0x7f090054;
		public static final int post_invite_button_title = 0x7f090025;
		public static final int preview_post_button = 0x7f090027;
		public static final int send_gifts_button_text = 0x7f090029;
		public static final int settings_fb_logged_in = 0x7f090017;
		public static final int settings_version_not_available = 0x7f090016;
		public static final int share_zoo_code_button = 0x7f090055;
		public static final int txt_copyright = 0x7f090015;
		public static final int txt_no_contacts = 0x7f090008;
		public static final int txt_no_network = 0x7f090007;
		public static final int txt_no_response = 0x7f090006;
		public static final int txt_select_friends = 0x7f090003;
		public static final int txt_trademark = 0x7f090014;
		public static final int url_meldelix_forums = 0x7f090012;
		public static final int url_meldelix_main = 0x7f09000f;
		public static final int url_meldelix_privacy = 0x7f090010;
		public static final int url_meldelix_tos = 0x7f090011;
		public static final int zoo_rating_component_description_decorations = 0x7f090049;
		public static final int zoo_rating_component_description_happiness = 0x7f090047;
		public static final int zoo_rating_component_description_popularity = 0x7f09004a;
		public static final int zoo_rating_component_description_rarity = 0x7f090048;
		public static final int zoo_rating_component_description_variety = 0x7f090046;
		public static final int zoo_rating_component_name_decorations = 0x7f090044;
		public static final int zoo_rating_component_name_happiness = 0x7f090042;
		public static final int zoo_rating_component_name_popularity = 0x7f090045;
		public static final int zoo_rating_component_name_rarity = 0x7f090043;
		public static final int zoo_rating_component_name_variety = 0x7f090041;
		public static final int zoo_rating_title = 0x7f090040;
	};

	public static final class raw
	{
		public static final int debug_user_key_example = 0x7f060000;
	};

	public static final class layout
	{
		public static final int achievement_detailed_goal_cell = 0x7f030000;
		public static final int achievement_goal_frame = 0x7f030001;
		public static final int achievements_activity = 0x7f030002;
		public static final int achievements_tab_layout = 0x7f030003;
		public static final int add_friends_dialog_layout = 0x7f030004;
		public static final int alert_dialog_layout = 0x7f030005;
		public static final int animal_naming_layout = 0x7f030006;
		public static final int animal_selection_activity = 0x7f030007;
		public static final int animal_selection_grid_cell = 0x7f030008;
		public static final int animal_subtype_locked_dialog = 0x7f030009;
		public static final int animal_upgrade_layout = 0x7f03000a;
		public static final int animals_animal_cell = 0x7f03000b;
		public static final int animals_habitat_gallery_view = 0x7f03000c;
		public static final int animals_layout = 0x7f03000d;
		public static final int baby_missing_layout = 0x7f03000e;
		public static final int base_modal_dialog = 0x7f03000f;
		public static final int benchmark_layout = 0x7f030010;
		public static final int birth_certificate_layout = 0x7f030011;
		public static final int bonus_popup_layout = 0x7f030012;
		public static final int breeding_baby_on_the_way = 0x7f030013;
		public static final int breeding_make_babies_baby_cell_layout = 0x7f030014;
		public static final int breeding_make_babies_parent_layout = 0x7f030015;
		public static final int breeding_make_the_baby_layout = 0x7f030016;
		public static final int cash_purchase_confirm_layout = 0x7f030017;
		public static final int check_in_configure_location_providers_layout = 0x7f030018;
		public static final int check_in_confirm_layout = 0x7f030019;
		public static final int check_in_in_progress_layout = 0x7f03001a;
		public static final int check_in_reward_layout = 0x7f03001b;
		public static final int community_tab_layout = 0x7f03001c;
		public static final int cross_breeding_coming_soon_layout = 0x7f03001d;
		public static final int currency_toast_layout = 0x7f03001e;
		public static final int currently_playing_tab_layout = 0x7f03001f;
		public static final int daily_bonus_grid_cell = 0x7f030020;
		public static final int daily_bonus_layout = 0x7f030021;
		public static final int dialog_button_layout = 0x7f030022;
		public static final int dialog_button_secondary_layout = 0x7f030023;
		public static final int dialog_fragment_launcher_activity = 0x7f030024;
		public static final int edit_mode_layout = 0x7f030025;
		public static final int expand_now_dialog_layout = 0x7f030026;
		public static final int expedition_dialog = 0x7f030027;
		public static final int expedition_habitat_grid_cell = 0x7f030028;
		public static final int expedition_habitat_selection_dialog = 0x7f030029;
		public static final int expedition_inflate_tire_button = 0x7f03002a;
		public static final int expedition_inflate_tire_dialog = 0x7f03002b;
		public static final int expedition_purchase_cell = 0x7f03002c;
		public static final int expedition_purchase_dialog = 0x7f03002d;
		public static final int expedition_slot_machine_page = 0x7f03002e;
		public static final int facebook_connect_button = 0x7f03002f;
		public static final int facebook_connection_layout = 0x7f030030;
		public static final int facebook_friend_grid_cell_layout = 0x7f030031;
		public static final int facebook_invite_preview_layout = 0x7f030032;
		public static final int facebook_logout_confirmation_layout = 0x7f030033;
		public static final int friend_selector_title_layout = 0x7f030034;
		public static final int ftue_arrow_layout = 0x7f030035;
		public static final int ftue_npc_layout = 0x7f030036;
		public static final int generic_message_dialog_layout = 0x7f030037;
		public static final int gift_cell_layout = 0x7f030038;
		public static final int gift_facebook_friend_layout = 0x7f030039;
		public static final int gift_select_layout = 0x7f03003a;
		public static final int gift_select_neighbours_layout = 0x7f03003b;
		public static final int gift_selected_facebook_friend_layout = 0x7f03003c;
		public static final int gift_sent_toast_layout = 0x7f03003d;
		public static final int grand_opening_layout = 0x7f03003e;
		public static final int hud_layout = 0x7f03003f;
		public static final int hud_menu_button = 0x7f030040;
		public static final int incentivized_connect_to_facebook_layout = 0x7f030041;
		public static final int invite_friends_tab_layout = 0x7f030042;
		public static final int level_up_item_layout = 0x7f030043;
		public static final int level_up_layout = 0x7f030044;
		public static final int main = 0x7f030045;
		public static final int market_category_title_layout = 0x7f030046;
		public static final int market_item_layout = 0x7f030047;
		public static final int market_wheel_item = 0x7f030048;
		public static final int marketplace_activity = 0x7f030049;
		public static final int neighbor_dialog_layout = 0x7f03004a;
		public static final int neighbor_facebook_friend_grid_cell = 0x7f03004b;
		public static final int neighbors_tab_layout = 0x7f03004c;
		public static final int npc_speech_bubble_layout = 0x7f03004d;
		public static final int out_of_cash_dialog = 0x7f03004e;
		public static final int out_of_coins_dialog = 0x7f03004f;
		public static final int out_of_hearts_dialog = 0x7f030050;
		public static final int paper_background = 0x7f030051;
		public static final int paper_notch_background = 0x7f030052;
		public static final int picker_header_footer_layout = 0x7f030053;
		public static final int prompt_dialog_brown_large = 0x7f030054;
		public static final int prompt_dialog_brown_large_wide = 0x7f030055;
		public static final int prompt_dialog_brown_large_wide_settings = 0x7f030056;
		public static final int prompt_dialog_brown_medium = 0x7f030057;
		public static final int prompt_dialog_large = 0x7f030058;
		public static final int prompt_dialog_small = 0x7f030059;
		public static final int prompt_dialog_small_330x200 = 0x7f03005a;
		public static final int prompt_dialog_small_with_x_button = 0x7f03005b;
		public static final int prompt_dialog_with_x_button = 0x7f03005c;
		public static final int rate_game_dialog_layout = 0x7f03005d;
		public static final int resource_explorer = 0x7f03005e;
		public static final int resource_explorer_row = 0x7f03005f;
		public static final int rounded_corner_progress_bar = 0x7f030060;
		public static final int selected_animal_context_menu = 0x7f030061;
		public static final int sell_habitat_animal_cell_layout = 0x7f030062;
		public static final int sell_habitat_dialog_layout = 0x7f030063;
		public static final int send_gifts_prompt = 0x7f030064;
		public static final int settings_dialog_facebook_logout = 0x7f030065;
		public static final int settings_dialog_user_profile = 0x7f030066;
		public static final int settings_list_footer = 0x7f030067;
		public static final int settings_list_header = 0x7f030068;
		public static final int settings_view_layout = 0x7f030069;
		public static final int sgs_layout = 0x7f03006a;
		public static final int slot_machine_view = 0x7f03006b;
		public static final int special_button_layout = 0x7f03006c;
		public static final int speed_up_delivery_dialog_layout = 0x7f03006d;
		public static final int splash = 0x7f03006e;
		public static final int stork_delivery_activity = 0x7f03006f;
		public static final int stork_delivery_cell_layout = 0x7f030070;
		public static final int stork_purchase_dialog_layout = 0x7f030071;
		public static final int survey_dialog_layout = 0x7f030072;
		public static final int tab_button_layout = 0x7f030073;
		public static final int talking_npc_layout = 0x7f030074;
		public static final int tbox_ad_interstitial = 0x7f030075;
		public static final int tbox_contacts = 0x7f030076;
		public static final int tbox_contacts_cell = 0x7f030077;
		public static final int text_with_toggle_cell = 0x7f030078;
		public static final int updating_overlay = 0x7f030079;
		public static final int view_pager_with_controls = 0x7f03007a;
		public static final int visiting_hud_layout = 0x7f03007b;
		public static final int visiting_loading_layout = 0x7f03007c;
		public static final int visitor_acceleration_toast_layout = 0x7f03007d;
		public static final int x_promo_activity = 0x7f03007e;
		public static final int x_promo_button = 0x7f03007f;
		public static final int zoo_dialog_layout = 0x7f030080;
		public static final int zoo_naming_layout = 0x7f030081;
		public static final int zoo_rating_activity = 0x7f030082;
		public static final int zoo_rating_animal_grid_cell = 0x7f030083;
		public static final int zoo_rating_component_grade_layout = 0x7f030084;
		public static final int zoo_user_code_info_dialog = 0x7f030085;
		public static final int zoo_user_code_invite_dialog = 0x7f030086;
	};

	public static final class id
	{
		public static final int AppleCasual = 0x7f0b0000;
		public static final int achievement_current_xp = 0x7f0b0021;
		public static final int achievement_detailed_goal_collect_button = 0x7f0b000a;
		public static final int achievement_detailed_goal_description = 0x7f0b0008;
		public static final int achievement_detailed_goal_icon = 0x7f0b0005;
		public static final int achievement_detailed_goal_name = 0x7f0b0007;
		public static final int achievement_detailed_goal_progress = 0x7f0b0009;
		public static final int achievement_detailed_goal_reward_amount1 = 0x7f0b000c;
		public static final int achievement_detailed_goal_reward_amount2 = 0x7f0b000e;
		public static final int achievement_detailed_goal_reward_image1 = 0x7f0b000b;
		public static final int achievement_detailed_goal_reward_image2 = 0x7f0b000d;
		public static final int achievement_detailed_goal_xp = 0x7f0b0006;
		public static final int achievement_detailed_goals_layout = 0x7f0b0025;
		public static final int achievement_goal_frame = 0x7f0b000f;
		public static final int achievement_goal_frame1 = 0x7f0b001a;
		public static final int achievement_goal_frame2 = 0x7f0b001c;
		public static final int achievement_goal_frame3 = 0x7f0b001e;
		public static final int achievement_goal_level_text = 0x7f0b0010;
		public static final int achievement_goal_lock_image = 0x7f0b0011;
		public static final int achievement_goal_name1 = 0x7f0b0018;
		public static final int achievement_goal_name2 = 0x7f0b0017;
		public static final int achievement_goal_name3 = 0x7f0b0016;
		public static final int achievement_goal_xp1 = 0x7f0b0024;
		public static final int achievement_goal_xp2 = 0x7f0b0023;
		public static final int achievement_goal_xp3 = 0x7f0b0022;
		public static final int achievement_level_star_image = 0x7f0b001f;
		public static final int achievement_level_static = 0x7f0b0015;
		public static final int achievement_progressbar1 = 0x7f0b0019;
		public static final int achievement_progressbar2 = 0x7f0b001b;
		public static final int achievement_progressbar3 = 0x7f0b001d;
		public static final int achievement_toast_track = 0x7f0b0027;
		public static final int achievements_current_level = 0x7f0b0020;
		public static final int add_friends_button = 0x7f0b0034;
		public static final int add_friends_button_text = 0x7f0b0035;
		public static final int add_friends_header_layout = 0x7f0b0032;
		public static final int alert_text_content = 0x7f0b003a;
		public static final int alt_qty_text = 0x7f0b01df;
		public static final int alt_text = 0x7f0b01de;
		public static final int animal_cell_button = 0x7f0b0083;
		public static final int animal_cell_rarity_imageview = 0x7f0b0081;
		public static final int animal_cells_layout = 0x7f0b0252;
		public static final int animal_grid_animal_bg_imageview = 0x7f0b02d7;
		public static final int animal_grid_animal_imageview = 0x7f0b0054;
		public static final int animal_grid_available_layout = 0x7f0b0059;
		public static final int animal_grid_cost_imageview = 0x7f0b005e;
		public static final int animal_grid_cost_label = 0x7f0b005d;
		public static final int animal_grid_cost_textview = 0x7f0b005f;
		public static final int animal_grid_earns_imageview = 0x7f0b005b;
		public static final int animal_grid_earns_label = 0x7f0b005a;
		public static final int animal_grid_earns_textview = 0x7f0b005c;
		public static final int animal_grid_find_more_button = 0x7f0b0062;
		public static final int animal_grid_find_more_layout = 0x7f0b0060;
		public static final int animal_grid_loading_imageview = 0x7f0b0055;
		public static final int animal_grid_locked_textview = 0x7f0b006c;
		public static final int animal_grid_need_more = 0x7f0b0061;
		public static final int animal_grid_place_button = 0x7f0b0064;
		public static final int animal_grid_place_layout = 0x7f0b0063;
		public static final int animal_grid_rarity_textview = 0x7f0b0058;
		public static final int animal_grid_release_button = 0x7f0b0065;
		public static final int animal_grid_release_button_content_layout = 0x7f0b0066;
		public static final int animal_grid_release_button_currency_imageview = 0x7f0b0068;
		public static final int animal_grid_release_button_currency_textview = 0x7f0b0069;
		public static final int animal_grid_release_button_layout = 0x7f0b004c;
		public static final int animal_grid_release_button_textview = 0x7f0b0067;
		public static final int animal_grid_release_button_xp_imageview = 0x7f0b006a;
		public static final int animal_grid_release_button_xp_textview = 0x7f0b006b;
		public static final int animal_grid_ribbon_imageview = 0x7f0b0056;
		public static final int animal_grid_view = 0x7f0b02d4;
		public static final int animal_grid_wood = 0x7f0b0057;
		public static final int animal_habitat_gallery_imageview = 0x7f0b0084;
		public static final int animal_habitat_gallery_lock_imageview = 0x7f0b0085;
		public static final int animal_headshot_imageview = 0x7f0b0080;
		public static final int animal_lock_imageview = 0x7f0b0082;
		public static final int animal_name_textview = 0x7f0b007f;
		public static final int animal_naming_animal_type_text = 0x7f0b003f;
		public static final int animal_naming_done_button = 0x7f0b0043;
		public static final int animal_naming_edittext = 0x7f0b0044;
		public static final int animal_naming_random_button = 0x7f0b0042;
		public static final int animal_naming_rarity_badge_image = 0x7f0b003d;
		public static final int animal_naming_rarity_progression_text = 0x7f0b0041;
		public static final int animal_naming_rarity_type_image = 0x7f0b0040;
		public static final int animal_naming_snapshot = 0x7f0b003c;
		public static final int animal_naming_title_text = 0x7f0b003b;
		public static final int animal_naming_wood_background = 0x7f0b003e;
		public static final int animal_selection_activity_indicator = 0x7f0b0053;
		public static final int animal_selection_back_button = 0x7f0b02bf;
		public static final int animal_selection_bottom_content_layout = 0x7f0b004a;
		public static final int animal_selection_currency_layout = 0x7f0b0045;
		public static final int animal_selection_expedition_button = 0x7f0b004d;
		public static final int animal_selection_expedition_button_imageview = 0x7f0b004f;
		public static final int animal_selection_expedition_button_layout = 0x7f0b004e;
		public static final int animal_selection_expedition_textview = 0x7f0b0050;
		public static final int animal_selection_gridview = 0x7f0b0052;
		public static final int animal_selection_gridview_container = 0x7f0b0051;
		public static final int animal_selection_in_game_currency_textview = 0x7f0b0047;
		public static final int animal_selection_premium_currency_textview = 0x7f0b0048;
		public static final int animal_selection_ranger_imageview = 0x7f0b0049;
		public static final int animal_selection_ranger_textview = 0x7f0b004b;
		public static final int animal_selection_social_currency_textview = 0x7f0b0046;
		public static final int animal_subtype_locked_textview = 0x7f0b006d;
		public static final int animal_upgrade_big_baby = 0x7f0b0076;
		public static final int animal_upgrade_cost_static = 0x7f0b007c;
		public static final int animal_upgrade_cost_value = 0x7f0b007d;
		public static final int animal_upgrade_family_box = 0x7f0b0070;
		public static final int animal_upgrade_new_harvest_rate = 0x7f0b0077;
		public static final int animal_upgrade_new_stars = 0x7f0b0079;
		public static final int animal_upgrade_old_harvest_rate = 0x7f0b0074;
		public static final int animal_upgrade_old_stars = 0x7f0b0078;
		public static final int animal_upgrade_paper = 0x7f0b006f;
		public static final int animal_upgrade_parent1 = 0x7f0b0071;
		public static final int animal_upgrade_parent2 = 0x7f0b0072;
		public static final int animal_upgrade_retire_text = 0x7f0b007a;
		public static final int animal_upgrade_shiny_baby_box = 0x7f0b0075;
		public static final int animal_upgrade_small_baby = 0x7f0b0073;
		public static final int animal_upgrade_takeover_text = 0x7f0b007b;
		public static final int animal_upgrade_title = 0x7f0b006e;
		public static final int animal_upgrade_upgrade_button = 0x7f0b007e;
		public static final int animals_activity_indicator = 0x7f0b0088;
		public static final int animals_animal_cell_1 = 0x7f0b008a;
		public static final int animals_animal_cell_2 = 0x7f0b008b;
		public static final int animals_animal_cell_3 = 0x7f0b008c;
		public static final int animals_animal_cell_4 = 0x7f0b008d;
		public static final int animals_animal_cell_5 = 0x7f0b008e;
		public static final int animals_animal_cell_6 = 0x7f0b008f;
		public static final int animals_cell_layout = 0x7f0b0089;
		public static final int animals_close_button = 0x7f0b02c0;
		public static final int animals_habitat_gallery = 0x7f0b0086;
		public static final int animals_next_habitat_button = 0x7f0b0091;
		public static final int animals_prev_habitat_button = 0x7f0b0090;
		public static final int animals_title_textview = 0x7f0b02c2;
		public static final int baby_missing_body_text = 0x7f0b0094;
		public static final int baby_missing_crib = 0x7f0b0093;
		public static final int baby_missing_currency_icon = 0x7f0b0096;
		public static final int baby_missing_recovery_cost_amount = 0x7f0b0097;
		public static final int baby_missing_recovery_cost_static_text = 0x7f0b0095;
		public static final int back_button = 0x7f0b0029;
		public static final int backgroundFrame = 0x7f0b0028;
		public static final int background_frame = 0x7f0b0012;
		public static final int base_dialog_layout = 0x7f0b0286;
		public static final int base_layout = 0x7f0b01d5;
		public static final int benchmark_layout = 0x7f0b009b;
		public static final int binocular_image_view = 0x7f0b0274;
		public static final int binocular_layout = 0x7f0b0273;
		public static final int birth_certificate_animal_box = 0x7f0b00a0;
		public static final int birth_certificate_animal_name = 0x7f0b00ac;
		public static final int birth_certificate_animal_snapshot = 0x7f0b00a2;
		public static final int birth_certificate_baby_rarity = 0x7f0b00a1;
		public static final int birth_certificate_born_static = 0x7f0b00a5;
		public static final int birth_certificate_born_value = 0x7f0b00a6;
		public static final int birth_certificate_breeds_static = 0x7f0b00a9;
		public static final int birth_certificate_breeds_value = 0x7f0b00aa;
		public static final int birth_certificate_done_button = 0x7f0b00ae;
		public static final int birth_certificate_earn_static = 0x7f0b00a7;
		public static final int birth_certificate_earn_value = 0x7f0b00a8;
		public static final int birth_certificate_edit_button = 0x7f0b00ad;
		public static final int birth_certificate_paper = 0x7f0b009c;
		public static final int birth_certificate_rarity_badge = 0x7f0b00a3;
		public static final int birth_certificate_share_button = 0x7f0b00af;
		public static final int birth_certificate_stars_rarity = 0x7f0b00a4;
		public static final int birth_certificate_subpanel = 0x7f0b009d;
		public static final int birth_certificate_subtitle = 0x7f0b009f;
		public static final int birth_certificate_title = 0x7f0b009e;
		public static final int birth_certificate_whitebox = 0x7f0b00ab;
		public static final int blank = 0x7f0b022b;
		public static final int breeding_baby_otw_crib = 0x7f0b00b6;
		public static final int breeding_baby_otw_delivery_time_text = 0x7f0b00b7;
		public static final int breeding_baby_otw_delivery_timer = 0x7f0b00b8;
		public static final int breeding_baby_otw_instant_delivery_cost_static = 0x7f0b00b9;
		public static final int breeding_baby_otw_instant_delivery_cost_value = 0x7f0b00ba;
		public static final int breeding_make_babies_baby_cell_background = 0x7f0b00bb;
		public static final int breeding_make_babies_baby_cell_currency1_amount = 0x7f0b00c0;
		public static final int breeding_make_babies_baby_cell_currency1_icon = 0x7f0b00bf;
		public static final int breeding_make_babies_baby_cell_currency2_amount = 0x7f0b00c2;
		public static final int breeding_make_babies_baby_cell_currency2_icon = 0x7f0b00c1;
		public static final int breeding_make_babies_baby_cell_rarity_image = 0x7f0b00be;
		public static final int breeding_make_babies_baby_cell_rarity_text = 0x7f0b00bc;
		public static final int breeding_make_babies_baby_cell_rarity_text_baby = 0x7f0b00bd;
		public static final int breeding_make_babies_baby_currency1_amount = 0x7f0b00cb;
		public static final int breeding_make_babies_baby_currency2_amount = 0x7f0b00c9;
		public static final int breeding_make_babies_baby_currency3_amount = 0x7f0b00ca;
		public static final int breeding_make_babies_baby_frame = 0x7f0b00d1;
		public static final int breeding_make_babies_baby_image = 0x7f0b00d2;
		public static final int breeding_make_babies_background = 0x7f0b00cc;
		public static final int breeding_make_babies_button1 = 0x7f0b00db;
		public static final int breeding_make_babies_button1_cash_package = 0x7f0b00e0;
		public static final int breeding_make_babies_button1_content = 0x7f0b00dd;
		public static final int breeding_make_babies_button1_love_package = 0x7f0b00de;
		public static final int breeding_make_babies_button1_text = 0x7f0b00df;
		public static final int breeding_make_babies_button2 = 0x7f0b00dc;
		public static final int breeding_make_babies_buttons_layout = 0x7f0b00da;
		public static final int breeding_make_babies_child_badge = 0x7f0b00d4;
		public static final int breeding_make_babies_child_rarity = 0x7f0b00d3;
		public static final int breeding_make_babies_cost_text = 0x7f0b00d5;
		public static final int breeding_make_babies_cost_value_text = 0x7f0b00d6;
		public static final int breeding_make_babies_info_text = 0x7f0b00d9;
		public static final int breeding_make_babies_paper_container = 0x7f0b00c7;
		public static final int breeding_make_babies_parent1 = 0x7f0b00ce;
		public static final int breeding_make_babies_parent2 = 0x7f0b00d0;
		public static final int breeding_make_babies_parent_image = 0x7f0b00c4;
		public static final int breeding_make_babies_parent_name = 0x7f0b00c3;
		public static final int breeding_make_babies_parent_rarity_label = 0x7f0b00c5;
		public static final int breeding_make_babies_player_currencies_layout = 0x7f0b00c8;
		public static final int breeding_make_babies_plus = 0x7f0b00cf;
		public static final int breeding_make_babies_time_text = 0x7f0b00d7;
		public static final int breeding_make_babies_time_value_text = 0x7f0b00d8;
		public static final int breeding_make_babies_title = 0x7f0b00c6;
		public static final int breeding_make_babies_whitebox = 0x7f0b00cd;
		public static final int btn_continue = 0x7f0b0293;
		public static final int button_content_view = 0x7f0b0126;
		public static final int button_region = 0x7f0b009a;
		public static final int button_with_view = 0x7f0b0125;
		public static final int buy_button_bg = 0x7f0b01e1;
		public static final int buy_text = 0x7f0b00e1;
		public static final int camp_arrow_one_image_view = 0x7f0b011d;
		public static final int camp_arrow_three_image_view = 0x7f0b011f;
		public static final int camp_arrow_two_image_view = 0x7f0b011e;
		public static final int camp_image_view = 0x7f0b011c;
		public static final int cancel_button = 0x7f0b0098;
		public static final int cancel_button_X = 0x7f0b0230;
		public static final int cash_amount = 0x7f0b00e6;
		public static final int cash_buy_button = 0x7f0b0224;
		public static final int cash_counter = 0x7f0b01f0;
		public static final int cash_icon = 0x7f0b00e5;
		public static final int cash_purchase_unavailable = 0x7f0b0225;
		public static final int cash_register_icon = 0x7f0b01ed;
		public static final int cheater_button = 0x7f0b0198;
		public static final int check_in_configure_text = 0x7f0b00e7;
		public static final int check_in_confirm_discover_text = 0x7f0b00ea;
		public static final int check_in_confirm_mascot = 0x7f0b00e8;
		public static final int check_in_confirm_stuff_in_hood_text = 0x7f0b00e9;
		public static final int check_in_confirm_meldelix_pp_text = 0x7f0b00eb;
		public static final int check_in_in_progress_text = 0x7f0b00ec;
		public static final int check_in_reward_button = 0x7f0b00ef;
		public static final int check_in_reward_frame_background = 0x7f0b00ed;
		public static final int check_in_reward_infotext = 0x7f0b00f0;
		public static final int check_in_reward_map_text = 0x7f0b00f2;
		public static final int check_in_reward_mapview_container = 0x7f0b00f1;
		public static final int check_in_reward_title = 0x7f0b00ee;
		public static final int close_button = 0x7f0b0013;
		public static final int coin_amount = 0x7f0b00e3;
		public static final int coin_icon = 0x7f0b00e2;
		public static final int coins_counter = 0x7f0b01ee;
		public static final int coins_icon = 0x7f0b01ef;
		public static final int community_image_view = 0x7f0b0206;
		public static final int community_tab_layout = 0x7f0b00f3;
		public static final int container_layout = 0x7f0b01f3;
		public static final int content_view = 0x7f0b0099;
		public static final int content_webview = 0x7f0b0290;
		public static final int cooldown_prompt = 0x7f0b0113;
		public static final int cooldown_timer = 0x7f0b0111;
		public static final int cooldown_verbage = 0x7f0b0112;
		public static final int cross_breeding_coming_soon_image = 0x7f0b00f4;
		public static final int cross_breeding_coming_soon_text = 0x7f0b00f5;
		public static final int currency_icon = 0x7f0b01e0;
		public static final int currency_toast_currencies = 0x7f0b00f8;
		public static final int currency_toast_frame = 0x7f0b00f6;
		public static final int currency_toast_text1 = 0x7f0b00f9;
		public static final int currency_toast_text2 = 0x7f0b00fa;
		public static final int currency_toast_title = 0x7f0b00f7;
		public static final int currently_playing_tab_layout = 0x7f0b002f;
		public static final int daily_bonus_bottom_info_text = 0x7f0b0106;
		public static final int daily_bonus_grid_cell_bg = 0x7f0b00fd;
		public static final int daily_bonus_grid_cell_check_image = 0x7f0b00fe;
		public static final int daily_bonus_grid_cell_day_index_text = 0x7f0b00ff;
		public static final int daily_bonus_grid_cell_day_name_text = 0x7f0b0102;
		public static final int daily_bonus_grid_cell_reward_amount_text = 0x7f0b0101;
		public static final int daily_bonus_grid_cell_reward_icon_image = 0x7f0b0100;
		public static final int daily_bonus_grid_view = 0x7f0b0105;
		public static final int daily_bonus_not_now = 0x7f0b0107;
		public static final int daily_bonus_reward_message_text = 0x7f0b0104;
		public static final int daily_bonus_share = 0x7f0b0108;
		public static final int default_friend_frame = 0x7f0b0216;
		public static final int dfl_forceclose = 0x7f0b010b;
		public static final int dfl_list = 0x7f0b010d;
		public static final int dfl_load_zoo = 0x7f0b0109;
		public static final int dfl_oos = 0x7f0b010c;
		public static final int dfl_zid_browser = 0x7f0b010a;
		public static final int dialog_frame = 0x7f0b01bf;
		public static final int dialog_icon = 0x7f0b0227;
		public static final int dialog_icon_background = 0x7f0b0226;
		public static final int edit_mode_cancel_button = 0x7f0b010f;
		public static final int edit_mode_done_button = 0x7f0b0110;
		public static final int edit_mode_instructions_textview = 0x7f0b010e;
		public static final int edit_mode_layout = 0x7f0b01da;
		public static final int expand_now_button = 0x7f0b01e6;
		public static final int expand_now_cost = 0x7f0b0114;
		public static final int expedition_camp_checkmark_four = 0x7f0b0123;
		public static final int expedition_camp_checkmark_one = 0x7f0b0120;
		public static final int expedition_camp_checkmark_three = 0x7f0b0122;
		public static final int expedition_camp_checkmark_two = 0x7f0b0121;
		public static final int expedition_camp_layout = 0x7f0b011b;
		public static final int expedition_continue_button_layout = 0x7f0b0124;
		public static final int expedition_continue_button_textview = 0x7f0b0127;
		public static final int expedition_exclamation_imageview = 0x7f0b0117;
		public static final int expedition_finish_again_button_content_layout = 0x7f0b012e;
		public static final int expedition_finished_again_button = 0x7f0b012d;
		public static final int expedition_finished_again_button_bottom_textview = 0x7f0b0131;
		public static final int expedition_finished_again_button_layout = 0x7f0b012c;
		public static final int expedition_finished_again_button_top_textview = 0x7f0b012f;
		public static final int expedition_finished_again_currency_imageview = 0x7f0b0130;
		public static final int expedition_finished_done_button = 0x7f0b0132;
		public static final int expedition_finished_layout = 0x7f0b012b;
		public static final int expedition_flat_tire_button_bottom_textview = 0x7f0b0138;
		public static final int expedition_flat_tire_button_imageview = 0x7f0b0136;
		public static final int expedition_flat_tire_button_top_textview = 0x7f0b0137;
		public static final int expedition_flat_tire_fix_button = 0x7f0b0135;
		public static final int expedition_flat_tire_fix_button_layout = 0x7f0b0134;
		public static final int expedition_flat_tire_layout = 0x7f0b0133;
		public static final int expedition_flat_tire_or_textview = 0x7f0b0139;
		public static final int expedition_ft_bottom_bg_imageview = 0x7f0b0149;
		public static final int expedition_ft_cell_one = 0x7f0b014d;
		public static final int expedition_ft_cell_two = 0x7f0b014e;
		public static final int expedition_ft_currency_textview = 0x7f0b014c;
		public static final int expedition_ft_currency_type_imageview = 0x7f0b014b;
		public static final int expedition_ft_fix_resource_name = 0x7f0b0148;
		public static final int expedition_ft_inflated_image_view = 0x7f0b014a;
		public static final int expedition_habitat_activity_indicator = 0x7f0b0147;
		public static final int expedition_habitat_cell_habitat_imageview = 0x7f0b013f;
		public static final int expedition_habitat_cell_locked_imageview = 0x7f0b0140;
		public static final int expedition_habitat_cell_name_textview = 0x7f0b0141;
		public static final int expedition_habitat_cell_unlock_textview = 0x7f0b0142;
		public static final int expedition_habitat_content_layout = 0x7f0b0143;
		public static final int expedition_habitat_gridview = 0x7f0b0146;
		public static final int expedition_habitat_instructions_imageview = 0x7f0b0144;
		public static final int expedition_habitat_instructions_textview = 0x7f0b0145;
		public static final int expedition_npc_imageview = 0x7f0b0115;
		public static final int expedition_npc_speechbubble_imageview = 0x7f0b0116;
		public static final int expedition_prize_viewpager = 0x7f0b011a;
		public static final int expedition_purchase_cell_bottom_bg_imageview = 0x7f0b0152;
		public static final int expedition_purchase_cell_currency_textview = 0x7f0b0154;
		public static final int expedition_purchase_cell_currency_type_imageview = 0x7f0b0153;
		public static final int expedition_purchase_cell_description = 0x7f0b0151;
		public static final int expedition_purchase_cell_imageview = 0x7f0b0150;
		public static final int expedition_purchase_cell_name = 0x7f0b014f;
		public static final int expedition_purchase_cell_one = 0x7f0b015f;
		public static final int expedition_purchase_cell_three = 0x7f0b0161;
		public static final int expedition_purchase_cell_two = 0x7f0b0160;
		public static final int expedition_purchase_currency_layout = 0x7f0b0155;
		public static final int expedition_purchase_in_game_currency_textview = 0x7f0b0157;
		public static final int expedition_purchase_npc_imageview = 0x7f0b0162;
		public static final int expedition_purchase_npc_speechbubble_imageview = 0x7f0b0159;
		public static final int expedition_purchase_premium_currency_textview = 0x7f0b0158;
		public static final int expedition_purchase_social_currency_textview = 0x7f0b0156;
		public static final int expedition_purchase_speechbubble_animal_imageview = 0x7f0b015a;
		public static final int expedition_purchase_speechbubble_button = 0x7f0b015d;
		public static final int expedition_purchase_speechbubble_freebie_textview = 0x7f0b015e;
		public static final int expedition_purchase_speechbubble_line_one_textview = 0x7f0b015b;
		public static final int expedition_purchase_speechbubble_line_two_textview = 0x7f0b015c;
		public static final int expedition_quit_now_button_bottom_textview = 0x7f0b012a;
		public static final int expedition_quit_now_button_layout = 0x7f0b0128;
		public static final int expedition_quit_now_button_top_textview = 0x7f0b0129;
		public static final int expedition_speech_bubble_line_one = 0x7f0b0118;
		public static final int expedition_speech_bubble_line_two = 0x7f0b0119;
		public static final int expedition_walk_bottom_textview = 0x7f0b013e;
		public static final int expedition_walk_button = 0x7f0b013b;
		public static final int expedition_walk_button_layout = 0x7f0b013a;
		public static final int expedition_walk_button_top_textview = 0x7f0b013d;
		public static final int expedition_walk_imageview = 0x7f0b013c;
		public static final int facebook_connect_button = 0x7f0b025c;
		public static final int facebook_connect_button_floating_text = 0x7f0b026e;
		public static final int facebook_icon = 0x7f0b0169;
		public static final int facebook_invite_body_text = 0x7f0b0172;
		public static final int facebook_invite_preview_lou = 0x7f0b0171;
		public static final int facebook_invite_preview_ok_button = 0x7f0b0173;
		public static final int facebook_logout_not_now_button = 0x7f0b0174;
		public static final int facebook_logout_ok_button = 0x7f0b0175;
		public static final int fb_connect_button = 0x7f0b0166;
		public static final int for_text = 0x7f0b00e4;
		public static final int friend_cell_background = 0x7f0b0205;
		public static final int friend_checkbox = 0x7f0b017f;
		public static final int friend_grid = 0x7f0b0187;
		public static final int friend_image = 0x7f0b0168;
		public static final int friend_name = 0x7f0b0167;
		public static final int friend_selected_friends_list = 0x7f0b018a;
		public static final int friend_selected_friends_text = 0x7f0b0189;
		public static final int ftue_arrow_image = 0x7f0b0177;
		public static final int ftue_arrow_layout = 0x7f0b0176;
		public static final int ftue_npc_character = 0x7f0b0179;
		public static final int ftue_npc_layout = 0x7f0b0178;
		public static final int ftue_npc_message_text = 0x7f0b017a;
		public static final int generic_message_dialog_body_text = 0x7f0b017b;
		public static final int get_label = 0x7f0b020c;
		public static final int gift_cell_image = 0x7f0b017d;
		public static final int gift_cell_send_button = 0x7f0b017e;
		public static final int gift_cell_title = 0x7f0b017c;
		public static final int gift_search_filter_clear_button = 0x7f0b0039;
		public static final int gift_search_filter_text = 0x7f0b0186;
		public static final int gift_select_all_friends = 0x7f0b0188;
		public static final int gift_select_content_head = 0x7f0b0181;
		public static final int gift_select_grid = 0x7f0b0184;
		public static final int gift_select_info_text = 0x7f0b0182;
		public static final int gift_select_neighbour_send_gifts = 0x7f0b018b;
		public static final int gift_select_paper = 0x7f0b0180;
		public static final int gift_select_send_to_all = 0x7f0b0183;
		public static final int gift_selected_fb_friend_name = 0x7f0b018c;
		public static final int gift_sent_toast_text = 0x7f0b018d;
		public static final int gift_wood_panel = 0x7f0b0185;
		public static final int grand_opening_body_text = 0x7f0b0192;
		public static final int grand_opening_bubble_cartoons = 0x7f0b0190;
		public static final int grand_opening_change_name_button = 0x7f0b0195;
		public static final int grand_opening_done_button = 0x7f0b0196;
		public static final int grand_opening_header_wood = 0x7f0b018e;
		public static final int grand_opening_remember = 0x7f0b0191;
		public static final int grand_opening_subtext1 = 0x7f0b0193;
		public static final int grand_opening_subtext2 = 0x7f0b0194;
		public static final int habitat_activity_indicator = 0x7f0b0087;
		public static final int heart_image = 0x7f0b020d;
		public static final int hud2_hud_menu_icon_settings = 0x7f0b022d;
		public static final int hud_achievements_button_layout = 0x7f0b01aa;
		public static final int hud_achievements_popup_count_textview = 0x7f0b01af;
		public static final int hud_achievements_popup_layout = 0x7f0b01ad;
		public static final int hud_achievements_popup_title_textview = 0x7f0b01ae;
		public static final int hud_animals_button = 0x7f0b01b3;
		public static final int hud_bottom_layout = 0x7f0b02a5;
		public static final int hud_breeding_button = 0x7f0b01ba;
		public static final int hud_checkin_button = 0x7f0b019b;
		public static final int hud_checkin_glow = 0x7f0b019a;
		public static final int hud_checkin_progress = 0x7f0b019c;
		public static final int hud_checkin_text = 0x7f0b0199;
		public static final int hud_grade_container = 0x7f0b019e;
		public static final int hud_grade_label_textview = 0x7f0b019f;
		public static final int hud_layout = 0x7f0b01d7;
		public static final int hud_left_button = 0x7f0b01ab;
		public static final int hud_left_button_badge = 0x7f0b01ac;
		public static final int hud_marketplace_button = 0x7f0b01b4;
		public static final int hud_move_button = 0x7f0b01b8;
		public static final int hud_neighbors_button = 0x7f0b01b5;
		public static final int hud_player_coin_count_textview = 0x7f0b01a1;
		public static final int hud_player_currency_count_textview = 0x7f0b01a3;
		public static final int hud_player_level_textview = 0x7f0b01a6;
		public static final int hud_player_stats_bottom_layout = 0x7f0b019d;
		public static final int hud_player_stats_layout = 0x7f0b0197;
		public static final int hud_player_stats_top_layout = 0x7f0b01a5;
		public static final int hud_progress_icon_imageview = 0x7f0b01a8;
		public static final int hud_purchase_currency_button = 0x7f0b01a2;
		public static final int hud_right_button = 0x7f0b01bc;
		public static final int hud_safaris_button = 0x7f0b01b9;
		public static final int hud_settings_button = 0x7f0b01bb;
		public static final int hud_top_container_layout = 0x7f0b01a4;
		public static final int hud_visiting_player_details_layout = 0x7f0b029e;
		public static final int hud_xp_popup_layout = 0x7f0b01b0;
		public static final int hud_xp_popup_textview = 0x7f0b01b1;
		public static final int hud_xp_progressbar = 0x7f0b01a7;
		public static final int hud_zmc_button = 0x7f0b01b6;
		public static final int hud_zoo_grade_button = 0x7f0b01a0;
		public static final int hud_zoo_name_textview = 0x7f0b01a9;
		public static final int image_copyright = 0x7f0b0264;
		public static final int img = 0x7f0b023c;
		public static final int inFromBottom = 0x7f0b0003;
		public static final int inFromLeft = 0x7f0b0001;
		public static final int inFromRight = 0x7f0b0002;
		public static final int inFromTop = 0x7f0b0004;
		public static final int incent_cash_pic = 0x7f0b01c1;
		public static final int incent_connect_button = 0x7f0b01c5;
		public static final int incent_friends_icon = 0x7f0b01c3;
		public static final int incent_social_desc = 0x7f0b01c4;
		public static final int incent_sparkles_box = 0x7f0b01c0;
		public static final int incent_sparkles_message = 0x7f0b01c2;
		public static final int incent_meldelix_will_behave = 0x7f0b01c6;
		public static final int indeterminateDrawable = 0x01010000;
		public static final int interstitial_ad_container = 0x7f0b0292;
		public static final int invite_checkbox = 0x7f0b016d;
		public static final int invite_empty_checkbox = 0x7f0b016c;
		public static final int invite_friend_bottom_layout = 0x7f0b016a;
		public static final int invite_friend_grid = 0x7f0b00fc;
		public static final int invite_friends_tab_layout = 0x7f0b0030;
		public static final int invited_text_overlay = 0x7f0b0170;
		public static final int item_cost = 0x7f0b01e2;
		public static final int item_icon = 0x7f0b01dd;
		public static final int item_lock_reason = 0x7f0b01e5;
		public static final int item_lock_view = 0x7f0b01e3;
		public static final int item_requires = 0x7f0b01e4;
		public static final int item_title = 0x7f0b01dc;
		public static final int kludge_o_magic = 0x7f0b0037;
		public static final int layout_frame = 0x7f0b022c;
		public static final int level_image = 0x7f0b020a;
		public static final int level_text = 0x7f0b020b;
		public static final int level_up_cash = 0x7f0b01d0;
		public static final int level_up_coins = 0x7f0b01ce;
		public static final int level_up_hearts = 0x7f0b01cf;
		public static final int level_up_info_text = 0x7f0b01d1;
		public static final int level_up_item_image = 0x7f0b01c8;
		public static final int level_up_item_text = 0x7f0b01c9;
		public static final int level_up_level = 0x7f0b01d4;
		public static final int level_up_new_items = 0x7f0b01cb;
		public static final int level_up_not_now = 0x7f0b01d2;
		public static final int level_up_scrollbox = 0x7f0b01cc;
		public static final int level_up_share = 0x7f0b01d3;
		public static final int level_up_title = 0x7f0b01ca;
		public static final int level_up_unlocked_layout = 0x7f0b01cd;
		public static final int line_image = 0x7f0b02cf;
		public static final int linearLayout1 = 0x7f0b02bb;
		public static final int loading_spinner = 0x7f0b0026;
		public static final int love_potion_counter = 0x7f0b01f1;
		public static final int main_container_layout = 0x7f0b022f;
		public static final int market_item_grid = 0x7f0b01e9;
		public static final int menu_button_image = 0x7f0b01bd;
		public static final int menu_button_text = 0x7f0b01be;
		public static final int menu_options_left_layout = 0x7f0b01b7;
		public static final int menu_options_right_layout = 0x7f0b01b2;
		public static final int mock_friend = 0x7f0b0207;
		public static final int neighbor_dialog_add_friends_button = 0x7f0b01fa;
		public static final int neighbor_dialog_add_friends_button_content_layout = 0x7f0b01fb;
		public static final int neighbor_dialog_add_friends_button_imageview = 0x7f0b01fc;
		public static final int neighbor_dialog_add_friends_button_layout = 0x7f0b01f9;
		public static final int neighbor_dialog_add_friends_button_textview = 0x7f0b01fd;
		public static final int neighbor_dialog_send_gifts_button = 0x7f0b01f5;
		public static final int neighbor_dialog_send_gifts_button_content_layout = 0x7f0b01f6;
		public static final int neighbor_dialog_send_gifts_button_imageview = 0x7f0b01f7;
		public static final int neighbor_dialog_send_gifts_button_layout = 0x7f0b01f4;
		public static final int neighbor_dialog_send_gifts_button_textview = 0x7f0b01f8;
		public static final int neighbor_dialog_share_zoo_code_button = 0x7f0b0203;
		public static final int neighbor_dialog_zoo_code_info_button = 0x7f0b01ff;
		public static final int neighbor_dialog_zoo_code_invite_button = 0x7f0b0202;
		public static final int neighbor_dialog_zoo_code_label = 0x7f0b0200;
		public static final int neighbor_dialog_zoo_code_layout = 0x7f0b01fe;
		public static final int neighbor_dialog_zoo_code_textview = 0x7f0b0201;
		public static final int neighbor_friend_grid = 0x7f0b0204;
		public static final int neighbor_icon = 0x7f0b002a;
		public static final int neighbors_tab_layout = 0x7f0b0211;
		public static final int no_friends_playing_text = 0x7f0b00fb;
		public static final int no_neighbors_view = 0x7f0b0212;
		public static final int npc_image = 0x7f0b0213;
		public static final int npc_speech_bubble_background = 0x7f0b0217;
		public static final int npc_speech_bubble_content_image = 0x7f0b021c;
		public static final int npc_speech_bubble_icon = 0x7f0b0218;
		public static final int npc_speech_bubble_mascot = 0x7f0b0219;
		public static final int npc_speech_bubble_reward_frame = 0x7f0b021d;
		public static final int npc_speech_bubble_reward_icon = 0x7f0b021e;
		public static final int npc_speech_bubble_reward_quantity = 0x7f0b021f;
		public static final int npc_speech_bubble_scroll_view = 0x7f0b021a;
		public static final int npc_speech_bubble_text = 0x7f0b021b;
		public static final int number_hearts_text = 0x7f0b020e;
		public static final int opengl_surface = 0x7f0b01d6;
		public static final int page_indicator_layout = 0x7f0b029b;
		public static final int paper = 0x7f0b022e;
		public static final int paper_bottom = 0x7f0b022a;
		public static final int paper_top = 0x7f0b0229;
		public static final int picker_gradient = 0x7f0b01eb;
		public static final int picker_wheel = 0x7f0b01ea;
		public static final int popup_coin_amount = 0x7f0b00b3;
		public static final int popup_coin_icon = 0x7f0b00b2;
		public static final int popup_description = 0x7f0b00b0;
		public static final int popup_reward_panel = 0x7f0b00b1;
		public static final int popup_xp_amount = 0x7f0b00b5;
		public static final int popup_xp_icon = 0x7f0b00b4;
		public static final int post_button = 0x7f0b016f;
		public static final int post_friend_bottom_layout = 0x7f0b016e;
		public static final int post_friend_grid = 0x7f0b01c7;
		public static final int post_header_layout = 0x7f0b0036;
		public static final int post_search_filter_text = 0x7f0b0038;
		public static final int potion_icon = 0x7f0b01f2;
		public static final int premium_currency_background = 0x7f0b0221;
		public static final int preview_post_button = 0x7f0b002c;
		public static final int preview_post_button_content_layout = 0x7f0b002b;
		public static final int preview_post_button_textview = 0x7f0b002d;
		public static final int prize_sliding_background_imageview = 0x7f0b0276;
		public static final int prize_sliding_image_view = 0x7f0b0278;
		public static final int prize_sliding_layout = 0x7f0b0275;
		public static final int prize_sliding_text_view = 0x7f0b0277;
		public static final int prize_sliding_loading_image_view = 0x7f0b0279;
		public static final int progress_background_image_view = 0x7f0b023f;
		public static final int progress_bar = 0x7f0b0291;
		public static final int progress_drawable = 0x01010001;
		public static final int progress_drawable_image_view = 0x7f0b0240;
		public static final int progress_remaining_filler = 0x7f0b0241;
		public static final int prompt_text = 0x7f0b0220;
		public static final int rate_game_dialog_mascot = 0x7f0b0235;
		public static final int rate_game_dialog_stars = 0x7f0b0236;
		public static final int rate_game_dialog_text = 0x7f0b0237;
		public static final int rate_game_later_button = 0x7f0b0238;
		public static final int rate_game_paper = 0x7f0b0231;
		public static final int rate_game_subpanel = 0x7f0b0232;
		public static final int rate_game_subtitle = 0x7f0b0234;
		public static final int rate_game_title = 0x7f0b0233;
		public static final int rate_game_yes_button = 0x7f0b0239;
		public static final int recently_visited_layout = 0x7f0b020f;
		public static final int recently_visited_textview = 0x7f0b0210;
		public static final int resource_list = 0x7f0b023a;
		public static final int selected_animal_action_button_layout = 0x7f0b0249;
		public static final int selected_animal_add_space_button = 0x7f0b024c;
		public static final int selected_animal_breeding_description_textview = 0x7f0b0248;
		public static final int selected_animal_close_button = 0x7f0b0242;
		public static final int selected_animal_context_menu = 0x7f0b01d9;
		public static final int selected_animal_harvest_textview = 0x7f0b0246;
		public static final int selected_animal_interact_button = 0x7f0b024a;
		public static final int selected_animal_management_button = 0x7f0b024b;
		public static final int selected_animal_name_textview = 0x7f0b0247;
		public static final int selected_animal_rarity_imageview = 0x7f0b0245;
		public static final int selected_animal_set_dirty_button = 0x7f0b024d;
		public static final int selected_animal_top_layout = 0x7f0b0243;
		public static final int selected_animal_type_textview = 0x7f0b0244;
		public static final int selected_category_image_indicator = 0x7f0b01ec;
		public static final int selected_habitat_image_overlay = 0x7f0b0092;
		public static final int sell_button = 0x7f0b0258;
		public static final int sell_habitat_animal_coin_image = 0x7f0b0253;
		public static final int sell_habitat_animal_coin_text = 0x7f0b0254;
		public static final int sell_habitat_animal_image = 0x7f0b024f;
		public static final int sell_habitat_animal_name_text = 0x7f0b024e;
		public static final int sell_habitat_animal_rarity_text = 0x7f0b0250;
		public static final int sell_habitat_animal_xp_image = 0x7f0b0255;
		public static final int sell_habitat_animal_xp_text = 0x7f0b0256;
		public static final int sell_habitat_btn_image = 0x7f0b0251;
		public static final int sell_habitat_info_text = 0x7f0b0257;
		public static final int send_gift_prompt_body_text = 0x7f0b0259;
		public static final int send_gift_prompt_see_friends_button = 0x7f0b025b;
		public static final int send_gift_prompt_visit_button = 0x7f0b025a;
		public static final int settings_avatar = 0x7f0b026c;
		public static final int settings_cell_checkbox = 0x7f0b0295;
		public static final int settings_cell_textview = 0x7f0b0296;
		public static final int settings_connected_as = 0x7f0b026b;
		public static final int settings_customer_service_header = 0x7f0b025f;
		public static final int settings_footer_debug_info = 0x7f0b0263;
		public static final int settings_footer_forums_link = 0x7f0b0262;
		public static final int settings_footer_privacy_policy_button = 0x7f0b025d;
		public static final int settings_footer_support_email = 0x7f0b0260;
		public static final int settings_footer_tos_button = 0x7f0b025e;
		public static final int settings_forums_header = 0x7f0b0261;
		public static final int settings_header_layout = 0x7f0b0268;
		public static final int settings_listview = 0x7f0b026f;
		public static final int settings_user_pic = 0x7f0b026d;
		public static final int sgs_debug_button_1 = 0x7f0b0271;
		public static final int sgs_debug_button_2 = 0x7f0b0272;
		public static final int sgs_webview = 0x7f0b0270;
		public static final int slot_one = 0x7f0b0163;
		public static final int slot_three = 0x7f0b0165;
		public static final int slot_two = 0x7f0b0164;
		public static final int special_button_image = 0x7f0b027a;
		public static final int special_button_text = 0x7f0b027b;
		public static final int speech_bubble = 0x7f0b0214;
		public static final int speech_bubble_text = 0x7f0b0215;
		public static final int spinner = 0x7f0b0209;
		public static final int spinner_container = 0x7f0b002e;
		public static final int spinner_overlay = 0x7f0b0208;
		public static final int splash_activate_dog = 0x7f0b0285;
		public static final int splash_copyright = 0x7f0b0281;
		public static final int splash_loading = 0x7f0b0283;
		public static final int splash_logo = 0x7f0b0280;
		public static final int splash_progress_bar = 0x7f0b0282;
		public static final int splash_spinner_r = 0x7f0b0284;
		public static final int stork_delivery_cell_image = 0x7f0b028a;
		public static final int stork_delivery_cell_parent1 = 0x7f0b028d;
		public static final int stork_delivery_cell_parent2 = 0x7f0b028e;
		public static final int stork_delivery_cell_rarity_text = 0x7f0b028c;
		public static final int stork_delivery_cell_title = 0x7f0b028b;
		public static final int stork_delivery_gridview = 0x7f0b0289;
		public static final int stork_delivery_instructions = 0x7f0b0288;
		public static final int stork_delivery_title = 0x7f0b0287;
		public static final int stork_purchase_dialog_cost_amount = 0x7f0b027e;
		public static final int stork_purchase_dialog_cost_static = 0x7f0b028f;
		public static final int stork_purchase_dialog_cost_title = 0x7f0b027d;
		public static final int stork_purchase_dialog_currency_icon = 0x7f0b027f;
		public static final int stork_purchase_dialog_text = 0x7f0b027c;
		public static final int sub_header_image = 0x7f0b0031;
		public static final int sub_header_text = 0x7f0b0033;
		public static final int sub_title_text = 0x7f0b0103;
		public static final int text1 = 0x7f0b023d;
		public static final int text2 = 0x7f0b023e;
		public static final int text_copyright = 0x7f0b0266;
		public static final int text_debug_info = 0x7f0b0267;
		public static final int text_title = 0x7f0b0294;
		public static final int text_trademark = 0x7f0b0265;
		public static final int title_text = 0x7f0b0014;
		public static final int title_text_zoo_name = 0x7f0b018f;
		public static final int updating_overlay = 0x7f0b01db;
		public static final int updating_text = 0x7f0b0297;
		public static final int view_all_button = 0x7f0b0228;
		public static final int viewpager = 0x7f0b029a;
		public static final int viewpager_left_image = 0x7f0b0298;
		public static final int viewpager_right_image = 0x7f0b0299;
		public static final int visiting_hud_action_counter_layout = 0x7f0b02ad;
		public static final int visiting_hud_friends_button = 0x7f0b02ac;
		public static final int visiting_hud_home_button = 0x7f0b02ab;
		public static final int visiting_hud_layout = 0x7f0b01d8;
		public static final int visiting_hud_next_zoo_button = 0x7f0b02aa;
		public static final int visiting_hud_player_coin_count_textview = 0x7f0b02a7;
		public static final int visiting_hud_player_currency_count_textview = 0x7f0b02a9;
		public static final int visiting_hud_player_details_layout = 0x7f0b02a1;
		public static final int visiting_hud_player_icon_button = 0x7f0b02a0;
		public static final int visiting_hud_player_level = 0x7f0b02a2;
		public static final int visiting_hud_player_name = 0x7f0b02a4;
		public static final int visiting_hud_player_social_currency_textview = 0x7f0b02a6;
		public static final int visiting_hud_purchase_currency_button = 0x7f0b02a8;
		public static final int visiting_hud_toast = 0x7f0b029d;
		public static final int visiting_hud_top_corner = 0x7f0b029c;
		public static final int visiting_hud_zoo_grade = 0x7f0b02a3;
		public static final int visiting_hud_zoo_name = 0x7f0b029f;
		public static final int visiting_loading_bike = 0x7f0b02b5;
		public static final int visiting_loading_cloud1 = 0x7f0b02ae;
		public static final int visiting_loading_cloud2 = 0x7f0b02af;
		public static final int visiting_loading_hill1 = 0x7f0b02b3;
		public static final int visiting_loading_hill2 = 0x7f0b02b2;
		public static final int visiting_loading_hill_front = 0x7f0b02b1;
		public static final int visiting_loading_info_text = 0x7f0b02b6;
		public static final int visiting_loading_initial_hill = 0x7f0b02b4;
		public static final int visiting_loading_zoo_hill = 0x7f0b02b0;
		public static final int visitor_accel_text = 0x7f0b02b7;
		public static final int vw1 = 0x7f0b023b;
		public static final int webview_loading_overlay = 0x7f0b02b9;
		public static final int webview_spinner = 0x7f0b02ba;
		public static final int wheel_item_icon = 0x7f0b01e7;
		public static final int wheel_item_text = 0x7f0b01e8;
		public static final int woodgrain_button_bg = 0x7f0b016b;
		public static final int x_promo_button_counter = 0x7f0b02be;
		public static final int x_promo_image_button = 0x7f0b02bc;
		public static final int x_promo_inner_layout = 0x7f0b02b8;
		public static final int x_promo_text = 0x7f0b02bd;
		public static final int zoo_cash_amount = 0x7f0b0222;
		public static final int zoo_cash_icon = 0x7f0b0223;
		public static final int zoo_code_add_button = 0x7f0b02e0;
		public static final int zoo_code_add_edittext = 0x7f0b02df;
		public static final int zoo_code_add_status_textview = 0x7f0b02e1;
		public static final int zoo_code_cancel_button = 0x7f0b02e3;
		public static final int zoo_code_copy_button = 0x7f0b02dd;
		public static final int zoo_code_enter_code_layout = 0x7f0b02de;
		public static final int zoo_code_info_textview = 0x7f0b02e2;
		public static final int zoo_code_instruction_textview = 0x7f0b02dc;
		public static final int zoo_dialog_title_imageview = 0x7f0b02c1;
		public static final int zoo_name_input_text = 0x7f0b026a;
		public static final int zoo_name_static_text = 0x7f0b0269;
		public static final int zoo_naming_done_button = 0x7f0b02c8;
		public static final int zoo_naming_edittext = 0x7f0b02c6;
		public static final int zoo_naming_prompt_text = 0x7f0b02c4;
		public static final int zoo_naming_random_button = 0x7f0b02c7;
		public static final int zoo_naming_some_linear = 0x7f0b02c5;
		public static final int zoo_naming_wood_sign = 0x7f0b02c3;
		public static final int zoo_rating_component_grade_description = 0x7f0b02db;
		public static final int zoo_rating_component_grade_grade = 0x7f0b02d9;
		public static final int zoo_rating_component_grade_name = 0x7f0b02da;
		public static final int zoo_rating_component_grade_separator = 0x7f0b02d8;
		public static final int zoo_rating_content = 0x7f0b02ca;
		public static final int zoo_rating_header_frame = 0x7f0b02c9;
		public static final int zoo_rating_overall_grade_frame = 0x7f0b02d5;
		public static final int zoo_rating_overall_grade_grade = 0x7f0b02d6;
		public static final int zoo_rating_rarity_content = 0x7f0b02d0;
		public static final int zoo_rating_rarity_desc = 0x7f0b02d3;
		public static final int zoo_rating_rarity_grade = 0x7f0b02d1;
		public static final int zoo_rating_rarity_title = 0x7f0b02d2;
		public static final int zoo_rating_variety_content = 0x7f0b02cb;
		public static final int zoo_rating_variety_desc = 0x7f0b02ce;
		public static final int zoo_rating_variety_grade = 0x7f0b02cc;
		public static final int zoo_rating_variety_title = 0x7f0b02cd;
	};

	public static final class drawable
	{
		public static final int achievement_animal_frame = 0x7f020000;
		public static final int achievement_master_star_empty = 0x7f020001;
		public static final int animal_icons_icon_walrus = 0x7f020002;
		public static final int badge_background = 0x7f020003;
		public static final int bg_cell_circle = 0x7f020004;
		public static final int bg_sub_header_sign = 0x7f020005;
		public static final int birthcertificate__balloons_balloon_gold = 0x7f020006;
		public static final int birthcertificate__balloons_balloon_pink = 0x7f020007;
		public static final int birthcertificate__balloons_balloon_teal = 0x7f020008;
		public static final int birthcertificate__balloons_balloon_white = 0x7f020009;
		public static final int birthcertificate_ui_rarity_champion = 0x7f02000a;
		public static final int birthcertificate_ui_rarity_common = 0x7f02000b;
		public static final int birthcertificate_ui_rarity_rare = 0x7f02000c;
		public static final int birthcertificate_ui_rarity_veryrare = 0x7f02000d;
		public static final int black = 0x7f020352;
		public static final int board_bg = 0x7f02035d;
		public static final int bonus_bg_off = 0x7f02000e;
		public static final int bonus_bg_on = 0x7f02000f;
		public static final int box_white_d9p = 0x7f020010;
		public static final int breed_cell_common = 0x7f020011;
		public static final int breed_cell_epic = 0x7f020012;
		public static final int breed_cell_frame = 0x7f020013;
		public static final int breed_cell_rare = 0x7f020014;
		public static final int breed_cell_uncommon = 0x7f020015;
		public static final int btn_primary_flat_9p = 0x7f020016;
		public static final int btn_primary_flat_on_9p = 0x7f020017;
		public static final int btn_primary_up = 0x7f020018;
		public static final int btn_special_flat_down_9p = 0x7f020019;
		public static final int btn_special_flat_up_9p = 0x7f02001a;
		public static final int button_background_purchase_currency = 0x7f02001b;
		public static final int button_circle_close_x = 0x7f02001c;
		public static final int cell_achieve_header = 0x7f02001d;
		public static final int cell_achieve_header_9p = 0x7f02001e;
		public static final int cell_animal_available = 0x7f02001f;
		public static final int cell_stork_target = 0x7f020020;
		public static final int checkin_glow = 0x7f020021;
		public static final int checkmark = 0x7f020022;
		public static final int cleaning_animal_info_toaster_9 = 0x7f020023;
		public static final int cleaning_animal_info_toaster_top_9 = 0x7f020024;
		public static final int cleaning_cleaning_bg_d9p = 0x7f020025;
		public static final int clear = 0x7f02035c;
		public static final int collectibles_amber_fly = 0x7f020026;
		public static final int collectibles_ancient_skull = 0x7f020027;
		public static final int collectibles_arrowhead = 0x7f020028;
		public static final int collectibles_bird_of_paradise = 0x7f020029;
		public static final int collectibles_candy_cane = 0x7f02002a;
		public static final int collectibles_canteen = 0x7f02002b;
		public static final int collectibles_cavedrawing = 0x7f02002c;
		public static final int collectibles_clay_pot = 0x7f02002d;
		public static final int collectibles_crocodile_tooth = 0x7f02002e;
		public static final int collectibles_crystal_geode = 0x7f02002f;
		public static final int collectibles_desert_rose = 0x7f020030;
		public static final int collectibles_dinoegg = 0x7f020031;
		public static final int collectibles_dinoprint = 0x7f020032;
		public static final int collectibles_dinosaur_bone = 0x7f020033;
		public static final int collectibles_dried_amber = 0x7f020034;
		public static final int collectibles_dry_bones = 0x7f020035;
		public static final int collectibles_dusty_tracks = 0x7f020036;
		public static final int collectibles_feather = 0x7f020037;
		public static final int collectibles_fishing_lure = 0x7f020038;
		public static final int collectibles_flint_stone = 0x7f020039;
		public static final int collectibles_fossil_shell = 0x7f02003a;
		public static final int collectibles_fossil_wood = 0x7f02003b;
		public static final int collectibles_four_leaf_clover = 0x7f02003c;
		public static final int collectibles_giant_spore = 0x7f02003d;
		public static final int collectibles_gold_nugget = 0x7f02003e;
		public static final int collectibles_hibiscus_vine = 0x7f02003f;
		public static final int collectibles_hiking_stick = 0x7f020040;
		public static final int collectibles_ice_tracks = 0x7f020041;
		public static final int collectibles_island_tracks = 0x7f020042;
		public static final int collectibles_jade_necklace = 0x7f020043;
		public static final int collectibles_jade_stone = 0x7f020044;
		public static final int collectibles_lion_tooth = 0x7f020045;
		public static final int collectibles_lost_present = 0x7f020046;
		public static final int collectibles_medicinal_herbs = 0x7f020047;
		public static final int collectibles_meteor_fragment = 0x7f020048;
		public static final int collectibles_mistletoe = 0x7f020049;
		public static final int collectibles_moai_head = 0x7f02004a;
		public static final int collectibles_mossy_tracks = 0x7f02004b;
		public static final int collectibles_muddy_tracks = 0x7f02004c;
		public static final int collectibles_obsidian = 0x7f02004d;
		public static final int collectibles_orchid_bloom = 0x7f02004e;
		public static final int collectibles_pebble_tracks = 0x7f02004f;
		public static final int collectibles_petrified_tusk = 0x7f020050;
		public static final int collectibles_pirate_coin = 0x7f020051;
		public static final int collectibles_pyrite = 0x7f020052;
		public static final int collectibles_riverbed_pebble = 0x7f020053;
		public static final int collectibles_rocky_tracks = 0x7f020054;
		public static final int collectibles_sandy_tracks = 0x7f020055;
		public static final int collectibles_savanna_flower = 0x7f020056;
		public static final int collectibles_sleigh_bell = 0x7f020057;
		public static final int collectibles_snow_shoe = 0x7f020058;
		public static final int collectibles_stocking = 0x7f020059;
		public static final int collectibles_stone_axe = 0x7f02005a;
		public static final int collectibles_stone_carving = 0x7f02005b;
		public static final int collectibles_swampy_tracks = 0x7f02005c;
		public static final int collectibles_tall_grass_tracks = 0x7f02005d;
		public static final int collectibles_tar_track = 0x7f02005e;
		public static final int collectibles_tiger_opal = 0x7f02005f;
		public static final int collectibles_tribal_mask = 0x7f020060;
		public static final int collectibles_trilobite_fossil = 0x7f020061;
		public static final int collectibles_venusflytrap = 0x7f020062;
		public static final int collectibles_violet = 0x7f020063;
		public static final int collectibles_volcanicrock = 0x7f020064;
		public static final int collectibles_water_lily = 0x7f020065;
		public static final int collectibles_winter_berries = 0x7f020066;
		public static final int contextmenu_context_btn_frame_9p = 0x7f020067;
		public static final int contextmenu_context_icon_addmate = 0x7f020068;
		public static final int contextmenu_context_icon_breed = 0x7f020069;
		public static final int contextmenu_context_icon_clean = 0x7f02006a;
		public static final int contextmenu_context_icon_deliver = 0x7f02006b;
		public static final int contextmenu_context_icon_feed = 0x7f02006c;
		public static final int contextmenu_context_icon_movebaby = 0x7f02006d;
		public static final int currency_pc_stack01 = 0x7f02006e;
		public static final int currency_pc_stack02 = 0x7f02006f;
		public static final int currency_pc_stack03 = 0x7f020070;
		public static final int currency_pc_stack04 = 0x7f020071;
		public static final int currency_pc_stack05 = 0x7f020072;
		public static final int currency_pc_stack06 = 0x7f020073;
		public static final int currency_premium_bagof = 0x7f020074;
		public static final int dark_blue = 0x7f020359;
		public static final int dark_yellow = 0x7f020357;
		public static final int edit_hud2_hud_container_9 = 0x7f020075;
		public static final int exped_attention = 0x7f020076;
		public static final int exped_buytire = 0x7f020077;
		public static final int exped_itembg = 0x7f020078;
		public static final int exped_itembg_d9p = 0x7f020079;
		public static final int exped_map_arrow1_1_off = 0x7f02007a;
		public static final int exped_map_arrow1_2_arrow = 0x7f02007b;
		public static final int exped_map_arrow1_3_on = 0x7f02007c;
		public static final int exped_map_arrow2_1_off = 0x7f02007d;
		public static final int exped_map_arrow2_2_arrow = 0x7f02007e;
		public static final int exped_map_arrow2_3_on = 0x7f02007f;
		public static final int exped_map_arrow3_1_off = 0x7f020080;
		public static final int exped_map_arrow3_2_arrow = 0x7f020081;
		public static final int exped_map_camps_1 = 0x7f020082;
		public static final int exped_map_camps_2 = 0x7f020083;
		public static final int exped_map_camps_3 = 0x7f020084;
		public static final int exped_map_camps_4 = 0x7f020085;
		public static final int exped_mapbg = 0x7f020086;
		public static final int exped_npcspeachbubble_9p = 0x7f020087;
		public static final int expedition_animals_selector = 0x7f020088;
		public static final int expedition_animals_selector_fade_left = 0x7f020089;
		public static final int expedition_animals_selector_fade_right = 0x7f02008a;
		public static final int expedition_btn_close_x = 0x7f02008b;
		public static final int expedition_btn_expedition_back = 0x7f02008c;
		public static final int expedition_btn_scroll_back = 0x7f02008d;
		public static final int expedition_btn_scroll_next = 0x7f02008e;
		public static final int expedition_expedition_bg_map = 0x7f02008f;
		public static final int expedition_expedition_binocular = 0x7f020090;
		public static final int expedition_expedition_jeep = 0x7f020091;
		public static final int expedition_expedition_slot_gold = 0x7f020092;
		public static final int expedition_expedition_slot_heart = 0x7f020093;
		public static final int expedition_expedition_slot_xp = 0x7f020094;
		public static final int expedition_expedition_tab_animal = 0x7f020095;
		public static final int expedition_expedition_tab_badge = 0x7f020096;
		public static final int expedition_expedition_tab_expedition = 0x7f020097;
		public static final int expedition_icon_ex_gear = 0x7f020098;
		public static final int expedition_icon_ex_map = 0x7f020099;
		public static final int expedition_icon_goggle = 0x7f02009a;
		public static final int expedition_icon_lock_gold = 0x7f02009b;
		public static final int expedition_icons_exp_lock_icon = 0x7f02009c;
		public static final int expedition_icons_icon_checkmark = 0x7f02009d;

		public static final int expedition_icons_icon_habitat_arctic = 0x7f02009e;

		public static final int expedition_icons_icon_habitat_desert = 0x7f02009f;

		public static final int expedition_icons_icon_habitat_dino = 0x7f0200a0;

		public static final int expedition_icons_icon_habitat_forest = 0x7f0200a1;

		public static final int expedition_icons_icon_habitat_grassland = 0x7f0200a2;

		public static final int expedition_icons_icon_habitat_holiday = 0x7f0200a3;

		public static final int expedition_icons_icon_habitat_jungle = 0x7f0200a4;

		public static final int expedition_icons_icon_habitat_mountain = 0x7f0200a5;

		public static final int expedition_icons_icon_habitat_rainforest = 0x7f0200a6;

		public static final int expedition_icons_icon_habitat_rural = 0x7f0200a7;

		public static final int expedition_icons_icon_habitat_savanna = 0x7f0200a8;

		public static final int expedition_icons_icon_habitat_tropical = 0x7f0200a9;

		public static final int expedition_icons_icon_habitat_water = 0x7f0200aa;

		public static final int expedition_tab_expedition = 0x7f0200ab;

		public static final int expedition_tab_expedition_btn_disabled = 0x7f0200ac;

		public static final int expedition_tab_expedition_btn_enabled = 0x7f0200ad;

		public static final int expedition_ui_cost_igc = 0x7f0200ae;

		public static final int expedition_ui_cost_igc_2 = 0x7f0200af;

		public static final int expedition_ui_cost_pc = 0x7f0200b0;

		public static final int expedition_ui_cost_xp = 0x7f0200b1;

		public static final int expedition_ui_habitat_frame = 0x7f0200b2;

		public static final int expedition_vehicles_icon_veh_arctic = 0x7f0200b3;

		public static final int expedition_vehicles_icon_veh_desert = 0x7f0200b4;

		public static final int expedition_vehicles_icon_veh_dino = 0x7f0200b5;

		public static final int expedition_vehicles_icon_veh_forest = 0x7f0200b6;

		public static final int expedition_vehicles_icon_veh_grasslands = 0x7f0200b7;

		public static final int expedition_vehicles_icon_veh_holiday = 0x7f0200b8;

		public static final int expedition_vehicles_icon_veh_jungle = 0x7f0200b9;

		public static final int expedition_vehicles_icon_veh_mountain = 0x7f0200ba;

		public static final int expedition_vehicles_icon_veh_plains = 0x7f0200bb;

		public static final int expedition_vehicles_icon_veh_rainforest = 0x7f0200bc;

		public static final int expedition_vehicles_icon_veh_tropical = 0x7f0200bd;

		public static final int expedition_vehicles_icon_veh_water = 0x7f0200be;

		public static final int general_cellbutton_gen_cellbutton_grey_d9p = 0x7f0200bf;

		public static final int general_closebox_gen_closebox_enabled = 0x7f0200c0;

		public static final int general_dialogframe_gen_dialogframe_med_9p = 0x7f0200c1;

		public static final int general_dialogframe_gen_dialogframe_nps = 0x7f0200c2;

		public static final int general_icon_gen_icon_cash_stack_large = 0x7f0200c3;

		public static final int general_market_cards_mar_card_icon_cashstack = 0x7f0200c4;

		public static final int general_market_cards_mar_card_icon_coins = 0x7f0200c5;

		public static final int general_market_cards_mar_card_icon_coinstack = 0x7f0200c6;

		public static final int general_market_cards_mar_card_icon_expansions = 0x7f0200c7;

		public static final int general_market_cards_mar_card_icon_goods = 0x7f0200c8;

		public static final int general_market_cards_mar_card_icon_potions = 0x7f0200c9;

		public static final int general_market_cards_mar_card_icon_res = 0x7f0200ca;

		public static final int general_market_cards_mar_card_population = 0x7f0200cb;

		public static final int general_market_cards_mar_card_stretch_frame = 0x7f0200cc;

		public static final int general_market_category_mar_category_business = 0x7f0200cd;

		public static final int general_market_category_mar_category_community = 0x7f0200ce;

		public static final int general_market_category_mar_category_decoration = 0x7f0200cf;

		public static final int general_market_category_mar_category_energy = 0x7f0200d0;

		public static final int general_market_category_mar_category_expansions = 0x7f0200d1;

		public static final int general_market_category_mar_category_farming = 0x7f0200d2;

		public static final int general_market_category_mar_category_habitat = 0x7f0200d3;

		public static final int general_market_category_mar_category_habitatextension = 0x7f0200d4;

		public static final int general_market_category_mar_category_new = 0x7f0200d5;

		public static final int general_market_category_mar_category_residential = 0x7f0200d6;

		public static final int general_market_frame_mar_frame_icon_cash = 0x7f0200d7;

		public static final int general_market_frame_mar_frame_icon_coin_stack = 0x7f0200d8;

		public static final int general_market_frame_mar_frame_icon_coins = 0x7f0200d9;

		public static final int general_market_frame_mar_frame_icon_love = 0x7f0200da;

		public static final int general_market_tumbler_mar_tumbler_arrow = 0x7f0200db;

		public static final int generations_btn_wood_grain = 0x7f0200dc;
		public static final int generations_btn_wood_grain_d9p = 0x7f0200dd;
		public static final int generations_common_ui_horizlist_cell_01_selected = 0x7f0200de;

		public static final int generations_icon_arrow = 0x7f0200df;

		public static final int generations_ui_window_medium_9p = 0x7f0200e0;

		public static final int giftcenter_items_currency_heart_stack01 = 0x7f0200e1;

		public static final int giftcenter_items_icon_gifting_coins = 0x7f0200e2;

		public static final int giftcenter_items_icon_gifting_collectable = 0x7f0200e3;

		public static final int giftcenter_items_icon_gifting_expeditionticket = 0x7f0200e4;

		public static final int giftcenter_items_icon_gifting_love = 0x7f0200e5;

		public static final int giftcenter_items_icon_gifting_lovepotion = 0x7f0200e6;

		public static final int giftcenter_items_icon_gifting_mysterygift = 0x7f0200e7;

		public static final int hr = 0x7f0200e8;

		public static final int hud2_hud_avatar_bg = 0x7f0200e9;

		public static final int hud2_hud_avatar_temp = 0x7f0200ea;

		public static final int hud2_hud_btn_addcash = 0x7f0200eb;

		public static final int hud2_hud_btn_addcash_down = 0x7f0200ec;

		public static final int hud2_hud_btn_grade9 = 0x7f0200ed;

		public static final int hud2_hud_btn_grade_down9 = 0x7f0200ee;

		public static final int hud2_hud_container_9 = 0x7f0200ef;

		public static final int hud2_hud_container_stretch = 0x7f0200f0;

		public static final int hud2_hud_container_stretch9 = 0x7f0200f1;

		public static final int hud2_hud_icon_xp = 0x7f0200f2;

		public static final int hud2_hud_menu_icon_animals = 0x7f0200f3;

		public static final int hud2_hud_menu_icon_breed = 0x7f0200f4;

		public static final int hud2_hud_menu_icon_community = 0x7f0200f5;

		public static final int hud2_hud_menu_icon_community_heart = 0x7f0200f6;

		public static final int hud2_hud_menu_icon_community_heart_disabled = 0x7f0200f7;

		public static final int hud2_hud_menu_icon_edit = 0x7f0200f8;

		public static final int hud2_hud_menu_icon_expedition = 0x7f0200f9;

		public static final int hud2_hud_menu_icon_expedition_disabled = 0x7f0200fa;

		public static final int hud2_hud_menu_icon_goals = 0x7f0200fb;

		public static final int hud2_hud_menu_icon_nextzoo = 0x7f0200fc;

		public static final int hud2_hud_menu_icon_returncommunity = 0x7f0200fd;

		public static final int hud2_hud_menu_icon_settings = 0x7f0200fe;

		public static final int hud2_hud_menu_icon_store = 0x7f0200ff;

		public static final int hud2_hud_menu_icon_store_disabled = 0x7f020100;

		public static final int hud2_hud_menu_icon_meldelix = 0x7f020101;

		public static final int hud2_hud_neighbor_container = 0x7f020102;

		public static final int hud2_prog_xp_balloon_9p = 0x7f020103;

		public static final int hud2_prog_xp_container = 0x7f020104;

		public static final int hud2_prog_xp_fill = 0x7f020105;

		public static final int hud2_prog_xp_fill_right_cap_d9p = 0x7f020106;

		public static final int hud_btn_menu_down_9p = 0x7f020107;

		public static final int hud_btn_menu_up_9p = 0x7f020108;

		public static final int hud_goal_hud_goal_sendgifts = 0x7f020109;

		public static final int hud_goals_btn_goals_up = 0x7f02010a;

		public static final int hud_profile_bar_xp_xp_prog_icon = 0x7f02010b;

		public static final int hud_visit_btn_next_zoo = 0x7f02010c;

		public static final int hud_visit_icon_home = 0x7f02010d;

		public static final int icon = 0x7f02010e;

		public static final int icon_coin = 0x7f02010f;

		public static final int icon_dailybonus_coin = 0x7f020110;

		public static final int icon_dailybonus_heart = 0x7f020111;

		public static final int icon_dailybonus_mystery = 0x7f020112;

		public static final int icon_dailybonus_xp = 0x7f020113;

		public static final int icon_exped_collect = 0x7f020114;

		public static final int icon_exped_flattire = 0x7f020115;

		public static final int icon_hikingshoe = 0x7f020116;

		public static final int icon_info = 0x7f020117;

		public static final int icon_ratings_star = 0x7f020118;

		public static final int icon_wrench = 0x7f020119;

		public static final int icon_xp = 0x7f02011a;

		public static final int icons_market_arctic_frozenship = 0x7f02011b;

		public static final int icons_market_arctic_icefortress = 0x7f02011c;

		public static final int icons_market_arctic_igloo = 0x7f02011d;

		public static final int icons_market_arctic_lg_balloon = 0x7f02011e;

		public static final int icons_market_arctic_lg_blank = 0x7f02011f;

		public static final int icons_market_arctic_lg_coins = 0x7f020120;

		public static final int icons_market_arctic_md_balloon = 0x7f020121;

		public static final int icons_market_arctic_md_coins = 0x7f020122;

		public static final int icons_market_arctic_md_flowers = 0x7f020123;

		public static final int icons_market_arctic_md_trees = 0x7f020124;

		public static final int icons_market_arctic_sm_balloon = 0x7f020125;

		public static final int icons_market_arctic_sm_blank = 0x7f020126;

		public static final int icons_market_arctic_sm_cash = 0x7f020127;

		public static final int icons_market_arctic_sm_coins1 = 0x7f020128;

		public static final int icons_market_arctic_sm_coins2 = 0x7f020129;

		public static final int icons_market_arctic_sm_plants = 0x7f02012a;

		public static final int icons_market_arctic_sm_trees = 0x7f02012b;

		public static final int icons_market_arctic_snowmen = 0x7f02012c;

		public static final int icons_market_desert_lg_balloon = 0x7f02012d;

		public static final int icons_market_desert_lg_blank = 0x7f02012e;

		public static final int icons_market_desert_lg_cash = 0x7f02012f;

		public static final int icons_market_desert_lg_coins = 0x7f020130;

		public static final int icons_market_desert_md_balloon = 0x7f020131;

		public static final int icons_market_desert_md_coins = 0x7f020132;

		public static final int icons_market_desert_md_trees = 0x7f020133;

		public static final int icons_market_desert_oasis = 0x7f020134;

		public static final int icons_market_desert_pyramid = 0x7f020135;

		public static final int icons_market_desert_sm_balloon = 0x7f020136;

		public static final int icons_market_desert_sm_blank = 0x7f020137;

		public static final int icons_market_desert_sm_bones = 0x7f020138;

		public static final int icons_market_desert_sm_cash = 0x7f020139;

		public static final int icons_market_desert_sm_coins1 = 0x7f02013a;

		public static final int icons_market_desert_sm_coins2 = 0x7f02013b;

		public static final int icons_market_desert_sm_rocks = 0x7f02013c;

		public static final int icons_market_desert_sm_trees = 0x7f02013d;

		public static final int icons_market_desert_sphynx = 0x7f02013e;

		public static final int icons_market_dino_crashedheli = 0x7f02013f;

		public static final int icons_market_dino_egghatchery = 0x7f020140;

		public static final int icons_market_dino_eggincubator = 0x7f020141;

		public static final int icons_market_dino_explorers = 0x7f020142;

		public static final int icons_market_dino_lamp = 0x7f020143;

		public static final int icons_market_dino_lg_lamps = 0x7f020144;

		public static final int icons_market_dino_lg_research = 0x7f020145;

		public static final int icons_market_dino_lg_trees = 0x7f020146;

		public static final int icons_market_dino_md_trees = 0x7f020147;

		public static final int icons_market_dino_sm_plants = 0x7f020148;

		public static final int icons_market_dino_sm_research = 0x7f020149;

		public static final int icons_market_dino_sm_research2 = 0x7f02014a;

		public static final int icons_market_dino_sm_trees = 0x7f02014b;

		public static final int icons_market_dino_trap = 0x7f02014c;

		public static final int icons_market_dino_watchtower = 0x7f02014d;

		public static final int icons_market_far_farmplot_icon = 0x7f02014e;

		public static final int icons_market_forest_anthill = 0x7f02014f;

		public static final int icons_market_forest_axe = 0x7f020150;

		public static final int icons_market_forest_bamboo = 0x7f020151;

		public static final int icons_market_forest_beehive = 0x7f020152;

		public static final int icons_market_forest_hammock = 0x7f020153;

		public static final int icons_market_forest_lg_balloon = 0x7f020154;

		public static final int icons_market_forest_lg_blank = 0x7f020155;

		public static final int icons_market_forest_lg_coins = 0x7f020156;

		public static final int icons_market_forest_md_balloon = 0x7f020157;

		public static final int icons_market_forest_md_coins = 0x7f020158;

		public static final int icons_market_forest_md_fall = 0x7f020159;

		public static final int icons_market_forest_md_trees = 0x7f02015a;

		public static final int icons_market_forest_relic = 0x7f02015b;

		public static final int icons_market_forest_rockhand = 0x7f02015c;

		public static final int icons_market_forest_sm_balloon = 0x7f02015d;

		public static final int icons_market_forest_sm_blank = 0x7f02015e;

		public static final int icons_market_forest_sm_cash = 0x7f02015f;

		public static final int icons_market_forest_sm_coins1 = 0x7f020160;

		public static final int icons_market_forest_sm_coins2 = 0x7f020161;

		public static final int icons_market_forest_sm_mushrooms = 0x7f020162;

		public static final int icons_market_forest_sm_trees = 0x7f020163;

		public static final int icons_market_forest_treehouse = 0x7f020164;

		public static final int icons_market_forest_trunkhouse = 0x7f020165;

		public static final int icons_market_forest_waterfall = 0x7f020166;

		public static final int icons_market_grassland_animalmasks = 0x7f020167;

		public static final int icons_market_grassland_cottage = 0x7f020168;

		public static final int icons_market_grassland_gems = 0x7f020169;

		public static final int icons_market_grassland_lg_balloon = 0x7f02016a;

		public static final int icons_market_grassland_lg_blank = 0x7f02016b;

		public static final int icons_market_grassland_lg_coins = 0x7f02016c;

		public static final int icons_market_grassland_lg_trees = 0x7f02016d;

		public static final int icons_market_grassland_lionsden = 0x7f02016e;

		public static final int icons_market_grassland_md_balloon = 0x7f02016f;

		public static final int icons_market_grassland_md_coins = 0x7f020170;

		public static final int icons_market_grassland_md_tree = 0x7f020171;

		public static final int icons_market_grassland_sm_balloon = 0x7f020172;

		public static final int icons_market_grassland_sm_blank = 0x7f020173;

		public static final int icons_market_grassland_sm_cash = 0x7f020174;

		public static final int icons_market_grassland_sm_coins1 = 0x7f020175;

		public static final int icons_market_grassland_sm_coins2 = 0x7f020176;

		public static final int icons_market_grassland_sm_trees = 0x7f020177;

		public static final int icons_market_grassland_spears = 0x7f020178;

		public static final int icons_market_grassland_stones = 0x7f020179;

		public static final int icons_market_grassland_tent = 0x7f02017a;

		public static final int icons_market_grassland_worshipingstones = 0x7f02017b;

		public static final int icons_market_holiday_canes = 0x7f02017c;

		public static final int icons_market_holiday_elfhouse = 0x7f02017d;

		public static final int icons_market_holiday_gingerbread = 0x7f02017e;

		public static final int icons_market_holiday_gingertrees = 0x7f02017f;

		public static final int icons_market_holiday_icerink = 0x7f020180;

		public static final int icons_market_holiday_lg_blank = 0x7f020181;

		public static final int icons_market_holiday_lg_trees = 0x7f020182;

		public static final int icons_market_holiday_md_trees = 0x7f020183;

		public static final int icons_market_holiday_mistletoe = 0x7f020184;

		public static final int icons_market_holiday_northpole = 0x7f020185;

		public static final int icons_market_holiday_santa = 0x7f020186;

		public static final int icons_market_holiday_sled = 0x7f020187;

		public static final int icons_market_holiday_sm_blank = 0x7f020188;

		public static final int icons_market_holiday_sm_flower = 0x7f020189;

		public static final int icons_market_holiday_sm_tree = 0x7f02018a;

		public static final int icons_market_holiday_snowman = 0x7f02018b;

		public static final int icons_market_holiday_sticks = 0x7f02018c;

		public static final int icons_market_holiday_stocking = 0x7f02018d;

		public static final int icons_market_holiday_wreath = 0x7f02018e;

		public static final int icons_market_holiday_xmastree = 0x7f02018f;

		public static final int icons_market_jungle_garden = 0x7f020190;

		public static final int icons_market_jungle_lg_balloon = 0x7f020191;

		public static final int icons_market_jungle_lg_blank = 0x7f020192;

		public static final int icons_market_jungle_lg_coins = 0x7f020193;

		public static final int icons_market_jungle_md_balloon = 0x7f020194;

		public static final int icons_market_jungle_md_car = 0x7f020195;

		public static final int icons_market_jungle_md_coins = 0x7f020196;

		public static final int icons_market_jungle_md_trees = 0x7f020197;

		public static final int icons_market_jungle_rainbow = 0x7f020198;

		public static final int icons_market_jungle_rainbowfalls = 0x7f020199;

		public static final int icons_market_jungle_sm_balloon = 0x7f02019a;

		public static final int icons_market_jungle_sm_blank = 0x7f02019b;

		public static final int icons_market_jungle_sm_cash = 0x7f02019c;

		public static final int icons_market_jungle_sm_coins1 = 0x7f02019d;

		public static final int icons_market_jungle_sm_coins2 = 0x7f02019e;

		public static final int icons_market_jungle_treehouse = 0x7f02019f;

		public static final int icons_market_jungle_tropicalbridge = 0x7f0201a0;

		public static final int icons_market_jungle_vinebridge = 0x7f0201a1;

		public static final int icons_market_mountain_crystalmountain = 0x7f0201a2;

		public static final int icons_market_mountain_lg_balloon = 0x7f0201a3;

		public static final int icons_market_mountain_lg_blank = 0x7f0201a4;

		public static final int icons_market_mountain_lg_coins = 0x7f0201a5;

		public static final int icons_market_mountain_md_balloon = 0x7f0201a6;

		public static final int icons_market_mountain_md_coins = 0x7f0201a7;

		public static final int icons_market_mountain_md_trees = 0x7f0201a8;

		public static final int icons_market_mountain_mountrushmoure = 0x7f0201a9;

		public static final int icons_market_mountain_rockhenge = 0x7f0201aa;

		public static final int icons_market_mountain_rubymountain = 0x7f0201ab;

		public static final int icons_market_mountain_sm_balloon = 0x7f0201ac;

		public static final int icons_market_mountain_sm_blank = 0x7f0201ad;

		public static final int icons_market_mountain_sm_cash = 0x7f0201ae;

		public static final int icons_market_mountain_sm_coins1 = 0x7f0201af;

		public static final int icons_market_mountain_sm_coins2 = 0x7f0201b0;

		public static final int icons_market_mountain_sm_rock = 0x7f0201b1;

		public static final int icons_market_mountain_sm_trees = 0x7f0201b2;

		public static final int icons_market_mountain_stonehead = 0x7f0201b3;

		public static final int icons_market_net_road_icon = 0x7f0201b4;

		public static final int icons_market_rainforest_aquaducts = 0x7f0201b5;

		public static final int icons_market_rainforest_axe = 0x7f0201b6;

		public static final int icons_market_rainforest_bamboo = 0x7f0201b7;

		public static final int icons_market_rainforest_lg_balloon = 0x7f0201b8;

		public static final int icons_market_rainforest_lg_blank = 0x7f0201b9;

		public static final int icons_market_rainforest_lg_coins = 0x7f0201ba;

		public static final int icons_market_rainforest_md_balloon = 0x7f0201bb;

		public static final int icons_market_rainforest_md_coins = 0x7f0201bc;

		public static final int icons_market_rainforest_md_trees = 0x7f0201bd;

		public static final int icons_market_rainforest_raingarden = 0x7f0201be;

		public static final int icons_market_rainforest_sm_balloon = 0x7f0201bf;

		public static final int icons_market_rainforest_sm_blank = 0x7f0201c0;

		public static final int icons_market_rainforest_sm_cash = 0x7f0201c1;

		public static final int icons_market_rainforest_sm_cattotem = 0x7f0201c2;

		public static final int icons_market_rainforest_sm_coins1 = 0x7f0201c3;

		public static final int icons_market_rainforest_sm_coins2 = 0x7f0201c4;

		public static final int icons_market_rainforest_sm_flowers = 0x7f0201c5;

		public static final int icons_market_rainforest_temple = 0x7f0201c6;

		public static final int icons_market_rural_ballooncart = 0x7f0201c7;

		public static final int icons_market_rural_brick_s1 = 0x7f0201c8;

		public static final int icons_market_rural_brickfence = 0x7f0201c9;

		public static final int icons_market_rural_candyshop = 0x7f0201ca;

		public static final int icons_market_rural_cobble_s1 = 0x7f0201cb;

		public static final int icons_market_rural_cobblefence = 0x7f0201cc;

		public static final int icons_market_rural_cocoashop = 0x7f0201cd;

		public static final int icons_market_rural_coffeeshop = 0x7f0201ce;

		public static final int icons_market_rural_cottoncandy = 0x7f0201cf;

		public static final int icons_market_rural_dbfence = 0x7f0201d0;

		public static final int icons_market_rural_dbfence2 = 0x7f0201d1;

		public static final int icons_market_rural_dinofence = 0x7f0201d2;

		public static final int icons_market_rural_dirt_s1 = 0x7f0201d3;

		public static final int icons_market_rural_dirtfence = 0x7f0201d4;

		public static final int icons_market_rural_giftshop = 0x7f0201d5;

		public static final int icons_market_rural_gravel_s1 = 0x7f0201d6;

		public static final int icons_market_rural_gravelfence = 0x7f0201d7;

		public static final int icons_market_rural_holidayfence = 0x7f0201d8;

		public static final int icons_market_rural_hotdogcart = 0x7f0201d9;

		public static final int icons_market_rural_icecreamshop = 0x7f0201da;

		public static final int icons_market_rural_infodesk = 0x7f0201db;

		public static final int icons_market_rural_kiosk = 0x7f0201dc;

		public static final int icons_market_rural_lbfence = 0x7f0201dd;

		public static final int icons_market_rural_lbfence2 = 0x7f0201de;

		public static final int icons_market_rural_market = 0x7f0201df;

		public static final int icons_market_rural_playground = 0x7f0201e0;

		public static final int icons_market_rural_rangerstation = 0x7f0201e1;

		public static final int icons_market_rural_stone_s1 = 0x7f0201e2;

		public static final int icons_market_rural_stonefence = 0x7f0201e3;

		public static final int icons_market_rural_toyshop = 0x7f0201e4;

		public static final int icons_market_savannah_bigtree = 0x7f0201e5;

		public static final int icons_market_savannah_lg_balloon = 0x7f0201e6;

		public static final int icons_market_savannah_lg_blank = 0x7f0201e7;

		public static final int icons_market_savannah_lg_cash = 0x7f0201e8;

		public static final int icons_market_savannah_lg_coins = 0x7f0201e9;

		public static final int icons_market_savannah_lg_trees = 0x7f0201ea;

		public static final int icons_market_savannah_md_balloon = 0x7f0201eb;

		public static final int icons_market_savannah_md_coins = 0x7f0201ec;

		public static final int icons_market_savannah_priderock = 0x7f0201ed;

		public static final int icons_market_savannah_rockhenge = 0x7f0201ee;

		public static final int icons_market_savannah_sculptures = 0x7f0201ef;

		public static final int icons_market_savannah_sm_balloon = 0x7f0201f0;

		public static final int icons_market_savannah_sm_blank = 0x7f0201f1;

		public static final int icons_market_savannah_sm_bones = 0x7f0201f2;

		public static final int icons_market_savannah_sm_cash = 0x7f0201f3;

		public static final int icons_market_savannah_sm_coins1 = 0x7f0201f4;

		public static final int icons_market_savannah_sm_coins2 = 0x7f0201f5;

		public static final int icons_market_savannah_sm_flowers = 0x7f0201f6;

		public static final int icons_market_savannah_sm_trees = 0x7f0201f7;

		public static final int icons_market_tropical_cave = 0x7f0201f8;

		public static final int icons_market_tropical_chest = 0x7f0201f9;

		public static final int icons_market_tropical_coconut = 0x7f0201fa;

		public static final int icons_market_tropical_firepit = 0x7f0201fb;

		public static final int icons_market_tropical_firewalk = 0x7f0201fc;

		public static final int icons_market_tropical_lg_blank = 0x7f0201fd;

		public static final int icons_market_tropical_lg_trees = 0x7f0201fe;

		public static final int icons_market_tropical_md_boring = 0x7f0201ff;

		public static final int icons_market_tropical_md_trees = 0x7f020200;

		public static final int icons_market_tropical_planecrash = 0x7f020201;

		public static final int icons_market_tropical_sm_blank = 0x7f020202;

		public static final int icons_market_tropical_venusflytrap = 0x7f020203;

		public static final int icons_market_water_japenesebridge = 0x7f020204;

		public static final int icons_market_water_lg_balloon = 0x7f020205;

		public static final int icons_market_water_lg_blank = 0x7f020206;

		public static final int icons_market_water_lg_cash = 0x7f020207;

		public static final int icons_market_water_lg_coins = 0x7f020208;

		public static final int icons_market_water_lg_swingcash = 0x7f020209;

		public static final int icons_market_water_lilypond = 0x7f02020a;

		public static final int icons_market_water_md_balloon = 0x7f02020b;

		public static final int icons_market_water_md_coins = 0x7f02020c;

		public static final int icons_market_water_md_trees = 0x7f02020d;

		public static final int icons_market_water_sm_balloon = 0x7f02020e;

		public static final int icons_market_water_sm_blank = 0x7f02020f;

		public static final int icons_market_water_sm_coins = 0x7f020210;

		public static final int icons_market_water_sm_coins1 = 0x7f020211;

		public static final int icons_market_water_sm_coins2 = 0x7f020212;

		public static final int icons_market_water_sm_reeds = 0x7f020213;

		public static final int icons_market_water_sm_trees = 0x7f020214;

		public static final int icons_market_water_temple = 0x7f020215;

		public static final int icons_market_water_treeswing = 0x7f020216;

		public static final int icons_market_zoo_animal_giraffe = 0x7f020217;

		public static final int icons_market_zoo_animal_kangaroo = 0x7f020218;

		public static final int icons_market_zoo_habitat_arctic = 0x7f020219;

		public static final int icons_market_zoo_habitat_arctic_ext1 = 0x7f02021a;

		public static final int icons_market_zoo_habitat_arctic_ext2 = 0x7f02021b;

		public static final int icons_market_zoo_habitat_arctic_ext3 = 0x7f02021c;

		public static final int icons_market_zoo_habitat_desert = 0x7f02021d;

		public static final int icons_market_zoo_habitat_desert_ext1 = 0x7f02021e;

		public static final int icons_market_zoo_habitat_desert_ext2 = 0x7f02021f;

		public static final int icons_market_zoo_habitat_desert_ext3 = 0x7f020220;

		public static final int icons_market_zoo_habitat_forest = 0x7f020221;

		public static final int icons_market_zoo_habitat_forest_ext1 = 0x7f020222;

		public static final int icons_market_zoo_habitat_forest_ext2 = 0x7f020223;

		public static final int icons_market_zoo_habitat_forest_ext3 = 0x7f020224;

		public static final int icons_market_zoo_habitat_grass = 0x7f020225;

		public static final int icons_market_zoo_habitat_jungle = 0x7f020226;

		public static final int icons_market_zoo_habitat_jungle_ext1 = 0x7f020227;

		public static final int icons_market_zoo_habitat_mountain_ext1 = 0x7f020228;

		public static final int icons_market_zoo_habitat_mountain_ext2 = 0x7f020229;

		public static final int icons_market_zoo_habitat_mountain_ext3 = 0x7f02022a;

		public static final int icons_market_zoo_habitat_rainforest_ext1 = 0x7f02022b;

		public static final int icons_market_zoo_habitat_savannah = 0x7f02022c;

		public static final int icons_market_zoo_habitat_savannah_ext1 = 0x7f02022d;

		public static final int icons_market_zoo_habitat_savannah_ext2 = 0x7f02022e;

		public static final int icons_market_zoo_habitat_savannah_ext3 = 0x7f02022f;

		public static final int icons_market_zoo_habitat_water_ext1 = 0x7f020230;

		public static final int icons_market_zoo_habitat_water_ext2 = 0x7f020231;

		public static final int icons_market_zoo_habitat_water_ext3 = 0x7f020232;

		public static final int interactions_emotes_mg_emote_baby_bottle = 0x7f020233;

		public static final int interactions_emotes_mg_emote_bacon = 0x7f020234;

		public static final int interactions_emotes_mg_emote_bamboo = 0x7f020235;

		public static final int interactions_emotes_mg_emote_banana = 0x7f020236;

		public static final int interactions_emotes_mg_emote_carrot = 0x7f020237;

		public static final int interactions_emotes_mg_emote_chicken_leg = 0x7f020238;

		public static final int interactions_emotes_mg_emote_cookie = 0x7f020239;

		public static final int interactions_emotes_mg_emote_corn = 0x7f02023a;

		public static final int interactions_emotes_mg_emote_cupcake = 0x7f02023b;

		public static final int interactions_emotes_mg_emote_egg = 0x7f02023c;

		public static final int interactions_emotes_mg_emote_fish = 0x7f02023d;

		public static final int interactions_emotes_mg_emote_hamburger = 0x7f02023e;

		public static final int interactions_emotes_mg_emote_hotdog = 0x7f02023f;

		public static final int interactions_emotes_mg_emote_lettuce = 0x7f020240;

		public static final int interactions_emotes_mg_emote_meat = 0x7f020241;

		public static final int interactions_emotes_mg_emote_pizza = 0x7f020242;

		public static final int interactions_emotes_mg_emote_radish = 0x7f020243;

		public static final int interactions_emotes_mg_emote_smile_01 = 0x7f020244;

		public static final int interactions_emotes_mg_emote_smile_02 = 0x7f020245;

		public static final int interactions_emotes_mg_emote_smile_03 = 0x7f020246;

		public static final int interactions_emotes_mg_emote_smile_04 = 0x7f020247;

		public static final int interactions_emotes_mg_emote_smile_05 = 0x7f020248;

		public static final int interactions_emotes_mg_emote_smile_06 = 0x7f020249;

		public static final int interactions_emotes_mg_emote_smile_07 = 0x7f02024a;

		public static final int interactions_emotes_mg_emote_smile_08 = 0x7f02024b;

		public static final int interactions_emotes_mg_emote_smile_09 = 0x7f02024c;

		public static final int interactions_emotes_mg_emote_smile_10 = 0x7f02024d;

		public static final int interactions_emotes_mg_emote_sponge = 0x7f02024e;

		public static final int interactions_emotes_mg_emote_toast = 0x7f02024f;

		public static final int interactions_emotes_mg_emote_unnamed = 0x7f020250;

		public static final int interactions_mg_reward_frame = 0x7f020251;

		public static final int light_blue = 0x7f02035e;

		public static final int light_grey = 0x7f020354;

		public static final int market_cards_currency_heart_stack01 = 0x7f020252;

		public static final int market_cards_currency_heart_stack02 = 0x7f020253;

		public static final int market_cards_currency_heart_stack03 = 0x7f020254;

		public static final int market_cards_currency_heart_stack04 = 0x7f020255;

		public static final int market_cards_mar_card_blue_background = 0x7f020256;

		public static final int market_cards_mar_card_frame = 0x7f020257;

		public static final int market_cards_mar_card_icon_cashstack = 0x7f020258;

		public static final int market_cards_mar_card_icon_coins = 0x7f020259;

		public static final int market_cards_mar_card_icon_coinstack = 0x7f02025a;

		public static final int market_cards_mar_card_icon_expansions = 0x7f02025b;

		public static final int market_cards_mar_card_icon_potions = 0x7f02025c;

		public static final int market_category_mar_category_currency = 0x7f02025d;

		public static final int market_category_mar_category_expansions = 0x7f02025e;

		public static final int market_category_mar_category_habitat = 0x7f02025f;

		public static final int market_category_mar_category_habitatextension = 0x7f020260;

		public static final int market_category_mar_category_items = 0x7f020261;

		public static final int market_category_mar_category_new = 0x7f020262;

		public static final int market_category_mar_category_ruralbuilding = 0x7f020263;

		public static final int market_frame_mar_amount_9p = 0x7f020264;

		public static final int market_frame_mar_frame_9p = 0x7f020265;

		public static final int market_frame_mar_frame_icon_cash = 0x7f020266;

		public static final int market_frame_mar_frame_icon_coin_stack = 0x7f020267;

		public static final int market_frame_mar_frame_icon_coins = 0x7f020268;

		public static final int market_frame_mar_frame_icon_social = 0x7f020269;

		public static final int market_shadow = 0x7f02026a;

		public static final int menu_blue = 0x7f02035b;

		public static final int neighbor_tab_button_selector = 0x7f02026b;

		public static final int new_badge_large = 0x7f02026c;

		public static final int new_badge_small = 0x7f02026d;

		public static final int npc_ftue_arrow_down = 0x7f02026e;

		public static final int npc_ftue_arrow_left = 0x7f02026f;

		public static final int npc_ftue_arrow_right = 0x7f020270;

		public static final int npc_ftue_arrow_up = 0x7f020271;

		public static final int npc_ftue_bubble_speech = 0x7f020272;

		public static final int npc_ftue_bubble_speech_9p = 0x7f020273;

		public static final int npc_ftue_npc_lside = 0x7f020274;

		public static final int npc_image = 0x7f020275;

		public static final int npc_mascot = 0x7f020276;

		public static final int npc_mascot_small = 0x7f020277;

		public static final int npc_npc_arctic = 0x7f020278;

		public static final int npc_npc_desert = 0x7f020279;

		public static final int npc_npc_dino = 0x7f02027a;

		public static final int npc_npc_forest = 0x7f02027b;

		public static final int npc_npc_grassland = 0x7f02027c;

		public static final int npc_npc_holiday = 0x7f02027d;

		public static final int npc_npc_jungle = 0x7f02027e;

		public static final int npc_npc_mascot = 0x7f02027f;

		public static final int npc_npc_mascot_small = 0x7f020280;

		public static final int npc_npc_mountain = 0x7f020281;

		public static final int npc_npc_rainforest = 0x7f020282;

		public static final int npc_npc_savanna = 0x7f020283;

		public static final int npc_npc_tropical = 0x7f020284;

		public static final int npc_npc_water = 0x7f020285;

		public static final int p_icon_babymissing = 0x7f020286;
		public static final int page_indicator_circle = 0x7f020287;
		public static final int page_indicator_on_circle = 0x7f020288;
		public static final int pay_icon_coinstack = 0x7f020289;
		public static final int prog_xp_container = 0x7f02028a;
		public static final int prog_xp_fill = 0x7f02028b;
		public static final int progress_bar_background_xp = 0x7f02028c;
		public static final int red = 0x7f02035a;
		public static final int rew_cards = 0x7f02028d;

		public static final int reward_icon_cash = 0x7f02028e;

		public static final int reward_icon_coin = 0x7f02028f;

		public static final int reward_icon_coin2 = 0x7f020290;

		public static final int reward_icon_coinpile = 0x7f020291;

		public static final int reward_icon_coinstack = 0x7f020292;

		public static final int reward_icon_diamond = 0x7f020293;

		public static final int reward_icon_diamondbag = 0x7f020294;

		public static final int reward_icon_diamondbags2 = 0x7f020295;

		public static final int reward_icon_diamondbags3 = 0x7f020296;

		public static final int reward_icon_goldbar = 0x7f020297;

		public static final int reward_icon_goldbars2 = 0x7f020298;

		public static final int reward_icon_goldbars3 = 0x7f020299;

		public static final int reward_icon_heart = 0x7f02029a;

		public static final int reward_icon_moneybag = 0x7f02029b;

		public static final int reward_icon_moneybags2 = 0x7f02029c;

		public static final int reward_icon_moneybags3 = 0x7f02029d;

		public static final int reward_icon_ruby = 0x7f02029e;

		public static final int reward_icon_rubybags = 0x7f02029f;

		public static final int reward_icon_rubybags2 = 0x7f0202a0;

		public static final int reward_icon_rubybags3 = 0x7f0202a1;

		public static final int reward_icon_xp = 0x7f0202a2;

		public static final int rounded_rectangle = 0x7f0202a3;

		public static final int rounded_rectangle_bottom = 0x7f0202a4;

		public static final int rounded_rectangle_bottom_thick_border = 0x7f0202a5;

		public static final int rounded_rectangle_brown = 0x7f0202a6;

		public static final int rounded_rectangle_checkin = 0x7f0202a7;

		public static final int rounded_rectangle_middle = 0x7f0202a8;

		public static final int rounded_rectangle_middle_thick_border = 0x7f0202a9;

		public static final int rounded_rectangle_small = 0x7f0202aa;

		public static final int rounded_rectangle_thick_border = 0x7f0202ab;

		public static final int rounded_rectangle_toast = 0x7f0202ac;

		public static final int rounded_rectangle_top = 0x7f0202ad;
		public static final int rounded_rectangle_top_thick_border = 0x7f0202ae;
		public static final int set_facebook_logout = 0x7f0202af;

		public static final int set_facebook_sml = 0x7f0202b0;

		public static final int settings_set_default_profilepic = 0x7f0202b1;

		public static final int settings_set_frame_profile = 0x7f0202b2;

		public static final int settings_set_settings_zyngalogo = 0x7f0202b3;

		public static final int sgs_x_promo_dog = 0x7f0202b4;

		public static final int sgs_x_promo_dog_large = 0x7f0202b5;

		public static final int sgs_x_promo_dog_small = 0x7f0202b6;

		public static final int snow = 0x7f020355;
		public static final int social_animation_bg_front = 0x7f0202b7;
		public static final int social_animation_bg_middle_1 = 0x7f0202b8;
		public static final int social_animation_bg_middle_2 = 0x7f0202b9;
		public static final int social_animation_bg_zoo = 0x7f0202ba;
		public static final int social_animation_blue_bg = 0x7f0202bb;
		public static final int social_animation_left_arm = 0x7f0202bc;
		public static final int social_animation_motorcycle = 0x7f0202bd;
		public static final int social_animation_right_arm = 0x7f0202be;
		public static final int social_bg_cloud_left = 0x7f0202bf;
		public static final int social_bg_cloud_right = 0x7f0202c0;
		public static final int social_bg_community_label = 0x7f0202c1;

		public static final int social_box_speech_small = 0x7f0202c2;
		public static final int social_box_speech_small_9p = 0x7f0202c3;

		public static final int social_btn_preview_post = 0x7f0202c4;

		public static final int social_cell_social_01 = 0x7f0202c5;

		public static final int social_cell_social_02 = 0x7f0202c6;

		public static final int social_cell_social_02_visted = 0x7f0202c7;

		public static final int social_checkbox_checked = 0x7f0202c8;

		public static final int social_checkbox_unchecked = 0x7f0202c9;

		public static final int social_icon_facebook = 0x7f0202ca;

		public static final int social_icon_gift_toast = 0x7f0202cb;

		public static final int social_icon_h_gift = 0x7f0202cc;

		public static final int social_npc_social = 0x7f0202cd;

		public static final int social_search_bar_d9p = 0x7f0202ce;

		public static final int social_search_btn_clear = 0x7f0202cf;

		public static final int social_search_icon_search = 0x7f0202d0;

		public static final int social_ui_icon_neighbors_pop_up = 0x7f0202d1;

		public static final int social_ui_prompt_traveling_9p = 0x7f0202d2;

		public static final int social_xp_container = 0x7f0202d3;

		public static final int spec_nameurzoo = 0x7f0202d4;

		public static final int spec_nameurzoo_bg = 0x7f0202d5;

		public static final int speechbubble_npc_expeditions_9p = 0x7f0202d6;

		public static final int splash_background = 0x7f0202d7;

		public static final int splash_spinner = 0x7f0202d8;

		public static final int splash_spinner_tablet = 0x7f0202d9;

		public static final int stork_cell_selector_drawable = 0x7f0202da;

		public static final int stork_cell_stork_cell_available = 0x7f0202db;

		public static final int stork_cell_stork_cell_locked = 0x7f0202dc;

		public static final int stork_cell_stork_cell_missing = 0x7f0202dd;

		public static final int stork_cell_stork_cell_nocouple = 0x7f0202de;

		public static final int stork_cell_stork_cell_searching = 0x7f0202df;

		public static final int tbox_btn_ads = 0x7f0202e0;

		public static final int tbox_btn_ads_down = 0x7f0202e1;

		public static final int tbox_btn_ads_states = 0x7f0202e2;

		public static final int tbox_facebook_blank = 0x7f0202e3;

		public static final int tbox_facebook_icon = 0x7f0202e4;

		public static final int tile_letter_color = 0x7f020358;

		public static final int ui_badge_rarity_champion = 0x7f0202e5;

		public static final int ui_badge_rarity_common = 0x7f0202e6;

		public static final int ui_badge_rarity_rare = 0x7f0202e7;
		public static final int ui_badge_rarity_veryrare = 0x7f0202e8;
		public static final int ui_box_solidwhite_d9p = 0x7f0202e9;
		public static final int ui_breeding_baby_frame = 0x7f0202ea;
		public static final int ui_breeding_parent_equal = 0x7f0202eb;
		public static final int ui_breeding_parent_plus = 0x7f0202ec;
		public static final int ui_checkin_arrow = 0x7f0202ed;
		public static final int ui_circle_npc_lou_small = 0x7f0202ee;
		public static final int ui_cost_igc = 0x7f0202ef;
		public static final int ui_cost_pc = 0x7f0202f0;
		public static final int ui_cost_potion = 0x7f0202f1;
		public static final int ui_dots_1 = 0x7f0202f2;
		public static final int ui_dots_2 = 0x7f0202f3;
		public static final int ui_dots_3 = 0x7f0202f4;
		public static final int ui_dots_4 = 0x7f0202f5;
		public static final int ui_grandopening_animalgraphic = 0x7f0202f6;
		public static final int ui_grandopening_balloons = 0x7f0202f7;
		public static final int ui_header_grandopening = 0x7f0202f8;
		public static final int ui_icon_crossbreeding_comingsoon = 0x7f0202f9;
		public static final int ui_placeholder = 0x7f0202fa;
		public static final int ui_plus_green = 0x7f0202fb;
		public static final int ui_rarity_champion_small = 0x7f0202fc;
		public static final int ui_rarity_common_small = 0x7f0202fd;
		public static final int ui_rarity_rare_small = 0x7f0202fe;
		public static final int ui_rarity_unspecified_small = 0x7f0202ff;
		public static final int ui_rarity_veryrare_small = 0x7f020300;
		public static final int ui_window_large = 0x7f020301;

		public static final int uitoolkit_balloon_brown_9p = 0x7f020302;

		public static final int uitoolkit_breeding_crib = 0x7f020303;

		public static final int uitoolkit_btn_close_down = 0x7f020304;

		public static final int uitoolkit_btn_close_up = 0x7f020305;

		public static final int uitoolkit_btn_close_x = 0x7f020306;

		public static final int uitoolkit_btn_primary_down = 0x7f020307;

		public static final int uitoolkit_btn_primary_up = 0x7f020308;

		public static final int uitoolkit_btn_secondary_down = 0x7f020309;

		public static final int uitoolkit_btn_secondary_up = 0x7f02030a;

		public static final int uitoolkit_btn_special_down = 0x7f02030b;

		public static final int uitoolkit_btn_special_up = 0x7f02030c;

		public static final int uitoolkit_g_pick_stork = 0x7f02030d;

		public static final int uitoolkit_hud_tray = 0x7f02030e;

		public static final int uitoolkit_icon_goals = 0x7f02030f;

		public static final int uitoolkit_icon_h_stork = 0x7f020310;

		public static final int uitoolkit_img_level_up_star = 0x7f020311;

		public static final int uitoolkit_p_icon_outofpotions = 0x7f020312;

		public static final int uitoolkit_store_cons_all = 0x7f020313;

		public static final int uitoolkit_ui_badge_add = 0x7f020314;

		public static final int uitoolkit_ui_badge_cancel = 0x7f020315;

		public static final int uitoolkit_ui_bg_burst = 0x7f020316;

		public static final int uitoolkit_ui_btn_scroll_left = 0x7f020317;

		public static final int uitoolkit_ui_btn_scroll_right = 0x7f020318;

		public static final int uitoolkit_ui_cell_special = 0x7f020319;

		public static final int uitoolkit_ui_cost_igc = 0x7f02031a;

		public static final int uitoolkit_ui_cost_pc = 0x7f02031b;

		public static final int uitoolkit_ui_cost_pc_ministack = 0x7f02031c;

		public static final int uitoolkit_ui_cost_potion = 0x7f02031d;

		public static final int uitoolkit_ui_cost_sc = 0x7f02031e;
		public static final int uitoolkit_ui_cost_xp = 0x7f02031f;

		public static final int uitoolkit_ui_dialog_box_sparkle = 0x7f020320;

		public static final int uitoolkit_ui_dialog_cash_icon = 0x7f020321;

		public static final int uitoolkit_ui_dialog_fbconnect_btn = 0x7f020322;

		public static final int uitoolkit_ui_dialog_fbconnect_btn_on = 0x7f020323;

		public static final int uitoolkit_ui_dialog_friends_icon = 0x7f020324;

		public static final int uitoolkit_ui_frame_subheader = 0x7f020325;

		public static final int uitoolkit_ui_icon_explamation = 0x7f020326;
		public static final int uitoolkit_ui_icon_outof_balloon = 0x7f020327;
		public static final int uitoolkit_ui_icon_outof_coins = 0x7f020328;
		public static final int uitoolkit_ui_progress_secondary_d9p = 0x7f020329;

		public static final int uitoolkit_ui_prompt_frame = 0x7f02032a;

		public static final int uitoolkit_ui_prompt_frame_9p = 0x7f02032b;

		public static final int uitoolkit_ui_prompt_frame_brown_large = 0x7f02032c;

		public static final int uitoolkit_ui_prompt_frame_brown_large_wide = 0x7f02032d;

		public static final int uitoolkit_ui_prompt_frame_large = 0x7f02032e;

		public static final int uitoolkit_ui_prompt_subheader_sign = 0x7f02032f;

		public static final int uitoolkit_ui_prompt_subheader_sign_9p = 0x7f020330;

		public static final int uitoolkit_ui_speech_bubble_horiz_d9p = 0x7f020331;

		public static final int uitoolkit_ui_table_line = 0x7f020332;

		public static final int uitoolkit_ui_window_paper_9p = 0x7f020333;

		public static final int uitoolkit_ui_window_paper_bottom = 0x7f020334;

		public static final int uitoolkit_ui_window_paper_bottom_9p = 0x7f020335;

		public static final int uitoolkit_ui_window_paper_left = 0x7f020336;

		public static final int uitoolkit_ui_window_paper_left_9p = 0x7f020337;

		public static final int uitoolkit_ui_window_paper_notches_bottom = 0x7f020338;

		public static final int uitoolkit_ui_window_paper_notches_bottom_9p = 0x7f020339;

		public static final int uitoolkit_ui_window_paper_notches_left = 0x7f02033a;

		public static final int uitoolkit_ui_window_paper_notches_left_9p = 0x7f02033b;

		public static final int uitoolkit_ui_window_paper_notches_right = 0x7f02033c;

		public static final int uitoolkit_ui_window_paper_notches_right_9p = 0x7f02033d;

		public static final int uitoolkit_ui_window_paper_notches_top = 0x7f02033e;

		public static final int uitoolkit_ui_window_paper_notches_top_9p = 0x7f02033f;

		public static final int uitoolkit_ui_window_paper_right = 0x7f020340;

		public static final int uitoolkit_ui_window_paper_right_9p = 0x7f020341;

		public static final int uitoolkit_ui_window_paper_top = 0x7f020342;

		public static final int uitoolkit_ui_window_paper_top_9p = 0x7f020343;

		public static final int uitoolkit_ui_zoo_grade_frame = 0x7f020344;

		public static final int visitorhud_icon_social_currency_large = 0x7f020345;

		public static final int visitorhud_profile_visiting_name = 0x7f020346;

		public static final int visitorhud_profile_visiting_zoo = 0x7f020347;

		public static final int visitorhud_ui_profile_image_community = 0x7f020348;

		public static final int visitorhud_ui_profile_image_lou_zoo = 0x7f020349;

		public static final int webview_frame = 0x7f02034a;

		public static final int white = 0x7f020353;

		public static final int xp_prog_icon = 0x7f02034b;

		public static final int xp_progress_bar_progress_clip = 0x7f02034c;

		public static final int yellow = 0x7f020356;

		public static final int zoo_android_splash_screen_bg = 0x7f02034d;

		public static final int zoo_android_splash_screen_bg_tablet = 0x7f02034e;

		public static final int zoo_android_splash_screen_logo = 0x7f02034f;

		public static final int zoo_android_splash_screen_logo_tablet = 0x7f020350;

		public static final int meldelix_logo = 0x7f020351;
	};

	public static final class dimen
	{
		public static final int splash_copyright_textsize = 0x7f0c0001;

		public static final int splash_loading_textsize = 0x7f0c0002;

		public static final int splash_textsize = 0x7f0c0000;
	};

	public static final class color
	{
		public static final int animals_gallery_cell_brown_one = 0x7f07003f;

		public static final int animals_gallery_cell_brown_two = 0x7f070040;

		public static final int background_cream = 0x7f07003d;

		public static final int background_taupe = 0x7f07003e;

		public static final int cell_black_alpha = 0x7f070026;

		public static final int cell_clear = 0x7f07002a;

		public static final int cell_dark_taupe = 0x7f070028;

		public static final int cell_dark_yellow = 0x7f07002d;

		public static final int cell_green = 0x7f07002e;

		public static final int cell_light_taupe = 0x7f070027;

		public static final int cell_light_yellow = 0x7f07002c;

		public static final int cell_navy_blue = 0x7f070029;

		public static final int checkin_cell_gray = 0x7f070043;

		public static final int checkin_cell_green = 0x7f070044;

		public static final int checkin_line_green = 0x7f070045;

		public static final int clear_color = 0x7f070007;

		public static final int custom_theme_color_transparent = 0x7f070000;

		public static final int expedition_lock_alpha = 0x7f070046;

		public static final int hud_menu_layouts_bg = 0x7f070042;

		public static final int select_animal_context_menu_transparent_bg = 0x7f070041;

		public static final int settings_cell_background = 0x7f070004;

		public static final int settings_cell_border = 0x7f070005;

		public static final int settings_cell_text = 0x7f070003;

		public static final int settings_cell_title = 0x7f070002;

		public static final int settings_footer_link = 0x7f070006;

		public static final int splash_textcolor = 0x7f070001;

		public static final int test_clear_background_hud = 0x7f07002b;

		public static final int text_black = 0x7f070019;

		public static final int text_black_alpha = 0x7f07001a;

		public static final int text_bonus = 0x7f070035;

		public static final int text_brown = 0x7f07000a;

		public static final int text_coins = 0x7f070032;

		public static final int text_creme = 0x7f070017;

		public static final int text_dark_brown = 0x7f07000c;

		public static final int text_dark_creme = 0x7f07001c;

		public static final int text_dark_gray = 0x7f070021;

		public static final int text_dark_green = 0x7f07001f;

		public static final int text_dark_yellow = 0x7f07000d;

		public static final int text_energy = 0x7f070033;

		public static final int text_fish_species_count = 0x7f070030;

		public static final int text_green = 0x7f07001e;

		public static final int text_hud_creme = 0x7f07002f;

		public static final int text_light_beige = 0x7f070037;

		public static final int text_light_brown = 0x7f07000b;

		public static final int text_light_gray = 0x7f070020;

		public static final int text_light_orange = 0x7f070023;

		public static final int text_market_blue = 0x7f07000f;

		public static final int text_market_brown = 0x7f070014;

		public static final int text_market_dark_blue = 0x7f070013;

		public static final int text_market_orange = 0x7f070011;

		public static final int text_market_shadow = 0x7f070012;

		public static final int text_market_yellow = 0x7f070010;

		public static final int text_orange = 0x7f070022;

		public static final int text_rarity_common = 0x7f070039;

		public static final int text_rarity_epic = 0x7f07003b;

		public static final int text_rarity_rare = 0x7f070038;

		public static final int text_rarity_uncommon = 0x7f07003a;

		public static final int text_rarity_unspecified = 0x7f07003c;

		public static final int text_red = 0x7f07001d;

		public static final int text_red_orange = 0x7f070024;

		public static final int text_shadow = 0x7f070031;

		public static final int text_stroke = 0x7f070036;

		public static final int text_tan = 0x7f07001b;

		public static final int text_title_color = 0x7f070009;

		public static final int text_tomato = 0x7f070025;

		public static final int text_umber = 0x7f07000e;

		public static final int text_white = 0x7f070018;

		public static final int text_xp = 0x7f070034;

		public static final int text_yellow = 0x7f070015;

		public static final int text_yellow_light = 0x7f070016;

		public static final int white = 0x7f070008;

		public static final int zoo_custom_theme_color_transparent = 0x7f070047;
	};

	public static final class attr
	{
		public static final int action_button_text = 0x7f010016;

		public static final int button_disabled_background = 0x7f010008;

		public static final int button_font_filename = 0x7f010005;

		public static final int button_image_resource = 0x7f010018;

		public static final int button_max_text_size = 0x7f01000a;

		public static final int button_min_text_size = 0x7f01000b;

		public static final int button_pressed_background = 0x7f010006;

		public static final int button_pressed_vertical_shift = 0x7f010007;

		public static final int button_text = 0x7f010017;

		public static final int direction = 0x7f01000d;

		public static final int disabled_image_src = 0x7f01001b;

		public static final int disabled_side_drawable = 0x7f010009;

		public static final int display_duration = 0x7f01000e;

		public static final int edittext_font_filename = 0x7f01000c;

		public static final int fade_in_duration = 0x7f01000f;

		public static final int fade_out_duration = 0x7f010010;

		public static final int fade_pivot_x = 0x7f010011;

		public static final int fade_pivot_x_is_percentage = 0x7f010013;

		public static final int fade_pivot_y = 0x7f010012;

		public static final int fade_pivot_y_is_percentage = 0x7f010014;

		public static final int font_filename = 0x7f010001;

		public static final int image_src = 0x7f01001a;

		public static final int image_url = 0x7f010000;

		public static final int max_text_size = 0x7f010002;

		public static final int min_text_size = 0x7f010003;

		public static final int multiline_shrink = 0x7f010004;

		public static final int text = 0x7f010019;

		public static final int title_text = 0x7f010015;
	};

	public static final class array
	{
		public static final int associate = 0x7f0a0001;

		public static final int associate_defaults = 0x7f0a0002;

		public static final int count = 0x7f0a0005;

		public static final int countDtlSample = 0x7f0a0007;

		public static final int countDtlSample_defaults = 0x7f0a0008;

		public static final int countSample = 0x7f0a0009;

		public static final int countSample_defaults = 0x7f0a000a;

		public static final int count_defaults = 0x7f0a0006;

		public static final int demographic = 0x7f0a000b;

		public static final int demographic_default = 0x7f0a000c;

		public static final int economy = 0x7f0a000d;

		public static final int economy_defaults = 0x7f0a000e;

		public static final int level = 0x7f0a0011;

		public static final int level_defaults = 0x7f0a0012;

		public static final int milestone = 0x7f0a000f;

		public static final int milestone_defaults = 0x7f0a0010;

		public static final int perf = 0x7f0a0013;

		public static final int perf_defaults = 0x7f0a0014;

		public static final int social = 0x7f0a0015;

		public static final int social_defaults = 0x7f0a0016;

		public static final int visit = 0x7f0a0003;

		public static final int visit_defaults = 0x7f0a0004;

		public static final int ztrackMessageClick = 0x7f0a0017;

		public static final int ztrackMessageClick_defaults = 0x7f0a0018;

		public static final int ztrackMessageFromTo = 0x7f0a0019;

		public static final int ztrackMessageFromTo_defaults = 0x7f0a001a;

		public static final int ztrack_tables = 0x7f0a0000;
	};

	public static final class anim
	{
		public static final int resource_icon_scale = 0x7f040000;
		public static final int visiting_loading_bike_anim = 0x7f040001;
		public static final int visiting_loading_hill_anim = 0x7f040002;
	};
};
