package eu.branebex.labs.android.camview;

public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static int camview_scanner_frame = 2131230864;
    }

    public static final class id {

        private id() {}

        public static int cameraHud = 2131361960;
        public static int camview_camera = 2131361961;
        public static int camview_core_msg_livedataprocess_ok = 2131361962;
        public static int camview_core_msg_livedataprocess_quit = 2131361963;
        public static int camview_core_msg_livedataprocess_request = 2131361964;
    }

    public static final class layout {

        private layout() {}

        public static int camview_view_scanner = 2131558487;
    }

    public static final class raw {

        private raw() {}

        public static int camview_beep = 2131886081;
    }

    public static final class string {

        private string() {}

        public static int camview_string_camerainfragment_error = 2131952070;
    }
}
