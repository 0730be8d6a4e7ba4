/*
 * Contract for running and watching database syncs: in-progress check, credentials, syncing all,
 * several or one entity, and progress reporting.
 */
package com.solvito.android.keystone;

import java.util.List;

public interface SyncClient {
    boolean inProgress();

    void setBasicAuthInHeader(String username, String password);

    void synchroniseEntities(List<String> entityClasses) throws com.solvito.android.database.Exception;

    void synchroniseAllEntities() throws com.solvito.android.database.Exception;

    DatabaseSyncProgress getProgress();

    void synchroniseEntity(String className) throws com.solvito.android.database.Exception;

}
