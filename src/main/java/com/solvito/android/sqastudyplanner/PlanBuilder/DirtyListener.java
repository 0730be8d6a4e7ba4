package com.solvito.android.sqastudyplanner.PlanBuilder;

/**
 * An object that receives notifications when an object becomes dirty or clean
 */
public interface DirtyListener {
    /**
     * Receives the item whose state just changed; changes back to clean go to the other method.
     */
    public void itemWasMarkedAsDirty(Object item);
    public void itemWasMarkedAsClean(Object item);
}
