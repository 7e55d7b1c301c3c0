package pl.quanelio.synchronization_log.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import pl.quanelio.synchronization_log.model.LogEntry;

/**
 * Keeps the synchronization log entries in their own SQLite database.
 */
public class LogDatabase extends SQLiteOpenHelper {

	public LogDatabase(Context context) {
		super(context, "synchronization_log.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY, type TEXT, status INTEGER, summary TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<LogEntry> getEntries() {
		ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
		Cursor c = getReadableDatabase().rawQuery("SELECT _id, type, status, summary FROM log ORDER BY _id", null);
		while (c.moveToNext()) {
			entries.add(new LogEntry(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3)));
		}
		c.close();
		return entries;
	}

	public void clear() {
		getWritableDatabase().delete("log", null, null);
	}
}
