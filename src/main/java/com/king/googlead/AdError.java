/*
 * An ad error; a VideoDownloadBehaviour receives and returns its builder when the media player
 * reports an error.
 */
package com.king.googlead;

public class AdError {

    public static class AdErrorBuilder {
    }
}
