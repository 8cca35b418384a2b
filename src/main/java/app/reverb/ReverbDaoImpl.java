/*
 * Keeps two single-row purchase records in Room tables, custom_reverb and unlimited_export, each
 * with an acquired flag and an integer id. Reads return LiveData that runs a LIMIT 1 query again
 * whenever the invalidation tracker reports a change to its table, and yields that row or null.
 * Writes go through upsert, which counts rows and then inserts or updates inside one outer
 * transaction. The insert and update helpers each open a nested transaction of their own. Adapters
 * built in the constructor hold the SQL and bind the flag as 1 or 0.
 */
package app.reverb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ReverbDaoImpl implements ReverbDao {
    public final RoomDatabase database;
    /**
     * Insertion adapters use INSERT OR REPLACE, so inserting a row whose id already exists
     * replaces that row instead of failing.
     */
    public final EntityInsertionAdapter<CustomReverbEntity> customReverbInsertion;
    public final EntityInsertionAdapter<ExportPurchase> unlimitedExportInsertion;
    /**
     * Update adapters find the row by its current id and write the same id back, so an update
     * never changes a row's key; UPDATE OR ABORT stops the statement on a constraint error.
     */
    public final EntityDeletionOrUpdateAdapter<CustomReverbEntity> customReverbUpdate;
    public final EntityDeletionOrUpdateAdapter<ExportPurchase> unlimitedExportUpdate;

    public ReverbDaoImpl(RoomDatabase database) {
        this.database = database;
        customReverbInsertion = new EntityInsertionAdapter<CustomReverbEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `custom_reverb` (`acquired`,`id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CustomReverbEntity value) {
                // SQLite has no boolean type, so the flag is stored as 1 or 0, and readers treat
                // any nonzero value as true.
                statement.bindLong(1, value.acquired ? 1L : 0L);
                statement.bindLong(2, value.id);
            }
        };
        unlimitedExportInsertion = new EntityInsertionAdapter<ExportPurchase>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `unlimited_export` (`acquired`,`id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ExportPurchase value) {
                statement.bindLong(1, value.acquired ? 1L : 0L);
                statement.bindLong(2, value.id);
            }
        };
        customReverbUpdate = new EntityDeletionOrUpdateAdapter<CustomReverbEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `custom_reverb` SET `acquired` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CustomReverbEntity value) {
                // Parameters 2 and 3 both take the entity's id: for id 1 and acquired true the
                // statement runs SET acquired = 1, id = 1 WHERE id = 1.
                statement.bindLong(1, value.acquired ? 1L : 0L);
                statement.bindLong(2, value.id);
                statement.bindLong(3, value.id);
            }
        };
        unlimitedExportUpdate = new EntityDeletionOrUpdateAdapter<ExportPurchase>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `unlimited_export` SET `acquired` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ExportPurchase value) {
                statement.bindLong(1, value.acquired ? 1L : 0L);
                statement.bindLong(2, value.id);
                statement.bindLong(3, value.id);
            }
        };
    }

    @Override
    public LiveData<CustomReverbEntity> getCustomReverb() {
        // The statement is acquired once per call and shared by every rerun of the callable; it is
        // released only in finalize, not after each query.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM custom_reverb LIMIT 1", 0);
        // Only changes to custom_reverb trigger a new query, and the false argument means the
        // query does not run inside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"custom_reverb"}, false, new Callable<CustomReverbEntity>() {
            @Override
            public CustomReverbEntity call() {
                RoomDatabase _db = database;
                RoomSQLiteQuery _stmt = _statement;
                final Cursor _cursor = DBUtil.query(_db, _stmt, false, null);
                try {
                    // Both column indexes are looked up before any row is read, so a missing
                    // column throws even when the table is empty.
                    final int _cursorIndexOfAcquired = CursorUtil.getColumnIndexOrThrow(_cursor, "acquired");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final CustomReverbEntity _result;
                    // With LIMIT 1 there is at most one row, and an empty table gives observers
                    // null instead of an entity.
                    if (_cursor.moveToFirst()) {
                        final boolean _tmpAcquired;
                        _tmpAcquired = _cursor.getInt(_cursorIndexOfAcquired) != 0;
                        _result = new CustomReverbEntity(_tmpAcquired);
                        // The constructor takes only the flag, so id is filled in afterwards from
                        // its own column.
                        _result.id = _cursor.getInt(_cursorIndexOfId);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if reading a column throws.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The shared statement is returned to Room's pool only when this callable is
                // finalized.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<ExportPurchase> getUnlimitedExport() {
        // Same as getCustomReverb, but reads the unlimited_export table and builds an
        // ExportPurchase.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM unlimited_export LIMIT 1", 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"unlimited_export"}, false, new Callable<ExportPurchase>() {
            @Override
            public ExportPurchase call() {
                RoomDatabase _db = database;
                RoomSQLiteQuery _stmt = _statement;
                final Cursor _cursor = DBUtil.query(_db, _stmt, false, null);
                try {
                    final int _cursorIndexOfAcquired = CursorUtil.getColumnIndexOrThrow(_cursor, "acquired");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final ExportPurchase _result;
                    if (_cursor.moveToFirst()) {
                        final boolean _tmpAcquired;
                        _tmpAcquired = _cursor.getInt(_cursorIndexOfAcquired) != 0;
                        _result = new ExportPurchase(_tmpAcquired);
                        _result.id = _cursor.getInt(_cursorIndexOfId);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Counting and writing share one transaction, so the write depends on the row count seen at
     * that moment, and the helpers' inner transactions join this one.
     */
    @Override
    public void upsert(ExportEntity subscriptionType) {
        database.beginTransaction();
        try {
            // A null argument throws here; because setTransactionSuccessful is then skipped, the
            // transaction ends without committing.
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subscriptionType, "subscriptionType");
            // Inserts when the table is still empty, updates the single existing row otherwise.
            if (subscriptionType instanceof CustomReverbEntity) {
                // A count of 2 or more matches neither case, so nothing is written; with an empty
                // table the entity is inserted with whatever id it carries.
                switch (countCustomReverb()) {
                    case 0: {
                        insertCustomReverb((CustomReverbEntity) subscriptionType);
                        break;
                    }
                    case 1: {
                        updateCustomReverb((CustomReverbEntity) subscriptionType);
                        break;
                    }
                }
            } else if (subscriptionType instanceof ExportPurchase) {
                switch (countUnlimitedExport()) {
                    case 0: {
                        insertUnlimitedExport((ExportPurchase) subscriptionType);
                        break;
                    }
                    case 1: {
                        updateUnlimitedExport((ExportPurchase) subscriptionType);
                        break;
                    }
                }
            }
            // Also reached when the argument is neither subtype, or when the count is above one;
            // the transaction then commits with no change.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the number of rows in custom_reverb; upsert compares it with 0 and 1 to choose
     * between insert and update.
     */
    public int countCustomReverb() {
        final String _sql = "SELECT COUNT(*) from custom_reverb";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room check that throws when this blocking call is made from inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is released right after use, unlike the LiveData queries, which hold
            // theirs.
            _statement.release();
        }
    }

    /**
     * Wraps the insert in a transaction; when called from upsert it nests inside the outer one,
     * and the outer end decides whether anything is committed.
     */
    public void insertCustomReverb(CustomReverbEntity subscriptionType) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            customReverbInsertion.insert(subscriptionType);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same pattern as insertCustomReverb, for the unlimited_export table.
     */
    public void insertUnlimitedExport(ExportPurchase subscriptionType) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            unlimitedExportInsertion.insert(subscriptionType);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same counting logic as countCustomReverb, for unlimited_export.
     */
    public int countUnlimitedExport() {
        final String _sql = "SELECT COUNT(*) from unlimited_export";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public void updateCustomReverb(CustomReverbEntity subscriptionType) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The affected-row count from handle is ignored; if no row has the entity's id, for
            // example table id 1 and entity id 2, the table stays as it was.
            customReverbUpdate.handle(subscriptionType);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Mirrors updateCustomReverb for unlimited_export, with the same no-match outcome.
     */
    public void updateUnlimitedExport(ExportPurchase subscriptionType) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            unlimitedExportUpdate.handle(subscriptionType);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
