// Stand-in for Google Play services' PlusOneButton; not the real library. The +1 service is not
// reachable, so the button only keeps the URL it was given.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class PlusOneButton extends FrameLayout {

    private String url;
    private int activityRequestCode;

    public PlusOneButton(Context context) {
        super(context);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
        this.url = url;
        this.activityRequestCode = activityRequestCode;
    }
}
