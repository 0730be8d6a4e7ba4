/*
 * Names the four main screen kinds, each with a fixed int value from 0 to 3.
 */
package com.solvito.android.sqastudyplanner.Fragments;

public enum SQAFragmentType {
    Breadcrumb(0),
    Plan(1),
    Statistics(2),
    Resources(3);

    private int value;

    SQAFragmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
