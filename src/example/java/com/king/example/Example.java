/*
 * The host's part, run under Robolectric: an Activity whose content holds the game's GLSurfaceView,
 * ActivityHelper handed that Activity, then each job of the library, printing what it did.
 * Run it with: mvn -q test -Dtest=Example
 */
package com.king.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.king.core.activityhelper.ActivityHelper;
import com.king.googlead.VideoAdViews;
import com.king.moat.AVVProviderMoatAndroid;
import com.moat.analytics.mobile.king.MoatAdEvent;
import com.moat.analytics.mobile.king.MoatFactory;
import com.moat.analytics.mobile.king.ReactiveVideoTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies the Android framework classes, so this walkthrough runs as a
 * plain JVM test and prints its findings to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // setup drives the Activity through create, start and resume, so views can be attached to
        // it and found by id.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout game = new FrameLayout(activity);
        GLSurfaceView surface = new GLSurfaceView(activity);
        game.addView(surface);
        activity.setContentView(game);
        // Set before any library object is made, since the library's classes get the game's
        // Activity through this helper.
        ActivityHelper.getInstance().setActivity(activity);

        VideoAdViews ads = new VideoAdViews(activity);
        ads.init();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is read as the content frame's last child, which is where VideoAdViewsTest
        // expects init to append it.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        print("init: overlay id " + overlay.getId() + ", video " + state(ads.getVideoView())
                + ", close " + state(ads.getButtonCloseCompanion())
                + ", companions " + state(ads.getCompanionViewPortrait()) + "/"
                + state(ads.getCompanionViewLandscape()));

        ads.show();
        // Idling the main looper runs the work that show posted to it; before this idle the
        // surface still reads as visible.
        shadowOf(Looper.getMainLooper()).idle();
        print("show: video " + state(ads.getVideoView()) + ", surface " + state(surface)
                + ", position " + ads.getCurrentPosition());
        ads.hide();
        shadowOf(Looper.getMainLooper()).idle();
        print("hide: video " + state(ads.getVideoView()) + ", surface " + state(surface)
                + ", surface last in its parent " + (game.getChildAt(game.getChildCount() - 1) == surface));

        // Expected to print false here, because neither companion has any child yet.
        print("companions loaded before content: " + ads.hasCompanionsLoaded());
        endCard(ads.getCompanionViewPortrait(), 200, 300);
        endCard(ads.getCompanionViewLandscape(), 300, 200);
        // The companions read as loaded only once the main looper has run after their content was
        // added, which is why VideoAdViewsTest also idles before asserting true.
        shadowOf(Looper.getMainLooper()).idle();
        print("companions loaded with content: " + ads.hasCompanionsLoaded());
        ads.showCompanionAds();
        ViewGroup slots = (ViewGroup) ads.getCompanionViewPortrait().getParent();
        // Black is 0xff000000 and prints as ff000000 through Integer.toHexString; until
        // showCompanionAds runs, the slot parent is transparent.
        print("showCompanionAds: slot parent " + slots.getWidth() + "x" + slots.getHeight()
                + " colour " + Integer.toHexString(((ColorDrawable) slots.getBackground()).getColor())
                + ", scales " + ads.getCompanionViewPortrait().getScaleX() + "/"
                + ads.getCompanionViewLandscape().getScaleX()
                + ", close " + state(ads.getButtonCloseCompanion())
                + ", portrait " + state(ads.getCompanionViewPortrait())
                + ", landscape " + state(ads.getCompanionViewLandscape()));

        ads.term();
        // After term the overlay has no parent, and VideoAdViewsTest expects just one child left
        // in the content frame.
        print("term: overlay in content " + (overlay.getParent() != null) + ", views left "
                + content.getChildCount());

        AVVProviderMoatAndroid moat = new AVVProviderMoatAndroid();
        moat.onVideoPaused("10");
        // A playback event with no tracker set up is only logged, so this prints 0 unless an
        // earlier tracker is still in the shared static list.
        print("event before set-up: trackers " + MoatFactory.TRACKERS.size());
        // The metadata splits into ad ids 42 and Promo and a duration of 15.7 s, which is tracked
        // as 15700 ms against the surface view.
        moat.setUpMoatTracker("42,Promo,15.7", surface);
        moat.onVideoStarted();
        moat.onVideoFirstQuartile("3900");
        moat.onVideoMidPoint("7800");
        moat.onVideoPaused("8000");
        moat.onVideoResumed("8000");
        moat.onVolumeChanged("0");
        moat.onVideoThirdQuartile("11700");
        moat.onVideoCompleted("15700");
        // Index 0 assumes the tracker made by setUpMoatTracker is the first one in the static
        // list, which holds when this runs on its own.
        ReactiveVideoTracker tracker = MoatFactory.TRACKERS.get(0);
        print("moat: partner " + tracker.partnerCode + ", ad ids " + tracker.adIds
                + ", duration " + tracker.durationMillis + " ms, view is surface " + (tracker.view == surface));
        for (MoatAdEvent event : tracker.events) {
            // equals compares the boxed values, so the marker matches even if the event holds a
            // different Integer instance of MIN_VALUE.
            print("  " + event.type + " at "
                    + (event.time.equals(MoatAdEvent.TIME_UNAVAILABLE) ? "TIME_UNAVAILABLE" : event.time));
        }
    }

    /**
     * Adds a plain child of the given pixel size as the end card; this content is what lets
     * hasCompanionsLoaded report true once the main looper runs.
     */
    private static void endCard(ViewGroup companion, int width, int height) {
        View card = new View(companion.getContext());
        companion.addView(card, new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Any visibility other than VISIBLE or INVISIBLE prints as GONE.
     */
    private static String state(View view) {
        return view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.INVISIBLE ? "INVISIBLE" : "GONE";
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
