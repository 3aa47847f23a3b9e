/*
 * Implements the app's Room database over five tables (dossier, document, page, axe, axevaleur),
 * and hands out one lazily built DAO for each table. createOpenHelper wraps a RoomOpenHelper
 * delegate in the SQLite open helper produced by the configured factory. Room calls the delegate's
 * createAllTables on a new file and validateMigration to check the table shapes after migrating.
 * It calls onOpen each time the file opens, which stores the connection and starts the
 * invalidation tracker. The tracker watches the same five table names so observers learn of
 * changes, and clearAllTables empties all five tables in one transaction.
 */
package com.alletro.lib.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.alletro.lib.data.local.axe.AxeDao;
import com.alletro.lib.data.local.axe.AxeDao_Impl;
import com.alletro.lib.data.local.axevaleur.AxeValeurDao;
import com.alletro.lib.data.local.axevaleur.AxeValeurDao_Impl;
import com.alletro.lib.data.local.document.DocumentDao;
import com.alletro.lib.data.local.document.DocumentDao_Impl;
import com.alletro.lib.data.local.dossier.DossierDao;
import com.alletro.lib.data.local.dossier.DossierDao_Impl;
import com.alletro.lib.data.local.page.PageDao;
import com.alletro.lib.data.local.page.PageDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so the unlocked null check in its getter sees a fully built
   * instance published by another thread; each field stays null until its getter is first called.
   */
  private volatile DocumentDao _documentDao;

  private volatile DossierDao _dossierDao;

  private volatile AxeDao _axeDao;

  private volatile AxeValeurDao _axeValeurDao;

  private volatile PageDao _pageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 58. The two strings after it are the identity hash and
    // legacy hash, which RoomOpenHelper compares with the hash stored in room_master_table to
    // detect a file whose schema does not match this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(58) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes rerunning this on a file that already has the table a no-op. Every
        // column is NOT NULL, so inserting a null value fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dossier` (`id` TEXT NOT NULL, `ocr` INTEGER NOT NULL, `username` TEXT NOT NULL, `protegeparmotdepasse` INTEGER NOT NULL, `nom` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `document` (`defaultImage` TEXT NOT NULL, `id` TEXT NOT NULL, `date_creation` TEXT NOT NULL, `username` TEXT NOT NULL, `pagePdf` TEXT NOT NULL, `statut` TEXT NOT NULL, `nature` TEXT NOT NULL, `date_envoi` TEXT NOT NULL, `dossier` TEXT NOT NULL, `axe` TEXT NOT NULL, `valeurAxe` TEXT NOT NULL, `msgError` TEXT NOT NULL, `titre` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `page` (`id` TEXT NOT NULL, `documentId` TEXT NOT NULL, `link` TEXT NOT NULL, `range` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key (id, dossierId) lets the same axe id appear once per dossier;
        // axevaleur below extends this to (id, axeId, dossierId).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `axe` (`id` TEXT NOT NULL, `intitule` TEXT NOT NULL, `dossierId` TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`id`, `dossierId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `axevaleur` (`id` TEXT NOT NULL, `intitule` TEXT NOT NULL, `axeId` TEXT NOT NULL, `dossierId` TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`id`, `axeId`, `dossierId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the single master row rather than adding a duplicate, so
        // the stored hash always equals the one handed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"765e3ffb2f557b40f41b711d97e99fc3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five app tables are dropped; room_master_table is kept. The order of the drops
        // does not matter because no table declares a foreign key.
        _db.execSQL("DROP TABLE IF EXISTS `dossier`");
        _db.execSQL("DROP TABLE IF EXISTS `document`");
        _db.execSQL("DROP TABLE IF EXISTS `page`");
        _db.execSQL("DROP TABLE IF EXISTS `axe`");
        _db.execSQL("DROP TABLE IF EXISTS `axevaleur`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null, so it is checked before iterating; the callbacks run in list
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first so that the invalidation tracker set up next, and the
        // callbacks after it, all work against this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo for one table, reads the live one with
        // TableInfo.read, and throws IllegalStateException with both descriptions on any
        // difference, which aborts the open. The last Column argument is the column's 1-based
        // position in the primary key, with 0 for columns outside it.
        final HashMap<String, TableInfo.Column> _columnsDossier = new HashMap<String, TableInfo.Column>(5);
        _columnsDossier.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDossier.put("ocr", new TableInfo.Column("ocr", "INTEGER", true, 0));
        _columnsDossier.put("username", new TableInfo.Column("username", "TEXT", true, 0));
        _columnsDossier.put("protegeparmotdepasse", new TableInfo.Column("protegeparmotdepasse", "INTEGER", true, 0));
        _columnsDossier.put("nom", new TableInfo.Column("nom", "TEXT", true, 0));
        // The expected foreign key and index sets are empty, so a migration that adds a foreign
        // key or an index to this table also fails the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDossier = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDossier = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDossier = new TableInfo("dossier", _columnsDossier, _foreignKeysDossier, _indicesDossier);
        final TableInfo _existingDossier = TableInfo.read(_db, "dossier");
        if (!_infoDossier.equals(_existingDossier)) {
          throw new IllegalStateException("Migration didn't properly handle dossier(com.alletro.lib.data.entities.Dossier).\n"
                  + " Expected:\n" + _infoDossier + "\n"
                  + " Found:\n" + _existingDossier);
        }
        // The map capacity equals the column count, 13 here, and serves only as a sizing hint.
        final HashMap<String, TableInfo.Column> _columnsDocument = new HashMap<String, TableInfo.Column>(13);
        _columnsDocument.put("defaultImage", new TableInfo.Column("defaultImage", "TEXT", true, 0));
        _columnsDocument.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDocument.put("date_creation", new TableInfo.Column("date_creation", "TEXT", true, 0));
        _columnsDocument.put("username", new TableInfo.Column("username", "TEXT", true, 0));
        _columnsDocument.put("pagePdf", new TableInfo.Column("pagePdf", "TEXT", true, 0));
        _columnsDocument.put("statut", new TableInfo.Column("statut", "TEXT", true, 0));
        _columnsDocument.put("nature", new TableInfo.Column("nature", "TEXT", true, 0));
        _columnsDocument.put("date_envoi", new TableInfo.Column("date_envoi", "TEXT", true, 0));
        _columnsDocument.put("dossier", new TableInfo.Column("dossier", "TEXT", true, 0));
        _columnsDocument.put("axe", new TableInfo.Column("axe", "TEXT", true, 0));
        _columnsDocument.put("valeurAxe", new TableInfo.Column("valeurAxe", "TEXT", true, 0));
        _columnsDocument.put("msgError", new TableInfo.Column("msgError", "TEXT", true, 0));
        _columnsDocument.put("titre", new TableInfo.Column("titre", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocument = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocument = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocument = new TableInfo("document", _columnsDocument, _foreignKeysDocument, _indicesDocument);
        final TableInfo _existingDocument = TableInfo.read(_db, "document");
        if (!_infoDocument.equals(_existingDocument)) {
          throw new IllegalStateException("Migration didn't properly handle document(com.alletro.lib.data.entities.Document).\n"
                  + " Expected:\n" + _infoDocument + "\n"
                  + " Found:\n" + _existingDocument);
        }
        // Pages refer to their document only through the documentId value; with no foreign key
        // declared, deleting a document leaves its pages in place.
        final HashMap<String, TableInfo.Column> _columnsPage = new HashMap<String, TableInfo.Column>(4);
        _columnsPage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPage.put("documentId", new TableInfo.Column("documentId", "TEXT", true, 0));
        _columnsPage.put("link", new TableInfo.Column("link", "TEXT", true, 0));
        _columnsPage.put("range", new TableInfo.Column("range", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPage = new TableInfo("page", _columnsPage, _foreignKeysPage, _indicesPage);
        final TableInfo _existingPage = TableInfo.read(_db, "page");
        if (!_infoPage.equals(_existingPage)) {
          throw new IllegalStateException("Migration didn't properly handle page(com.alletro.lib.data.entities.Page).\n"
                  + " Expected:\n" + _infoPage + "\n"
                  + " Found:\n" + _existingPage);
        }
        // The key positions are id=1 and dossierId=2, matching PRIMARY KEY(`id`, `dossierId`) in
        // createAllTables; changing either side alone makes validation fail.
        final HashMap<String, TableInfo.Column> _columnsAxe = new HashMap<String, TableInfo.Column>(4);
        _columnsAxe.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsAxe.put("intitule", new TableInfo.Column("intitule", "TEXT", true, 0));
        _columnsAxe.put("dossierId", new TableInfo.Column("dossierId", "TEXT", true, 2));
        _columnsAxe.put("code", new TableInfo.Column("code", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAxe = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAxe = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAxe = new TableInfo("axe", _columnsAxe, _foreignKeysAxe, _indicesAxe);
        final TableInfo _existingAxe = TableInfo.read(_db, "axe");
        if (!_infoAxe.equals(_existingAxe)) {
          throw new IllegalStateException("Migration didn't properly handle axe(com.alletro.lib.data.entities.Axe).\n"
                  + " Expected:\n" + _infoAxe + "\n"
                  + " Found:\n" + _existingAxe);
        }
        final HashMap<String, TableInfo.Column> _columnsAxevaleur = new HashMap<String, TableInfo.Column>(5);
        // The positions id=1, axeId=2 and dossierId=3 follow the column order of the axevaleur
        // primary key.
        _columnsAxevaleur.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsAxevaleur.put("intitule", new TableInfo.Column("intitule", "TEXT", true, 0));
        _columnsAxevaleur.put("axeId", new TableInfo.Column("axeId", "TEXT", true, 2));
        _columnsAxevaleur.put("dossierId", new TableInfo.Column("dossierId", "TEXT", true, 3));
        _columnsAxevaleur.put("code", new TableInfo.Column("code", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAxevaleur = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAxevaleur = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAxevaleur = new TableInfo("axevaleur", _columnsAxevaleur, _foreignKeysAxevaleur, _indicesAxevaleur);
        final TableInfo _existingAxevaleur = TableInfo.read(_db, "axevaleur");
        if (!_infoAxevaleur.equals(_existingAxevaleur)) {
          throw new IllegalStateException("Migration didn't properly handle axevaleur(com.alletro.lib.data.entities.AxeValeur).\n"
                  + " Expected:\n" + _infoAxevaleur + "\n"
                  + " Found:\n" + _existingAxevaleur);
        }
      }
    }, "765e3ffb2f557b40f41b711d97e99fc3", "9c02960c66680278ae4bfd24fa81cf33");
    // The helper configuration takes the caller's context and database name and plugs in the
    // callback above. The factory only creates the helper here; the file is opened later, when a
    // readable or writable database is first requested.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables created above, because a table left out of this list never
    // notifies its observers when its rows change.
    return new InvalidationTracker(this, "dossier","document","page","axe","axevaleur");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the deletes, the checkpoint and VACUUM can all be
    // slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five deletes share one transaction, so either every table is emptied or, if one delete
      // fails, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `dossier`");
      _db.execSQL("DELETE FROM `document`");
      _db.execSQL("DELETE FROM `page`");
      _db.execSQL("DELETE FROM `axe`");
      _db.execSQL("DELETE FROM `axevaleur`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Because this runs in the finally block, it happens even when a delete failed. The full WAL
      // checkpoint copies the log into the main file before VACUUM. VACUUM is skipped while a
      // transaction is still open, for example when this call is nested inside an outer
      // transaction, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the fast path returns the cached DAO without taking a lock. Otherwise
   * a second check inside synchronized(this) makes concurrent first calls build only one
   * DocumentDao_Impl. The getters below repeat this pattern.
   */
  @Override
  public DocumentDao documentDao() {
    if (_documentDao != null) {
      return _documentDao;
    } else {
      synchronized(this) {
        if(_documentDao == null) {
          _documentDao = new DocumentDao_Impl(this);
        }
        return _documentDao;
      }
    }
  }

  /**
   * The same single-instance lazy pattern, building DossierDao_Impl on first use and reusing it
   * afterwards.
   */
  @Override
  public DossierDao dossierDao() {
    if (_dossierDao != null) {
      return _dossierDao;
    } else {
      synchronized(this) {
        if(_dossierDao == null) {
          _dossierDao = new DossierDao_Impl(this);
        }
        return _dossierDao;
      }
    }
  }

  /**
   * The same pattern for AxeDao_Impl; all getters lock on this database object, so their first
   * builds are serialized with each other.
   */
  @Override
  public AxeDao axeDao() {
    if (_axeDao != null) {
      return _axeDao;
    } else {
      synchronized(this) {
        if(_axeDao == null) {
          _axeDao = new AxeDao_Impl(this);
        }
        return _axeDao;
      }
    }
  }

  /**
   * The same lazy pattern for AxeValeurDao_Impl. The instance is bound to this database and shared
   * by all callers.
   */
  @Override
  public AxeValeurDao axeValeurDao() {
    if (_axeValeurDao != null) {
      return _axeValeurDao;
    } else {
      synchronized(this) {
        if(_axeValeurDao == null) {
          _axeValeurDao = new AxeValeurDao_Impl(this);
        }
        return _axeValeurDao;
      }
    }
  }

  /**
   * The same lazy pattern for PageDao_Impl, which is created at most once for each database
   * instance.
   */
  @Override
  public PageDao pageDao() {
    if (_pageDao != null) {
      return _pageDao;
    } else {
      synchronized(this) {
        if(_pageDao == null) {
          _pageDao = new PageDao_Impl(this);
        }
        return _pageDao;
      }
    }
  }
}
