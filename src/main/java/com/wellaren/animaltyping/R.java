package com.wellaren.animaltyping;

public final class R {
   private R() {}

   public static final class color {
      public static final int animaltyping_icon_background = 2131099677;
      public static final int black = 2131099682;
      public static final int purple_200 = 2131100378;
      public static final int purple_500 = 2131100379;
      public static final int purple_700 = 2131100380;
      public static final int teal_200 = 2131100393;
      public static final int teal_700 = 2131100394;
      public static final int white = 2131100397;

      private color() {}
   }

   public static final class drawable {
      public static final int animal_typing_icon = 2131230841;
      public static final int animals_a = 2131230842;
      public static final int animals_b = 2131230843;
      public static final int animals_c = 2131230844;
      public static final int animals_small = 2131230845;
      public static final int arrival = 2131230846;
      public static final int back_clouds = 2131230849;
      public static final int back_decos = 2131230850;
      public static final int back_h = 2131231030;
      public static final int back_hills = 2131230851;
      public static final int back_trail = 2131230852;
      public static final int back_underground = 2131230853;
      public static final int bar_ct_progr = 2131230854;
      public static final int bar_in_bubble = 2131230857;
      public static final int big_cloud = 2131230858;
      public static final int cloud_sad = 2131230867;
      public static final int color_grad = 2131230868;
      public static final int country_flags = 2131230869;
      public static final int custom_lessons = 2131230870;
      public static final int death = 2131230871;
      public static final int digits = 2131231031;
      public static final int digits_brown = 2131230878;
      public static final int digits_green = 2131230879;
      public static final int digits_red = 2131230880;
      public static final int exported_users = 2131230882;
      public static final int finger = 2131230883;
      public static final int fings = 2131231032;
      public static final int foreground_plants = 2131230884;
      public static final int frame_brown = 2131230885;
      public static final int frame_gray = 2131230886;
      public static final int frame_green = 2131230888;
      public static final int frame_lightgray = 2131230889;
      public static final int frame_orange = 2131230891;
      public static final int frame_s = 2131231033;
      public static final int frame_selection = 2131230893;
      public static final int frame_white = 2131230894;
      public static final int gauge = 2131230896;
      public static final int google_play = 2131230897;
      public static final int hand = 2131230898;
      public static final int ic_launcher_background = 2131230909;
      public static final int ic_launcher_foreground = 2131230910;
      public static final int icons = 2131230919;
      public static final int icons2 = 2131230920;
      public static final int icons_small = 2131230921;
      public static final int kelik_small = 2131230922;
      public static final int key07 = 2131230923;
      public static final int key10 = 2131230924;
      public static final int key15 = 2131230925;
      public static final int key20 = 2131230926;
      public static final int key30 = 2131230927;
      public static final int key40 = 2131230928;
      public static final int key_return_iso = 2131230929;
      public static final int key_return_jis = 2131230930;
      public static final int key_select = 2131230931;
      public static final int key_texts = 2131230932;
      public static final int keyboard_types = 2131230933;
      public static final int layouts = 2131230935;
      public static final int lite = 2131230936;
      public static final int plot_line_and_point = 2131231009;
      public static final int plot_line_and_point_blue = 2131231010;
      public static final int some_animals = 2131231015;
      public static final int space = 2131231034;
      public static final int splash = 2131231017;
      public static final int splash_centered = 2131231018;
      public static final int test_splash = 2131231023;
      public static final int time_bonus = 2131231025;
      public static final int title = 2131231026;
      public static final int window_mini = 2131231035;

      private drawable() {}
   }

   public static final class mipmap {
      public static final int animaltyping_icon = 2131689472;
      public static final int animaltyping_icon_foreground = 2131689473;
      public static final int animaltyping_icon_round = 2131689474;
      public static final int ic_launcher = 2131689475;
      public static final int ic_launcher_round = 2131689476;

      private mipmap() {}
   }

   public static final class raw {
      public static final int an0a = 2131820544;
      public static final int an0b = 2131820545;
      public static final int an10a = 2131820546;
      public static final int an10b = 2131820547;
      public static final int an11a = 2131820548;
      public static final int an11b = 2131820549;
      public static final int an12a = 2131820550;
      public static final int an12b = 2131820551;
      public static final int an13a = 2131820552;
      public static final int an13b = 2131820553;
      public static final int an1a = 2131820554;
      public static final int an1b = 2131820555;
      public static final int an2a = 2131820556;
      public static final int an2b = 2131820557;
      public static final int an3a = 2131820558;
      public static final int an3b = 2131820559;
      public static final int an4a = 2131820560;
      public static final int an4b = 2131820561;
      public static final int an5a = 2131820562;
      public static final int an5b = 2131820563;
      public static final int an6a = 2131820564;
      public static final int an6b = 2131820565;
      public static final int an7a = 2131820566;
      public static final int an7b = 2131820567;
      public static final int an8a = 2131820568;
      public static final int an8b = 2131820569;
      public static final int an9a = 2131820570;
      public static final int an9b = 2131820571;
      public static final int arpeggio = 2131820572;
      public static final int clap_clap = 2131820573;
      public static final int garage_band_yeah = 2131820576;
      public static final int pouing_b = 2131820580;
      public static final int sheep = 2131820583;
      public static final int tac_tac = 2131820584;

