package com.calveno.zombiehero.resources;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int file_paths = 2131689472;
        public static final int merged_backup_rules = 2131689474;
        public static final int network_config = 2131689475;
    }

    public static final class string {
        private string() {}

        public static final int app_id = 2131492865;
        public static final int app_name = 2131492866;
        public static final int game_view_content_description = 2131492891;
        public static final int package_name = 2131492907;
    }

    public static final class style {
        private style() {}

        public static final int BaseUnityTheme = 2131558400;
        public static final int UnityThemeSelector = 2131558408;
        public static final int UnityThemeSelector_Translucent = 2131558409;
    }

    public static final class drawable {
        private drawable() {}

        public static final int mz_push_notification_small_icon = 2131165208;
        public static final int status_icon = 2131165221;
        public static final int status_icon_l = 2131165222;
    }
}
