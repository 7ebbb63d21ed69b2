/*
 * Builds and manages an overlay on the activity's content frame that plays a video ad and shows
 * portrait and landscape companion end cards. The constructor finds the first GLSurfaceView in the
 * content tree and prepares an orientation listener. init then builds the views, and it must run
 * before show, hide, showCompanionAds or term. show and hide swap the video view with the GL
 * surface. showCompanionAds scales both companions to fit, shows the close button and keeps one
 * companion visible for the current orientation, while term detaches the views and stops the
 * listener.
 */
package com.king.googlead;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.king.adprovider.AdRunnable;

public class VideoAdViews {

    /**
     * Activity whose content frame hosts the overlay; getActivity and getContext both return it.
     */
    private Activity mActivity;
    private FrameLayout mFrameLayout;
    private ViewGroup mVideoOverlay;

    /**
     * Game surface found at construction; it is hidden while the video shows and restored by hide.
     * It is null when the content tree has no GLSurfaceView.
     */
    private GLSurfaceView mGlSurfaceView;
    private ViewGroup mAdUIContainer;
    private ViewGroup mCompanionViewPortrait;
    private ViewGroup mCompanionViewLandscape;
    private ImageButton mButtonCloseCompanion;
    private MyVideoView mVideoView;

    /**
     * Parent of both companions and the close button, taken from mCompanionViewPortrait's parent
     * once the overlay is built. Its size is the area the companions are scaled to fit, and its
     * background turns black while they show.
     */
    private ViewGroup mCompanionParentView;
    /**
     * Created in the constructor, but enabled only by showCompanionAds and disabled by term.
     */
    private OrientationEventListener mOrientationEventListener;

    public VideoAdViews(Activity activity) {
        mActivity = activity;
        // android.R.id.content is the frame holding the activity's content view, and the overlay
        // is later added as its last child so it draws above that content.
        mFrameLayout = mActivity.findViewById(android.R.id.content);
        mGlSurfaceView = findSurfaceView(mFrameLayout);
        createOrientationListener();
    }

