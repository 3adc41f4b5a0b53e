package com.prirebex.casino;

/**
 * Resource IDs for strings, colors, drawables and styles.
 */
public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f080001;
        public static int sync_url = 0x7f080002;
        private string() {}
    }

    public static final class color {
        public static int bg = 0x7f020002;
        public static int icon_bg = 0x7f020005;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f040006;
        public static int ic_launcher_foreground = 0x7f040007;
        private drawable() {}
    }

    public static final class style {
        public static int Theme_PrireBex = 0x7f090009;
        private style() {}
    }
}
