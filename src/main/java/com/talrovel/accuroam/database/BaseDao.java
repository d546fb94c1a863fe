/*
 * Base for DAOs that run DbOperation objects against the shared database from DatabaseHelper.
 * Writes go through execute, which serialises callers on one class-wide lock and wraps the
 * operation in a transaction. That transaction is committed only when run returns normally. Reads
 * go through executeReadOnly, which takes neither the lock nor a transaction. Subclasses supply
 * the table name and the conversions between rows and models, and operations call back into them.
 */
package com.talrovel.accuroam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.IdentifiedModel;

import java.util.List;

public abstract class BaseDao {

	protected final Context context;
	static final String logTag = AppPreferences.getTag(BaseDao.class);

	/**
	 * These tables are dropped by DatabaseHelper.onUpgrade, while onCreate runs createStatements.
	 */
	static final String[] tableNames = { "preferences" };
	public static final String[] createStatements = {

	"CREATE TABLE preferences (_id integer primary key autoincrement, "
			+ "pref_name text not null unique, " + "pref_value text)" };

	public BaseDao(Context context) {
		super();
		this.context = context;
	}

	private static final Object lock = new Object();

	/**
	 * Returns whatever run returns. If run throws, setTransactionSuccessful is skipped,
	 * endTransaction rolls the work back, and the exception propagates.
	 */
	public final Object execute(DbOperation operation) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		database.setLockingEnabled(true);
		// The lock is static, so writes from all DAO instances are serialised, not just those of
		// one DAO.
		synchronized (lock) {
			database.beginTransaction();
			try {
				Object result = operation.run(database);
				database.setTransactionSuccessful();
				return result;
			} finally {
				database.endTransaction();
				// DatabaseHelper.close does nothing, so the shared connection stays open for later
				// calls.
				databaseHelper.close();
			}
		}
	}

	public abstract String getTableName();

	public abstract List fromCursor(Cursor cursor);

	public abstract ContentValues toValues(IdentifiedModel model);

	/**
	 * Reads take no lock and open no transaction, so one can run while a write is in progress.
	 */
	public final Object executeReadOnly(DbOperation operation) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		try {
			return operation.run(database);
		} finally {
			databaseHelper.close();
		}
	}

}
