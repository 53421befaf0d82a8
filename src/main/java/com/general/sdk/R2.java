package com.general.sdk;

/**
 * Resource ids of the SDK's dialog (ui.CommonDialog). The resources live in the app's res/, so
 * each field is the app's own R id.
 */
public final class R2 {

    public static final class style {
        public static final int dialog_style = com.exam.myvids.R.style.dialog_style;
    }

    public static final class layout {
        public static final int dialog_ios = com.exam.myvids.R.layout.dialog_ios;
    }

    public static final class id {
        public static final int text_view_title = com.exam.myvids.R.id.text_view_title;
        public static final int text_view_message = com.exam.myvids.R.id.text_view_message;
        public static final int image_view_icon = com.exam.myvids.R.id.image_view_icon;
        public static final int button_negative = com.exam.myvids.R.id.button_negative;
        public static final int separate_1 = com.exam.myvids.R.id.separate_1;
        public static final int button_neutral = com.exam.myvids.R.id.button_neutral;
        public static final int separate_2 = com.exam.myvids.R.id.separate_2;
        public static final int button_positive = com.exam.myvids.R.id.button_positive;
    }
}
