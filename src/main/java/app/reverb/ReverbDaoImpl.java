package app.reverb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.concurrent.Callable;

import z2.f_2;
import z2.j_2;
import z2.l_2;

public final class ReverbDaoImpl implements ReverbDao {
    public final j_2 database;
    /**
     * Each adapter below is built once per DAO and reused for every write to its table.
     */
    public final f_2<CustomReverbEntity> customReverbInsertion;
    public final f_2<ExportPurchase> unlimitedExportInsertion;
    public final z2.e_2<CustomReverbEntity> customReverbUpdate;
    public final z2.e_2<ExportPurchase> unlimitedExportUpdate;

    public ReverbDaoImpl(j_2 database) {
        this.database = database;
        customReverbInsertion = new f_2<CustomReverbEntity>(database) {
            @Override
            public String c() {
                // A row whose id already exists is replaced instead of making the insert fail.
                return "INSERT OR REPLACE INTO `custom_reverb` (`acquired`,`id`) VALUES (?,?)";
            }

            @Override
            public void e(d3.e_2 statement, CustomReverbEntity value) {
                // The boolean is stored as 1 or 0; reads treat any non-zero value as true.
                statement.c0(1, value.acquired ? 1L : 0L);
                statement.c0(2, value.id);
            }
        };
        unlimitedExportInsertion = new f_2<ExportPurchase>(database) {
            @Override
            public String c() {
                return "INSERT OR REPLACE INTO `unlimited_export` (`acquired`,`id`) VALUES (?,?)";
            }

            @Override
            public void e(d3.e_2 statement, ExportPurchase value) {
                statement.c0(1, value.acquired ? 1L : 0L);
                statement.c0(2, value.id);
            }
        };
        customReverbUpdate = new z2.e_2<CustomReverbEntity>(database) {
            @Override
            public String c() {
                // The id is bound both as the new value and as the WHERE key, so an update never
                // moves a row to another id.
                return "UPDATE OR ABORT `custom_reverb` SET `acquired` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void e(d3.e_2 statement, CustomReverbEntity value) {
                statement.c0(1, value.acquired ? 1L : 0L);
                statement.c0(2, value.id);
                // The third placeholder is the WHERE key, bound to the same id as the second.
                statement.c0(3, value.id);
            }
        };
        unlimitedExportUpdate = new z2.e_2<ExportPurchase>(database) {
            @Override
            public String c() {
                return "UPDATE OR ABORT `unlimited_export` SET `acquired` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void e(d3.e_2 statement, ExportPurchase value) {
                statement.c0(1, value.acquired ? 1L : 0L);
                statement.c0(2, value.id);
                statement.c0(3, value.id);
            }
        };
    }

    /**
     * Emits null while the table is empty; LIMIT 1 means only the first row is read if more exist.
     */
    @Override
    public LiveData<CustomReverbEntity> getCustomReverb() {
        l_2 _statement = l_2.a("SELECT * FROM custom_reverb LIMIT 1", 0);
        // The table name list ties this query to writes on custom_reverb.
        return database.e.b(new String[]{"custom_reverb"}, false, new Callable<CustomReverbEntity>() {
            @Override
            public CustomReverbEntity call() {
                j_2 _db = database;
                l_2 _stmt = _statement;
                final Cursor _cursor = b3.c_2.a(_db, _stmt, false, null);
                try {
                    final int _cursorIndexOfAcquired = b3.b_2.a(_cursor, "acquired");
                    final int _cursorIndexOfId = b3.b_2.a(_cursor, "id");
                    final CustomReverbEntity _result;
                    if (_cursor.moveToFirst()) {
                        final boolean _tmpAcquired;
                        _tmpAcquired = _cursor.getInt(_cursorIndexOfAcquired) != 0;
                        _result = new CustomReverbEntity(_tmpAcquired);
                        // The id is set after construction because the constructor takes only the
                        // acquired flag.
                        _result.id = _cursor.getInt(_cursorIndexOfId);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is built once and reused by every call, so it is handled here rather
            // than after each query.
            @Override
            public void finalize() {
                _statement.b();
            }
        });
    }

    @Override
    public LiveData<ExportPurchase> getUnlimitedExport() {
        l_2 _statement = l_2.a("SELECT * FROM unlimited_export LIMIT 1", 0);
        return database.e.b(new String[]{"unlimited_export"}, false, new Callable<ExportPurchase>() {
            @Override
            public ExportPurchase call() {
                j_2 _db = database;
                l_2 _stmt = _statement;
                final Cursor _cursor = b3.c_2.a(_db, _stmt, false, null);
                try {
                    final int _cursorIndexOfAcquired = b3.b_2.a(_cursor, "acquired");
                    final int _cursorIndexOfId = b3.b_2.a(_cursor, "id");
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
                _statement.b();
            }
        });
    }

    /**
     * A subtype other than the two tables' entities writes nothing.
     */
    @Override
    public void upsert(ExportEntity subscriptionType) {
        database.a();
        database.i();
        try {
            z3.c_2.h(subscriptionType, "subscriptionType");
            // Inserts when the table is still empty, updates the single existing row otherwise.
            if (subscriptionType instanceof CustomReverbEntity) {
                // A count above 1 matches no case, so nothing is inserted or updated.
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
                // Same rule as above: 0 inserts, 1 updates, anything larger writes nothing.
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
            database.m();
        } finally {
            database.j();
        }
    }

    /**
     * COUNT(*) always yields one row; the zero fallback only covers an empty cursor.
     */
    public int countCustomReverb() {
        final String _sql = "SELECT COUNT(*) from custom_reverb";
        final l_2 _statement = l_2.a(_sql, 0);
        database.b();
        final Cursor _cursor = b3.c_2.a(database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Runs on every path, including when reading the count throws.
            _cursor.close();
            _statement.b();
        }
    }

    /**
     * Writes through the INSERT OR REPLACE adapter, so an existing id is overwritten rather than
     * rejected.
     */
    public void insertCustomReverb(CustomReverbEntity subscriptionType) {
        database.b();
        database.a();
        database.i();
        try {
            customReverbInsertion.f(subscriptionType);
            database.m();
        } finally {
            database.j();
        }
    }

    public void insertUnlimitedExport(ExportPurchase subscriptionType) {
        database.b();
        database.a();
        database.i();
        try {
            unlimitedExportInsertion.f(subscriptionType);
            database.m();
        } finally {
            database.j();
        }
    }

    public int countUnlimitedExport() {
        final String _sql = "SELECT COUNT(*) from unlimited_export";
        final l_2 _statement = l_2.a(_sql, 0);
        database.b();
        final Cursor _cursor = b3.c_2.a(database, _statement, false, null);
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
            _statement.b();
        }
    }

    /**
     * Matches by the entity's own id; if no row has that id, nothing changes.
     */
    public void updateCustomReverb(CustomReverbEntity subscriptionType) {
        database.b();
        database.a();
        database.i();
        try {
            customReverbUpdate.f(subscriptionType);
            database.m();
        } finally {
            database.j();
        }
    }

    public void updateUnlimitedExport(ExportPurchase subscriptionType) {
        database.b();
        database.a();
        database.i();
        try {
            unlimitedExportUpdate.f(subscriptionType);
            database.m();
        } finally {
            database.j();
        }
    }
}
