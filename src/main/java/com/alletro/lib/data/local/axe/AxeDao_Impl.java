/*
 * Implements AxeDao on Room for the axe table. The constructor compiles three statements once: an
 * upsert adapter, an update adapter and a shared delete-all statement. Each write method runs its
 * adapter or statement inside one transaction. Both reads bind their arguments into a pooled
 * query, and one private mapper turns the result into Axe objects. Room rejects these blocking
 * calls on the main thread unless the database allows it, so callers run them on a background
 * executor.
 */
package com.alletro.lib.data.local.axe;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alletro.lib.data.entities.Axe;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AxeDao_Impl implements AxeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Axe> __insertionAdapterOfAxe;

  private final EntityDeletionOrUpdateAdapter<Axe> __updateAdapterOfAxe;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAxes;

  public AxeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAxe = new EntityInsertionAdapter<Axe>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a save into an upsert. A row that clashes on a key is deleted and
        // rewritten, so saving the same axe twice leaves one row holding the later values.
        return "INSERT OR REPLACE INTO `axe` (`id`,`intitule`,`dossierId`,`code`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Axe value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getIntitule());
        stmt.bindString(3, value.getDossierId());
        stmt.bindString(4, value.getCode());
      }
    };
    this.__updateAdapterOfAxe = new EntityDeletionOrUpdateAdapter<Axe>(__db) {
      @Override
      public String createQuery() {
        // The row is matched on id and dossierId, both taken from the same object. An update can
        // therefore change intitule and code but cannot move a row. An axe that matches no row
        // updates nothing and raises no error, while a constraint failure throws.
        return "UPDATE OR ABORT `axe` SET `id` = ?,`intitule` = ?,`dossierId` = ?,`code` = ? WHERE `id` = ? AND `dossierId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Axe value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getIntitule());
        stmt.bindString(3, value.getDossierId());
        stmt.bindString(4, value.getCode());
        stmt.bindString(5, value.getId());
        stmt.bindString(6, value.getDossierId());
      }
    };
    this.__preparedStmtOfDeleteAllAxes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM axe";
        return _query;
      }
    };
  }

  @Override
  public void insertAxe(final Axe... axe) {
    __db.assertNotSuspendingTransaction();
    // The whole array shares one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back, so a batch is saved all or nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAxe.insert(axe);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAxe(final Axe... axe) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAxe.handleMultiple(axe);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllAxes() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE is borrowed here and handed back in finally, after the transaction ends,
    // on success and failure alike.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAxes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAxes.release(_stmt);
    }
  }

  @Override
  public List<Axe> getAllAxe() {
    final String _sql = "select * from axe";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryAxes(_statement);
  }

  @Override
  public List<Axe> getAxeByDossierId(final String dossierId) {
    final String _sql = "select * from axe where dossierId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, dossierId);
    return __queryAxes(_statement);
  }

  private List<Axe> __queryAxes(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are resolved by name once, before the loop. A missing column throws
      // rather than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIntitule = CursorUtil.getColumnIndexOrThrow(_cursor, "intitule");
      final int _cursorIndexOfDossierId = CursorUtil.getColumnIndexOrThrow(_cursor, "dossierId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final List<Axe> _result = new ArrayList<Axe>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Axe _item = new Axe(_cursor.getString(_cursorIndexOfCode));
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setIntitule(_cursor.getString(_cursorIndexOfIntitule));
        _item.setDossierId(_cursor.getString(_cursorIndexOfDossierId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and returning the pooled query happen even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
