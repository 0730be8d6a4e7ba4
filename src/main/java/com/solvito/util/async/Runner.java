/*
 * Contract for executing a Task over a variable number of inputs.
 */
package com.solvito.util.async;

public interface Runner<Input,Output> {
    void onExecute(Task<Input,Output> task, Input... inputs);
}
