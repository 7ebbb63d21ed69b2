/*
 * Stand-in for the Moat SDK, an ad-measurement service not served here: names the partner code
 * that a tracker reports under.
 */
package com.moat.analytics.mobile.king;

public class ReactiveVideoTrackerPlugin {

    final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
