/*
 * Checks at runtime that code runs on an expected thread or holds an expected lock from
 * LockManager. A failed check is logged when the matching log flag is set and thrown as an Error
 * when the matching error flag is set. By default failures are logged but not thrown.
 */
package com.meldelix.mobileville.util;

import android.util.Log;

import com.meldelix.mobileville.controller.concurrent.LockManager;

public class ThreadChecker {
    
    public static boolean enableThreadLogs = true;
    public static boolean enableThreadErrors = false;
    
    public static boolean enableLockLogs = true;
    public static boolean enableLockErrors = false;
    
    /**
     * The thread fields must be assigned before any assertion runs: while one is null,
     * currentThread never equals it, so every check against it fails.
     */
    public static Thread MAIN_THREAD;
    public static Thread WORKER_THREAD;
    public static Thread UPDATE_THREAD;
    
    /**
     * Must be assigned before any lock assertion, because each one dereferences it directly.
     */
    public static LockManager _lockManager;
    
    private static final String TAG = ThreadChecker.class.getSimpleName();
    
    public static void assertOnThread(Thread onThread) {
        if (Thread.currentThread() != onThread) {
            assertFailed(new IllegalThreadError(onThread), "onThread " + (onThread == null ? "null" : onThread.getName()));
        }
    }
    
    public static void assertOnUpdateThread() {
        assertOnThread(UPDATE_THREAD);
    }
    
    public static void assertOnUiThread() {
        assertOnMainThread();
    }

    public static void assertOnMainThread() {
        assertOnThread(MAIN_THREAD);
    }
    
    public static void assertOnWorkerThread() {
        assertOnThread(WORKER_THREAD);
    }
    
    /**
     * Checks the worker thread first, so a wrong thread can report a failure before the lock state
     * is checked.
     */
    public static void assertHasWriteLock() {
        assertOnWorkerThread();
        
        if (!_lockManager.hasWriteLock()) {
            assertFailed(new IllegalLockStateError("WriteLock"), "hasWriteLock");
        }
    }
    
    public static void assertHasEngineLock() {        
        if (!_lockManager.hasEngineLock()) {
            assertFailed(new IllegalLockStateError("EngineLock"), "hasEngineLock");
        }
    }
    
    public static void assertHasReadLock() {
        if (!_lockManager.hasReadLock()) {
            assertFailed(new IllegalLockStateError("ReadLock"), "hasReadLock");
        }
    }
    
    private static void assertFailed(Error error) {
        assertFailed(error, error.getMessage());
    }
    
    /**
     * The error's type picks which flag pair applies; logging happens before any throw, so a
     * thrown failure has already been logged when its log flag is on.
     */
    private static void assertFailed(Error error, String failureMessage) {
        if ((error instanceof IllegalThreadError && enableThreadLogs) || (error instanceof IllegalLockStateError && enableLockLogs)) {
            Log.e(TAG, "ASSERT: " + failureMessage, error);
        }
        if ((error instanceof IllegalThreadError && enableThreadErrors) || (error instanceof IllegalLockStateError && enableLockErrors)) {
            throw error;
        }
    }
    
    public static class IllegalThreadError extends Error {
        public IllegalThreadError(Thread expectedThread) {
            super("Wrong Thread : " + Thread.currentThread().getName() + " Expected : " + (expectedThread == null ? "null" : expectedThread.getName()));
        }
    }
    
    public static class IllegalLockStateError extends Error {
        public IllegalLockStateError(String lockName) {
            super("Expected : " + lockName);
        }
    }
}
