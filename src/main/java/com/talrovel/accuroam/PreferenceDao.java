/*
 * Maps StringPair preferences to and from rows of the preferences table, which hold the pref_name
 * and pref_value columns plus the _id row id.
 */
package com.talrovel.accuroam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrovel.accuroam.database.BaseDao;
import com.talrovel.accuroam.model.IdentifiedModel;
import com.talrovel.accuroam.model.StringPair;

import java.util.ArrayList;
import java.util.List;

final class PreferenceDao extends BaseDao {
	PreferenceDao(Context context) {
		super(context);
	}

	@Override
	public final ContentValues toValues(IdentifiedModel model) {
		StringPair pair = (StringPair) model;

		ContentValues values = new ContentValues();
		// No _id is put, so the row id is never taken from the model when writing.
		values.put("pref_name", pair.getName());
		values.put("pref_value", pair.getValue());

		return values;
	}

	@Override
	public final String getTableName() {
		return "preferences";
	}

	@Override
	public final List fromCursor(Cursor cursor) {
		int idIndex = cursor.getColumnIndex("_id");

		int nameIndex = cursor.getColumnIndex("pref_name");
		int valueIndex = cursor.getColumnIndex("pref_value");

		List list = new ArrayList();
		// An empty cursor leaves the list empty.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// A SQL NULL value stays null in the pair, and PreferenceStore getters then answer
				// with their default.
				StringPair pair = new StringPair(cursor.getString(nameIndex),
						cursor.isNull(valueIndex) ? null : cursor
								.getString(valueIndex));
				pair.setRowId(cursor.getLong(idIndex));
				list.add(pair);
			} while (cursor.moveToNext());
		}

		return list;
	}
}
