package com.selrolin.fontify;

public final class R {
    public static final class attr {
        /** Font attribute used by Fontify views. */
        public static final int font=0x7f01008e;
    }
    public static final class styleable {
        /** Index of the font attribute within {@link #Fontify}. */
        public static final int Fontify_font = 0;
        /** Attributes that can be used with a Fontify view.
@see #Fontify_font
         */
        public static final int[] Fontify={
            0x7f01008e
        };
    };
}
