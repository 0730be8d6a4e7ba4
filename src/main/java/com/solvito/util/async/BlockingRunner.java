/*
 * Runs a task's three steps in order on the calling thread and blocks until onPostExecute returns.
 */
package com.solvito.util.async;

public class BlockingRunner<Input,Output> implements Runner<Input,Output> {

    @Override
    public void onExecute(Task<Input,Output> task, Input... inputs) {
        task.onPreExecute();
        Output output = task.doInBackground(inputs);
        task.onPostExecute(output);
    }
}
