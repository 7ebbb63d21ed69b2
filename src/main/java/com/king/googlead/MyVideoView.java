/*
 * The ad's video view: VideoAdViews places it in the ad UI container and swaps it with the game's
 * GL surface, and a VideoDownloadBehaviour is handed it to play the ad.
 */
package com.king.googlead;

import android.content.Context;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }
}
