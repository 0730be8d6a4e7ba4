package com.solvito.android.kksqlite;

/**
 * This class provides library constants for introspection purposes.
 *
 */
public final class SQLite3 {
	
	/**
	 * 60 seconds. Database.setBusyTimeout always throws, so Database never applies this value.
	 */
	public static final int BUSY_TIMEOUT_MS = 60000;

    /**
     * These type codes follow the SQLite C API and differ from Cursor.FIELD_TYPE_*. NULL is 5 here
     * but 0 there, so they must not be compared with fieldDataType results.
     */
    public static final int SQLITE3_TEXT = 3; /* for sqlite3_column_type() */
    
    public static final int SQLITE_INTEGER = 1;
    public static final int SQLITE_FLOAT = 2;
    public static final int SQLITE_BLOB = 4;
    public static final int SQLITE_NULL = 5;
    public static final int SQLITE_STATIC = 0;
    public static final int SQLITE_TRANSIENT = -1;
    
    /**
     * SQLite C result codes. The Android-backed classes in this package report failures as
     * exceptions rather than returning these values.
     */
    public static final int SQLITE_OK = 0;  /* Successful result */
    public static final int SQLITE_ERROR = 1;  /* SQL error or missing database */
    public static final int SQLITE_INTERNAL = 2;  /* An internal logic error in SQLite */
    public static final int SQLITE_PERM = 3;  /* Access permission denied */
    public static final int SQLITE_ABORT = 4;  /* Callback routine requested an abort */
    public static final int SQLITE_BUSY = 5;  /* The database file is locked */
    public static final int SQLITE_LOCKED = 6;  /* A table in the database is locked */
    public static final int SQLITE_NOMEM = 7;  /* A malloc() failed */
    public static final int SQLITE_READONLY = 8;  /* Attempt to write a readonly database */
    public static final int SQLITE_INTERRUPT = 9;  /* Operation terminated by sqlite3_interrupt()*/
    public static final int SQLITE_IOERR = 10;  /* Some kind of disk I/O error occurred */
    public static final int SQLITE_CORRUPT = 11;  /* The database disk image is malformed */
    public static final int SQLITE_NOTFOUND = 12;  /* NOT USED. Table or record not found */
    public static final int SQLITE_FULL = 13;  /* Insertion failed because database is full */
    public static final int SQLITE_CANTOPEN = 14;  /* Unable to open the database file */
    public static final int SQLITE_PROTOCOL = 15;  /* NOT USED. Database lock protocol error */
    public static final int SQLITE_EMPTY = 16;  /* Database is empty */
    public static final int SQLITE_SCHEMA = 17;  /* The database schema changed */
    public static final int SQLITE_TOOBIG = 18;  /* String or BLOB exceeds size limit */
    public static final int SQLITE_CONSTRAINT = 19;  /* Abort due to constraint violation */
    public static final int SQLITE_MISMATCH = 20;  /* Data type mismatch */
    public static final int SQLITE_MISUSE = 21;  /* Library used incorrectly */
    public static final int SQLITE_NOLFS = 22;  /* Uses OS features not supported on host */
    public static final int SQLITE_AUTH = 23;  /* Authorization denied */
    public static final int SQLITE_FORMAT = 24;  /* Auxiliary database format error */
    public static final int SQLITE_RANGE = 25;  /* 2nd parameter to sqlite3_bind out of range */
    public static final int SQLITE_NOTADB = 26;  /* File opened that is not a database file */
    public static final int SQLITE_ROW = 100;  /* sqlite3_step() has another row ready */
    public static final int SQLITE_DONE = 101;  /* sqlite3_step() has finished executing */
    
    /**
     * sqlite3_open_v2 flags. Database.open passes its flags to SQLiteDatabase.openDatabase
     * untranslated, and that call expects Android's own OPEN_* values.
     */
    public static final int SQLITE_OPEN_READONLY = 0x00000001;  /* Ok for sqlite3_open_v2() */
    public static final int SQLITE_OPEN_READWRITE = 0x00000002;  /* Ok for sqlite3_open_v2() */
    public static final int SQLITE_OPEN_CREATE = 0x00000004;  /* Ok for sqlite3_open_v2() */
    public static final int SQLITE_OPEN_FULLMUTEX = 0x00010000;
    public static final int SQLITE_OPEN_NOMUTEX = 0x00008000;
    public static final int SQLITE_OPEN_PRIVATECACHE = 0x00040000;
    public static final int SQLITE_OPEN_SHAREDCACHE = 0x00020000;
    public static final int SQLITE_OPEN_WAL = 0x00080000;
       
    /**
     * Private so that this constants-only class is never instantiated.
     */
    private SQLite3(){
        // noop
    }
}
