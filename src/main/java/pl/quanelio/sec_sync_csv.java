/*
 * Imports a tab-separated file into the local SQLite database inside one transaction, reading the
 * first line as column names and every later line as a row. For the listed id tables each row
 * pairs a local id with a server id. The method rewrites references that hold the negated local id
 * and then the record's own id column, while connection rows are upserted as key/value pairs into
 * sec_conf. Other tables are inserted, updated by document id or deleted row by row through
 * sec_SQLite's mask helpers. The result is 0 on success, 2010 when the file cannot be opened and
 * 2090 on other I/O errors.
 */
package pl.quanelio;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class sec_sync_csv {
	private Context context;
	
	public sec_sync_csv (Context mContext) {
		this.context = mContext;
	}

	/**
	 * Parses the trimmed text only to reject it: a non-numeric value throws NumberFormatException,
	 * which import_csv_data does not catch. The exception leaves that method after its finally
	 * blocks end the transaction without marking it successful and close the reader and database.
	 */
	private static void checkNumber(String value) {
		Long.parseLong(value.trim());
	}

	public int import_csv_data (String fileName, String tableName) {
		String strLine = "";
		String[] columns = null;
		
		sec_SQLite sec_db = new sec_SQLite(context, true);
		BufferedReader br;
		
		String tn;
		
		int[] m;
		int k;
		
		try {
    		// Opened before the transaction starts, so a missing file returns 2010 without
    		// beginning one.
    		br = new BufferedReader(new FileReader(fileName));
    		
        	sec_db.beginTransaction();
        	try {
        		// The header line gives the column names; on an empty file columns stays null and
        		// the row loops read nothing.
        		strLine = br.readLine();
				if (strLine != null) {
					columns = strLine.split("\t");
				}
	        	// The table name's first six characters pick the target table, e.g. "ses_khid"
	        	// gives "ses_kh", whose characters at 4–5 ("kh") choose the remap branches below;
	        	// "connection" becomes "sec_conf".
	        	if (tableName.equals("ses_dkid") || tableName.equals("ses_zoid") || tableName.equals("ses_khid") ||
	        		tableName.equals("ses_zdid") || tableName.equals("ses_opid") || tableName.equals("ses_adid") ||
	        		tableName.equals("ses_pnid") || tableName.equals("ses_rlid") || 
	        		tableName.equals("ses_lkid") || tableName.equals("connection")) {
	        		// connection rows are settings: they go to sec_conf, and no id is remapped for them
	        		tn = tableName.equals("connection") ? "sec_conf" : tableName.substring(0, 6);
	        		m = sec_db.get_column_list_mask(tn, columns);
	        		
	        		while ((strLine = br.readLine()) != null) {
	        			String[] result = strLine.split("\t");
	        			
	        			String rowId;
	        			if (tableName.equals("connection")) {
	        				rowId = "'" + result[0].replace("'", "''") + "'";
	        			}
	        			else {
	        				// Field 0 is the local _ID and field 1 the server id; both are pasted
	        				// into SQL text below, so each must parse as a long or the whole
	        				// import stops with an exception.
	        				checkNumber(result[0]);
	        				checkNumber(result[1]);
	        				rowId = result[0];
	        			}
	        			
						if (tableName.equals("connection")) {
							String[] cols = {"wartosc"};
							String[] vals = {result[1]};
							// quotes are doubled so the values stay SQL string literals
							String key = result[0].replace("'", "''");
							String value = result[1].replace("'", "''");
							// Looks the key up first so an existing setting is updated in place
							// and only a missing one is inserted.
							Cursor mCursor = sec_db.select_obj("sec_conf", cols, "klucz = '" + key + "'");
							if (mCursor.getCount() != 0) {
								sec_db.update_obj("sec_conf", cols, vals, "klucz = '" + key + "'");
							}
							else {
								sec_db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('" + key + "', '" + value + "')");
							}
							mCursor.close();
						}
						
	        			// References to a local record hold its negated local id; for example the
	        			// row "5\t1203" turns every khid, odid or idkh equal to -5 in these tables
	        			// into 1203.
	        			if (tn.substring(4, 6).equals("kh")) {
	        				sec_db.update_one_field("ses_ad", "idkh", result[1], "idkh = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_zo", "khid", result[1], "khid = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_zo", "odid", result[1], "odid = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_dk", "khid", result[1], "khid = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_dk", "odid", result[1], "odid = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_pn", "khid", result[1], "khid = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_mg", "idkh", result[1], "idkh = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_zd", "idkh", result[1], "idkh = -" + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("zo")) {
	        				sec_db.update_one_field("ses_zp", "idzo", result[1], "idzo = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_zo", "idzo", result[1], "idzo = -" + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("dk")) {
	        				sec_db.update_one_field("ses_dp", "idzo", result[1], "idzo = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_dk", "idzo", result[1], "idzo = -" + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("ad")) {
	        				// Address references hold the address's idad rather than a negated
	        				// _ID, so they are matched through ses_ad's current idad; this must
	        				// run before the generic update further down overwrites idad with the
	        				// server id.
	        				sec_db.execSQL("UPDATE ses_zo SET khadid = " + result[1] + " WHERE khadid IN (SELECT idad FROM ses_ad WHERE _ID = " + result[0] +  ")");
	        				sec_db.execSQL("UPDATE ses_zo SET odadid = " + result[1] + " WHERE odadid IN (SELECT idad FROM ses_ad WHERE _ID = " + result[0] +  ")");
	        				sec_db.execSQL("UPDATE ses_dk SET khadid = " + result[1] + " WHERE khadid IN (SELECT idad FROM ses_ad WHERE _ID = " + result[0] +  ")");
	        				sec_db.execSQL("UPDATE ses_dk SET odadid = " + result[1] + " WHERE odadid IN (SELECT idad FROM ses_ad WHERE _ID = " + result[0] +  ")");
	        			}
	        			if (tn.substring(4, 6).equals("pn")) {
	        				sec_db.update_one_field("ses_pn", "idpn", result[1], "idpn = -" + String.valueOf(result[0]));
	        				sec_db.update_one_field("ses_rl", "idpn", result[1], "idpn = -" + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("rl")) {
	        				sec_db.update_one_field("ses_rl", "idrl", result[1], "idrl = -" + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("mg")) {
	        				sec_db.update_one_field("ses_mg", "idmg", result[1], "idmg = -" + String.valueOf(result[0]));
     						sec_db.update_one_field("ses_mz", "idmz", result[1], "idmg = -" + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("dw")) {
	        				sec_db.update_one_field("ses_dw", "iddw", result[1], "iddw = -" + String.valueOf(result[0]));
	        			}		
	        			if (tn.substring(4, 6).equals("lk")) {
	        				sec_db.update_one_field("ses_lk", "idlk", result[1], "idlk = -" + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("dk")) {
	        				// ses_dk keeps its server id in idzo, so its own row is renumbered
	        				// here and the generic update below is skipped for it.
	        				sec_db.update_one_field("ses_" + tn.substring(4, 6), "idzo", result[1], "_ID = " + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("dp")) {
	        				sec_db.update_one_field("ses_" + tn.substring(4, 6), "idzp", result[1], "_ID = " + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("zd")) {
	        				try {
	        					// The old zadanieid has to be read before it is replaced below,
	        					// because ses_op rows are matched on that old value.
	        					Cursor c = sec_db.select_one_field("ses_zd", "zadanieid", "_ID = " + result[0]);
	        					if (c.getCount() > 0) {
	        						if (!c.isNull(0)) sec_db.update_one_field("ses_op", "idzd", result[1], "idzd = " + c.getString(0));
	        					}
	        					if(c != null) c.close();
	        					
	        				}
		        			finally {        				        				
		        			}
	        				
	        				sec_db.update_one_field("ses_zd", "zadanieid", result[1], "_ID = " + String.valueOf(result[0]));
	        			}
	        			if (tn.substring(4, 6).equals("op")) {
	        				sec_db.update_one_field("ses_" + tn.substring(4, 6), "opisid", result[1], "_ID = " + String.valueOf(result[0]));
	        			}
	        			// op, zd and dk had their id columns written above, and connection rows
	        			// have no record to renumber; the other tables get id<xx> set and _STATUS
	        			// reset to 0 here, e.g. ses_kh row _ID 5 gets idkh 1203.
	        			if (tn.substring(4, 6).equals("op") || tn.substring(4, 6).equals("zd") ||
	        				tn.substring(4, 6).equals("dk") || tableName.equals("connection")) {
	        			}
	        			else {
	        				sec_db.update_one_field("ses_" + tn.substring(4, 6), "id" + tn.substring(4, 6), result[1], "_ID = " + rowId);
	        				sec_db.update_one_field("ses_" + tn.substring(4, 6), "_STATUS", "0", "_ID = " + rowId);
	        			}
					}
	        	}
	        	else {		//nie zmieniamy numerów identyfikacyjnych
	        		m = sec_db.get_column_list_mask(tableName, columns);
	        		while ((strLine = br.readLine()) != null) {        		
	        			String[] result = strLine.split("\t");
	        			// Column 5 of ses_op arrives as "True"/"False" and is lowered to
	        			// "true"/"false" before storing.
	        			if (tableName.equals("ses_op") && result[5].equals("False")) result[5] = "false";
	        			if (tableName.equals("ses_op") && result[5].equals("True")) result[5] = "true";
	        			// Rows with an empty first field are skipped, and a first field starting
	        			// with "D" marks a deletion matched by delete_one_obj on the row's
	        			// columns.
	        			if (result[0].length() > 0) {
	        				if (result[0].substring(0, 1).equals("D") == true) {
	        					Log.i("SYNCHRO", "DELETE:" + tableName);
	        					sec_db.delete_one_obj(tableName, columns, result);
	        				}
	        				else {
		        				if (tableName.equals("ses_zo") || tableName.equals("ses_dk")) {		// aktualizacja dokumentów
		        					// Documents are updated in place by idzo from field 1, which
		        					// must be numeric since it is concatenated into the condition;
		        					// every other table gets a plain insert.
		        					checkNumber(result[1]);
		        					sec_db.update_by_column_list_mask(
		        							tableName, columns, result, m, 
		        							"idzo = " + result[1]
		        					);
		        			        for (k = 0; k < result.length; k++) {
		        				        Log.i("SYNCHRO", "tablename:" + tableName + "; column:" + columns[k] + "; result:" + result[k] + ";");
		        			        }
		        				}
		        				else sec_db.insert_by_column_list_mask(tableName, columns, result, m);
	        				}
	        			}
					}
	        	}
	        	// Reached only when every row went through without an exception; otherwise
	        	// endTransaction runs without success being set.
	        	sec_db.setTransactionSuccessful();
        	}
        	finally {
        		sec_db.endTransaction();;
        		br.close();
        	}
    	} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return 2010;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return 2090;
		} finally {
			sec_db.close();
		}
    	
        return 0;
	}
}
