// Stand-in for BlurLockView's easing curves; not the real library. Each maps to a framework
// interpolator.
package com.nightonke.blurlockview;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

public final class Eases {

    public enum EaseType {
        Linear(new LinearInterpolator()),
        EaseInCirc(new AccelerateInterpolator(2f)),
        EaseOutBounce(new BounceInterpolator());

        final TimeInterpolator interpolator;

        EaseType(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
        }
    }

    private Eases() {
    }
}
