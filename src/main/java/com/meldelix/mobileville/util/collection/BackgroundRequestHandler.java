package com.meldelix.mobileville.util.collection;

import android.util.Log;

import org.andengine.util.adt.queue.CircularQueue;

/**
 * Manages a background thread to handle requests that must be processed in the background
 * (not the main thread). The length of pause after each processed request can be set with the
 * {@link #_threadPause} variable.
 *
 */
public class BackgroundRequestHandler {
	private static final String TAG = BackgroundRequestHandler.class.getSimpleName();
	
	/**
	 * Anything that will be managed by the {@link BackgroundRequestHandler} must implement 
	 * the {@link QueuedRequest} interface.
	 *
	 */
	public interface QueuedRequest {
		/**
		 * Actually processes the request.
		 */
		public void process();
		
		/**
		 * Called when the above has been processed.
		 */
		public void onProcessComplete();
		
		/**
		 * Called when the request was never actually processed, because the handler was destroyed
		 * or processing failed with an exception.
		 */
		public void onProcessCancelled();

	}
	
	/**
	 * Background thread handling processing the queued request list.
	 *
	 */
	private class QueueRunnable implements Runnable {
		/**
		 * Priority requests are always taken before regular ones; the loop waits on _lock while
		 * both queues are empty.
		 */
		@Override
		public void run() {
			try {
				while (!_destroyed) {
					QueuedRequest currentRequest = null;
					while(!_destroyed && currentRequest == null){
						
						// lock the queue
						synchronized (_lock) {
							// get the next item out of the priority queue if it exists
							currentRequest = _priorityQueue.poll();
							
							if (currentRequest == null) {
								// get the next item out of the regular queue if it exists
								currentRequest = _regularQueue.poll();
								
								if(currentRequest == null){
									// wait for someone to give us something to add to the list
									try { _lock.wait(); } catch (InterruptedException ex) { }
								}
							}
						}
					}

					if (!_destroyed && currentRequest != null) {
						// actually do the work
						try {
							// Only exceptions from process() cancel the request; onProcessComplete
							// is not called here, so process() owns that callback.
							currentRequest.process();
						} catch (Exception ex) {
							Log.e(TAG, "Unable to process request", ex);
							currentRequest.onProcessCancelled();
						}
					}
					
					// pause between requests unless destroyed
					boolean pause;
					synchronized (_lock) {
						pause = !_destroyed;
					}
					if (pause) {
						Thread.sleep(_threadPause);
					}
				}
			} catch (InterruptedException ex) {
				// nothing we can do
			}
		}
	}
	
	private final int _max;
	private final CircularQueue<QueuedRequest> _regularQueue;
	private final CircularQueue<QueuedRequest> _priorityQueue;
	private boolean _destroyed;
	private final Thread _thread;
	private final Object _lock = new Object();
	private final long _threadPause;
	
	/**
	 * The thread starts before _threadPause is assigned, so the first pause may read 0.
	 */
	public BackgroundRequestHandler(String threadName, int maxQueuedItems, int threadPriority, long threadPause) {
		this._max = maxQueuedItems;
		this._regularQueue = new CircularQueue<QueuedRequest>(this._max);
		// The priority queue gets no capacity, and addRequest lets it grow past _max.
		this._priorityQueue = new CircularQueue<QueuedRequest>();
		this._destroyed = false;
		
		this._thread = new Thread(new QueueRunnable(), threadName);
		this._thread.setPriority(threadPriority);
		this._thread.start();
		
		this._threadPause = threadPause;
	}
	

	/**
	 * Attempts to add a request to the queue.
	 * 
	 * @param request - the thing you want processed in the background
	 * @param highPriority - boolean, if true the request goes onto the priority queue regardless of the size limit, if false it is added only if there is space, false is returned if there isn't
	 * @return boolean if the request was added or not
	 */
	public boolean addRequest(QueuedRequest request, boolean highPriority) {
		boolean added = false;
		synchronized (_lock) {
			// The size limit counts both queues, so many priority requests can block regular ones
			// from being added.
			if (!_destroyed && (highPriority || this.size() < _max)) {
				if(highPriority){
					// just add it onto the high priority queue
					_priorityQueue.enter(request);
				}
				else{
					// add it to the standard queue
					_regularQueue.enter(request);
				}
				// Wakes the worker if it is waiting on an empty queue.
				_lock.notify();
				added = true;
			}
		}
		return added;
	}
	
	/**
	 * Attempts to add a request to the regular queue.
	 * 
	 * @param request - the thing you want processed in the background
	 * @return boolean if the request was added or not
	 */
	public boolean addRequest(QueuedRequest request) {
		return addRequest(request, false);
	}
	
	/**
	 * Removes a request from the queue regardless of if it's currently waiting to get run.
	 * <strong>IMPORTANT! This does not remove the currently processing queued request.  There is no way to remove something while
	 * it's actively processing.  By definition of multi-threading, you don't actually know when the "process()" method will 
	 * actually be called of that, because technically anything on the queue is waiting for 'process()' to be called.</strong>
	 * @param request
	 */
	public void removeRequest(QueuedRequest request) {
		synchronized (_lock) {
			_regularQueue.remove(request);
			_priorityQueue.remove(request);
		}
	}
	
	/**
	 * Reads both queues without _lock, so from other threads the value can be stale.
	 */
	public int size() {
		return _priorityQueue.size() + _regularQueue.size();
	}
	
	public void destroy() {
		// Queued requests are collected under the lock but cancelled outside it, so
		// onProcessCancelled callbacks can't deadlock with the lock or add to a destroyed handler.
		CircularQueue<QueuedRequest> unprocessedRequests = new CircularQueue<QueuedRequest>(size());
		synchronized (_lock) {
			while(!_priorityQueue.isEmpty())
			{
				final QueuedRequest request = _priorityQueue.poll();
				unprocessedRequests.enter(request);
			}
			while(!_regularQueue.isEmpty())
			{
				final QueuedRequest request = _regularQueue.poll();
				unprocessedRequests.enter(request);
			}
			_destroyed = true; // the background thread stops once it sees this flag
			// The request being processed is not cancelled; it finishes and the thread then exits.
			_thread.interrupt();
		}
		while(!unprocessedRequests.isEmpty())
		{
			final QueuedRequest request = unprocessedRequests.poll();
			if(request != null){
				request.onProcessCancelled();
			}
		}
	}
}
