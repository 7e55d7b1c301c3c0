/*
 * Holds one task: the ids of its contractor, goods and kind, its title, its begin and end times as
 * text, and a list of Podzadanie subtasks. Lookup methods open a sec_SQLite per call to turn codes
 * into ids (find_kh_id, find_tw_id) and ids back into codes for display (show_idkh, show_idtw,
 * show_idrz). get_data gathers these display strings into one map. insert_to_db and update_in_db
 * write the ses_zd row and then run the matching operation on each subtask; delete_from_db removes
 * the row and then calls Podzadanie.delete_from_db with the same id.
 */
package pl.quanelio;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *  Klasa Zadanie obsługuje listę zadań
 *  zadanie zawiera jedno lub więcej pozdzadań
 */

public class Zadanie {
	long idzd; //ID zadania głównego
	String title; //Nazwa zadania
	long idkh; //id kontrahenta
	long idtw;	//id towaru
	long idrz; //Id rodzaj zadania
	String dateTimeBegin; //ostatnio wybrana data początkowa
	String dateTimeEnd; //ostatnio wybrana data koncowa
	/**
	 * Needed by every method that opens a sec_SQLite; it is set in the constructor.
	 */
	Context context;
	/**
	 * set_tasks appends to this list, so each call adds one subtask rather than replacing the
	 * list.
	 */
	public List<Podzadanie> tasks = new ArrayList<Podzadanie>(); //zbiór pozdzadań

	/**
	 * 
	 * @param _context - konstruktor klasy
	 */
	
	public Zadanie(Context _context) {
		context = _context;
	}
	
	public String get_title() {
		return title;
	}

	public void set_title(String _title) {
		this.title = _title;
	}

	public long get_idkh() {
		return idkh;
	}

	public void set_idkh(long _idkh) {
		this.idkh = _idkh;
	}

	public long get_idzd() {
		return idzd;
	}

	public void set_idzd(long _idzd) {
		this.idzd = _idzd;
	}

	public long get_idtw() {
		return idtw;
	}

	public void set_idtw(long _idtw) {
		this.idtw = _idtw;
	}

	public String get_Begin() {
		return dateTimeBegin;
	}

	public void set_Begin(String _begin) {
		// Keeps the first two colon-separated pieces and drops the rest, so "X 10:30:45" is stored
		// as "X 10:30". Input without a colon makes foo[1] throw ArrayIndexOutOfBoundsException.
		String[] foo = _begin.split(":");
		this.dateTimeBegin = foo[0]+":"+foo[1];
	}

	public String get_End() {
		return dateTimeEnd;
	}

	public void set_End(String _end) {
		// Same trimming as set_Begin.
		String[] foo = _end.split(":");
		this.dateTimeEnd = foo[0]+":"+foo[1];
	}

	public long get_idrz() {
		return idrz;
	}

	public void set_idrz(long _idrz) {
		this.idrz = _idrz;
	}
	
	public List<Podzadanie> get_tasks() {
		return tasks;
	}

	public void set_tasks(Podzadanie podzadanie) {
		tasks.add(podzadanie);
	}
	
	public Context get_context() {
		return context;
	}
	
	public void get_context(Context _context) {
		this.context = _context;
	}	

	/**
	 * 
	 * @return - zwraca aktualna date
	 */
	
	public Date now() {
		Calendar c = Calendar.getInstance();
		Date dt = (Date) c.getTime();
		return dt;
	}

	
	/**
	 * 
	 * @param w
	 * @return - zwraca znalezione ID kontrahenta o okreslonym kodzie 
	 */
	
