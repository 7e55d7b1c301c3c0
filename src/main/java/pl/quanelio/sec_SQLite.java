/*
 * Wraps one SQLiteDatabase opened through sec_SQLiteOpenHelper. Schema tasks go to the helper, and
 * the class adds query, insert, update and delete shortcuts that take table names, column arrays
 * and raw where strings. Select methods return cursors already moved to the first row, and the
 * caller must close them. get_column_list_mask compares header names with the table's real
 * columns, and the by-mask insert and update write only values whose mask entry is 1. The
 * connection opens in the constructor and is dropped by close.
 */
package pl.quanelio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Executes basic sqlite functions.  Accesses the sec_SQLiteOpenHelper 
 * class to provide access to the database.
 */
public class sec_SQLite {

	private SQLiteDatabase database; 
	private sec_SQLiteOpenHelper dbHelper;	

	public sec_SQLite (Context context) {
		dbHelper = new sec_SQLiteOpenHelper(context);
		// Opening a writable database lets the helper create or upgrade the schema first.
		database = dbHelper.getWritableDatabase();
	}

	public sec_SQLite (Context context, boolean rw) {
		dbHelper = new sec_SQLiteOpenHelper(context);
		if (rw) {
			database = dbHelper.getWritableDatabase();
		} else {
			database = dbHelper.getReadableDatabase();
		}
	}
	
	
	/* database operations*/
	
	public void close() {
		// After close, any method that touches database throws NullPointerException, so a new
		// instance is needed.
		database = null;
		dbHelper.close();
	}
	
