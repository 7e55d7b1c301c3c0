/*
 * Settlement screen whose options menu can start a new order. The add action first inserts a
 * temporary ses_zo row with a negative idzo, then opens ZamowienieAdd in mode 1 with that idzo
 * and, when idkhL is non-zero, a contractor id. The home action opens Main.
 */
package pl.quanelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class Rozrachunek extends Activity {
	TextView roz_kontrah;
	TextView roz_terminkh;
	TextView roz_koddok;
	TextView roz_datawyst;
	TextView roz_wart;
	TextView roz_datasprze;
	TextView roz_status;
	
	Context context;
	/**
	 * 0 means no contractor; in that case the idkh extra is left out of the add intent.
	 */
	long idkhL = 0;
	
	sec_SQLite sec_db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rozrachunek, menu);
		return true;
	}
	
	/**
	 * Inserts a placeholder order row and builds its idzo as the negated auto _ID of the new row.
	 * Example: if the new row gets _ID 42, idzo becomes -42 and kod becomes "[ZO][42]". The row is
	 * found again by _ID = 42.
	 */
	private long insert_temp_zo() // metoda wstawiajaca pusta temp pozycje 
	{
		long idzoL = 0;

		sec_SQLite sec_db = new sec_SQLite(context, true);
		sec_db.drop_temp_kh();
		sec_db.execSQL("INSERT INTO ses_zo (_STATUS, idzo) VALUES (null, 0);");
		// MAX(_ID) is read just after the insert to get the id of the row just added.
		Cursor mCursor = sec_db.select_one_field("ses_zo", "MAX(_ID)", null); // uzyskujemy _id TEMP rekordu, aby wykorzystac jego ujemnosc aby skonstruowac idzo
		if (mCursor != null){
			idzoL = -1*(mCursor.getLong(0));
			mCursor.close();
		}
		sec_db.update_one_field("ses_zo", "idzo", Long.toString(idzoL), "_ID = " + Long.toString(-1*idzoL));
		
		String[] update_field = {"idzo","kod"};
		String[] update_values = {Long.toString(idzoL),"[ZO]"+"["+Long.toString(-1*idzoL)+"]"};
		sec_db.update_obj("ses_zo", update_field, update_values, "_ID = " + Long.toString(-1*idzoL));

	
		sec_db.close();
		return idzoL;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {

		case R.id.menu_add:
			Intent intent = new Intent(context, pl.quanelio.ZamowienieAdd.class);
			intent.putExtra("mode", 1);
			// The temporary order row is created before ZamowienieAdd starts, so that screen gets
			// an idzo that already exists in ses_zo.
			long idzo=insert_temp_zo();
			intent.putExtra("idzo", idzo);
			if (idkhL!=0) {
				intent.putExtra("idkh", idkhL);
			}
			startActivity(intent);
			break;
			
		case android.R.id.home:
			Intent intent1 = new Intent(this, pl.quanelio.Main.class);
			startActivity(intent1);	
			break;
			
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

}
