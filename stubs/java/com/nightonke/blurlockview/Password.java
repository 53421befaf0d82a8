// Stand-in for BlurLockView's password type; not the real library.
package com.nightonke.blurlockview;

public enum Password {
    NUMBER,
    TEXT
}
