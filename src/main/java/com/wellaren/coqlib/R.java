package com.wellaren.coqlib;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int com_google_android_gms_fonts_certs = 2130903040;

        public static final int com_google_android_gms_fonts_certs_dev = 2130903041;

        public static final int com_google_android_gms_fonts_certs_prod = 2130903042;

        public static final int preloaded_fonts = 2130903043;
    }

    public static final class color {
        private color() {}

        public static final int black = 2131099682;

        public static final int purple_200 = 2131100378;

        public static final int purple_500 = 2131100379;

        public static final int purple_700 = 2131100380;

        public static final int teal_200 = 2131100393;

        public static final int teal_700 = 2131100394;

        public static final int white = 2131100397;
    }

    public static final class drawable {
        private drawable() {}

        public static final int _transparent = 2131230761;

        public static final int bar_gray = 2131230855;

        public static final int bar_in = 2131230856;

        public static final int digits_black = 2131230877;

        public static final int disks = 2131230881;

        public static final int frame_gray_back = 2131230887;

        public static final int frame_mocha = 2131230890;

        public static final int frame_red = 2131230892;

        public static final int frame_white_back = 2131230895;

        public static final int ic_launcher_background = 2131230909;

        public static final int ic_launcher_foreground = 2131230910;

        public static final int language_flags = 2131230934;

        public static final int rounded_corner = 2131231011;

        public static final int scroll_bar_back = 2131231012;

        public static final int scroll_bar_front = 2131231013;

        public static final int sliding_menu_back = 2131231014;

        public static final int sparkle_stars = 2131231016;

        public static final int switch_back = 2131231019;

        public static final int switch_front = 2131231020;

        public static final int test_frame = 2131231021;

        public static final int the_cat = 2131231024;

        public static final int white = 2131231029;
    }

    public static final class font {
        private font() {}

        public static final int amiri = 2131296256;

        public static final int comic_neue = 2131296257;

        public static final int courier_prime = 2131296258;

        public static final int great_vibes = 2131296259;

        public static final int jua = 2131296260;

        public static final int kite_one = 2131296261;

        public static final int luciole = 2131296262;

        public static final int m_plus_rounded_1c_medium = 2131296263;

        public static final int nanum_gothic = 2131296264;

        public static final int nanum_myeongjo = 2131296265;

        public static final int nanum_pen_script = 2131296266;

        public static final int neucha = 2131296267;

        public static final int noto_sans = 2131296268;

        public static final int noto_serif = 2131296269;

        public static final int nunito_sans = 2131296270;

        public static final int open_dyslexic3 = 2131296271;

        public static final int reem_kufi = 2131296272;

        public static final int rocknroll_one = 2131296273;

        public static final int schoolbell = 2131296274;

        public static final int special_elite = 2131296275;

        public static final int tajawal_medium = 2131296276;

        public static final int tinos = 2131296277;

        public static final int yusei_magic = 2131296278;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 2131558428;

        public static final int scroll_text_view = 2131558504;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131689475;

        public static final int ic_launcher_round = 2131689476;
    }

    public static final class raw {
        private raw() {}

        public static final int duck_error = 2131820574;

        public static final int fireworks = 2131820575;

        public static final int note_piano = 2131820577;

        public static final int open_dyslexic_sil_ofl = 2131820578;

        public static final int pouing_a = 2131820579;

        public static final int shaderfrag = 2131820581;

        public static final int shadervert = 2131820582;

        public static final int type_writter = 2131820585;

        public static final int woosh = 2131820586;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131886112;
    }

    public static final class style {
        private style() {}

        public static final int Theme_Cocoblio = 2131952153;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2132082688;

        public static final int data_extraction_rules = 2132082689;
    }
}
