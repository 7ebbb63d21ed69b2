/*
 * Callbacks through which a video download strategy takes part in showing an ad, reporting media
 * player errors, handling the retrieved URL, ad load and preloading settings.
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;

public interface VideoDownloadBehaviour {
    void onShowAd(MyVideoView videoView, String adUri);
    AdError.AdErrorBuilder onMediaPlayerError(AdError.AdErrorBuilder errorBuilder);
    void onUrlRetrieved(String url, Context context, MyVideoView videoView, String adUri);
    void onAdEventLoaded();
    void onAttemptToUsePreloading(AdsRenderingSettings settings);
}
