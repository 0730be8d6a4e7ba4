/*
 * Adapts the Runner interface to Android's AsyncTask. Each onExecute call builds a fresh AsyncTask
 * that forwards its pre-execute, background and post-execute steps to the given Task, so
 * doInBackground runs off the main thread and the other two run on it.
 */
package com.solvito.android.runner;

import android.os.AsyncTask;

import com.solvito.util.async.Runner;
import com.solvito.util.async.Task;

public class AndroidRunner<Input, Output> implements Runner<Input, Output> {

	@Override
	public void onExecute(final Task<Input, Output> task, Input ... inputs) {
		AsyncTask<Input, Void, Output> runnerTask = new AsyncTask<Input, Void, Output>() {

			@Override
			protected void onPreExecute() {
				task.onPreExecute();
			}

			@Override
			protected Output doInBackground(Input... inputs) {

				return task.doInBackground(inputs);
			}

			@Override
			protected void onPostExecute(Output result) {
				task.onPostExecute(result);
			}
		};

		runnerTask.execute(inputs);
	}
}
