// Stand-in for BlurLockView's show and hide directions; not the real library.
package com.nightonke.blurlockview;

public final class Directions {

    public enum ShowType {
        FADE_IN,
        FROM_TOP_TO_BOTTOM
    }

    public enum HideType {
        FROM_LEFT_TO_RIGHT
    }

    private Directions() {
    }
}
