package pl.quanelio;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class License {
	
	/**
	 * Check if a flag is licensed.
	 * 
	 * @param flag
	 * @return whether the flag is licensed 
	 */
	static boolean isLicensed(int flag) {
		return (flag != 0) ? true : false;
	}
	
	/**
	 * Validate if cursor has results and a non null first value.
	 * 
	 * @param cursor to be validated
	 * @return whether the cursor is valid
	 */
	static boolean validateCursor(Cursor cursor) {
		return (cursor.getCount() > 0 && !cursor.isNull(0)) ? true : false;
	}
	
	/**
	 * Check if a module is licensed.
	 * 
	 * Modules:
	 * 	<ul>
	 * 		<li>	kh - Kontrahents	</li>
	 * 		<li>	tw - Towar			</li>
	 * 		<li>	pn - Platnosci		</li>
	 * 		<li>	dk - Dokumenty		</li>
	 * 		<li>	zo - Zamowienia		</li>
	 * 		<li>	mg - Magazyn		</li>
	 * 		<li>	zd - Zadania		</li>
	 * 	</ul>
	 * 
	 * @param context Application context
	 * @param module Module to be checked
	 * @return whether the module is licensed
	 */
	public static boolean checkAccess(Context context, String module) {
		sec_SQLite db = new sec_SQLite(context);
		boolean flag = false;
		
		Cursor cursor = db.select_one_field("ses_lc", module, null);
		
		if(validateCursor(cursor)) {
			cursor.moveToFirst();
			flag = isLicensed(cursor.getInt(0));
		}
		
		cursor.close();
        db.close();
		return flag;
	}	
	
	/**
	 * Get licensed modules.
	 * 
	 * @param context Application context
	 * @return hash map of granted modules.
	 */
	public static HashMap<String, Boolean> modulesLicensing(Context context){
		HashMap<String, Boolean> license = new HashMap<String, Boolean>();
		sec_SQLite db = new sec_SQLite(context);
		
		Cursor cursor = db.select_one_field("ses_lc", "kh, tw, pn, dk, zo, mg, zd", null);
		if(validateCursor(cursor)) {
			cursor.moveToFirst();
			for(int count = 0; count < cursor.getColumnCount(); count++)
					license.put(cursor.getColumnName(count), true);
		}

		cursor.close();
        db.close();
		return license;
	}
	
	/**
	 * Create list of synchronizable tables from license tables. 
	 * 
	 * @param context
	 * @return list of synchronizable tables
	 */
	public static List<String> buildSynchronizationSet(Context context){
		HashMap<String, Boolean> license = modulesLicensing(context);
		List<String> synchronizationHeaders = new ArrayList<String>();
		
		synchronizationHeaders.add("wl");
		synchronizationHeaders.add("lc");
		synchronizationHeaders.add("doctype");
		synchronizationHeaders.add("conf");
		
		// kontrahents
		if(license.get("kh")) {
			synchronizationHeaders.add("kh");
			synchronizationHeaders.add("ad");
			synchronizationHeaders.add("katalog");
		}
		
		// Platnosci
		if(license.get("pn")) {
			synchronizationHeaders.add("pn");
			synchronizationHeaders.add("rl");
		}
		
		// Towar
		if(license.get("tw")) {
			synchronizationHeaders.add("tw");
			synchronizationHeaders.add("sm");
			synchronizationHeaders.add("sm_mag");
			synchronizationHeaders.add("jm");	
			synchronizationHeaders.add("tw_jm");
			synchronizationHeaders.add("vat");
			synchronizationHeaders.add("ck");
			synchronizationHeaders.add("cn");
			synchronizationHeaders.add("fplat");
		}
		
		// Zamowienia
		if(license.get("zo")) {
			synchronizationHeaders.add("zo");
			synchronizationHeaders.add("zp");
		}

		// Dokumenty
		if(license.get("dk")) {
			synchronizationHeaders.add("dk");
			synchronizationHeaders.add("dp");
		}

		// Magazyn
		if(license.get("mg")) {
			synchronizationHeaders.add("mg");
			synchronizationHeaders.add("mz");
			synchronizationHeaders.add("pw");
			synchronizationHeaders.add("dw");
			synchronizationHeaders.add("lk");
			synchronizationHeaders.add("tw_op");
		}
		
		// Zadania
		if(license.get("zd")) {
			synchronizationHeaders.add("zd");
			synchronizationHeaders.add("op");
			synchronizationHeaders.add("rz");
			synchronizationHeaders.add("delzd");
		}

		List<String> synchronizationSet = validateSynchronizationSet(synchronizationHeaders, license);
		
		// Remove duplicates
		Set<String> set = new LinkedHashSet<String>(synchronizationSet);
		List<String> result = new ArrayList<String>(set);
		
		return result;
	}

	/**
	 * Check & fix synchronizable tables. 
	 * 
	 * @param synchronizationSet synchronizable tables
	 * @param license hash map of granted modules
	 * @return list of valid synchronizable tables
	 */
	static List<String> validateSynchronizationSet(List<String> synchronizationSet, HashMap<String, Boolean> license) {
		// With "mg" licensed but neither "dk" nor "zo", the "cn" & "vat" tables are not synchronized.

		if(license.get("mg")) {
			if(!license.get("dk") && !license.get("zo")) {
				synchronizationSet.remove("cn");
				synchronizationSet.remove("vat");
			}
		}
		return synchronizationSet;
	}

	static boolean hasToRebuild(Context context) {
		sec_SQLite db = new sec_SQLite(context);
		boolean flag = false;
		
		Cursor cursor = db.select_one_field("ses_lc", "TOP 1 rebuild", null);
		
		if(validateCursor(cursor)) {
			if(cursor.getInt(0) == 1)
				flag = true;
		}
		
		cursor.close();
        db.close();
		return flag;
	}
	
	void rebuildDataSet(Context context) {
		
		if(hasToRebuild(context)) {
			sec_SQLite db = new sec_SQLite(context);
			
			String hostname = "";
			String port = "";
			String password = "";
			String username = "";
			
			Cursor cursor = db.select_one_field("sec_conf", "wartosc", "klucz = 'hostname'");
			if(cursor.getCount() > 0) 
				hostname = cursor.getString(0);
			
			cursor = db.select_one_field("sec_conf", "wartosc", "klucz = 'port'");
			if(cursor.getCount() > 0) 
				port = cursor.getString(0);
			
			cursor = db.select_one_field("sec_conf", "wartosc", "klucz = 'username'");
			if(cursor.getCount() > 0) 
				username= cursor.getString(0);
			
			cursor = db.select_one_field("sec_conf", "wartosc", "klucz = 'password'");
			if(cursor.getCount() > 0) 
				password = cursor.getString(0);
			
			db.recreate_all();
			
			db.insert_obj("sec_conf", new String[] {"wartosc, klucz"}, new String[] {hostname, "hostname"});
			db.insert_obj("sec_conf", new String[] {"wartosc, klucz"}, new String[] {port, "port"});
			db.insert_obj("sec_conf", new String[] {"wartosc, klucz"}, new String[] {username, "username"});
			db.insert_obj("sec_conf", new String[] {"wartosc, klucz"}, new String[] {password, "password"});
			
			cursor.close();
	        db.close();
		}
	}

	static boolean isFirstSynchronization(Context context) {
		sec_SQLite db = new sec_SQLite(context);
		
		Cursor c = db.select_one_field("sec_conf", "wartosc", "klucz = 'baza'");
		return (c.getCount() > 0 && c.getString(0).equals("demo")) ? true : false;
	}
}