	public long find_kh_id(String w) {
			// Quotes are doubled before the emptiness check, so a lone quote still counts as
			// non-empty. The result is 0 for empty input, -1 when no ses_kh row matches, and
			// otherwise the idkh of the row read. Because the code is compared with LIKE, % and _
			// in w act as wildcards.
			w = w.replaceAll("'", "''");
		    if (!w.isEmpty()) {
				sec_SQLite db = new sec_SQLite(context);
				Cursor c;
				c = db.select_one_field("ses_kh", "idkh", "UPPER(kod) LIKE '"+w+"' ");
				long id;
				if (c.getCount() > 0)
					id = c.getLong(0); 
				else
					id = -1;
				c.close();
				db.close();
				return id;
		    } else
		    	return 0;
	}

	/**
	 * 
	 * @param w
	 * @return - zwraca znalezione ID towaru o okreslonym kodzie 
	 */
	
	public long find_tw_id(String w) {
			// Same rules as find_kh_id, applied to ses_tw: 0 for empty input, -1 for no match.
			String s = w.replaceAll("'", "''");
			Log.wtf("we", s);
			if (!s.isEmpty()) {
				sec_SQLite db = new sec_SQLite(context);
				Cursor c;
				c = db.select_one_field("ses_tw", "idtw", "UPPER(kod) LIKE '"+s+"' ");
				long id;
				if (c.getCount() > 0)
					id = c.getLong(0);
				else
					id = -1;
				c.close();
				db.close();
				return id;
			} else
				return 0;
	}

	/**
	 * 
	 * @return - zwraca ID nadawane zadaniu
	 */
	
	public long find_zd_id() {
		// New task ids count downward below zero. If the smallest zadanieid is zero or more, or
		// the table is empty (MIN is NULL and getLong gives 0), the result is -1. Otherwise it is
		// one less than the minimum, so a minimum of -3 gives -4.
		sec_SQLite db = new sec_SQLite(context);
		String CreateSQL = "CREATE TEMPORARY VIEW id_zad AS SELECT MIN(zadanieid) FROM ses_zd";
		db.execSQL(CreateSQL);
		String[] cols = { "*" };
		Cursor c = db.select_obj("id_zad", cols);
		long id = c.getLong(0);
		c.close();
		db.close();

		if (id >= 0)
			return (long) -1;
		else
			return id -1 ;
	}
	
	/**
	 * Mutates and returns the passed task: no contractor or goods (0), kind 1, begin and end both
	 * taken from begin, and one default subtask appended.
	 */
	public static Zadanie DodajZadanie(Zadanie zadanie, String begin) {
		zadanie.set_idkh(0);
		zadanie.set_idtw(0);
		zadanie.set_Begin(begin);
		zadanie.set_End(begin);
		zadanie.set_idrz(1);
		zadanie.set_tasks(Podzadanie.DodajPodzadanie(
				new Podzadanie(zadanie.get_context())));
		return zadanie;
	}

	public String show_idkh(long _id) {
		// Id 0 means none and returns an empty string without a query. An id with no matching row
		// also yields an empty string.
		if (_id != 0) {
			sec_SQLite db = new sec_SQLite(context);
			Cursor c = db.select_one_field("ses_kh", "kod", "idkh=" + _id);
			String kod = "";
			if (c.getCount() > 0) {
				kod = c.getString(0);
			} else {
				System.out.println("nie znalazłem bazy");
			}
			c.close();
			db.close();
			return kod;
		}
		return "";
	}

	public String show_idtw(long _id) {
		if (_id != 0) {
			sec_SQLite db = new sec_SQLite(context);
			Cursor c = db.select_one_field("ses_tw", "kod", "idtw=" + _id);
			String kod = "";
			if (c.getCount() > 0) {
				kod = c.getString(0);
			} else {
				System.out.println("nie znalazłem bazy");
			}
			c.close();
			db.close();
			return kod;
		}
		return "";
	}
	
	public String show_idrz(long _id) {
		// Returns "Domyślny" for id 0 or when no row matches. Otherwise it returns the kod column
		// read as a number and converted to text.
		String result = "Domyślny";
		if (_id != 0) {
			sec_SQLite db = new sec_SQLite(context);
			Cursor c = db.select_one_field("ses_rz", "kod", "rodzajid=" + _id);
			if (c.getCount() > 0) {
				result = Long.toString(c.getLong(0));
			}
			c.close();
			db.close();
		}
		return result;
	}

