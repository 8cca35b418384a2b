/*
 * Creates, checks and opens the SQLite database behind LocalBillingDb, and hands out its single
 * ReverbDao. createOpenHelper wires a RoomOpenHelper delegate with several callbacks: one creates
 * the tables in a new file, one checks the schema of an existing file, and one attaches the
 * invalidation tracker on open, which drives the DAO's LiveData queries. Both tables share one
 * column layout, so the schema check, clearing and tracking all treat them as a pair.
 */
package com.synetra.videoverb.billing.localdb;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.reverb.ReverbDao;
import app.reverb.ReverbDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of LocalBillingDb (Room.databaseBuilder finds it by this name), written in
 * the form Room 2.6.1 generates: the tables custom_reverb and unlimited_export, and ReverbDaoImpl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalBillingDb_Impl extends LocalBillingDb {
    // Volatile, so a DAO written inside the lock in getPurchaseDao is seen by threads that read it
    // without locking.
    private volatile ReverbDao _reverbDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Schema version 1, which RoomOpenHelper compares with the version stored in the file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // acquired holds the Boolean as 0 or 1. id is the primary key, so with
                // ExportEntity's default id of 0 each table keeps one row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `custom_reverb` (`acquired` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `unlimited_export` (`acquired` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the identity hash passed with the delegate. On open,
                // RoomOpenHelper compares the stored value with the hashes it was given and
                // refuses a file whose hash differs.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b8c2f1d5e3a94c0f8d7e6a5b4c3d2e1f')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Used when the schema is rebuilt destructively: the two tables are dropped first,
                // and then the registered callbacks are told.
                db.execSQL("DROP TABLE IF EXISTS `custom_reverb`");
                db.execSQL("DROP TABLE IF EXISTS `unlimited_export`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase is set first because the invalidation tracker, initialised next, works
                // on this connection.
                mDatabase = db;
                // Sets up the change tracking that lets ReverbDao's LiveData queries run again
                // after writes to either table.
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Removes Room's FTS sync triggers before a migration; this schema declares no FTS
                // tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Both tables are checked against the same expected shape, because both entities
                // take their columns from ExportEntity.
                for (String _table : new String[]{"custom_reverb", "unlimited_export"}) {
                    final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(2);
                    // The Column arguments are name, type, NOT NULL, primary key position (0 means
                    // not part of the key), default and origin; id is key column 1.
                    _columns.put("acquired", new TableInfo.Column("acquired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                    _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                    final TableInfo _info = new TableInfo(_table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                    final TableInfo _existing = TableInfo.read(db, _table);
                    // The first table that differs stops the check. The result carries the
                    // expected and found layouts, and opening the database fails with that
                    // message.
                    if (!_info.equals(_existing)) {
                        return new RoomOpenHelper.ValidationResult(false, _table + "(app.reverb.ExportEntity).\n"
                                + " Expected:\n" + _info + "\n"
                                + " Found:\n" + _existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b8c2f1d5e3a94c0f8d7e6a5b4c3d2e1f", "5f1e2d3c4b5a69788796a5b4c3d2e1f0");
        // config.name picks the file, and a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Tracks both tables and no views or shadow tables, so changes to either table notify
        // observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "custom_reverb", "unlimited_export");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // One transaction empties both tables, so a failure leaves both tables as they were.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `custom_reverb`");
            _db.execSQL("DELETE FROM `unlimited_export`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction has ended. A full checkpoint moves the emptied pages out
            // of the write-ahead log. VACUUM, which SQLite refuses inside a transaction, runs only
            // when no outer transaction is open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ReverbDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    public ReverbDao getPurchaseDao() {
        // Double-checked locking. The unlocked read is the fast path, and the second check inside
        // the lock ensures only one ReverbDaoImpl is ever created, even when threads race on the
        // first call.
        if (_reverbDao != null) {
            return _reverbDao;
        } else {
            synchronized (this) {
                if (_reverbDao == null) {
                    _reverbDao = new ReverbDaoImpl(this);
                }
                return _reverbDao;
            }
        }
    }
}
