/*
 * Stand-in for the Moat SDK, an ad-measurement service not served here: it makes trackers and
 * keeps each one in TRACKERS, in order, so that the example and tests can read them. Nothing is
 * sent anywhere.
 */
package com.moat.analytics.mobile.king;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MoatFactory {

    public static final List<ReactiveVideoTracker> TRACKERS = new ArrayList<>();

    public static MoatFactory create(Activity activity) {
        return new MoatFactory();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        ReactiveVideoTracker tracker = new ReactiveVideoTracker(plugin.partnerCode);
        TRACKERS.add(tracker);
        return tracker;
    }
}