	/**
	 * Use the usual order: begin, then setTransactionSuccessful, then end. Ending without marking
	 * success rolls the work back.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}
	
	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}
	
	public void endTransaction() {
		database.endTransaction();
	}
	
	public void drop_all() {
		dbHelper.drop_all(database);
	}

	public void create_all() {
		dbHelper.create_all(database);
	}

	public void recreate_all() {
		dbHelper.recreate_all(database);
	}

	public void recreate_views() {
		// Views are dropped before they are created again.
		dbHelper.drop_views(database);
		dbHelper.create_views(database);
	}

	public void insert_def() {
		dbHelper.insert_def(database);
	}

    public void insert_zo() {
        dbHelper.insert_zo(database);
    }


	public void drop_temp_kh() {
		dbHelper.drop_temp_kh(database);
	}

	public void drop_kh(String idkh) {
		dbHelper.drop_kh(database, idkh);
	}

	public void drop_temp_zo() {
		dbHelper.drop_temp_zo(database);
	}

    public void drop_zo(String idzo) {
        dbHelper.drop_zo(database, idzo);
    }


    public void drop_temp_pn() {
        dbHelper.drop_temp_pn(database);
    }

	public Cursor select_one_field(String tbl, String col, String where) {
		String[] cols = {col};
		// distinct is true, so duplicate values of the column appear once. On an empty result
		// moveToFirst returns false and the cursor stays before the first row.
		Cursor mCursor = database.query(true, tbl, cols, where, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor select_one_field(String tbl, String col, String where, String orderBy) {
		String[] cols = {col};
		Cursor mCursor = database.query(true, tbl, cols, where, null, null, null, orderBy, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor select_one_field(String tbl, String col, String where, String orderBy, String limit) {
		String[] cols = {col};
		Cursor mCursor = database.query(true, tbl, cols, where, null, null, null, orderBy, limit);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}


	public Cursor select_obj(String tbl, String[] cols) {
		Cursor mCursor = database.query(true, tbl, cols, null, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor select_obj(String tbl, String[] cols, String where) {
		Cursor mCursor = database.query(true, tbl, cols, where, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor select_obj(String tbl, String[] cols, String where, String orderBy) {
		Cursor mCursor = database.query(true, tbl, cols, where, null, null, null, orderBy, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor select_obj(String tbl, String[] cols, String where, String groupBy, String orderBy) {
		Cursor mCursor = database.query(true, tbl, cols, where, null, groupBy, null, orderBy, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}


	public String[] select_column_list(String tbl) {
		// A query on all columns with no filter is used only to read the column names, and the
		// cursor is closed right away.
		Cursor mCursor = database.query(tbl, null, null, null, null, null, null);
		String[] columnNames = mCursor.getColumnNames();
		mCursor.close();
		return columnNames;
	}

	public void execSQL(String query) {
		database.execSQL(query);
	}

	public void execSQL(String query, Object[] args) {
		database.execSQL(query, args);
	}

	public Cursor rawQuery(String query, String[] args) {
		return database.rawQuery(query, args);
	}

    /**
     * The string is encoded to UTF-8 bytes and decoded back. If the charset were unsupported, the
     * input would be returned unchanged.
     */
    public String encodeUTF(String in) {
        String out = in;

        try {
            byte[] buf = in.getBytes("UTF-8");
            out = new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

	public long insert_obj(String tbl, String[] h, String[] v) {

		// h and v are paired by index, so v must be at least as long as h.
		int cCount = h.length;
        ContentValues values = new ContentValues();
		for (int i = 0; i < cCount; i++) {
            values.put(h[i], v[i]);
		}

		// With CONFLICT_REPLACE, a row that clashes on a unique or primary key is replaced. The
		// return value is the row ID, or -1 on error.
		return this.database.insertWithOnConflict(tbl, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long insert_obj_one_long(String tbl, String h, Long v) {
		ContentValues values = new ContentValues();
		values.put(h, v);

		return this.database.insertWithOnConflict(tbl, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long insert_by_column_list_mask(String tbl, String[] h, String[] v, int[] m) {

		// The loop runs over v, so h and m must be at least as long as v.
		int cCount = v.length;
        ContentValues values = new ContentValues();
		for (int i = 0; i < cCount; i++) {
            if (m[i] == 1) {
				String cell = v[i];

				// Only in the notatka column of ses_kh, the two marker characters are turned back
				// into carriage return (13) and line feed (10).
				if (tbl.equals("ses_kh") && h[i].equals("notatka")) {
					cell = cell.replaceAll("Õ", Character.toString((char) 13));
					cell = cell.replaceAll("Ò", Character.toString((char) 10));
				}

				// Square brackets quote the column name for SQLite, so names that are keywords or
				// contain spaces still work.
				values.put("[" + h[i] + "]", cell);
            }

        }

		return database.insertWithOnConflict(tbl, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long update_by_column_list_mask(String tbl, String[] h, String[] v, int[] m, String where) {

		int cCount = v.length;
        ContentValues values = new ContentValues();
		for (int i = 0; i < cCount; i++) {
			if (m[i] == 1) {
				String cell = v[i];

				if (tbl.equals("ses_kh") && h[i].equals("notatka")) {
					cell = cell.replaceAll("Õ", Character.toString((char) 13));
					cell = cell.replaceAll("Ò", Character.toString((char) 10));
				}

				values.put("[" + h[i] + "]", cell);
			}
		}

		// The where clause is used as given with no bound arguments, and the call returns the
		// number of rows changed.
		return database.update(tbl, values, where, null);
	}

	public int update_obj(String tbl, String[] h, String[] v, String where) {
		int cCount = v.length;
        ContentValues values = new ContentValues();
		for (int i = 0; i < cCount; i++) {
			values.put("[" + h[i] + "]", v[i]);
		}
		return database.update(tbl, values, where, null);
	}

	public int update_one_field(String tbl, String c, String v, String where) {
		ContentValues values = new ContentValues();
		values.put(c, v);
		return database.update(tbl, values, where, null);
	}

	public long delete_obj(String tbl, String where) {
		return database.delete(tbl, where, null);
	}


	public long delete_one_obj(String tbl, String[] h, String[] v) {

		// The second entry of h and v (index 1) is taken as the key column, so both arrays need at
		// least two elements.
		Log.w("DELETE: " , ":" + tbl + " WHERE " + h[1] + " = " + v[1]);
		return database.delete(tbl, h[1] + " = ?", new String[] { v[1] });
	}


	/**
	 * For each header, the mask holds 1 if it exactly matches a real column name and 0 otherwise.
	 * For example, columns {id, nazwa} with h = {id, x, nazwa} give {1, 0, 1}.
	 */
	public int[] get_column_list_mask(String tbl, String[] h) {

		String[] n = this.select_column_list(tbl);

		int[] columnMask = new int[h.length];
		for (int i = 0; i < h.length; i++) {
			columnMask[i] = 0;
			for (int j = 0; j < n.length; j++) {

				if (h[i].equals(n[j])) {
					columnMask[i] = 1;
				}
			}
		}
		return columnMask;
	}

	public void select_all_obj(String tbl, String[] cols, String where) {
		Cursor mCursor = database.query(true, tbl, cols, where, null, null, null, null, null);
		if (mCursor != null) {
			// Each row is logged at warn level under the tag tbl, with every cell wrapped in > and
			// <.
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);

				String buf = "row: [" + Integer.toString(i) + "] ";
				for (int k = 0; k < mCursor.getColumnCount(); k++) {
					buf = buf + ">" + mCursor.getString(k) + "< ";
				}
				Log.w("tbl", ":" + buf);
			}
			mCursor.close();
		}
	}
	
}
