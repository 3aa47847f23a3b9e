/*
 * Room implementation of DossierDao for the dossier table. The booleans ocr and
 * protegeParMotDePasse are stored as the integers 1 and 0 and read back with a non-zero test. The
 * constructor compiles the upsert, the id-keyed update and the delete-all once, and every write
 * method wraps its work in a transaction. Both reads go through one mapper, and the single-dossier
 * lookup reduces its list to the first element or null.
 */
package com.alletro.lib.data.local.dossier;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alletro.lib.data.entities.Dossier;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DossierDao_Impl implements DossierDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Dossier> __insertionAdapterOfDossier;

  private final EntityDeletionOrUpdateAdapter<Dossier> __updateAdapterOfDossier;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDossiers;

  public DossierDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDossier = new EntityInsertionAdapter<Dossier>(__db) {
      @Override
      public String createQuery() {
        // Upsert: a dossier whose key already exists is replaced by the new values rather than
        // rejected.
        return "INSERT OR REPLACE INTO `dossier` (`id`,`ocr`,`username`,`protegeparmotdepasse`,`nom`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dossier value) {
        stmt.bindString(1, value.getId());
        // SQLite has no boolean type, so true is bound as 1 and false as 0.
        stmt.bindLong(2, value.getOcr() ? 1 : 0);
        stmt.bindString(3, value.getUsername());
        stmt.bindLong(4, value.getProtegeParMotDePasse() ? 1 : 0);
        stmt.bindString(5, value.getNom());
      }
    };
    this.__updateAdapterOfDossier = new EntityDeletionOrUpdateAdapter<Dossier>(__db) {
      @Override
      public String createQuery() {
        // Keyed on id only. Username, nom and both flags can change, but an object whose id has no
        // row leaves the table unchanged, without error.
        return "UPDATE OR ABORT `dossier` SET `id` = ?,`ocr` = ?,`username` = ?,`protegeparmotdepasse` = ?,`nom` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dossier value) {
        stmt.bindString(1, value.getId());
        stmt.bindLong(2, value.getOcr() ? 1 : 0);
        stmt.bindString(3, value.getUsername());
        stmt.bindLong(4, value.getProtegeParMotDePasse() ? 1 : 0);
        stmt.bindString(5, value.getNom());
        // Slot 6 repeats the id for the WHERE clause.
        stmt.bindString(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllDossiers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dossier";
        return _query;
      }
    };
  }

  @Override
  public void insertDossier(final Dossier... dossier) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inside the transaction, a failure on any dossier skips the commit flag, and endTransaction
      // rolls back every dossier in this call.
      __insertionAdapterOfDossier.insert(dossier);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDossier(final Dossier... dossier) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDossier.handleMultiple(dossier);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllDossiers() {
    __db.assertNotSuspendingTransaction();
    // The compiled DELETE is reused across calls; release hands it back after the transaction
    // closes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDossiers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDossiers.release(_stmt);
    }
  }

  @Override
  public List<Dossier> getDossiers(final String username) {
    // Returns the dossiers whose username column equals the argument.
    final String _sql = "select * from dossier where username = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, username);
    return __queryDossiers(_statement);
  }

  @Override
  public Dossier getDossierById(final String id) {
    final String _sql = "select * from dossier where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final List<Dossier> _result = __queryDossiers(_statement);
    // A missing id yields null rather than an exception. If several rows carried the id, the first
    // in cursor order would be returned.
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<Dossier> __queryDossiers(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOcr = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfProtegeParMotDePasse = CursorUtil.getColumnIndexOrThrow(_cursor, "protegeparmotdepasse");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final List<Dossier> _result = new ArrayList<Dossier>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // nom goes in through the constructor, the other columns through setters.
        final Dossier _item = new Dossier(_cursor.getString(_cursorIndexOfNom));
        _item.setId(_cursor.getString(_cursorIndexOfId));
        // Any non-zero stored integer reads back as true: 1 gives true, 0 gives false.
        _item.setOcr(_cursor.getInt(_cursorIndexOfOcr) != 0);
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _item.setProtegeParMotDePasse(_cursor.getInt(_cursorIndexOfProtegeParMotDePasse) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
