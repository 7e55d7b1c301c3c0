/*
 * On construction, creates the tables, inserts default rows and closes the connection, then runs
 * sec_sync.statystyki_tabel.
 */
package pl.quanelio;

import android.content.Context;

public class sec_SQLite_Init {

	private sec_SQLite sec_db = null;

	public sec_SQLite_Init (Context context) {

		sec_db = new sec_SQLite(context);
		sec_db.create_all();
		sec_db.insert_def();
		sec_db.close();

		sec_sync secSync = new sec_sync(context);
		secSync.statystyki_tabel();

	}

}