      private raw() {}
   }

   public static final class string {
      public static final int accuracy = 2131886107;
      public static final int always_show_keyboard = 2131886108;
      public static final int animal_displayed = 2131886110;
      public static final int animal_typing = 2131886111;
      public static final int auto = 2131886114;
      public static final int autologout = 2131886115;
      public static final int autosave = 2131886116;
      public static final int background = 2131886117;
      public static final int bestscore = 2131886118;
      public static final int cancel = 2131886132;
      public static final int check_spam = 2131886136;
      public static final int colored_letters = 2131886138;
      public static final int continue_ = 2131886140;
      public static final int description_of_problem = 2131886141;
      public static final int dict_allowed = 2131886142;
      public static final int dict_required = 2131886143;
      public static final int dictionary = 2131886144;
      public static final int easy_mode = 2131886145;
      public static final int error = 2131886146;
      public static final int error_content_size_range = 2131886148;
      public static final int error_empty = 2131886149;
      public static final int error_empty_directory = 2131886150;
      public static final int error_file_exists = 2131886151;
      public static final int error_goal_range = 2131886152;
      public static final int error_no_bluetooth = 2131886154;
      public static final int error_no_icloud_drive = 2131886155;
      public static final int error_user_exists = 2131886156;
      public static final int family_sharing1 = 2131886160;
      public static final int family_sharing2 = 2131886161;
      public static final int family_sharing3 = 2131886162;
      public static final int finger_arrangement = 2131886163;
      public static final int font_size = 2131886164;
      public static final int fonts = 2131886165;
      public static final int go_back = 2131886166;
      public static final int goal_score = 2131886167;
      public static final int help_custom_lessons = 2131886168;
      public static final int help_export_import = 2131886169;
      public static final int help_lessons_sets = 2131886170;
      public static final int help_lite_version = 2131886171;
      public static final int help_options_shortcuts = 2131886172;
      public static final int help_scores = 2131886173;
      public static final int help_touch_typing = 2131886174;
      public static final int hide_hands = 2131886176;
      public static final int hide_text_cursor = 2131886177;
      public static final int hide_typed_letters = 2131886178;
      public static final int hold_down = 2131886179;
      public static final int infinite_drill = 2131886181;
      public static final int infinite_drill_not_unlocked = 2131886182;
      public static final int infinite_drill_unlocked = 2131886183;
      public static final int kana_kanji = 2131886185;
      public static final int keyboard = 2131886186;
      public static final int keyboard_layout = 2131886187;
      public static final int keyboard_type = 2131886188;
      public static final int kunrei = 2131886189;
      public static final int language = 2131886190;
      public static final int less_distractions = 2131886191;
      public static final int lesson_add = 2131886192;
      public static final int lesson_name = 2131886193;
      public static final int lessons_custom = 2131886194;
      public static final int lessons_kids_only = 2131886195;
      public static final int lessons_set = 2131886196;
      public static final int lessons_set_add = 2131886197;
      public static final int lessons_set_delete = 2131886198;
      public static final int lessons_set_for_kids = 2131886199;
      public static final int lessons_set_name = 2131886200;
      public static final int lessons_sets = 2131886201;
      public static final int mean_score = 2131886239;
      public static final int menu = 2131886240;
      public static final int message_dont_look_keyboard = 2131886241;
      public static final int message_end_0stars_1 = 2131886242;
      public static final int message_end_0stars_2 = 2131886243;
      public static final int message_end_0stars_improve = 2131886244;
      public static final int message_end_1stars_1 = 2131886245;
      public static final int message_end_1stars_2 = 2131886246;
      public static final int message_end_1stars_improve = 2131886247;
      public static final int message_end_2stars_1 = 2131886248;
      public static final int message_end_2stars_2 = 2131886249;
      public static final int message_end_2stars_improve = 2131886250;
      public static final int message_end_3stars_1 = 2131886251;
      public static final int message_end_3stars_2 = 2131886252;
      public static final int message_end_3stars_improve = 2131886253;
      public static final int message_end_bad_accuracy = 2131886254;
      public static final int message_end_buy_to_continue = 2131886255;
      public static final int message_end_get_more_stars = 2131886256;
      public static final int message_end_lesson_completed1 = 2131886257;
      public static final int message_end_lesson_completed2 = 2131886258;
      public static final int message_move_fingers = 2131886259;
      public static final int message_place_hands = 2131886260;
      public static final int message_session_ended1 = 2131886261;
      public static final int message_session_ended2 = 2131886262;
      public static final int non_moving_typing_field = 2131886325;
      public static final int ok = 2131886326;
      public static final int one_hand_mode = 2131886327;
      public static final int paste = 2131886329;
      public static final int popover_bluetooth_keyboard = 2131886334;
      public static final int popover_bluetooth_keyboard_off = 2131886335;
      public static final int popover_bubble_char = 2131886336;
      public static final int popover_bubble_dictation = 2131886337;
      public static final int popover_bubble_none = 2131886338;
      public static final int popover_bubble_speech = 2131886339;
      public static final int popover_full_screen = 2131886340;
      public static final int popover_ghost_best = 2131886341;
      public static final int popover_ghost_goal = 2131886342;
      public static final int popover_ghost_mean = 2131886343;
      public static final int popover_ghost_none = 2131886344;
      public static final int popover_ghost_platinum = 2131886345;
      public static final int popover_help = 2131886346;
      public static final int popover_logout = 2131886347;
      public static final int popover_mute = 2131886348;
      public static final int popover_mute_off = 2131886349;
      public static final int popover_next = 2131886350;
      public static final int popover_options = 2131886351;
      public static final int popover_pause = 2131886352;
      public static final int popover_previous = 2131886353;
      public static final int popover_redo = 2131886354;
      public static final int popover_reset_lesson = 2131886355;
      public static final int popover_show_keyboard = 2131886356;
      public static final int popover_show_progress = 2131886357;
      public static final int popover_user = 2131886358;
      public static final int popover_windowed = 2131886359;
      public static final int presentation_1 = 2131886360;
      public static final int presentation_2 = 2131886361;
      public static final int presentation_3 = 2131886362;
      public static final int purchase_canceled = 2131886363;
      public static final int purchase_cannot_connect = 2131886364;
      public static final int purchase_completed = 2131886365;
      public static final int purchase_connecting = 2131886366;
      public static final int purchase_deferred = 2131886367;
      public static final int purchase_iap = 2131886368;
      public static final int purchase_iap_explain = 2131886369;
      public static final int purchase_no_restore = 2131886370;
      public static final int purchase_please_restore = 2131886371;
      public static final int purchase_restore_iap = 2131886372;
      public static final int purchase_restored = 2131886373;
      public static final int purchase_to_continue = 2131886374;
      public static final int purchasing = 2131886375;
      public static final int quit = 2131886376;
      public static final int report_a_concern = 2131886377;
      public static final int reset_lessons_data = 2131886378;
      public static final int roman_chars = 2131886379;
      public static final int save = 2131886380;
      public static final int save_done = 2131886381;
      public static final int score = 2131886382;
      public static final int selected = 2131886387;
      public static final int send_email = 2131886388;
      public static final int show_ingame_nav = 2131886389;
      public static final int show_spaces = 2131886390;
      public static final int spacing = 2131886393;
      public static final int speech_rate = 2131886394;
      public static final int speed = 2131886395;
      public static final int statistics = 2131886396;
      public static final int text = 2131886398;
      public static final int three_stars = 2131886399;
      public static final int timed_session = 2131886400;
      public static final int to_reset_all_lessons_1 = 2131886401;
      public static final int to_reset_all_lessons_2 = 2131886402;
      public static final int to_reset_this_lesson_1 = 2131886403;
      public static final int try_ = 2131886404;
      public static final int upper_case_letters = 2131886405;
      public static final int user_default_name = 2131886406;
      public static final int user_delete = 2131886407;
      public static final int user_export = 2131886408;
      public static final int user_export_done = 2131886409;
      public static final int user_import = 2131886410;
      public static final int user_new_name = 2131886411;
      public static final int user_select = 2131886412;
      public static final int user_select_to_delete = 2131886413;
      public static final int volume = 2131886414;
      public static final int volume_animal = 2131886415;
      public static final int volume_error = 2131886416;
      public static final int volume_misc = 2131886417;
      public static final int volume_speech = 2131886418;
      public static final int volume_typing = 2131886419;
      public static final int warning_kanjis = 2131886420;
      public static final int wpm = 2131886421;

      private string() {}
   }

   public static final class style {
      public static final int Theme_AnimalTyping = 2131952130;
      public static final int splashScreenTheme = 2131952720;

      private style() {}
   }
}
