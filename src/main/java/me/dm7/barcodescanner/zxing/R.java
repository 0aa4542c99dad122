package me.dm7.barcodescanner.zxing;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 2131624078;
        public static final int viewfinder_laser = 2131624079;
        public static final int viewfinder_mask = 2131624080;
    }

    public static final class id {
        public static final int camera_preview = 2131690234;
        public static final int view_finder_view = 2131690235;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131361792;
        public static final int viewfinder_border_width = 2131361793;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130968753;
    }
}
