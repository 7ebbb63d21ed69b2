/*
 * Checks AVVProviderMoatAndroid against the recording Moat classes. setUpMoatTracker turns a
 * comma-separated metadata string and a view into one tracker, and each playback callback then
 * dispatches one event carrying its playhead. setUp clears the static TRACKERS list and registers
 * a fresh Activity with ActivityHelper, so get(0) in every test is that test's own tracker.
 * Callbacks from other threads reach the tracker through the main looper, and calls made without a
 * tracker only log an error.
 */
package com.king.moat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.king.core.activityhelper.ActivityHelper;
import com.moat.analytics.mobile.king.MoatAdEvent;
import com.moat.analytics.mobile.king.MoatAdEventType;
import com.moat.analytics.mobile.king.MoatFactory;
import com.moat.analytics.mobile.king.ReactiveVideoTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AVVProviderMoatAndroidTest {

    private Activity activity;
    private View view;
    private AVVProviderMoatAndroid moat;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ActivityHelper is a process-wide singleton, so without this it would keep an earlier
        // test's Activity.
        ActivityHelper.getInstance().setActivity(activity);
        // TRACKERS is static and outlives each test; without clearing it, index 0 could be a
        // tracker left by an earlier test.
        MoatFactory.TRACKERS.clear();
        view = new View(activity);
        moat = new AVVProviderMoatAndroid();
    }

    private List<MoatAdEvent> events() {
        return MoatFactory.TRACKERS.get(0).events;
    }

    /**
     * time is an Integer, so assertEquals compares values, and the int times passed in are boxed
     * to match.
     */
    private static void assertEvent(MoatAdEvent event, MoatAdEventType type, Integer time) {
        assertEquals(type, event.type);
        assertEquals(time, event.time);
    }

    @Test
    public void setUpAndStartTrackTheViewWithTheMetadataThenSendStart() {
        moat.setUpMoatTracker("42,Promo,15.7", view);
        moat.onVideoStarted();
        ReactiveVideoTracker tracker = MoatFactory.TRACKERS.get(0);
        assertEquals("YOUR_MOAT_PARTNER_CODE", tracker.partnerCode);
        Map<String, String> ids = new HashMap<>();
        // The two leading levels are empty, the first two fields of the string fill level3 and
        // level4, and the slicers carry the package name and a fixed USER_INITIATED.
        ids.put("level1", "");
        ids.put("level2", "");
        ids.put("level3", "42");
        ids.put("level4", "Promo");
        ids.put("slicer1", activity.getPackageName());
        ids.put("slicer2", "USER_INITIATED");
        assertEquals(ids, tracker.adIds);
        // The third field, 15.7 seconds, times 1000 gives 15700 ms.
        assertEquals(Integer.valueOf(15700), tracker.durationMillis);
        assertSame(view, tracker.view);
        assertEquals(1, tracker.events.size());
        // Start carries no playhead, so its time is TIME_UNAVAILABLE.
        assertEvent(tracker.events.get(0), MoatAdEventType.AD_EVT_START, MoatAdEvent.TIME_UNAVAILABLE);
    }

    @Test
    public void eachPlaybackCallbackSendsItsEventAtTheWholePlayhead() {
        moat.setUpMoatTracker("42,Promo,15.7", view);
        // These callbacks run in an order unlike real playback, yet each still yields exactly one
        // event, in call order, at its parsed time.
        moat.onVideoFirstQuartile("3900");
        moat.onVideoMidPoint("7800");
        moat.onVideoThirdQuartile("11700");
        moat.onVideoCompleted("15700");
        moat.onVideoPaused("8000");
        moat.onVideoResumed("8100");
        moat.onVideoPlayFailed("9000");
        moat.onVolumeChanged("9500");
        // Resumed maps to AD_EVT_PLAYING and a failed play maps to AD_EVT_STOPPED; the volume
        // event carries the playhead string it was given, not a volume.
        MoatAdEventType[] types = {MoatAdEventType.AD_EVT_FIRST_QUARTILE, MoatAdEventType.AD_EVT_MID_POINT,
                MoatAdEventType.AD_EVT_THIRD_QUARTILE, MoatAdEventType.AD_EVT_COMPLETE,
                MoatAdEventType.AD_EVT_PAUSED, MoatAdEventType.AD_EVT_PLAYING,
                MoatAdEventType.AD_EVT_STOPPED, MoatAdEventType.AD_EVT_VOLUME_CHANGE};
        int[] times = {3900, 7800, 11700, 15700, 8000, 8100, 9000, 9500};
        assertEquals(types.length, events().size());
        for (int i = 0; i < types.length; i++) {
            assertEvent(events().get(i), types[i], times[i]);
        }
    }

    @Test
    public void aPlayheadOfZeroOrLessIsUnavailable() {
        moat.setUpMoatTracker("42,Promo,15.7", view);
        // A playhead of 0 or below, such as 0 or -5, becomes TIME_UNAVAILABLE, while 1 is the
        // smallest time that is kept.
        moat.onVideoPaused("0");
        moat.onVideoResumed("-5");
        moat.onVideoPaused("1");
        assertEvent(events().get(0), MoatAdEventType.AD_EVT_PAUSED, MoatAdEvent.TIME_UNAVAILABLE);
        assertEvent(events().get(1), MoatAdEventType.AD_EVT_PLAYING, MoatAdEvent.TIME_UNAVAILABLE);
        assertEvent(events().get(2), MoatAdEventType.AD_EVT_PAUSED, 1);
    }

    @Test
    public void anEventFromABackgroundThreadIsDispatchedOnTheMainThread() throws InterruptedException {
        moat.setUpMoatTracker("42,Promo,15.7", view);
        // The callback on a worker thread only posts its dispatch, so nothing is recorded until
        // the main looper is idled.
        Thread background = new Thread(() -> moat.onVideoMidPoint("7800"));
        background.start();
        background.join();
        assertTrue(events().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events().size());
        assertEvent(events().get(0), MoatAdEventType.AD_EVT_MID_POINT, 7800);
    }

    @Test
    public void eventsBeforeSetUpOrAfterASetUpWithoutAViewAreOnlyLogged() {
        moat.onVideoStarted();
        moat.onVideoPaused("10");
        // A null view yields no tracker at all, so the two calls after it are also only logged.
        moat.setUpMoatTracker("42,Promo,15.7", null);
        moat.onVideoStarted();
        moat.onVideoCompleted("15700");
        assertTrue(MoatFactory.TRACKERS.isEmpty());
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ads_avv_provider")) {
            if (item.type == Log.ERROR && item.msg.equals(
                    "AVVProviderMoatAndroid: There was a problem setting up moat. The tracker is null. : null")) {
                errors++;
            }
        }
        // Exactly four matching error entries are expected across these five calls.
        assertEquals(4, errors);
    }
}