    /**
     * Depth-first search in child order: it returns the first GLSurfaceView found, descending into
     * each nested ViewGroup before moving to the next sibling, and returns null when there is
     * none.
     */
    private static GLSurfaceView findSurfaceView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof GLSurfaceView) {
                return (GLSurfaceView) child;
            }
            if (child instanceof ViewGroup) {
                GLSurfaceView surfaceView = findSurfaceView((ViewGroup) child);
                if (surfaceView != null)
                    return surfaceView;
            }
        }
        return null;
    }

    public void init() {
        // Order matters here. The video view must exist before createAdUiContainer sets its layout
        // params, and the companions and close button must exist before the overlay step adds them
        // to the slot parent.
        mVideoView = new MyVideoView(mActivity);
        mCompanionViewPortrait = createEndcardRL(mActivity);
        mCompanionViewLandscape = createEndcardRL(mActivity);
        mAdUIContainer = createAdUiContainer(mActivity);
        mAdUIContainer.addView(mVideoView);
        mButtonCloseCompanion = createCompanionCloseButton(mActivity);

        // mCompanionParentView is set only in this call, so hideVideoAndCompanionsView, which
        // clears its background, has to come after it.
        createVideoOverlayAndAddCompanions(mActivity, mFrameLayout, mAdUIContainer);
        hideVideoAndCompanionsView();
    }

    /**
     * The video view's visibility changes on the calling thread, while restoring the GL surface is
     * deferred through an AdRunnable posted with postOnMainThread.
     */
    public void hide() {
        mVideoView.setVisibility(View.INVISIBLE);
        AdRunnable restoreSurface = new AdRunnable() {
            @Override
            public void wrappedCode() {
                // Bring back the GL surface view, when the content tree has one
                if (mGlSurfaceView == null)
                    return;
                mGlSurfaceView.setVisibility(View.VISIBLE);
                // bringToFront moves the surface to the end of its parent's child list so it draws
                // above its siblings again; invalidate requests a redraw.
                mGlSurfaceView.bringToFront();
                mGlSurfaceView.invalidate();
            }
        };
        restoreSurface.postOnMainThread();
    }

    /**
     * Mirror of hide: the video becomes visible at once, and the posted task raises it above its
     * siblings and hides the GL surface.
     */
    public void show() {
        mVideoView.setVisibility(View.VISIBLE);
        AdRunnable raiseVideo = new AdRunnable() {
            @Override
            public void wrappedCode() {
                // Bring forth the Video to the top
                mVideoView.bringToFront();
                // Hide the GL surface view while the video plays
                if (mGlSurfaceView != null)
                    mGlSurfaceView.setVisibility(View.INVISIBLE);
                mVideoView.invalidate();
            }
        };
        raiseVideo.postOnMainThread();
    }


    /**
     * Detaches the overlay from the content frame and each view from its current parent, and drops
     * the references; detachView skips null or unparented views. The video view is still a child
     * of the already detached container, so its detachView call removes it from that container.
     */
    public void term() {
        detachView(mVideoOverlay);
        mVideoOverlay = null;
        detachView(mAdUIContainer);
        mAdUIContainer = null;
        detachView(mCompanionViewPortrait);
        mCompanionViewPortrait = null;
        detachView(mCompanionViewLandscape);
        mCompanionViewLandscape = null;
        detachView(mVideoView);
        mVideoView = null;
        detachView(mCompanionParentView);
        mCompanionParentView = null;
        mButtonCloseCompanion = null;
        mOrientationEventListener.disable();
    }

    public Activity getActivity() {
        return mActivity;
    }

    private void detachView(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }


    /**
     * State right after init: the video, close button and both companions are invisible and the
     * slot parent is transparent, so the overlay shows nothing until show or showCompanionAds.
     */
    private void hideVideoAndCompanionsView() {
        mVideoView.setVisibility(View.INVISIBLE);
        mButtonCloseCompanion.setVisibility(View.INVISIBLE);
        mCompanionViewPortrait.setVisibility(View.INVISIBLE);
        mCompanionViewLandscape.setVisibility(View.INVISIBLE);
        mCompanionParentView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * getWidth and getHeight stay 0 until a view has been laid out, so this is true only once both
     * companion containers hold content and have been measured; setCompanionScales divides by
     * these sizes.
     */
    public boolean hasCompanionsLoaded() {
        return mCompanionViewPortrait != null && mCompanionViewLandscape != null &&
                mCompanionViewPortrait.getWidth() > 0 && mCompanionViewPortrait.getHeight() > 0 &&
                mCompanionViewLandscape.getWidth() > 0 && mCompanionViewLandscape.getHeight() > 0;
    }

    /**
     * Scales are computed first from the current sizes. updateOrientation then picks the visible
     * companion, and the enabled listener repeats that choice as the device rotates.
     */
    public void showCompanionAds() {
        setCompanionScales();
        mCompanionParentView.setBackgroundColor(Color.BLACK);
        mButtonCloseCompanion.setVisibility(View.VISIBLE);
        updateOrientation();
        mOrientationEventListener.enable();
    }

    /**
     * Any configuration other than portrait, including landscape and undefined, takes the
     * landscape path in the companion logic.
     */
    public boolean isPortrait() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public MyVideoView getVideoView() {
        return mVideoView;
    }

    public ViewGroup getAdUIContainer() {
        return mAdUIContainer;
    }

    public ViewGroup getCompanionViewPortrait() {
        return mCompanionViewPortrait;
    }

    public ViewGroup getCompanionViewLandscape() {
        return mCompanionViewLandscape;
    }

    public ImageButton getButtonCloseCompanion() {
        return mButtonCloseCompanion;
    }

    public Context getContext() {
        return mActivity;
    }

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    /**
     * Stacks the ad UI container and the companion slot parent in a full-screen RelativeLayout.
     * The slot parent is added second so the companions and close button draw over the video.
     */
    private ViewGroup createVideoOverlayAndAddCompanions(Activity activity,
                                                          FrameLayout frameLayout,
                                                          ViewGroup adUIContainer) {
        RelativeLayout videoOverlay = new RelativeLayout(activity);
        RelativeLayout companionAdSlotParent = createCompanionAdSlotParent(activity);

        RelativeLayout.LayoutParams videoOverlayLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoOverlay.setLayoutParams(videoOverlayLayoutParams);
        videoOverlay.setId(2);
        videoOverlay.addView(adUIContainer);
        videoOverlay.addView(companionAdSlotParent);
        frameLayout.addView(videoOverlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoOverlay = videoOverlay;
        // createCompanionAdSlotParent has already parented the portrait companion, so this yields
        // that slot parent.
        mCompanionParentView = (ViewGroup) mCompanionViewPortrait.getParent();
        return mCompanionParentView;
    }

    private ViewGroup createAdUiContainer(Activity activity) {
        ViewGroup adUIContainer = new RelativeLayout(activity);
        adUIContainer.setLayoutParams(
                new RelativeLayout
                        .LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams videoLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // The video view fills the container and is centred in it.
        videoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Reads the mVideoView field, so init creates the video view before calling this.
        mVideoView.setLayoutParams(videoLayoutParams);
        return adUIContainer;
    }

    private RelativeLayout createCompanionAdSlotParent(Activity activity) {
        RelativeLayout companionAdSlotParent = new RelativeLayout(activity);
        companionAdSlotParent.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams companionAdSlotParentLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        companionAdSlotParent.setLayoutParams(companionAdSlotParentLayoutParams);
        companionAdSlotParent.addView(mCompanionViewPortrait);
        companionAdSlotParent.addView(mCompanionViewLandscape);
        // Added last so the close button draws above both companions.
        companionAdSlotParent.addView(mButtonCloseCompanion);
        return companionAdSlotParent;
    }

    private ImageButton createCompanionCloseButton(Activity activity) {
        ImageButton buttonCloseCompanion = new ImageButton(activity);
        // Converts 48 dp to pixels for the current density, e.g. 144 px at a density of 3.0. The
        // button is square and aligned to the parent's right edge.
        int paddedSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(
                paddedSize, paddedSize);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonCloseCompanion.setLayoutParams(closeButtonLayoutParams);
        buttonCloseCompanion.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonCloseCompanion.setImageDrawable(activity.getResources().getDrawable(R.drawable.companion_close_button_icon));
        // Setting no background resource removes the default one, so only the icon shows.
        buttonCloseCompanion.setBackgroundResource(Resources.ID_NULL);
        buttonCloseCompanion.setContentDescription("closeAd");
        return buttonCloseCompanion;
    }

    private void createOrientationListener() {
        // Fires on device angle changes while enabled; each callback re-reads the configuration
        // orientation instead of using the raw angle.
        mOrientationEventListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                updateOrientation();
            }
        };
    }

    /**
     * Makes exactly one companion visible, matching the configuration orientation.
     */
    private void updateOrientation() {
        if (isPortrait()) {
            mCompanionViewPortrait.setVisibility(View.VISIBLE);
            mCompanionViewLandscape.setVisibility(View.INVISIBLE);
        } else {
            mCompanionViewPortrait.setVisibility(View.INVISIBLE);
            mCompanionViewLandscape.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives each companion one uniform scale, the smaller of its width and height ratios, so it
     * fits the parent without distortion. The portrait companion is fitted to the parent's size in
     * portrait and to the swapped size in landscape, and the landscape companion the other way
     * round, so each fits the screen in its own orientation. Example in portrait: a 1080x1920
     * parent and a 600x800 portrait companion give ratios 1.8 and 2.4, so the scale is 1.8.
     */
    private void setCompanionScales() {
        float scaleFactorPortrait;
        float scaleFactorLandscape;
        if (isPortrait()) {

            float fitPortraitInScreenWidth = (float) mCompanionParentView.getWidth() / mCompanionViewPortrait.getWidth();
            float fitPortraitInScreenHeight = (float) mCompanionParentView.getHeight() / mCompanionViewPortrait.getHeight();
            scaleFactorPortrait = Math.min(fitPortraitInScreenWidth, fitPortraitInScreenHeight);

            // With the same parent, a 1280x720 landscape companion gives 1920/1280 = 1.5 and
            // 1080/720 = 1.5, so its scale is 1.5.
            float fitLandscapeInScreenWidth = (float) mCompanionParentView.getHeight() / mCompanionViewLandscape.getWidth();
            float fitLandscapeInScreenHeight = (float) mCompanionParentView.getWidth() / mCompanionViewLandscape.getHeight();
            scaleFactorLandscape = Math.min(fitLandscapeInScreenWidth, fitLandscapeInScreenHeight);
        } else {
            float fitPortraitInScreenWidth = (float) mCompanionParentView.getHeight() / mCompanionViewPortrait.getWidth();
            float fitPortraitInScreenHeight = (float) mCompanionParentView.getWidth() / mCompanionViewPortrait.getHeight();
            scaleFactorPortrait = Math.min(fitPortraitInScreenWidth, fitPortraitInScreenHeight);

            float fitLandscapeInScreenWidth = (float) mCompanionParentView.getWidth() / mCompanionViewLandscape.getWidth();
            float fitLandscapeInScreenHeight = (float) mCompanionParentView.getHeight() / mCompanionViewLandscape.getHeight();
            scaleFactorLandscape = Math.min(fitLandscapeInScreenWidth, fitLandscapeInScreenHeight);
        }
        mCompanionViewPortrait.setScaleX(scaleFactorPortrait);
        mCompanionViewPortrait.setScaleY(scaleFactorPortrait);
        mCompanionViewLandscape.setScaleX(scaleFactorLandscape);
        mCompanionViewLandscape.setScaleY(scaleFactorLandscape);
    }

    /**
     * Builds a wrap-content container centred in the slot parent, with its content centred by
     * gravity; init makes one for each orientation.
     */
    private ViewGroup createEndcardRL(Activity activity) {
        RelativeLayout endcardRL = new RelativeLayout(activity);
        RelativeLayout.LayoutParams companionViewLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        companionViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        companionViewLayoutParams.addRule(RelativeLayout.RIGHT_OF);
        endcardRL.setLayoutParams(companionViewLayoutParams);
        endcardRL.setGravity(Gravity.CENTER);
        return endcardRL;
    }
}
