/*
 * Holds one subtask of a task and saves it in the local ses_op table through sec_SQLite. idzd
 * links the subtask to its task and idop is its opisid row key. done is written to the zrobione
 * column as the text "true" or "false". Each database method opens its own sec_SQLite and closes
 * it before it returns.
 */
package pl.quanelio;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

public class Podzadanie {
	Context ctx;
	boolean done;
	String taskTitle;
	String adnotation;
	long idzd;
	long idop;
	
	/**
	 * This constructor does not set idop, so it stays 0 until set_idop is called.
	 */
	public Podzadanie(Context _context, boolean _done, String _taskTitle, String _adnotation, long _idzd){
		ctx = _context;
		taskTitle = _taskTitle;
		done = _done;
		adnotation = _adnotation;
		idzd = _idzd; 
	}
	public Podzadanie(Context _context){
		ctx = _context;
	}
	public boolean get_done(){
		return done;
	}
	
	public void set_done(boolean _done){
		 done = _done;
	}
	
	public String get_taskTitle(){
		return taskTitle;
	}
	
	public void set_taskTitle(String _taskTitle){
		taskTitle = _taskTitle;
	}
	
	public String get_adnotation(){
		return adnotation;
	}
	
	public void set_adnotation(String _adnotation){
		adnotation = _adnotation;
	}
	
	public long get_idzd(){
		return idzd;
	} 
	
	public void set_idzd(long _idzd){
		idzd = _idzd;
	} 
	
	public long get_idop(){
		return idop;
	} 
	
	public void set_idop(long _idop){
		idop = _idop;
	} 
	
	/**
	 * Resets done, title, note and idzd on the given object and returns the same object. idop and
	 * the context are left unchanged.
	 */
	public static Podzadanie DodajPodzadanie(Podzadanie podzadanie){
		podzadanie.set_done(false);
		podzadanie.set_adnotation(null);
		podzadanie.set_taskTitle(null);
		podzadanie.set_idzd(0);
		return podzadanie;
	}
	
	/**
	 * Packs the fields into a map under the keys task, adn, idop, idzd and done; the ids and the
	 * flag are stored as boxed values.
	 */
	public HashMap<String, Object> get_data (){
		HashMap<String, Object> returned = new HashMap<String, Object>();	
		
		returned.put("task", get_taskTitle());
		returned.put("adn", get_adnotation());
		returned.put("idop", get_idop());
		returned.put("idzd", get_idzd());
		returned.put("done", get_done());
		return returned;
	}
	
	// nowe opisid jest ujemne: o jeden mniejsze od najmniejszego istniejacego lub -1
	public long find_op_id(){
		sec_SQLite db = new sec_SQLite(ctx);
		long returned =(long) 0;
		
		// The temporary view holds a single row with the smallest opisid in ses_op. Example: if
		// the smallest is -3 the new id is -4; if it is 5 (no negative ids yet) the new id is -1.
		String CreateSQL = "CREATE TEMPORARY VIEW id_op AS SELECT MIN(opisid) FROM ses_op";
		db.execSQL(CreateSQL);

		String[] cols = new String[1];
		cols[0] = "*";
		Cursor cursor = db.select_obj("id_op", cols);
		if (cursor.getLong(0)>=0) {
			returned = -1;
		}
		else{
			returned = cursor.getLong(0) - 1;
		}
		cursor.close();
		db.close();
		
		return returned;
	}
	
