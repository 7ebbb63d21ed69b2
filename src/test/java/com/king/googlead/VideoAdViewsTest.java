/*
 * Checks VideoAdViews under Robolectric. It covers the hidden overlay that init builds, the swap
 * between the ad video and the game's GL surface on show and hide, companion loading, companion
 * scaling with the accelerometer choosing the orientation, and the teardown by term. setUp gives
 * each test a fresh Activity with one shadow accelerometer, with the surface nested inside two
 * layouts. The helpers initAds, adsWithCompanions and turnDevice build on that setup in order.
 * Where the views post work to the main looper, the tests idle it before asserting the effect.
 */
package com.king.googlead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class VideoAdViewsTest {

    private Activity activity;
    private FrameLayout game;
    private GLSurfaceView surface;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow sensor manager gets one accelerometer, so the listener that showCompanionAds
        // registers and the events that turnDevice sends have a sensor to use.
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The game's surface sits in a nested layout, after a sibling that holds none.
        FrameLayout nested = new FrameLayout(activity);
        game = new FrameLayout(activity);
        surface = new GLSurfaceView(activity);
        game.addView(surface);
        nested.addView(new FrameLayout(activity));
        nested.addView(game);
        activity.setContentView(nested);
    }

    private VideoAdViews initAds() {
        VideoAdViews ads = new VideoAdViews(activity);
        ads.init();
        return ads;
    }

    @Test
    public void initAddsAHiddenOverlayAsTheLastChildOfTheContentFrame() {
        VideoAdViews ads = initAds();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        // The overlay is expected to carry view id 2, the same id the term test later looks up.
        assertEquals(2, overlay.getId());
        assertSame(overlay, ads.getAdUIContainer().getParent());
        assertSame(ads.getAdUIContainer(), ads.getVideoView().getParent());
        ViewGroup slots = (ViewGroup) ads.getCompanionViewPortrait().getParent();
        assertSame(overlay, slots.getParent());
        assertSame(slots, ads.getCompanionViewLandscape().getParent());
        // The slot parent stays transparent until showCompanionAds turns it black.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) slots.getBackground()).getColor());
        for (View view : new View[] {ads.getVideoView(), ads.getButtonCloseCompanion(),
                ads.getCompanionViewPortrait(), ads.getCompanionViewLandscape()}) {
            assertEquals(View.INVISIBLE, view.getVisibility());
        }

        ImageButton close = ads.getButtonCloseCompanion();
        assertSame(slots, close.getParent());
        // The close button is 48 dp square; at density 2.0 this gives round(96.0) = 96 px.
        int size = Math.round(48 * activity.getResources().getDisplayMetrics().density);
        assertEquals(size, close.getLayoutParams().width);
        assertEquals(size, close.getLayoutParams().height);
        // getCreatedFromResId reports which drawable resource Robolectric loaded into the button.
        assertEquals(R.drawable.companion_close_button_icon, shadowOf(close.getDrawable()).getCreatedFromResId());
        assertEquals("closeAd", close.getContentDescription());
    }

    @Test
    public void showBringsTheVideoToTheFrontAndHidesTheSurfaceOnTheMainLooper() {
        VideoAdViews ads = initAds();
        ads.show();
        assertEquals(View.VISIBLE, ads.getVideoView().getVisibility());
        // The surface is still visible right after show, because it is hidden only by work posted
        // to the main looper, which the idle below runs.
        assertEquals(View.VISIBLE, surface.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, surface.getVisibility());
        // Nothing has played yet, so the position reads 0.
        assertEquals(0, ads.getCurrentPosition());
    }

    @Test
    public void hideShowsTheSurfaceAndBringsItToTheFront() {
        VideoAdViews ads = initAds();
        // An extra view after the surface means hide has to move the surface back to the front for
        // the last assertion to pass.
        game.addView(new View(activity));
        ads.show();
        shadowOf(Looper.getMainLooper()).idle();
        ads.hide();
        assertEquals(View.INVISIBLE, ads.getVideoView().getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertSame(surface, game.getChildAt(game.getChildCount() - 1));
    }

    @Test
    public void showAndHideWithoutAGameSurfaceOnlyToggleTheVideo() {
        // The content has no GLSurfaceView at all, yet show and hide must still toggle the video
        // without failing for want of a surface.
        activity.setContentView(new FrameLayout(activity));
        VideoAdViews ads = initAds();
        ads.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ads.getVideoView().getVisibility());
        ads.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, ads.getVideoView().getVisibility());
    }

    private static void fill(ViewGroup companion, int width, int height) {
        companion.addView(new View(companion.getContext()), new ViewGroup.LayoutParams(width, height));
    }

    /**
     * The portrait content is 200x240 px and the landscape content 240x150 px; hasCompanionsLoaded
     * turns true only after the main looper idles following fill.
     */
    private VideoAdViews adsWithCompanions() {
        VideoAdViews ads = initAds();
        assertFalse(ads.hasCompanionsLoaded());
        fill(ads.getCompanionViewPortrait(), 200, 240);
        fill(ads.getCompanionViewLandscape(), 240, 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.hasCompanionsLoaded());
        return ads;
    }

    /**
     * x and y are the accelerometer reading; 9.8 on x, about gravity along the device's short
     * side, stands for a device turned onto its side.
     */
    private void turnDevice(float x, float y) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                .setValues(new float[] {x, y, 0}).build());
    }

    @Test
    public void companionsShowScaledForPortraitAndFollowTheDeviceToLandscape() {
        VideoAdViews ads = adsWithCompanions();
        ads.showCompanionAds();
        ViewGroup slots = (ViewGroup) ads.getCompanionViewPortrait().getParent();
        float w = slots.getWidth(), h = slots.getHeight();
        // The portrait companion fits the slot parent directly: for 480x800 it gets min(480/200,
        // 800/240) = min(2.4, 3.33) = 2.4, and the 1e-4 tolerance absorbs float rounding.
        assertEquals(Math.min(w / 200, h / 240), ads.getCompanionViewPortrait().getScaleX(), 1e-4);
        // The landscape companion is fitted to the swapped size: for 480x800 it gets min(800/240,
        // 480/150) = min(3.33, 3.2) = 3.2.
        assertEquals(Math.min(h / 240, w / 150), ads.getCompanionViewLandscape().getScaleY(), 1e-4);
        assertEquals(Color.BLACK, ((ColorDrawable) slots.getBackground()).getColor());
        assertEquals(View.VISIBLE, ads.getButtonCloseCompanion().getVisibility());
        assertEquals(View.VISIBLE, ads.getCompanionViewPortrait().getVisibility());
        assertEquals(View.INVISIBLE, ads.getCompanionViewLandscape().getVisibility());

        // The qualifiers switch the configuration to landscape, then the sensor event reaches the
        // listener and flips which companion shows, with no second showCompanionAds call.
        RuntimeEnvironment.setQualifiers("+land");
        turnDevice(9.8f, 0);
        assertEquals(View.INVISIBLE, ads.getCompanionViewPortrait().getVisibility());
        assertEquals(View.VISIBLE, ads.getCompanionViewLandscape().getVisibility());
    }

    @Test
    public void landscapeFitsEachCompanionToTheSwappedSize() {
        // The qualifiers are set before a new Activity is built, so it starts in landscape; this
        // time the surface sits directly in the content.
        RuntimeEnvironment.setQualifiers("+land");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new FrameLayout(activity);
        game.addView(surface = new GLSurfaceView(activity));
        activity.setContentView(game);
        VideoAdViews ads = adsWithCompanions();
        ads.showCompanionAds();
        ViewGroup slots = (ViewGroup) ads.getCompanionViewPortrait().getParent();
        float w = slots.getWidth(), h = slots.getHeight();
        assertTrue(w > h);
        // In landscape the roles swap: for 800x480 the portrait companion gets min(480/200,
        // 800/240) = 2.4 and the landscape one gets min(800/240, 480/150) = 3.2.
        assertEquals(Math.min(h / 200, w / 240), ads.getCompanionViewPortrait().getScaleX(), 1e-4);
        assertEquals(Math.min(w / 240, h / 150), ads.getCompanionViewLandscape().getScaleX(), 1e-4);
        assertEquals(View.INVISIBLE, ads.getCompanionViewPortrait().getVisibility());
        assertEquals(View.VISIBLE, ads.getCompanionViewLandscape().getVisibility());
    }

    @Test
    public void termRemovesTheOverlayAndStopsTheOrientationListener() {
        VideoAdViews ads = adsWithCompanions();
        ads.showCompanionAds();
        // showCompanionAds registered exactly one sensor listener, which term is expected to
        // remove.
        assertEquals(1, sensors.getListeners().size());
        ads.term();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNull(content.findViewById(2));
        // Once the overlay with id 2 is gone, only the Activity's own content view remains.
        assertEquals(1, content.getChildCount());
        assertNull(ads.getVideoView());
        assertTrue(sensors.getListeners().isEmpty());
        // With no listener left this event reaches nothing, so companion visibility cannot change
        // after term.
        turnDevice(0, 9.8f);
    }
}
