/*
 * Two-step contract for work handed to RemoteServiceAsyncTask: run() is called first, off the main
 * thread, and done() after it, on the main thread, both with the same Context.
 */
package com.meldelix.toybox.utils;

import android.content.Context;

/**
 * A request to a remote service run by RemoteServiceAsyncTask: run() does the work off the main
 * thread, then done() reports it on the main thread (e.g. to the command's delegate).
 */
public interface RemoteServiceCommand {
    void run(Context context);

    void done(Context context);
}
