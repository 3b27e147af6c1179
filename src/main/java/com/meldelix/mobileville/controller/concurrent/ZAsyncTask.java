package com.meldelix.mobileville.controller.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

// Big idea for this class: run the long running background operation on the thread of a given execution handler, then deliver
// the result on a specified callback handler (the main thread unless another one is given) as soon as the operation is complete.
//
// Notes:
// 1. onPreExecute runs on the thread that calls execute
// 2. doInBackground runs on the execution handler's thread
// 3. onPostExecute, onCancelled and onProgressUpdate run on the callback handler's thread
// 4. call publish progress to update your mid-execution progress on the callback handler thread

public abstract class ZAsyncTask<Params, Progress, Result> {
    /**
     * Status moves PENDING to RUNNING in execute and to FINISHED after the result callback runs on
     * the callback handler.
     */
    public static enum Status {
        FINISHED, PENDING, RUNNING;
    }

    private static final String LOG_TAG = ZAsyncTask.class.getSimpleName();
    private final WorkerRunnable<Params, Result> _workerRunnable = new WorkerRunnable<Params, Result>() {
        public Result call() throws Exception {
            // The result is published as soon as doInBackground returns; done() then tries to
            // publish again, and _wasPublished makes the second call a no-op.
            final Result result = doInBackground(_params);
            publishResult(result);
            return result;
        }
    };

    // Executes the doInBackground function, then upon completion, sends a message to the callback handler to send the result as callback
    private final FutureTask<Result> _futureTask = new FutureTask<Result>(_workerRunnable) {
        @Override
        protected void done() {
            try {
                // get() never blocks here because done() runs only after the task has finished.
                final Result result = get();
                publishResult(result);
            }
            catch (InterruptedException e) {
                Log.w(LOG_TAG, e);
            }
            catch (ExecutionException e) {
                // Any exception thrown by the background thread will be wrapped and rethrown here - unwrap it
                throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
            }
            catch (CancellationException e) {
                // When cancelled before or during the run, a null result is published; onCancelled
                // receives null unless the worker already published a value.
                publishResult(null); // Let the callback handler know about the canceled task
            }
            catch (Throwable t) {
                throw new RuntimeException("An error occured while executing doInBackground()", t);
            }
        }
    };

    /**
     * With no callback handler given, onPostExecute, onCancelled and onProgressUpdate run on the
     * main looper.
     */
    private static final Handler DEFAULT_CALLBACK_HANDLER = new Handler(Looper.getMainLooper()); // if you don't designate a specific handler, use this

    /**
     * This flag guarantees at most one posted result callback, whether it comes from the worker,
     * from done() or from cancellation.
     */
    private final AtomicBoolean _wasPublished = new AtomicBoolean(false);

    private Status _status = Status.PENDING;

    private Handler _callbackHandler; // Specifies which thread your onPostExecute, onCancelled and onProgressUpdate calls should run on

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return _futureTask.cancel(mayInterruptIfRunning);
    }

    public final ZAsyncTask<Params, Progress, Result> execute(Handler executionHandler, Params... params) {
        return execute(executionHandler, DEFAULT_CALLBACK_HANDLER, params);
    }

    public final ZAsyncTask<Params, Progress, Result> execute(Handler executionHandler, Handler callbackHandler, Params... params) {
        // Only the status check and change are guarded; a second execute call throws even while
        // the first is still running.
        synchronized (this) { // Since this will be in an instantiated object, synchronize on the object itself
            if (_status != Status.PENDING) {
                throw new IllegalStateException("Cannot execute task twice.");
            }

            _status = Status.RUNNING;
        }

        onPreExecute();

        // These are set before the task is posted, so doInBackground and publishResult see them.
        _callbackHandler = callbackHandler;
        _workerRunnable._params = params;

        executionHandler.post(_futureTask); // Run the doInBackground on executionHandler's thread

        return this;
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return _futureTask.get(timeout, unit);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return _futureTask.get();
    }

    public final Status getStatus() {
        return _status;
    }

    public final boolean isCancelled() {
        return _futureTask.isCancelled();
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {}

    protected void onPostExecute(Result result) {}

    protected void onPreExecute() {}

    protected void onProgressUpdate(Progress... values) {}

    protected abstract Result doInBackground(Params... params);

    @SuppressWarnings("unchecked")
    protected final void publishProgress(final Progress... values) {
        // publishProgress must only be called after execute, since _callbackHandler is null before
        // then.
        _callbackHandler.post(new Runnable() {
            public void run() {
                ZAsyncTask.this.onProgressUpdate(values);
            }
        });
    }
    
    private void publishResult(final Result result) {
        // getAndSet returns the old value, so only the first caller sees false and posts.
        final boolean wasPublished = _wasPublished.getAndSet(true);
        if (!wasPublished) {
            final Handler handler = _callbackHandler != null ? _callbackHandler : DEFAULT_CALLBACK_HANDLER;
            handler.post(new Runnable() {
                public void run() {
                    // Whether the task is cancelled is checked when the callback runs, not when it
                    // is posted, so a cancel made in between still routes to onCancelled.
                    if (ZAsyncTask.this.isCancelled()) {
                        ZAsyncTask.this.onCancelled(result);
                    }
                    else {
                        ZAsyncTask.this.onPostExecute(result);
                    }
                    // The status becomes FINISHED only after the user callback has returned.
                    _status = Status.FINISHED;
                }
            });
        }
    }

    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] _params;
    }
}
