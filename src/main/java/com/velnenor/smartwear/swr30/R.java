package com.velnenor.smartwear.swr30;

public final class R {
    public static final class attr {
        public static final int swr30ControlLabel = 2130772035;
        public static final int swr30ControlName = 2130772032;
        public static final int swr30ControlPreviewImage = 2130772033;
        public static final int swr30ControlSingleInstance = 2130772036;
        public static final int swr30ControlStartImage = 2130772034;
        public static final int swr30ExtensionMinApiVersion = 2130772031;
    }

    public static final class dimen {
        public static final int swr30_display_size_longest = 2131361916;
        public static final int swr30_display_size_shortest = 2131361917;
        public static final int swr30_text_size_large = 2131361918;
        public static final int swr30_text_size_medium = 2131361919;
        public static final int swr30_text_size_small = 2131361920;
    }

    public static final class string {
        public static final int app_name = 2131165213;
    }

    public static final class styleable {
        public static final int SWR30Attrs_swr30ControlLabel = 4;
        public static final int SWR30Attrs_swr30ControlName = 1;
        public static final int SWR30Attrs_swr30ControlPreviewImage = 2;
        public static final int SWR30Attrs_swr30ControlSingleInstance = 5;
        public static final int SWR30Attrs_swr30ControlStartImage = 3;
        public static final int SWR30Attrs_swr30ExtensionMinApiVersion = 0;
        public static final int[] SWR30Attrs = new int[]{2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036};
    }
}
