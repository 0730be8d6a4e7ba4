package com.solvito.util.async;

/**
 * An 'Asyncronous' Task. Goes like:
 * 1) onPreExecute
 * 2) doInBackground
 * 3) onPostExecute
 *
 * @param <Input>
 * @param <Result>
 */
public interface Task<Input,Result> {

    /**
     * Executed before execution.
     * On the thread of the TaskRunner
     */
    void onPreExecute();

    /**
     * Implement this method to do the work of the task.
     * @param input
     * @return The result. null is valid here.
     */
    Result doInBackground(Input... input);

    /**
     * Invoked after doInBackground is complete
     * @param r - the result of doInBackground
     */
    void onPostExecute(Result r);
}
