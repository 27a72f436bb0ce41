package com.example.cyravio;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f0800e6;
        public static int ic_launcher_foreground = 0x7f0800e7;
        public static int online_tv_logo = 0x7f08013b;
        public static int premiumbackground = 0x7f08013c;
        public static int splash_background = 0x7f08013d;
        public static int splash_icon = 0x7f08013e;
        public static int splash_transparent = 0x7f08013f;
        public static int tv_banner = 0x7f080143;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f12001c;
    }

    public static final class style {
        private style() {}
        public static int Theme_CyraVio = 0x7f130296;
        public static int Theme_CyraVio_Starting = 0x7f130297;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;
        public static int network_security_config = 0x7f150006;
        public static int update_file_paths = 0x7f150007;
    }

    public static final class raw {
        private raw() {}
        public static int isrg_root_x2 = 0x7f110000;
    }

    public static final class color {
        private color() {}
        public static int splash_black = 0x7f0603af;
    }
}