	/**
	 * taskTitle and adnotation must be non-null, because replaceAll is called on both. After
	 * DodajPodzadanie they are null, so they have to be set again before this call. The two
	 * branches differ only in the zrobione text.
	 */
	public void insert_to_db() {
		String escapedTitle = taskTitle.replaceAll("'", "'");
		String escapedAdnotation = adnotation.replaceAll("'", "'");
		
		if (done) {
			sec_SQLite db = new sec_SQLite(ctx);
			String [] list_column = new String[5];
			list_column[0] = "opisid";
			list_column[1] = "idzd";
			list_column[2] = "kod";
			list_column[3] = "uwaga";
			list_column[4] = "zrobione";

			String [] list_values = new String[5];
			// Every insert gets a fresh negative opisid from find_op_id, so local rows do not
			// reuse positive ids.
			list_values[0] = Long.toString(find_op_id());
			list_values[1] = Long.toString(idzd);
			list_values[2] = escapedTitle;
			list_values[3] = escapedAdnotation;
			list_values[4] = "true";
			
			db.insert_obj("ses_op", list_column, list_values);
			db.close();
		}
		else {
			sec_SQLite db = new sec_SQLite(ctx);
			String [] list_column = new String[5];
			list_column[0] = "opisid";
			list_column[1] = "idzd";
			list_column[2] = "kod";
			list_column[3] = "uwaga";
			list_column[4] = "zrobione";

			String [] list_values = new String[5];
			list_values[0] = Long.toString(find_op_id());
			list_values[1] = Long.toString(idzd);
			list_values[2] = escapedTitle;
			list_values[3] = escapedAdnotation;
			list_values[4] = "false";
			
			db.insert_obj("ses_op", list_column, list_values);
			db.close();
		}
	}
	
	/**
	 * Rewrites the task link, title, note and done flag of the row whose opisid equals idop, so
	 * idop must be set first. Null title or note are not allowed, as in insert_to_db.
	 */
	public void update_in_db() {
		String escapedTitle = taskTitle.replaceAll("'", "'");
		String escapedAdnotation = adnotation.replaceAll("'", "'");

		if (done) {
			sec_SQLite db = new sec_SQLite(ctx);
			String [] list_column = new String[4];
			list_column[0] = "idzd";
			list_column[1] = "kod";
			list_column[2] = "uwaga";
			list_column[3] = "zrobione";
			
			String [] list_values = new String[4];
			list_values[0] = Long.toString(idzd);
			list_values[1] = escapedTitle;
			list_values[2] = escapedAdnotation;
			list_values[3] = "true";
			
			db.update_obj("ses_op", list_column, list_values, "opisid=" + Long.toString(idop));
			db.close();
		}
		else {
			sec_SQLite db = new sec_SQLite(ctx);
			String [] list_column = new String[4];
			list_column[0] = "idzd";
			list_column[1] = "kod";
			list_column[2] = "uwaga";
			list_column[3] = "zrobione";

			String [] list_values = new String[4];
			list_values[0] = Long.toString(idzd);
			list_values[1] = escapedTitle;
			list_values[2] = escapedAdnotation;
			list_values[3] = "false";
			
			db.update_obj("ses_op", list_column, list_values, "opisid=" + Long.toString(idop));
			db.close();
		}
	}
	
	/**
	 * Writes only idzd and the done flag for the row with opisid idop. It does not read the
	 * strings, so null title or note are allowed here.
	 */
	public void update_in_db_by_task() {
		if (done) {
			sec_SQLite db = new sec_SQLite(ctx);
			String [] list_column = new String[2];
			list_column[0] = "idzd";
			list_column[1] = "zrobione";

			String [] list_values = new String[2];
			list_values[0] = Long.toString(idzd);
			list_values[1] = "true";

			db.update_obj("ses_op", list_column, list_values, "opisid=" + Long.toString(idop));
			db.close();
		}
		else {
			sec_SQLite db = new sec_SQLite(ctx);
			String [] list_column = new String[2];
			list_column[0] = "idzd";
			list_column[1] = "zrobione";
			
			String [] list_values = new String[2];
			list_values[0] = Long.toString(idzd);
			list_values[1] = "false";

			db.update_obj("ses_op", list_column, list_values, "opisid=" + Long.toString(idop));
			db.close();
		}
	}
	
	/**
	 * Deletes every subtask row whose idzd equals the given id, i.e. all subtasks of one task. The
	 * id is joined straight into the where clause.
	 */
	public static void delete_from_db(String id, Context _context) {
		sec_SQLite db = new sec_SQLite(_context, true);
		db.delete_obj("ses_op", "idzd=" + id);
		db.close();
	}
	
	/**
	 * Deletes the single row whose opisid equals the given id.
	 */
	public static void delete_op_from_db(String id, Context _ctx) {
		sec_SQLite db = new sec_SQLite(_ctx, true);
		db.delete_obj("ses_op", "opisid=" + id);
		db.close();
	}
}
