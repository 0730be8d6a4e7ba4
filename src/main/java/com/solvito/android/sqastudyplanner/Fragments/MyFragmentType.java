/*
 * Screens BreadcrumbFragment can open, each carrying the int passed to newInstance.
 */
package com.solvito.android.sqastudyplanner.Fragments;

public enum MyFragmentType {
    Subject (0),
    Priorities (1),
    Availability (2);

    private int value;

    MyFragmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
