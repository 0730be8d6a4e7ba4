/*
 * Sets up the app's SQLite storage at start-up and hands it to EntityLoader. initialise reads
 * db_conf.plist and takes the database file name from it. It builds one shared connection factory
 * over the app's internal storage location, then either installs the database from the app bundle
 * or, on an existing install, adds the completed column to ExamSession when that column is absent.
 * It then builds one repository per model class over that same connection factory and config, and
 * passes the map to EntityLoader.initInstance. That call must happen before
 * EntityLoader.getInstance is used; if the config fails to load, none of this is done.
 */
package com.solvito.android.sqastudyplanner.Database;

import android.content.Context;

import com.solvito.android.database.AndroidPListLoader;
import com.solvito.android.database.Bundle;
import com.solvito.android.database.BundleFactory;
import com.solvito.android.database.ConnectionFactory;
import com.solvito.android.database.ConnectionFactoryFactory;
import com.solvito.android.database.Installation;
import com.solvito.android.database.InstallationFactory;
import com.solvito.android.database.Location;
import com.solvito.android.database.LocationFactory;
import com.solvito.android.database.Repository;
import com.solvito.android.database.RepositoryFactory;
import com.solvito.android.kksqlite.Database;
import com.solvito.android.kksqlite.Query;
import com.solvito.android.kksqlite.Statement;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.StudyPlan;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.util.PList;
import com.solvito.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class DatabaseInitialiser {
    private static final String TAG = Log.generateTag("studyplan", DatabaseInitialiser.class);

    /**
     * Install and upgrade run before the repositories are created, so the repositories see the
     * final table layout. When getConfig returns null, the method returns without initialising
     * EntityLoader, and getInstance will then log an error and return null.
     */
    public static void initialise(Context context) {

        PList config = getConfig(context);

        if (config != null) {
            String databaseName =
                config.getConfiguration("configuration.database_file");

            Bundle bundle = getBundle(context, databaseName);
            Location location = getLocation(context);
            ConnectionFactory connectionFactory =
                new ConnectionFactoryFactory().createShared(location, databaseName);

            RepositoryFactory repositoryFactory = new RepositoryFactory();
            Installation installation =
                new InstallationFactory().create(location,
                                                 bundle,
                                                 connectionFactory,
                                                 config);

            // A fresh install skips the column check; only an already installed database goes
            // through the completed-column upgrade.
            if (!installation.databaseInstalled()) {
                installation.installDatabase();
            }
            else {
                upgradePathForAdditionOfCompletedField(connectionFactory);
            }

            // Every repository shares the one connection factory created above rather than opening
            // its own database.
            Map<Class, Repository> repoMap =
                repositories(connectionFactory, repositoryFactory, config);
            EntityLoader.initInstance(repoMap);
        }
    }

    /**
     * On an IOException the stack trace is printed and null is returned, which initialise treats
     * as "do nothing".
     */
    private static PList getConfig(Context context) {
        PList config = null;
        try {
            config = AndroidPListLoader.load(context, "db_conf.plist");
            Log.v(TAG, config.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Keys are the model classes, so EntityLoader.repo can look a repository up by the entity type
     * it is asked for; all five are created with null as the last argument.
     */
    private static Map<Class, Repository> repositories(ConnectionFactory connectionFactory,
        RepositoryFactory repositoryFactory,
        PList config) {

        Map<Class, Repository> repoMap = new HashMap<Class, Repository>();
        repoMap.put(Exam.class,
                    repositoryFactory.create(Exam.class, connectionFactory, config, null));

        repoMap.put(Subject.class,
            repositoryFactory.create(Subject.class, connectionFactory, config, null));

        repoMap.put(ExamSession.class,
            repositoryFactory.create(ExamSession.class, connectionFactory, config, null));

        repoMap.put(StudyBlock.class,
                    repositoryFactory.create(StudyBlock.class, connectionFactory, config, null));

        repoMap.put(StudyPlan.class,
                    repositoryFactory.create(StudyPlan.class, connectionFactory, config, null));

        return repoMap;
    }

    private static Location getLocation(Context context) {
        return new LocationFactory().internal(context);
    }

    private static Bundle getBundle(Context context, String databaseName) {
        return new BundleFactory().androidBundle(context, databaseName, 0L);
    }

    /**
     * The SELECT is run only so that its result columns can be inspected; fieldExists gives -1
     * when the column is missing. DEFAULT 0 makes existing rows read as not completed, which
     * EntityLoader counts as remaining study time. Errors are logged and not rethrown, so start-up
     * carries on with the old table. The finally block closes the statement, then the query, then
     * the connection, and it does so even when one of them was never opened.
     */
    private static void upgradePathForAdditionOfCompletedField(ConnectionFactory connectionFactory) {
        Database connection = null;
        Query query = null;
        Statement stmt = null;
        try {
            connection = connectionFactory.openConnection();
            String queryString = "SELECT * FROM ExamSession";
            query = connection.execQuery(queryString);
            int index = query.fieldExists("completed");
            if (index == -1) { // does not exist
                stmt = connection.compileStatement("ALTER TABLE ExamSession ADD COLUMN completed INT DEFAULT 0");
                stmt.execDML();
            }
        }
        catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to update value", e);
        }
        finally {
            safeClose(stmt);
            safeClose(query);
            connectionFactory.closeConnection(connection);
        }
    }

    /**
     * Close failures are logged and swallowed, so a failing statement close does not stop the
     * query and connection from being closed after it.
     */
    private static void safeClose(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to close statement", e);
        }
    }

    /**
     * Same null-tolerant, exception-swallowing close as the Statement overload, so it is also safe
     * to call from a finally block.
     */
    private static void safeClose(Query query) {
        try {
            if (query != null) {
                query.close();
            }
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to close query", e);
        }
    }
}
