/*
 * Maps the `document` table to `Document` objects for the DAO interface, using Room's adapters and
 * SQLite statements. Inserts, deletes and updates each run through a prebuilt adapter inside their
 * own transaction. Every row-returning query builds a pooled `RoomSQLiteQuery`, binds its
 * arguments in placeholder order, and hands it to `__queryDocuments`, which reads the cursor,
 * builds the list and releases the statement. `__bindDocument` and `__queryDocuments` are mirror
 * images: the first turns a document into thirteen text columns, with `Converters` flattening
 * dossier, axe and valeurAxe, and the second rebuilds the objects with the matching `Converters`
 * readers.
 */
package com.alletro.lib.data.local.document;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alletro.lib.data.Converters;
import com.alletro.lib.data.entities.Document;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentDao_Impl implements DocumentDao {
  // Shared by the three adapters and every query; all transactions and cursors in this class go
  // through it.
  private final RoomDatabase __db;

  // Writes with INSERT OR REPLACE, so a document whose key already exists overwrites the stored
  // row instead of failing, and `insertDocument` serves both to create and to overwrite.
  private final EntityInsertionAdapter<Document> __insertionAdapterOfDocument;

  private final EntityDeletionOrUpdateAdapter<Document> __deletionAdapterOfDocument;

  private final EntityDeletionOrUpdateAdapter<Document> __updateAdapterOfDocument;

  public DocumentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocument = new EntityInsertionAdapter<Document>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match the bind indices 1 to 13 in `__bindDocument`; swapping
        // two columns would store each value under the other's name.
        return "INSERT OR REPLACE INTO `document` (`defaultImage`,`id`,`date_creation`,`username`,`pagePdf`,`statut`,`nature`,`date_envoi`,`dossier`,`axe`,`valeurAxe`,`msgError`,`titre`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Document value) {
        __bindDocument(stmt, value);
      }
    };
    this.__deletionAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `document` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Document value) {
        // Only the id is bound, so any `Document` carrying the right id deletes the row, whatever
        // its other fields hold.
        stmt.bindString(1, value.getId());
      }
    };
    this.__updateAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint failure abort the statement, and the exception then
        // skips `setTransactionSuccessful` in `updateDocument`; placeholder 14 is the WHERE id.
        return "UPDATE OR ABORT `document` SET `defaultImage` = ?,`id` = ?,`date_creation` = ?,`username` = ?,`pagePdf` = ?,`statut` = ?,`nature` = ?,`date_envoi` = ?,`dossier` = ?,`axe` = ?,`valeurAxe` = ?,`msgError` = ?,`titre` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Document value) {
        __bindDocument(stmt, value);
        // The WHERE id comes from the same getter as the SET id in slot 2, so the update rewrites
        // the row that already has this id and never moves a row to another key.
        stmt.bindString(14, value.getId());
      }
    };
  }

  // Binds all thirteen columns as text in the INSERT and UPDATE column order; the update adapter
  // then adds its own 14th argument.
  private static void __bindDocument(SupportSQLiteStatement stmt, Document value) {
    stmt.bindString(1, value.getDefaultImage());
    stmt.bindString(2, value.getId());
    stmt.bindString(3, value.getDate_creation());
    stmt.bindString(4, value.getUsername());
    stmt.bindString(5, value.getPagePdf());
    stmt.bindString(6, value.getStatut());
    stmt.bindString(7, value.getNature());
    stmt.bindString(8, value.getDate_envoi());
    stmt.bindString(9, Converters.fromDossierToString(value.getDossier()));
    stmt.bindString(10, Converters.fromAxeToString(value.getAxe()));
    stmt.bindString(11, Converters.fromAxeValeurToString(value.getValeurAxe()));
    stmt.bindString(12, value.getMsgError());
    stmt.bindString(13, value.getTitre());
  }

  @Override
  public void insertDocument(final Document document) {
    // `endTransaction` in the finally commits only if `setTransactionSuccessful` was reached; if
    // `insert` throws, the write is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocument.insert(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDocument(final Document document) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handle` returns the number of rows deleted, which is dropped here: an id with no stored
      // row deletes nothing and raises no error.
      __deletionAdapterOfDocument.handle(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDocument(final Document... document) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every document in the varargs is updated in one transaction, so one failing row rolls back
      // the others; an empty array runs no statement.
      __updateAdapterOfDocument.handleMultiple(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Document> getDocuments(final String username) {
    // Sorts by the stored text of date_creation, newest first only as far as that text order
    // follows time.
    final String _sql = "select * from document WHERE username = ? ORDER BY date_creation DESC";
    // The second argument is the number of placeholders; the statement is pooled and is released
    // by `__queryDocuments` once the cursor is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, username);
    return __queryDocuments(_statement);
  }

  @Override
  public List<Document> getDocuments() {
    // No ORDER BY, so the row order is whatever SQLite returns.
    final String _sql = "select * from document";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryDocuments(_statement);
  }

  @Override
  public List<Document> getDocumentByStatut(final String statut, final String username) {
    final String _sql = "select * from document WHERE statut = ? AND username = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, statut);
    _argIndex = 2;
    _statement.bindString(_argIndex, username);
    return __queryDocuments(_statement);
  }

  @Override
  public List<Document> getDocumentByStatutAndLimit(final String statut, final String username, final int limit) {
    // With no ORDER BY, a limit of 5 returns at most five matching rows, but which five is not
    // fixed.
    final String _sql = "select * from document WHERE statut = ? AND username = ? limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, statut);
    _argIndex = 2;
    _statement.bindString(_argIndex, username);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    return __queryDocuments(_statement);
  }

  @Override
  public List<Document> getDocumentByStatutAndNature(final String statut, final String nature, final String username) {
    final String _sql = "select * from document WHERE statut = ? AND username = ? AND nature = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, statut);
    _argIndex = 2;
    _statement.bindString(_argIndex, username);
    _argIndex = 3;
    // `nature` is the method's second parameter but the query's third placeholder, so it is bound
    // at index 3 to follow the SQL.
    _statement.bindString(_argIndex, nature);
    return __queryDocuments(_statement);
  }

  @Override
  public int getCountDocument(final String statut, final String username) {
    final String _sql = "select COUNT(id) from document WHERE statut = ? AND username = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, statut);
    _argIndex = 2;
    _statement.bindString(_argIndex, username);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT always yields one row, so the 0 branch is only a fallback for an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement in the finally happens even when
      // reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Document> getDocuments(final String statut, final long dateEnvoi) {
    // The cast compares date_envoi as a number against the bound milliseconds: as text, "900"
    // would sort after "1000", but cast it is 900 and counts as older than a cutoff of 1000.
    final String _sql = "select * from document WHERE statut = ? AND CAST(date_envoi AS INTEGER) < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, statut);
    _argIndex = 2;
    _statement.bindLong(_argIndex, dateEnvoi);
    return __queryDocuments(_statement);
  }

  @Override
  public Document getDocumentById(final String id) {
    final String _sql = "select * from document WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final List<Document> _result = __queryDocuments(_statement);
    // Reuses the list mapper; no match gives null, otherwise the first row returned.
    return _result.isEmpty() ? null : _result.get(0);
  }

  // Takes ownership of a statement prepared by one of the query methods, maps every row to a
  // `Document`, and always releases the statement.
  private List<Document> __queryDocuments(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once, before the loop; a column absent from the result
      // throws rather than reading a wrong index.
      final int _cursorIndexOfDefaultImage = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultImage");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDateCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "date_creation");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPagePdf = CursorUtil.getColumnIndexOrThrow(_cursor, "pagePdf");
      final int _cursorIndexOfStatut = CursorUtil.getColumnIndexOrThrow(_cursor, "statut");
      final int _cursorIndexOfNature = CursorUtil.getColumnIndexOrThrow(_cursor, "nature");
      final int _cursorIndexOfDateEnvoi = CursorUtil.getColumnIndexOrThrow(_cursor, "date_envoi");
      final int _cursorIndexOfDossier = CursorUtil.getColumnIndexOrThrow(_cursor, "dossier");
      final int _cursorIndexOfAxe = CursorUtil.getColumnIndexOrThrow(_cursor, "axe");
      final int _cursorIndexOfValeurAxe = CursorUtil.getColumnIndexOrThrow(_cursor, "valeurAxe");
      final int _cursorIndexOfMsgError = CursorUtil.getColumnIndexOrThrow(_cursor, "msgError");
      final int _cursorIndexOfTitre = CursorUtil.getColumnIndexOrThrow(_cursor, "titre");
      // Presized with the cursor's row count, so adding every row needs no regrowth.
      final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The constructor needs the title, so it is read first; `setTitre` below stores the same
        // value again.
        final Document _item = new Document(_cursor.getString(_cursorIndexOfTitre));
        _item.setDefaultImage(_cursor.getString(_cursorIndexOfDefaultImage));
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setDate_creation(_cursor.getString(_cursorIndexOfDateCreation));
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _item.setPagePdf(_cursor.getString(_cursorIndexOfPagePdf));
        _item.setStatut(_cursor.getString(_cursorIndexOfStatut));
        _item.setNature(_cursor.getString(_cursorIndexOfNature));
        _item.setDate_envoi(_cursor.getString(_cursorIndexOfDateEnvoi));
        // The three `Converters` readers undo the writers used in `__bindDocument`, turning stored
        // text back into dossier, axe and valeurAxe objects.
        _item.setDossier(Converters.toDossier(_cursor.getString(_cursorIndexOfDossier)));
        _item.setAxe(Converters.toAxe(_cursor.getString(_cursorIndexOfAxe)));
        _item.setValeurAxe(Converters.toAxeValeur(_cursor.getString(_cursorIndexOfValeurAxe)));
        _item.setMsgError(_cursor.getString(_cursorIndexOfMsgError));
        _item.setTitre(_cursor.getString(_cursorIndexOfTitre));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
