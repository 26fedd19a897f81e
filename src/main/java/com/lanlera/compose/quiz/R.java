package com.lanlera.compose.quiz;

/**
 * Resource identifiers for the quiz-app module.
 */
public final class R {

    private R() {}

    public static final class drawable {
        public static int art = 0x7f080077;
        public static int background = 0x7f08007a;
        public static int history = 0x7f08009d;
        public static int ic_clock = 0x7f0800a6;
        public static int ic_google_logo = 0x7f0800ab;
        public static int ic_launcher_background = 0x7f0800ad;
        public static int ic_launcher_foreground = 0x7f0800ae;
        public static int ic_lumio_logo = 0x7f0800af;
        public static int ic_crown = 0x7f0800a8;
        public static int ic_crown_badge = 0x7f0800a9;
        public static int ic_crown_premium = 0x7f0800aa;
        public static int ic_todas = 0x7f0800bb;
        public static int ic_user = 0x7f0800bc;
        public static int science = 0x7f080105;
        public static int sports = 0x7f080106;

        private drawable() {}
    }

    public static final class id {
        public static int sign_in_fragment = 0x7f0a017a;
        public static int sign_up_fragment = 0x7f0a017b;
        public static int survey_fragment = 0x7f0a0198;
        public static int welcome_fragment = 0x7f0a01d3;

        private id() {}
    }

    public static final class raw {
        public static int correct_sound = 0x7f110000;
        public static int incorrect_sound = 0x7f110001;

        private raw() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;

        private mipmap() {}
    }

    public static final class array {
        public static int answer_close_messages = 0x7f030000;
        public static int answer_correct_messages = 0x7f030001;
        public static int answer_incorrect_messages = 0x7f030002;

        private array() {}
    }

    public static final class plurals {
        public static int review_intermission_message = 0x7f100002;
        public static int review_intermission_button = 0x7f100001;

        private plurals() {}
    }

    public static final class font {
        public static int inter_bold = 0x7f090000;
        public static int inter_medium = 0x7f090001;
        public static int inter_regular = 0x7f090002;
        public static int inter_semibold = 0x7f090003;
        public static int outfit_bold = 0x7f090004;
        public static int outfit_extrabold = 0x7f090005;
        public static int outfit_medium = 0x7f090006;
        public static int outfit_regular = 0x7f090007;
        public static int outfit_semibold = 0x7f090008;

        private font() {}
    }

    public static final class style {
        public static int Theme_Jetsurvey = 0x7f13022d;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f150002;
        public static int filepaths = 0x7f150000;

        private xml() {}
    }

