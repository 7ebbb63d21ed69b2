/*
 * Stand-in for the Moat SDK, an ad-measurement service not served here: an event of a given type
 * at a playhead in ms, or TIME_UNAVAILABLE.
 */
package com.moat.analytics.mobile.king;

public class MoatAdEvent {

    public static final Integer TIME_UNAVAILABLE = Integer.MIN_VALUE;

    public final MoatAdEventType type;
    public final Integer time;

    public MoatAdEvent(MoatAdEventType type, Integer time) {
        this.type = type;
        this.time = time;
    }
}
