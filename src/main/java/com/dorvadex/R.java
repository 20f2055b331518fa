package com.dorvadex;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_launcher_def=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int iphone_icon_96=0x7f020003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int HTTP_DIET=0x7f05000c;
        public static final int HTTP_EXPERT=0x7f05000b;
        public static final int HTTP_PRIMAL_ANDROID=0x7f05000a;
        public static final int HTTP_PROFILEADD_ANDROID=0x7f050008;
        public static final int HTTP_PROFILEEDIT_ANDROID=0x7f050009;
        public static final int HTTP_PROFILE_ANDROID=0x7f050007;
        public static final int HTTP_SIGNIN=0x7f050002;
        public static final int HTTP_SIGNIN_ANDROID=0x7f050003;
        public static final int HTTP_SIGNUP_ANDROID=0x7f050004;
        public static final int HTTP_WATERTABLE_ANDROID=0x7f050006;
        public static final int HTTP_WATER_ANDROID=0x7f050005;
        public static final int HTTP_WORKOUT=0x7f05000d;
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
