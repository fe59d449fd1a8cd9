package com.ixmevan.wulin.uc;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bkcolor=0x7f020002;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int jpgview=0x7f060000;
        public static final int promptTextView=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int cooperation=0x7f040000;
        public static final int title=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
