package me.dm7.barcodescanner.zxing;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int viewfinder_border = 2131099843;
        public static final int viewfinder_laser = 2131099844;
        public static final int viewfinder_mask = 2131099845;

        private color() {
        }
    }

    public static final class id {
        public static final int camera_preview = 2131296559;
        public static final int view_finder_view = 2131297280;

        private id() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131361798;
        public static final int viewfinder_border_width = 2131361799;

        private integer() {
        }
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2131493005;

        private layout() {
        }
    }
}
