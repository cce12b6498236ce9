package com.meldato.third.ifly;

public final class R {
    private R() {}

    public static final class string{
        public static final int  iflyAppid = 0x7f0b005d;

        private string() {}
    }
}
