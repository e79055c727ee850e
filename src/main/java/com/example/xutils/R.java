package com.example.xutils;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0017;
        public static final int AppTheme = 0x7f0d0045;
    }

    public static final class string {
        public static final int app_name = 0x7f080014;
    }

    public static final class drawable {
        public static final int sqlcipher_launcher = 0x7f020928;
    }
}
