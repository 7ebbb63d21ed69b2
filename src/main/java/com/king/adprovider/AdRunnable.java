/*
 * A piece of ad code to run on the main thread: subclasses put it in wrappedCode, and
 * postOnMainThread queues it on the main looper.
 */
package com.king.adprovider;

import android.os.Handler;
import android.os.Looper;

public abstract class AdRunnable implements Runnable {

    public abstract void wrappedCode();

    @Override
    public void run() {
        wrappedCode();
    }

    public void postOnMainThread() {
        new Handler(Looper.getMainLooper()).post(this);
    }
}
