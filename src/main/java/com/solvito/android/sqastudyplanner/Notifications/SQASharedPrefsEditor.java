package com.solvito.android.sqastudyplanner.Notifications;

import android.content.SharedPreferences;

import persistors.SharedPrefsEditor;

/**
 * Concrete implementation of a SharedPrefsEditor to abstract out android dependencies required to put
 * a String into the shared prefs.
 */
public final class SQASharedPrefsEditor implements SharedPrefsEditor {

    private final SharedPreferences.Editor editor;

    /**
     * Parameterized constructor
     *
     * @param editor the editor used to edit the sharedPrefs
     */
    public SQASharedPrefsEditor(final SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    /**
     * Puts a String into the SharedPreferences
     *
     * @param id key for the String
     * @param json String to store in prefs
     */
    @Override
    public void putString(final String id, final String json) {
        // Nothing is stored until commit() is called on this same editor.
        editor.putString(id, json);
    }

    /**
     * Commits the String to the prefs.
     */
    @Override
    public void commit() {
        // commit writes to disk before it returns.
        editor.commit();
    }


}
