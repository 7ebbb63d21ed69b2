/*
 * Stand-in for the IMA SDK's ads rendering settings, which no registry here serves: just the type
 * that VideoDownloadBehaviour names.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdsRenderingSettings {
}
