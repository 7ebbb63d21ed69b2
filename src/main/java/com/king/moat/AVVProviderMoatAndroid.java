/*
 * Reports video ad playback to Moat viewability tracking. setUpMoatTracker must run first with a
 * non-null view: it creates the tracker and parses comma-separated metadata into an ad id map and
 * a duration. onVideoStarted begins tracking the view and sends a start event, and the other
 * callbacks turn a playhead string into an event time and send the matching event. Tracker calls
 * run on the main thread, and events sent before setup are only logged as errors.
 */
package com.king.moat;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.king.core.activityhelper.ActivityHelper;
import com.king.logging.Logging;
import com.moat.analytics.mobile.king.MoatAdEvent;
import com.moat.analytics.mobile.king.MoatAdEventType;
import com.moat.analytics.mobile.king.MoatFactory;
import com.moat.analytics.mobile.king.ReactiveVideoTracker;
import com.moat.analytics.mobile.king.ReactiveVideoTrackerPlugin;

import java.util.HashMap;

public class AVVProviderMoatAndroid {

    private ReactiveVideoTracker mMoatVideoTracker; // This is the instance that receives events and passes it to the Moat backend

    private HashMap<String, String> mAdIds; // This is a simple metadata object containing some information about the ad
    private Integer mAdDurationInMillis;
    private View mVideoView; // The view that contains the video
    private MoatFactory mMoatFactory;
    private String mCreative;

    /**
     * Positions of the fields in the comma-separated metadata string: id, then title, then
     * duration in seconds.
     */
    private static final int AD_ID = 0;
    private static final int AD_TITLE = 1;
    private static final int AD_DURATION = 2;
    private static final String PARTNER_CODE = "YOUR_MOAT_PARTNER_CODE";

    private final ActivityHelper activityHelper = ActivityHelper.getInstance();
    /**
     * Captured once at construction from the ActivityHelper singleton. The factory, the package
     * name and UI-thread posting all use this activity.
     */
    private final Activity activity = activityHelper.getActivity();

    private static String LOG_TAG = "ads_avv_provider";

    public AVVProviderMoatAndroid() {
        log("ctor");
    }

    public void setUpMoatTracker(String metadata, View videoView) {
        log("setUpMoatTracker");
        // With a null view nothing is set up, so later events find no tracker and are only logged
        // as errors.
        if (null != videoView) {
            // Create the moat factory instance associated with the current activity
            mMoatFactory = MoatFactory.create(activity);

            // Create a video tracker
            mMoatVideoTracker = mMoatFactory.createCustomTracker(new ReactiveVideoTrackerPlugin(PARTNER_CODE));

            // create metadata from given parameters
            String[] metadataArray = metadata.split(",");
            mAdIds = createAdIdMap(metadataArray);
            // The duration in seconds is rounded to whole milliseconds: "42,Promo,15.7" gives
            // 15700 ms. Fewer than three fields throws ArrayIndexOutOfBoundsException,
            // and a non-numeric duration throws NumberFormatException.
            mAdDurationInMillis = (int) Math.round(Double.valueOf(metadataArray[AD_DURATION]) * 1000);
            mVideoView = videoView;
        }
    }

    /**
     * Maps the metadata onto Moat's level and slicer keys: the ad id becomes level3, the title
     * level4, the app package slicer1 and a fixed ad type slicer2. Also stores the title in
     * mCreative for log messages.
     */
    private HashMap<String, String> createAdIdMap(String[] metadataArray) {

        // Advertiser and campaign levels are left empty
        String level1 = "";
        String level2 = "";
        String level3 = metadataArray[AD_ID];
        mCreative = metadataArray[AD_TITLE];

        String bundleId = activity.getPackageName();
        String adType = "USER_INITIATED";

        HashMap<String, String> adId = new HashMap<>();
        adId.put("level1", level1);
        adId.put("level2", level2);
        adId.put("level3", level3);
        adId.put("level4", mCreative);
        adId.put("slicer1", bundleId);
        adId.put("slicer2", adType);
        return adId;
    }


