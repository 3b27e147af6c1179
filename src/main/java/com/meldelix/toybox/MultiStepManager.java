package com.meldelix.toybox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Simple helper class to employ coordination amongst disparate delegates which
 * must wait until their mutual requirements are in place prior to initiating
 * their next step.  e.g. This is a class to enforce cases like: start this
 * thread when the pantry is open and stocked and the post office has had its
 * mail delivered and payroll has been downloaded.  Multiple actions must
 * complete before the output of all those actions can be used; the actions
 * themselves may still run simultaneously in multiple threads.
 */
public class MultiStepManager
{
    private static final String TAG = MultiStepManager.class.getSimpleName();

    private HashSet<String> _completedSteps;
    private ArrayList<MultiStepEntry> _entries;

    private Handler _handler;

    public MultiStepManager(Context context)
    {
        // Callbacks from background threads are posted to the main looper.
        _handler = new Handler(context.getMainLooper());
        _entries = new ArrayList<MultiStepEntry>(12);

        _completedSteps = new HashSet<String>(12);
    }

    public synchronized void clear()
    {
        _entries.clear();
        _completedSteps.clear();
    }

    /**
     * Register a step (e.g. "payroll downloaded") with a delegate object to
     * call when this manager agrees that all conditions for the execution of
     * that step are in place.
     * 
     * @param stepName - the name of the step we're waiting to complete (e.g.
     *        "payroll downloaded") to be added to the waiting list
     * @param delegate - the delegate to be called on the main thread
     * @param callback - the void callback method to be executed when
     *        ALL of the requirements listed so far are complete
     * @param necessarySteps - a variable length list of unordered steps that
     *        fully describes what all has to be completed before "our step" can
     *        be called. May be empty if there are no preceding steps required.
     */
    public void registerStep(String stepName, Object delegate, String callback, String... necessarySteps)
    {
        Log.d(TAG, "register step: " + stepName);
        // If every necessary step is already complete the callback fires at once and the entry is
        // never stored.
        final boolean stepComplete;
        synchronized(this)
        {
            stepComplete = isStepComplete(necessarySteps);
            if(!stepComplete)
            {
                _entries.add(new MultiStepEntry(stepName, delegate, callback, necessarySteps));
            }
        }
        if(stepComplete)
        {
            completeEntry(stepName, delegate, callback);
        }
    }

    /**
     * Does not retract anything if the delegate has already received the
     * "signal" to do whatever _it_ is supposed to do, of course, but will
     * prevent the most recently registered delegate callback for this set of
     * conditions from firing.
     * 
     * @param stepName - the delegate step/entry to be removed from the waiting
     *        list
     */
    public synchronized void unregisterStep(String stepName)
    {
        if(stepName != null)
        {
            Log.d(TAG, "unregister step: " + stepName);

            // Searched from newest to oldest and stops at the first case-insensitive match, so
            // only the most recent entry with that name is removed.
            for(int i = _entries.size() - 1; i >= 0; i--)
            {
                MultiStepEntry entry = _entries.get(i);
                if(stepName.equalsIgnoreCase(entry._name))
                {
                    _entries.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * @param stepName the step to check
     * @return true if the named step has indeed finished/been completed
     */
    public synchronized boolean isStepComplete(String stepName)
    {
        return _completedSteps.contains(stepName);
    }

    /**
     * Entries that already fired are not re-queued; only entries registered later will wait for
     * this step again.
     */
    public synchronized void uncompleteStep(String stepName)
    {
        Log.d(TAG, "uncomplete step: " + stepName);
        _completedSteps.remove(stepName);
    }

    /**
     * Marks a step as completed and completes every registered entry whose
     * necessary steps are now all completed.
     * 
     * @param stepName
     */
    public void completeStep(String stepName)
    {
        if(stepName != null)
        {
            // Collect all entries that are fulfilled with this step added
            final ArrayList<MultiStepEntry> complete = new ArrayList<MultiStepEntry>();
            int count;
            int i;

            synchronized(this)
            {
                // Might get repeated calls to make sure internal state is correct
                if(_completedSteps.contains(stepName))
                {
                    return;
                }
                Log.d(TAG, "complete step " + stepName);

                // VERY IMPORTANT TO ADD BEFORE CALLING BACK ON ANYTHING!
                _completedSteps.add(stepName);

                count = _entries.size();
                i = 0;
                // Fulfilled entries are removed in place and i only advances when nothing is removed,
                // so no entry is skipped.
                while(i < count)
                {
                    final MultiStepEntry entry = _entries.get(i);
                    if(isStepComplete(entry._necessarySteps))
                    {
                        complete.add(entry);
                        _entries.remove(i);
                        count--;
                    }
                    else
                    {
                        i++;
                    }
                }
            }
            
            // Invoke the callbacks of all collected entries
            for(count = complete.size(), i = 0; i < count; i++)
            {
                final MultiStepEntry entry = complete.get(i);
                // Each completion also completes that entry's own step name, which may fulfil more
                // entries in a nested pass.
                completeEntry(entry);
            }
        }
    }

    public synchronized void logOutstandingSteps()
    {
        for(int count = _entries.size(), i = 0; i < count; i++)
        {
            MultiStepEntry entry = _entries.get(i);
            Log.d(TAG, "outstanding step " + entry._name + ": " + entry._delegate.getClass().getSimpleName() + "." + entry._callback);

            for(String step : entry._necessarySteps)
            {
                if(!_completedSteps.contains(step))
                {
                    Log.d(TAG, "   " + step);
                }
            }
        }
    }

    public synchronized void logCompletedSteps()
    {
        for(String stepName : _completedSteps)
        {
            Log.d(TAG, "completed step " + stepName);
        }
    }

    protected void completeEntry(MultiStepEntry entry)
    {
        completeEntry(entry._name, entry._delegate, entry._callback);
    }

    protected void completeEntry(final String name,
                                 final Object delegate,
                                 final String callback)
    {
        if(delegate != null && callback != null)
        {
            Log.d(TAG, "invoking callback for step " + name + ": " + delegate.getClass().getSimpleName() + "." + callback);

            final Looper mainLooper = Looper.getMainLooper();
            final Thread mainThread = mainLooper.getThread();
            // On the main thread the callback runs synchronously before this method returns;
            // otherwise it is queued and runs later.
            final boolean shouldRunNow = mainThread.equals(Thread.currentThread());
            if(shouldRunNow)
            {
                invokeCallback(name, delegate, callback);
            }
            else
            {
                if(!_handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        invokeCallback(name, delegate, callback);
                    }
                }))
                {
                    // A failed post is only logged; the step is still marked complete below.
                    Log.e(TAG, "could not add callback to message queue for step " + name);
                }
            }
        }

        // The step is marked complete even when there is no callback to invoke
        completeStep(name);
    }

    protected void invokeCallback(String name, final Object delegate, String callback)
    {
        try
        {
            final Class delegateClass = delegate.getClass();
            // Only public no-argument methods can be found, including inherited ones.
            final Method method = delegateClass.getMethod(callback);
            method.invoke(delegate);
        }
        catch(Exception tantrum)
        {
            final StringBuilder b = new StringBuilder();
            b.append("could not invoke callback \"").append(callback);
            b.append("\" for step ").append(name);
            b.append(" on ").append(delegate.toString());

            Log.e(TAG, b.toString(), tantrum);
        }
    }

    protected synchronized boolean isStepComplete(String[] necessarySteps)
    {
        // An empty list counts as complete.
        for(String necessaryStep : necessarySteps)
        {
            if(!_completedSteps.contains(necessaryStep))
            {
                return false;
            }
        }
        return true;
    }
}