	public String show_begin_date() {
		// The part before the first space is the date and the part after is the time. A value with
		// no space makes the time getters throw.
		return this.dateTimeBegin.toString().split(" ")[0];		
	}

	public String show_begin_time() {
		return this.dateTimeBegin.toString().split(" ")[1];
	}

	public String show_end_date() {
		return this.dateTimeEnd.toString().split(" ")[0];
	}

	public String show_end_time() {
		return this.dateTimeEnd.toString().split(" ")[1];
	}

	public String show_idzd() {
		return String.valueOf(this.idzd);
	}
	
	public List<HashMap<String,Object>> show_tasks(List<Podzadanie> podzadania) {
		List<HashMap<String,Object>> returned = new ArrayList<HashMap<String,Object>>();
		// Converts each subtask to its get_data map, keeping list order.
		for(Podzadanie podzadanie:podzadania) {
			returned.add(podzadanie.get_data());
		}
		return returned;
	}

	public void insert_to_db() {
		sec_SQLite db = new sec_SQLite(context);
		String foo = this.title.replaceAll("'", "'");
		String[] headers = {
				"zadanieid", 
				"idkh", 
				"idtw",
				"rzid",
				"kod",
				"poczatek",
				"koniec",
				"_STATUS"};
		String[] values = {
			Long.toString(this.idzd),
			Long.toString(this.idkh),
			Long.toString(this.idtw),
			Long.toString(this.idrz),
			foo,
			this.dateTimeBegin,
			this.dateTimeEnd,
			"1"};
		// Written with _STATUS "1". The subtasks are inserted only after this row is written and
		// the connection is closed.
		db.insert_obj("ses_zd", headers, values);
		db.close();
		for(Podzadanie podzadanie:this.tasks) {
			podzadanie.insert_to_db();
		}	
	}
	
	public void update_in_db() {
		sec_SQLite db = new sec_SQLite(context);
		String foo = this.title.replaceAll("'", "'");
		String[] headers = {
				"idkh", 
				"idtw",
				"rzid",
				"kod",
				"poczatek",
				"koniec",
				"_STATUS"};
		String[] values = {
			Long.toString(this.idkh),
			Long.toString(this.idtw),
			Long.toString(this.idrz),
			foo,
			this.dateTimeBegin,
			this.dateTimeEnd,
			"1"};
		// Matches the row by zadanieid; that column is not in the update list, so the id itself
		// never changes.
		db.update_obj("ses_zd", headers, values, "zadanieid=" + Long.toString(this.idzd));
		db.close();
		for(Podzadanie podzadanie:this.tasks) {
			podzadanie.update_in_db_by_task();
		}	
	}
	
	public static void delete_from_db(String id, Context _context) {
		sec_SQLite db=new sec_SQLite(_context, true);
		// The task row is deleted first, then its subtasks by the same id through Podzadanie.
		db.delete_obj("ses_zd", "zadanieid=" + id);
		db.close();		
		Podzadanie.delete_from_db(id, _context);
	}
	
	public HashMap<String, String> get_data() {
		HashMap<String, String> returned = new HashMap<String, String>();
		// Each of show_idkh, show_idtw and show_idrz opens its own connection. The date and time
		// entries need both dateTimeBegin and dateTimeEnd to be set and to contain a space.
		returned.put("kh", this.show_idkh(this.idkh));
		returned.put("godz_pocz", this.show_begin_time());
		returned.put("godz_kon", this.show_end_time());
		returned.put("data", this.show_begin_date());
		returned.put("datak", this.show_end_date());
		returned.put("tw", this.show_idtw(this.idtw));
		returned.put("typ", this.show_idrz(this.idrz));
		returned.put("tit", this.get_title());
		returned.put("idzd", this.show_idzd());
		return returned;
	}
}