    public void onVideoStarted() {
        // runOnUiThread runs the tracking call at once when already on the UI thread and queues it
        // otherwise. The start event takes the same route in sendEventToMoatTracker, so tracking
        // begins before the start event in both cases.
        initializeMoatTracker(mVideoView);
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_START, MoatAdEvent.TIME_UNAVAILABLE));
        log("onVideoStarted() : " + mCreative);
    }

    private void initializeMoatTracker(final View videoView) {
        Runnable startTracking = new Runnable() {
            public void run(){
                log("initialize tracker : " + mCreative);
                // Without a tracker the start event that follows logs the error
                if (null != mMoatVideoTracker)
                    mMoatVideoTracker.trackVideoAd(mAdIds, mAdDurationInMillis, videoView);
            }
        };
        activity.runOnUiThread(startTracking);
    }

    public void onVideoFirstQuartile(String playhead) {
        Integer timeNow = getPlayhead(playhead);
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, timeNow));
        log("onVideoFirstQuartile(): " + mCreative + " " +  timeNow);
    }

    public void onVideoMidPoint(String playhead) {
        Integer timeNow = getPlayhead(playhead);
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT, timeNow));
        log("onVideoMidPoint(): " + mCreative + " " +  timeNow);
    }

    public void onVideoThirdQuartile(String playhead) {
        Integer timeNow = getPlayhead(playhead);
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, timeNow));
        log("onVideoThirdQuartile(): " + mCreative + " " +  timeNow);
    }

    public void onVideoCompleted(String playhead) {
        Integer timeNow = getPlayhead(playhead);
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, timeNow));
        log("onVideoCompleted(): " + mCreative + " " +  timeNow);
    }

    public void onVideoPaused(String playhead) {
        Integer timeNow = getPlayhead(playhead);
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, timeNow));
        log("onVideoPaused(): " + mCreative + " " +  timeNow);
    }

    public void onVideoResumed(String playhead) {
        Integer timeNow = getPlayhead(playhead);
        // Resuming is reported to Moat as a playing event.
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, timeNow));
        log("onVideoResumed(): " + mCreative + " " +  timeNow);
    }

    public void onVideoPlayFailed(String playhead) {
        Integer timeNow = getPlayhead(playhead);
        // A playback failure is reported to Moat as a stopped event.
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, timeNow));
        log("onVideoPlayFailed(): " + mCreative + " " +  timeNow);
    }

    public void onVolumeChanged(String playhead) {
        Integer timeNow = getPlayhead(playhead);
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_VOLUME_CHANGE, timeNow));
        log("onVolumeChanged(): " + mCreative + " " +  timeNow);
    }

    /**
     * Parses a whole number. "0" and "-5" become TIME_UNAVAILABLE, and text such as "12.5" throws
     * NumberFormatException.
     */
    private Integer getPlayhead(String playhead) {
        Integer timeNow = Integer.parseInt(playhead);
        // A non-positive playhead is reported as unavailable
        if (timeNow <= 0) {
            timeNow = MoatAdEvent.TIME_UNAVAILABLE;
        }
        return timeNow;
    }


    /**
     * Dispatches inline when already on the main looper's thread and otherwise posts to the UI
     * thread, so the tracker is used only from the main thread. A null tracker means
     * setUpMoatTracker has not run with a view.
     */
    private void sendEventToMoatTracker(final MoatAdEvent event) {
        if (null == mMoatVideoTracker) {
            Logging.logError(LOG_TAG,"AVVProviderMoatAndroid: There was a problem setting up moat. The tracker is null. : " + mCreative);
        } else {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                mMoatVideoTracker.dispatchEvent(event);
            } else {
                Runnable dispatch = new Runnable() {
                    @Override
                    public void run() {
                        mMoatVideoTracker.dispatchEvent(event);
                    }
                };
                activity.runOnUiThread(dispatch);
            }
        }
    }


    public static void log(String text) {
        Logging.logInfo(LOG_TAG, "AVVProviderMoatAndroid: " + text);
    }
}
