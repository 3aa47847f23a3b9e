/*
 * Room-backed storage for axevaleur rows, each tied to an axe and a dossier. The constructor
 * compiles an upsert, an update keyed on three columns and a delete-all statement. Each write runs
 * inside its own transaction. The two reads share one mapper that turns cursor rows into AxeValeur
 * objects and then returns the pooled query. Callers must stay off the main thread, which Room
 * otherwise rejects.
 */
package com.alletro.lib.data.local.axevaleur;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alletro.lib.data.entities.AxeValeur;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AxeValeurDao_Impl implements AxeValeurDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AxeValeur> __insertionAdapterOfAxeValeur;

  private final EntityDeletionOrUpdateAdapter<AxeValeur> __updateAdapterOfAxeValeur;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAxeValeur;

  public AxeValeurDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAxeValeur = new EntityInsertionAdapter<AxeValeur>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: saving a value whose key already exists replaces that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `axevaleur` (`id`,`intitule`,`axeId`,`dossierId`,`code`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AxeValeur value) {
        // Slots follow the column list: id, intitule, axeId, dossierId, code. String binding
        // rejects null, so each of these getters must return a value.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getIntitule());
        stmt.bindString(3, value.getAxeId());
        stmt.bindString(4, value.getDossierId());
        stmt.bindString(5, value.getCode());
      }
    };
    this.__updateAdapterOfAxeValeur = new EntityDeletionOrUpdateAdapter<AxeValeur>(__db) {
      @Override
      public String createQuery() {
        // The row is found by id, axeId and dossierId together. For example, an update for id v1,
        // axe a1, dossier d1 rewrites only the row holding all three. If the value now carries axe
        // a2, nothing matches and zero rows change.
        return "UPDATE OR ABORT `axevaleur` SET `id` = ?,`intitule` = ?,`axeId` = ?,`dossierId` = ?,`code` = ? WHERE `id` = ? AND `axeId` = ? AND `dossierId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AxeValeur value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getIntitule());
        stmt.bindString(3, value.getAxeId());
        stmt.bindString(4, value.getDossierId());
        stmt.bindString(5, value.getCode());
        // Slots 6 to 8 repeat id, axeId and dossierId for the WHERE clause.
        stmt.bindString(6, value.getId());
        stmt.bindString(7, value.getAxeId());
        stmt.bindString(8, value.getDossierId());
      }
    };
    this.__preparedStmtOfDeleteAllAxeValeur = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM axevaleur";
        return _query;
      }
    };
  }

  @Override
  public void insertAxeValeur(final AxeValeur... axeValeur) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAxeValeur.insert(axeValeur);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAxeValeur(final AxeValeur... axeValeur) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per value. A constraint failure throws out of the try,
      // the commit flag stays unset, and every update in the call is rolled back.
      __updateAdapterOfAxeValeur.handleMultiple(axeValeur);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllAxeValeur() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAxeValeur.acquire();
    __db.beginTransaction();
    try {
      // Clears the whole table, whatever the axe or dossier.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAxeValeur.release(_stmt);
    }
  }

  @Override
  public List<AxeValeur> getAxeValeur() {
    final String _sql = "select * from axevaleur";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryAxeValeurs(_statement);
  }

  @Override
  public List<AxeValeur> getAxeValeurByAxeDossierIds(final String axeId, final String dossierId) {
    final String _sql = "select * from axevaleur WHERE axeId = ? AND dossierId = ?";
    // Two placeholders are bound in order: axeId to slot 1 and dossierId to slot 2. Swapping the
    // arguments would compare axeId against a dossier id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, axeId);
    _argIndex = 2;
    _statement.bindString(_argIndex, dossierId);
    return __queryAxeValeurs(_statement);
  }

  private List<AxeValeur> __queryAxeValeurs(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIntitule = CursorUtil.getColumnIndexOrThrow(_cursor, "intitule");
      final int _cursorIndexOfAxeId = CursorUtil.getColumnIndexOrThrow(_cursor, "axeId");
      final int _cursorIndexOfDossierId = CursorUtil.getColumnIndexOrThrow(_cursor, "dossierId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      // Sized from the row count. No matching rows gives an empty list, never null.
      final List<AxeValeur> _result = new ArrayList<AxeValeur>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // code is passed to the constructor; the remaining columns are set afterwards.
        final AxeValeur _item = new AxeValeur(_cursor.getString(_cursorIndexOfCode));
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setIntitule(_cursor.getString(_cursorIndexOfIntitule));
        _item.setAxeId(_cursor.getString(_cursorIndexOfAxeId));
        _item.setDossierId(_cursor.getString(_cursorIndexOfDossierId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
