package com.solvito.android.keystone;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a sync: the last error code (0 for none), the page total, the pages done and the
 * oids deleted locally.
 */
public class DatabaseSyncProgress {

    private int error;
    private int pages;
    private int done;
    private final List<Long> deletedOids = new ArrayList<Long>();

    public void setError(int error) {
        this.error = error;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void incrementDone() {
        done++;
    }

    public void addDeletedOid(long oid) {
        deletedOids.add(oid);
    }

    public void resetDeletedOidList() {
        deletedOids.clear();
    }
}
