/*
 * Creates the app's SQLite file through ORMLite and builds the dashboard and user tables in it.
 * getHelper hands out one shared helper and rebuilds it only when it is called with a different
 * application context. onCreate builds both tables on a fresh file, and onUpgrade drops both
 * tables and then calls onCreate. Any version change therefore empties the stored cards and users.
 */
package com.quavabex.maps.business.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.entities.UserModel;

import java.sql.SQLException;

/**
 * The app's SQLite database with the tables of the stored entities. One helper is kept for the
 * application instance it was opened with.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "maps.db";
    /**
     * Raising this number makes the framework call onUpgrade on an existing file, which discards
     * every row of both tables.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper helper;
    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        // Keying on the application context means an activity is never kept alive by the static
        // field. The reference comparison replaces the helper only for another application
        // instance.
        Context appContext = context.getApplicationContext();
        if (helper == null || helper.appContext != appContext)
            helper = new DatabaseHelper(appContext);
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DashboardModel.class);
            TableUtils.createTable(connectionSource, UserModel.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, DashboardModel.class, true);
            TableUtils.dropTable(connectionSource, UserModel.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
