/*
 * Callback a page can use to ask its host to start a subject import.
 */
package com.solvito.android.sqastudyplanner.Fragments;

public interface IImport {
    public void importSubjects();
}
