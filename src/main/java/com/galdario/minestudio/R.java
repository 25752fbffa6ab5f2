package com.galdario.minestudio;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f020002;
        public static int brand_diamond = 0x7f020003;
        public static int brand_dirt = 0x7f020004;
        public static int brand_green = 0x7f020005;
        public static int brand_green_dark = 0x7f020006;
        public static int brand_stone = 0x7f020007;
        public static int white = 0x7f02000e;

        private color() {}
    }

    public static final class drawable {
        public static int bg_minecraft_deepslate = 0x7f040001;
        public static int bg_minecraft_grass = 0x7f040002;
        public static int ic_launcher_background = 0x7f040009;
        public static int ic_launcher_foreground = 0x7f04000a;
        public static int mc_deepslate_bg = 0x7f04000b;
        public static int mc_grass_header = 0x7f04000c;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090001;
        public static int export_skin_title = 0x7f09000e;
        public static int import_addon_title = 0x7f09000f;

        private string() {}
    }

    public static final class style {
        public static int Theme_MineStudio = 0x7f0a000a;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f0c0000;

        private xml() {}
    }
}
