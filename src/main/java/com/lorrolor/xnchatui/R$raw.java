/*
 * Holds two int compile-time constants; sound is one above ring.
 */
package com.lorrolor.xnchatui;

public final class R$raw {
    public static final int ring = 2131689475;
    public static final int sound = 2131689476;

    public R$raw() {
    }
}