    public static final class string {
        public static int app_name = 0x7f120021;
        public static int close = 0x7f120050;
        public static int time = 0x7f12021b;
        public static int next = 0x7f12016e;
        public static int result = 0x7f1201d4;
        public static int points = 0x7f1201bd;
        public static int average_time = 0x7f120026;
        public static int points_obtained = 0x7f1201be;
        public static int check = 0x7f12004e;
        public static int play = 0x7f1201bc;
        public static int good_job = 0x7f1200be;
        public static int result_message_perfect = 0x7f1201d8;
        public static int result_message_high = 0x7f1201d5;
        public static int result_message_mid = 0x7f1201d7;
        public static int result_message_low = 0x7f1201d6;
        public static int lesson_start_message = 0x7f1200cb;
        public static int question_number_format = 0x7f1201c9;
        public static int question_count = 0x7f1201c6;
        public static int question_direction_multiple_choice = 0x7f1201c7;
        public static int question_direction_single_choice = 0x7f1201c8;
        public static int quiz_topic_format = 0x7f1201cb;
        public static int topics_count = 0x7f120223;
        public static int name = 0x7f12016a;
        public static int profile = 0x7f1201c0;
        public static int sign_out = 0x7f120208;
        public static int settings_title = 0x7f120200;
        public static int profile_personal_data = 0x7f1201c2;
        public static int profile_personal_data_current_pin_title = 0x7f1201c3;
        public static int profile_pin_desc = 0x7f1201c4;
        public static int profile_security = 0x7f1201c5;
        public static int logged_in_as = 0x7f1200cc;
        public static int settings_parental_control = 0x7f1201f4;
        public static int settings_relock_interval_title = 0x7f1201ff;
        public static int settings_relock_interval_subtitle = 0x7f1201fe;
        public static int settings_pause_1w = 0x7f1201f5;
        public static int settings_pause_24h = 0x7f1201f6;
        public static int settings_pause_48h = 0x7f1201f7;
        public static int settings_pause_always = 0x7f1201f8;
        public static int settings_pause_banner_paused = 0x7f1201f9;
        public static int settings_pause_banner_paused_indefinitely = 0x7f1201fa;
        public static int settings_pause_banner_paused_until = 0x7f1201fb;
        public static int settings_pause_relock_subtitle = 0x7f1201fc;
        public static int settings_pause_relock_title = 0x7f1201fd;
        public static int incorrect_pin = 0x7f1200c6;
        public static int settings_battery_title = 0x7f1201f0;
        public static int settings_battery_text = 0x7f1201ef;
        public static int settings_battery_action = 0x7f1201ee;
        public static int settings_autostart_title = 0x7f1201ed;
        public static int settings_autostart_text = 0x7f1201ec;
        public static int settings_exact_alarm_title = 0x7f1201f3;
        public static int settings_exact_alarm_text = 0x7f1201f2;
        public static int settings_exact_alarm_action = 0x7f1201f1;
        public static int grant_permission = 0x7f1200c0;
        public static int battery_permission_title = 0x7f120029;
        public static int battery_permission_message = 0x7f120028;
        public static int autostart_permission_title = 0x7f120025;
        public static int autostart_permission_message = 0x7f120024;
        public static int autostart_open_settings = 0x7f120023;
        public static int overlay_notification_channel_name = 0x7f12017c;
        public static int overlay_notification_text = 0x7f12017d;
        public static int overlay_notification_title = 0x7f12017e;
        public static int overlay_permission_message = 0x7f12017f;
        public static int overlay_permission_title = 0x7f120180;
        public static int interval_one_hour = 0x7f1200c9;
        public static int interval_minutes_format = 0x7f1200c8;
        public static int topic_progress = 0x7f120222;
        public static int topic_action_start = 0x7f120221;
        public static int topic_action_resume = 0x7f12021f;
        public static int topic_action_restart = 0x7f12021e;
        public static int topic_action_retry = 0x7f120220;
        public static int dashboard_full_title = 0x7f120073;
        public static int dashboard_empty_state_title = 0x7f120072;
        public static int dashboard_empty_state_description = 0x7f120071;
        public static int dashboard_locked = 0x7f12007a;
        public static int category_topics_completed_format = 0x7f12003a;
        public static int dashboard_categories_title = 0x7f120070;
        public static int dashboard_last_activity = 0x7f120078;
        public static int dashboard_retry = 0x7f12007d;
        public static int dashboard_progress_percent = 0x7f12007c;
        public static int dashboard_average_score = 0x7f12006f;
        public static int category_question_count = 0x7f120039;
        public static int dashboard_global_progress = 0x7f120074;
        public static int dashboard_parent_panel = 0x7f12007b;
        public static int dashboard_status_approved = 0x7f12007e;
        public static int dashboard_status_pending = 0x7f120082;
        public static int dashboard_status_in_progress = 0x7f120081;
        public static int dashboard_status_failed = 0x7f120080;
        public static int dashboard_status_distribution = 0x7f12007f;
        public static int dashboard_topics_approved_value = 0x7f120084;
        public static int dashboard_topics_approved = 0x7f120083;
        public static int dashboard_last_activity_empty = 0x7f120079;
        public static int dashboard_view_full = 0x7f120087;
        public static int dashboard_kpi_attempts = 0x7f120075;
        public static int dashboard_kpi_average = 0x7f120076;
        public static int dashboard_kpi_best_score = 0x7f120077;
        public static int dashboard_trend_title = 0x7f120086;
        public static int dashboard_trend_subtitle = 0x7f120085;
        public static int otp_check_email = 0x7f120171;
        public static int otp_confirm_button = 0x7f120172;
        public static int otp_resend_label = 0x7f120176;
        public static int otp_resend_button = 0x7f120173;
        public static int otp_resend_cooldown = 0x7f120174;
        public static int otp_subtitle = 0x7f12017a;
        public static int otp_title = 0x7f12017b;
        public static int otp_resend_success = 0x7f120177;
        public static int otp_resend_error = 0x7f120175;
        public static int otp_segmented_input_desc = 0x7f120178;
        public static int otp_segmented_state_desc = 0x7f120179;
        public static int survey_result_title = 0x7f12020f;
        public static int survey_result_subtitle = 0x7f12020e;
        public static int survey_result_description = 0x7f12020d;
        public static int accept_terms_error = 0x7f12001b;
        public static int terms_prefix = 0x7f120219;
        public static int terms_link_text = 0x7f120218;
        public static int terms_suffix = 0x7f12021a;
        public static int terms_google_implicit_prefix = 0x7f120217;
        public static int privacy_link_text = 0x7f1201bf;
        public static int terms_and = 0x7f120216;
        public static int action_continue = 0x7f12001d;
        public static int sign_in = 0x7f120205;
        public static int sign_in_create_account = 0x7f120206;
        public static int sign_in_guest = 0x7f120207;
        public static int user_continue = 0x7f12022f;
        public static int edit_name_description = 0x7f120090;
        public static int error_name_blank = 0x7f12009d;
        public static int user_avatar = 0x7f12022e;
        public static int email = 0x7f120091;
        public static int password = 0x7f120181;
        public static int show_password = 0x7f120201;
        public static int hide_password = 0x7f1200c2;
        public static int error_email_invalid = 0x7f120099;
        public static int error_password_too_short = 0x7f1200a5;
        public static int error_email_not_verified = 0x7f12009a;
        public static int error_sign_in = 0x7f1200ac;
        public static int error_sign_in_google = 0x7f1200ad;
        public static int email_address = 0x7f120092;
        public static int welcome_google_only_account = 0x7f120230;
        public static int continue_with_google = 0x7f120068;
        public static int google_logo_content_desc = 0x7f1200bf;
        public static int continue_where_you_left_off = 0x7f120067;
        public static int or = 0x7f120170;
        public static int create_account = 0x7f12006a;
        public static int hide_pin = 0x7f1200c3;
        public static int show_pin = 0x7f120202;
        public static int error_name_empty = 0x7f12009e;
        public static int error_not_logged_in = 0x7f1200a1;
        public static int change_pin_button = 0x7f120045;
        public static int change_pin_gate_title = 0x7f120048;
        public static int change_pin_new_title = 0x7f120049;
        public static int repeat_password = 0x7f1201ce;
        public static int error_passwords_mismatch = 0x7f1200a6;
        public static int error_pin_same_as_current = 0x7f1200a8;
        public static int change_pin_confirm_title = 0x7f120046;
        public static int error_pin_mismatch = 0x7f1200a7;
        public static int change_pin_success = 0x7f12004a;
        public static int error_pin_update_failed = 0x7f1200a9;
        public static int profile_password_desc = 0x7f1201c1;
        public static int change_password = 0x7f120044;
        public static int reset_password_new_desc = 0x7f1201d1;
        public static int new_password = 0x7f12016c;
        public static int confirm_password = 0x7f120065;
        public static int reset_password_button = 0x7f1201cf;
        public static int error_change_password_failed = 0x7f120098;
        public static int reset_password_success = 0x7f1201d3;
        public static int current_password = 0x7f12006e;
        public static int error_invalid_current_password = 0x7f12009c;
        public static int error_password_same_as_current = 0x7f1200a4;
        public static int error_password_min_length = 0x7f1200a3;
        public static int reset_password_send_code = 0x7f1201d2;
        public static int error_network = 0x7f12009f;
        public static int error_network_connection = 0x7f1200a0;
        public static int dismiss = 0x7f12008d;
        public static int forgot_pin = 0x7f1200ba;
        public static int forgot_pin_dialog_title = 0x7f1200bc;
        public static int forgot_pin_dialog_desc = 0x7f1200bb;
        public static int forgot_pin_dismiss = 0x7f1200bd;
        public static int enter_pin = 0x7f120096;
        public static int pin_must_be_4_digits = 0x7f1201bb;
        public static int create_pin_title = 0x7f12006d;
        public static int create_pin_description = 0x7f12006c;
        public static int create_pin_continue = 0x7f12006b;
        public static int pin_lockout_hard = 0x7f1201ba;
        public static int pin_lockout_cooldown_min_sec = 0x7f1201b9;
        public static int pin_lockout_cooldown = 0x7f1201b8;
        public static int error_verify_otp_invalid = 0x7f1200b1;
        public static int error_verify_otp_expired = 0x7f1200b0;
        public static int error_verify_otp_too_many_attempts = 0x7f1200b2;
        public static int error_otp_invalid_length = 0x7f1200a2;
        public static int error_verify_otp = 0x7f1200af;
        public static int error_unknown = 0x7f1200ae;
        public static int error_rate_limited = 0x7f1200aa;
        public static int error_service_unavailable = 0x7f1200ab;
        public static int forgot_password = 0x7f1200b9;
        public static int reset_password_email_desc = 0x7f1201d0;
        public static int new_password_placeholder = 0x7f12016d;
        public static int confirm_password_placeholder = 0x7f120066;
        public static int back = 0x7f120027;
        public static int category = 0x7f120038;
        public static int search_placeholder = 0x7f1201de;
        public static int questions_count = 0x7f1201ca;
        public static int difficulty_basic = 0x7f12008b;
        public static int difficulty_intermediate = 0x7f12008c;
        public static int difficulty_advanced = 0x7f12008a;
        public static int tab_all = 0x7f120212;
        public static int tab_favorites = 0x7f120213;
        public static int tab_premium = 0x7f120214;
        public static int categories = 0x7f120037;
        public static int cd_tab_all = 0x7f120041;
        public static int cd_tab_favorites = 0x7f120042;
        public static int cd_tab_premium = 0x7f120043;
        public static int cd_premium_category = 0x7f12003c;
        public static int cd_add_to_favorites = 0x7f12003b;
        public static int cd_remove_from_favorites = 0x7f12003d;
        public static int empty_categories_all = 0x7f120093;
        public static int empty_categories_favorites = 0x7f120094;
        public static int empty_categories_premium = 0x7f120095;
        public static int unlock = 0x7f120224;
        public static int payment_unlock = 0x7f1201b3;
        public static int payment_unlock_for = 0x7f1201b4;
        public static int payment_qr_subtitle = 0x7f1201b1;
        public static int payment_expires_in = 0x7f12019b;
        public static int payment_download_qr = 0x7f120195;
        public static int payment_download_qr_success = 0x7f120197;
        public static int payment_download_qr_error = 0x7f120196;
        public static int payment_downloading_qr_talkback = 0x7f120198;
        public static int payment_features_title = 0x7f12019f;
        public static int payment_feature_unlimited_access = 0x7f12019d;
        public static int payment_feature_unlimited_reviews = 0x7f12019e;
        public static int payment_feature_permanent_access = 0x7f12019c;
        public static int payment_price = 0x7f1201ae;
        public static int payment_one_time_payment_disclaimer = 0x7f1201ab;
        public static int payment_accept = 0x7f120187;
        public static int payment_total_price_label = 0x7f1201b2;
        public static int payment_waiting_confirmation = 0x7f1201b7;
        public static int payment_unlocked_title = 0x7f1201b6;
        public static int payment_unlocked_message = 0x7f1201b5;
        public static int payment_expired_title = 0x7f12019a;
        public static int payment_expired_message = 0x7f120199;
        public static int payment_generate_new_qr = 0x7f1201a0;
        public static int payment_qr_content_description = 0x7f1201af;
        public static int payment_qr_load_error = 0x7f1201b0;
        public static int payment_generation_failed = 0x7f1201a1;
        public static int payment_not_confirmed = 0x7f1201aa;
        public static int payment_not_completed = 0x7f1201a9;
        public static int payment_how_to_pay_title = 0x7f1201a5;
        public static int payment_how_to_pay_step_1 = 0x7f1201a2;
        public static int payment_how_to_pay_step_2 = 0x7f1201a3;
        public static int payment_how_to_pay_step_3 = 0x7f1201a4;
        public static int payment_card_reopen_button = 0x7f12018b;
        public static int payment_card_secure_note = 0x7f12018f;
        public static int payment_card_open_error = 0x7f120189;
        public static int payment_card_returned_title = 0x7f12018e;
        public static int payment_card_returned_message = 0x7f12018d;
        public static int payment_card_returned_hint = 0x7f12018c;
        public static int payment_card_how_title = 0x7f120188;
        public static int payment_card_pay_button = 0x7f12018a;
        public static int payment_card_step_1 = 0x7f120190;
        public static int payment_card_step_2 = 0x7f120191;
        public static int payment_card_step_3 = 0x7f120192;
        public static int payment_card_subtitle = 0x7f120193;
        public static int payment_card_title = 0x7f120194;
        public static int payment_method_card = 0x7f1201a6;
        public static int payment_method_qr = 0x7f1201a7;
        public static int payment_method_selector_desc = 0x7f1201a8;
        public static int payment_premium_badge_desc = 0x7f1201ac;
        public static int payment_premium_badge_text = 0x7f1201ad;
        public static int search_title = 0x7f1201e7;
        public static int cd_search_tab_all = 0x7f12003e;
        public static int cd_search_tab_topics = 0x7f120040;
        public static int cd_search_tab_categories = 0x7f12003f;
        public static int search_hint_message = 0x7f1201db;
        public static int search_no_results = 0x7f1201dd;
        public static int search_section_topics = 0x7f1201e1;
        public static int search_see_all_topics = 0x7f1201e3;
        public static int search_section_categories = 0x7f1201df;
        public static int search_see_all_categories = 0x7f1201e2;
        public static int search_section_results_suffix = 0x7f1201e0;
        public static int search_tab_all = 0x7f1201e4;
        public static int search_tab_topics = 0x7f1201e6;
        public static int search_tab_categories = 0x7f1201e5;
        public static int search_category_meta = 0x7f1201d9;
        public static int search_clear = 0x7f1201da;
        public static int done = 0x7f12008e;
        public static int update_name = 0x7f12022b;
        public static int change_pin_description = 0x7f120047;
        public static int update_available_title = 0x7f120227;
        public static int update_available_message = 0x7f120226;
        public static int update_available_action = 0x7f120225;
        public static int update_required_title = 0x7f12022d;
        public static int update_required_message = 0x7f12022c;
        public static int update_button_action = 0x7f120228;
        public static int update_exit_action = 0x7f120229;
        public static int update_later_action = 0x7f12022a;
        public static int action_confirm = 0x7f12001c;
        public static int retry = 0x7f120231;

        private string() {}
    }
}
