package com.allato.spooky.resources;

public final class R {
    public static final class drawable {
        public static final int app_banner = 0x7f060054;
        public static final int app_icon = 0x7f060055;
    }

    public static final class raw {
        public static final int boing = 0x7f0a0000;
    }

    public static final class string {
        public static final int app_name = 0x7f0b0080;
    }

    public static final class style {
        public static final int UnityThemeSelector = 0x7f0c012b;
    }

    public static final class xml {
        public static final int network_security_config = 0x7f0e0000;
    }
}
