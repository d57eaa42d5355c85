/*
 * Returns a Scroller's current velocity; @TargetApi(14) marks the API level that getCurrVelocity
 * requires.
 */
package com.gartetor.superlibxiangan.widget;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {
    @TargetApi(14)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
