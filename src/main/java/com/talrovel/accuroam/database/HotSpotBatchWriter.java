/*
 * Applies a batch of hotspot changes to the hotspot table in one call of run. When clearExisting
 * is set, it first deletes every row whose init column is 0. It then inserts, updates or deletes
 * each hotspot by its action, keying updates and deletes on unique_id. Any update or delete that
 * affects no row throws SQLException, which stops the remaining hotspots.
 */
package com.talrovel.accuroam.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.hotspot.Hotspot;

import java.util.List;

public class HotSpotBatchWriter extends DbOperation {
	private static final String TAG = AppPreferences.getTag(HotSpotBatchWriter.class);
	private List hotspots = null;
	private HotSpotDao dao = null;
	private boolean clearExisting=false;
	/**
	 * 
	 * @param clearExisting whether the hot spots with init 0 should be deleted before writing the hotspots 
	 * @param hotspots the hot spots to write
	 */
	public HotSpotBatchWriter(boolean clearExisting, List hotspots, HotSpotDao dao) {
		this.clearExisting=clearExisting;
		this.hotspots = hotspots;
		this.dao = dao;
	}
	
	@Override
	public final Object run(final SQLiteDatabase db) {
		if(clearExisting) {
			
			// Binding 0 removes only rows with init = 0; rows with other init values survive the
			// clear.
			SQLiteStatement stmt = db.compileStatement("DELETE FROM " + dao.getTableName() + " WHERE init=?");
			stmt.bindLong(1, 0L);

			stmt.execute();
			stmt.close();
		}
		
		//noinspection unchecked
		for(Hotspot hotSpot: (List<Hotspot>)hotspots) {
			Log.v(TAG,  "Hotspots: " + hotSpot.getAction() + ": " + hotSpot.getUniqueId());
			switch(hotSpot.getAction()) {
			case ADD:
				long rowId = db.insertOrThrow(dao.getTableName(), null, dao.toValues(hotSpot));
				// The new row id is written back on the hotspot so callers can refer to the stored
				// row.
				hotSpot.setRowId(rowId);
				
				if(!(rowId>-1)) {
					throw new SQLException("ACCUROAM: somehow the hotspot was not inserted into database.");
				}
				
				break;
			case MODIFY:
				String where = "unique_id=?";
				String[] whereArgs = new String[] { String.valueOf(hotSpot.getUniqueId()) };
				
				// Hotspots are processed in list order, so a MODIFY or DELETE succeeds only if its
				// unique_id exists, including one added earlier in the same batch.
				if(!(db.update(dao.getTableName(), HotSpotDao.toValues(hotSpot), where, whereArgs)>0)) {
					throw new SQLException("ACCUROAM: somehow the hotspot was not updated in database.");
				}
				
				break;
			case DELETE:
				where = "unique_id=?";
				whereArgs = new String[] { String.valueOf(hotSpot.getUniqueId()) };
				
				if(!(db.delete(dao.getTableName(), where, whereArgs)>0)) {
					throw new SQLException("ACCUROAM: somehow the hotspot was not deleted from database.");
				}
				
				break;
			}
		}
		
		return null;
	}
}
