package com.solvito.android.database;

final class Sqlite3Journaling {

    /**
     * Switches to exclusive locking and turns off the rollback journal, both in one string.
     */
    public static final String SQL_DISABLE_JOURNALING = "PRAGMA locking_mode = EXCLUSIVE; PRAGMA journal_mode = OFF";
}
