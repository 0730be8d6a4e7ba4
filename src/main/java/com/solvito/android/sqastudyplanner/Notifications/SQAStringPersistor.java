package com.solvito.android.sqastudyplanner.Notifications;

import android.content.SharedPreferences;

import persistors.SharedPrefsEditor;
import persistors.StringPersistor;

/**
 * Concrete implementation of a StringPersistor.
 * Isolates android specific SharedPreferences out of library code.
 */
public final class SQAStringPersistor implements StringPersistor {

    private final SharedPreferences prefs;

    /**
     * Parameterized constructor
     *
     * @param prefs the shared preferences used to store the String
     */
    public SQAStringPersistor(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Gets a String with a key from the SharedPreferences
     *
     * @param id id of the String
     * @return the String found in the prefs
     */
    @Override
    public String getString(final String id) {
        // A missing key returns an empty string, not null.
        String result = prefs.getString(id, "");
        return result;
    }

    /**
     * Provides access to the editor of the SharedPreferences.
     * Allows writing a String and committing it to the prefs
     *
     * @return implementation of a SharedPrefsEditor
     */
    @Override
    public SharedPrefsEditor edit() {
        // A new editor is made on each call, so puts and commit must go through the one returned
        // instance.
        SQASharedPrefsEditor editor = new SQASharedPrefsEditor(prefs.edit());
        return editor;
    }
}
