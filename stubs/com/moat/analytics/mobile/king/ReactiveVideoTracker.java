/*
 * Stand-in for the Moat SDK, an ad-measurement service not served here: it keeps what it is given,
 * the tracked ad ids, duration and view and each dispatched event in order, and sends nothing.
 */
package com.moat.analytics.mobile.king;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactiveVideoTracker {

    public final String partnerCode;
    public Map<String, String> adIds;
    public Integer durationMillis;
    public View view;
    public final List<MoatAdEvent> events = new ArrayList<>();

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void trackVideoAd(Map<String, String> adIds, Integer durationMillis, View view) {
        this.adIds = adIds;
        this.durationMillis = durationMillis;
        this.view = view;
    }

    public void dispatchEvent(MoatAdEvent event) {
        events.add(event);
    }
}
