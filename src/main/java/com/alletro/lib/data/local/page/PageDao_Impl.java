/*
 * Room storage for page rows, each holding an id, a documentId, a link and an integer range.
 * Besides single and batch upserts, an id-keyed update and a delete-all, it offers a batch delete
 * that matches pages by id. Each write opens its own transaction, so a batch lands or rolls back
 * as a whole. Both reads share one mapper that turns cursor rows into Page objects.
 */
package com.alletro.lib.data.local.page;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alletro.lib.data.entities.Page;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PageDao_Impl implements PageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Page> __insertionAdapterOfPage;

  // Deletes by id alone; the other fields of the Page passed in are ignored.
  private final EntityDeletionOrUpdateAdapter<Page> __deletionAdapterOfPage;

  private final EntityDeletionOrUpdateAdapter<Page> __updateAdapterOfPage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPages;

  public PageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPage = new EntityInsertionAdapter<Page>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a page whose key exists is overwritten, so saving a document's pages again
        // does not fail on duplicates.
        return "INSERT OR REPLACE INTO `page` (`id`,`documentId`,`link`,`range`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Page value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getDocumentId());
        stmt.bindString(3, value.getLink());
        // range is an integer column, bound as a long.
        stmt.bindLong(4, value.getRange());
      }
    };
    this.__deletionAdapterOfPage = new EntityDeletionOrUpdateAdapter<Page>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `page` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Page value) {
        stmt.bindString(1, value.getId());
      }
    };
    this.__updateAdapterOfPage = new EntityDeletionOrUpdateAdapter<Page>(__db) {
      @Override
      public String createQuery() {
        // The row is found by id. The id written is the same one matched, so only documentId, link
        // and range actually change.
        return "UPDATE OR ABORT `page` SET `id` = ?,`documentId` = ?,`link` = ?,`range` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Page value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getDocumentId());
        stmt.bindString(3, value.getLink());
        stmt.bindLong(4, value.getRange());
        stmt.bindString(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllPages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM page";
        return _query;
      }
    };
  }

  @Override
  public void insertPage(final Page... page) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPage.insert(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // List overload of the upsert. The whole list shares one transaction, so ten pages are saved
  // together or, if one fails, not at all. An empty list commits nothing.
  @Override
  public void insertPage(final List<Page> pageList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPage.insert(pageList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePages(final List<Page> pageList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple issues one DELETE per page. Ids with no row are skipped without error, and
      // a failure rolls back the deletions already made in this call.
      __deletionAdapterOfPage.handleMultiple(pageList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePage(final Page... page) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPage.handleMultiple(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllPages() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE statement is reused across calls and released in finally, after the
    // transaction closes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPages.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPages.release(_stmt);
    }
  }

  @Override
  public List<Page> getPageListByDocumentId(final String documentId) {
    // There is no ORDER BY, so pages come back in whatever order SQLite reads them. Callers that
    // need range order must sort.
    final String _sql = "select * from page WHERE documentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, documentId);
    return __queryPages(_statement);
  }

  @Override
  public List<Page> getAllPage() {
    final String _sql = "select * from page";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryPages(_statement);
  }

  private List<Page> __queryPages(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      // Each column index is resolved once, before the loop. A renamed column throws here rather
      // than mixing up fields.
      final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "range");
      final List<Page> _result = new ArrayList<Page>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // range goes through the constructor; id, documentId and link are set afterwards.
        final Page _item = new Page(_cursor.getInt(_cursorIndexOfRange));
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setDocumentId(_cursor.getString(_cursorIndexOfDocumentId));
        _item.setLink(_cursor.getString(_cursorIndexOfLink));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query returned even if a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
