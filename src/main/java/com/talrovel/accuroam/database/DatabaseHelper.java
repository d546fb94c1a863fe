/*
 * Holds one process-wide SQLiteOpenHelper for the database accuredb at version 1, which all DAOs
 * reach through getInstance. Creating the database runs BaseDao.createStatements. An upgrade logs
 * a warning, drops each table named in BaseDao.tableNames and runs onCreate again, so stored data
 * in those tables is lost.
 */
package com.talrovel.accuroam.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Created on the first getInstance call and never replaced, so the Context passed first is the
	 * one the helper keeps.
	 */
	private static DatabaseHelper instance;
	
	private DatabaseHelper(Context context){
		super(context, "accuredb", null, 1);
	}
	
	/**
	 * Synchronised so that two threads calling for the first time cannot create two helpers.
	 */
	public synchronized static DatabaseHelper getInstance(Context context){
		if(instance==null){
			instance=new DatabaseHelper(context);
		}
		return instance;
	}
	
	@Override
	public final synchronized void close() {
		// The shared helper is kept open.
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		for (String statement : BaseDao.createStatements) {
			db.execSQL(statement);
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StringBuilder messageBuilder = new StringBuilder("Upgrading database from version ");
		messageBuilder.append(oldVersion).append(" to ").append(newVersion)
				.append(", which will destroy all old data");
		Log.w(BaseDao.logTag, messageBuilder.toString());
		for (String tablename : BaseDao.tableNames) {
			db.execSQL("DROP TABLE IF EXISTS " + tablename);
		}
		onCreate(db);
	}
}
