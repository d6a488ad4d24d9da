package com.selnezo.gcs.dbadapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local key/value store in an SQLite table. An empty value counts as missing.
 */
public class DbManage {
	private static DbHelper helper;
	private Listener listener;

	public DbManage(Context context, Listener listener) {
		this.listener = listener;
		synchronized (DbManage.class) {
			Context app = context.getApplicationContext();
			// One helper is shared by every instance. It is rebuilt only for a different
			// application context.
			if (helper == null || helper.context != app) {
				helper = new DbHelper(app);
			}
		}
	}

	/**
	 * Calls listener.success(value) for a stored non-empty value, else listener.failure().
	 */
	public void open(String key) {
		String value = get(key);
		// An empty stored value counts as missing, the same as no row at all.
		if (value.length() > 0) {
			listener.success(value);
		} else {
			listener.failure();
		}
	}

	/**
	 * Returns the stored value, or "" when there is none.
	 */
	public String get(String key) {
		String value = null;
		Cursor cursor = helper.getReadableDatabase().query("kv", new String[] { "value" }, "name=?",
				new String[] { key }, null, null, null);
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		// The cursor is closed before returning, whether or not a row was found.
		cursor.close();
		// A missing row or a NULL value both come back as "".
		return value == null ? "" : value;
	}

	/**
	 * Inserts or replaces the value stored under key.
	 */
	public void update(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("name", key);
		values.put("value", value);
		// replace overwrites the old row because name is the PRIMARY KEY.
		helper.getWritableDatabase().replace("kv", null, values);
	}

	public interface Listener {
		void success(String value);

		void failure();
	}

	private static class DbHelper extends SQLiteOpenHelper {
		private Context context;

		DbHelper(Context context) {
			// The version is 1 and onUpgrade does nothing, so a version bump would keep the old
			// table unchanged.
			super(context, "gcs.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE kv (name TEXT PRIMARY KEY, value TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
