package com.meldelix.mobileville.controller.concurrent;

import com.meldelix.mobileville.util.ThreadChecker;

import java.util.concurrent.locks.ReentrantLock;

import org.andengine.engine.Engine;

/**
 * A LockManager is responsible for synchronizing access to the game state. All access
 * to the state and the engine's thread must be done via the acquire/release methods
 * provided by this class.
 *
 * Locking rules:
 *  - it is always ok for the worker thread to acquire read or write locks and engine locks
 *  - it is always ok for another thread (the main thread) to acquire READ locks
 *  - the difference between acquiring the read or engine lock is somewhat subtle. It boils
 *    down to exposing data without having to use synchronized.
 *  - on the worker thread the engine lock is always taken together with the data lock, data
 *    lock first. This is to avoid potential deadlock (a thread could take the dataLock and
 *    then block on the engineLock. The engineThread could be blocked trying to acquire the
 *    dataLock, and thus all threads are blocked)
 *  - if a thread requests a read lock that it is incapable of getting (probably because it's
 *    trying to get it from the engine thread) the code is written such that instead of
 *    throwing, the read request will fail silently
 */
public class LockManager
{
    //==============================================
    // INSTANCE MEMBERS
    //==============================================

    protected Engine.EngineLock _engineLock;
    /**
     * Both locks are built with the same fairness flag; the worker thread always takes this one
     * before the engine lock.
     */
    protected ReentrantLock _dataLock;
    protected Thread _workerThread;

    //==============================================
    // CONSTRUCTORS
    //==============================================

    /**
     * Constructs a new LockManager with the given worker thread and
     * lock fairness.
     * 
     * @param workerThread The thread from which "write" operations are made
     * @param fair Whether the locks use a fair ordering
     */
    public LockManager(Thread workerThread,
                       boolean fair)
    {
        // Thread identity is compared by reference in every acquire and release, so this must be
        // the thread that later calls the write methods.
        _workerThread = workerThread;
        _engineLock = new Engine.EngineLock(fair);
        _dataLock = new ReentrantLock(fair);
    }

    //==============================================
    // PUBLIC METHODS
    //==============================================

    /**
     * Acquires a read lock. A read here is defined as any access to the
     * game state that will NOT change it
     */
    public void acquireReadLock()
    {
        // The worker thread skips the data lock because it is the only writer, and a thread
        // already holding the engine lock skips it so that it never waits on the data lock while
        // holding the engine lock. Such a read request takes no lock at all.
        if(Thread.currentThread() != _workerThread &&
           !_engineLock.isHeldByCurrentThread())
            _dataLock.lock();
    }

    /**
     * Releases the read lock. A read here is defined as any access to the
     * game state that will NOT change it
     */
    public void releaseReadLock()
    {
        // This must mirror the test in acquireReadLock exactly, or an unlock would hit a lock that
        // was never taken and throw IllegalMonitorStateException.
        if(Thread.currentThread() != _workerThread &&
           !_engineLock.isHeldByCurrentThread())
            _dataLock.unlock();
    }

    /**
     * Acquires a write lock. A write here is defined as any access to the
     * game state that WILL change it. Note, this call WILL assert that it
     * is called from the worker thread
     */
    public void acquireWriteLock()
    {
        ThreadChecker.assertOnWorkerThread();
        acquireFullLock();
    }

    /**
     * Releases the write lock. A write here is defined as any access to the
     * game state that WILL change it. Note, this call WILL assert that it
     * is called from the worker thread
     */
    public void releaseWriteLock()
    {
        ThreadChecker.assertOnWorkerThread();
        releaseFullLock();
    }

    /**
     * Acquires the engine lock. This lock should only be used when making
     * direct calls to the And Engine framework. On the worker thread the
     * data lock is taken as well to avoid deadlocking
     */
    public void acquireEngineLock()
    {
        // On the worker thread the engine lock is never taken alone; acquireFullLock takes the
        // data lock first to keep the lock order.
        if(Thread.currentThread() == _workerThread)
            acquireFullLock();
        else
            _engineLock.lock();
    }

    /**
     * Releases the engine lock. On the worker thread the data lock
     * is released as well
     */
    public void releaseEngineLock()
    {
        // This mirrors acquireEngineLock, so a worker thread releases both locks here.
        if(Thread.currentThread() == _workerThread)
            releaseFullLock();
        else
            _engineLock.unlock();
    }

    /**
     * Explicitly get the Engine.EngineLock for AndEngine
     */
    public Engine.EngineLock getEngineLockForAndEngine()
    {
        return _engineLock;
    }

    public boolean hasWriteLock()
    {
        // A write lock means both locks are held by the worker thread; off the worker thread this
        // is always false.
        return Thread.currentThread() == _workerThread
            && _dataLock.isHeldByCurrentThread()
            && _engineLock.isHeldByCurrentThread();
    }

    public boolean hasReadLock()
    {
        // The worker thread always counts as able to read, even with no lock held, because it is
        // the only writer.
        return (Thread.currentThread() == _workerThread) ?
                true : _dataLock.isHeldByCurrentThread();
    }

    public boolean hasEngineLock()
    {
        return _engineLock.isHeldByCurrentThread();
    }

    //==============================================
    // PROTECTED METHODS
    //==============================================

    /**
     * Acquires both locks
     */
    protected void acquireFullLock()
    {
        // The order data lock then engine lock is required; reversing it can deadlock against the
        // engine thread waiting on the data lock.
        _dataLock.lock();
        _engineLock.lock();
    }

    /**
     * Releases both locks
     */
    protected void releaseFullLock()
    {
        // Release happens in reverse order of acquisition.
        _engineLock.unlock();
        _dataLock.unlock();
    }
}
