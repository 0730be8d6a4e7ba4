package com.solvito.util;

import java.lang.ref.SoftReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that runs tasks one at a time, in submission order, on at most one worker
 * thread.
 */
public class BackgroundTaskExecutor  {

	private static BackgroundTaskExecutor instance = null;

	/**
	 * The executor may be cleared under memory pressure; getExecutor then builds a new one on the
	 * next use.
	 */
	SoftReference<ExecutorService> executor;

	private BackgroundTaskExecutor() {
	}

	public static synchronized BackgroundTaskExecutor getInstance() {
		if (instance == null) {
			instance = new BackgroundTaskExecutor();
		}
		return instance;
	}

    // Synchronized, so concurrent tasks share the one single-worker executor.
    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = new SoftReference<ExecutorService>(initialiseExecutor());
        }
        // The executor is read once into a local so that the null check and the return use the
        // same strong reference.
        ExecutorService internalExecutor = executor.get();
        if (internalExecutor == null) {
            internalExecutor = initialiseExecutor();
            executor =  new SoftReference<ExecutorService>(internalExecutor);
        }
        return internalExecutor;
    }

    private static ExecutorService initialiseExecutor() {
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(300);
        // With zero core threads and a 15-second keep-alive, the single worker exits after 15 idle
        // seconds and is restarted by the next task. Up to 300 tasks can wait in the queue.
        return new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, queue);
    }



    /**
     * Throws RejectedExecutionException when 300 tasks are already waiting behind the running one.
     */
    public void addTask(Task task) throws RejectedExecutionException {
        getExecutor().execute(task);
    }
    
    public static abstract class Task<T> implements Runnable {
        /**
         * This model processes a chunk of code on a background thread, and then passes
         * the result into onComplete on that same thread
         */

        T resultOfProcess;

        private boolean cancelled;
        private boolean executionStarted;
        private boolean executionComplete;

        public Task(){
            cancelled = false;
            executionStarted = false;
            executionComplete = false;
        }

        /**
         * Entry point, this runs on the background thread
         */
        @Override
        public void run(){
            executionStarted = true;

            // run never checks isCancelled, so a cancelled task still runs unless doInBackground
            // or onComplete checks the flag itself.
            resultOfProcess = doInBackground();

            onComplete(resultOfProcess);

            // Stays false if doInBackground or onComplete throws.
            executionComplete = true;

        }

        public boolean isCancelled(){
            return cancelled;
        }

        /**
         * Flag this runnable as cancelled; only sets the flag reported by isCancelled
         */
        public void cancel(){
            cancelled = true;

        }

        @Override
        public String toString() {
        	return "Task{" +
                    "executionComplete=" + executionComplete +
                    ", resultOfProcess=" + resultOfProcess +
                    ", cancelled=" + cancelled +
                    ", executionStarted=" + executionStarted +
                    '}';
        }
        
        /**
         * Implement this in sub classes with the bit of code that needs to be done in the background
         */
        protected abstract T doInBackground();

        /**
         * Implement this in sub classes which consume the result of the task which has been processed in the background
         * @param result
         */
        protected abstract void onComplete(T result);
    }
    
}
